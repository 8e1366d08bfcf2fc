/*
 * Parcelable creator that rebuilds a CacheItem through its Parcel constructor and allocates typed
 * arrays.
 */
package com.mivorio.dev86290.app230516;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator<CacheItem>{

	@Override
	public CacheItem createFromParcel(Parcel source) {
		return new CacheItem(source);
	}

	@Override
	public CacheItem[] newArray(int size) {
		return new CacheItem[size];
	}
}
