/*
 * Parcelable creator that rebuilds an AudioItem through its Parcel constructor and allocates typed
 * arrays.
 */
package com.mivorio.dev86290.app230516;

import android.os.Parcel;
import android.os.Parcelable;

	final class AudioItemCreator implements Parcelable.Creator<AudioItem>{

		@Override
		public AudioItem createFromParcel(Parcel source) {
			return new AudioItem(source);
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	}
