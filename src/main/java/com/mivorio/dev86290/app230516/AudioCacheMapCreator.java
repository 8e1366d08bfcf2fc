/*
 * Parcelable creator that rebuilds an AudioCacheMap through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.mivorio.dev86290.app230516;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("rawtypes")
final class AudioCacheMapCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new AudioCacheMap(in);
	}

	@Override
	public final AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
