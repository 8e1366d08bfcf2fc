/*
 * Rebuilds Playlist objects from a Parcel through Playlist's Parcel constructor, and makes
 * Playlist arrays of a requested size.
 */
package com.mivorio.dev86290.app230516;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
  @Override
  public Playlist createFromParcel(Parcel parcel) {
    return new Playlist(parcel);
  }

  @Override
  public Playlist[] newArray(int size) {
    // The slots start as null for the caller to fill.
    return new Playlist[size];
  }
}
