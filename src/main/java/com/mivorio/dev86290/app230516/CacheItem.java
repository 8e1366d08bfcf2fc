/*
 * Parcelable cache record built in one of two ways. It comes either from a CacheItemBuilder, which
 * turns a null status into NONE and a null path into an empty string, or from a parcel read back
 * in the order writeToParcel wrote it.
 */
package com.mivorio.dev86290.app230516;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable cache entry: state is the item status, position the saved play position in ms,
 * complete the downloaded flag and path the stored file path. Change one through CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

	final ItemStatus state;
	final boolean complete;
	final int position;
	final String path;

	CacheItem(CacheItemBuilder builder) {
		this.state = builder.state != null ? builder.state : ItemStatus.NONE;
		this.complete = builder.complete;
		this.position = builder.position;
		this.path = builder.path != null ? builder.path : "";
	}

	/**
	 * Fields are read in the exact order writeToParcel writes them: status name, complete as 0 or
	 * 1, position, path. A change on one side must be made on the other as well.
	 */
	CacheItem(Parcel in) {
		this.state = ItemStatus.valueOf(in.readString());
		this.complete = in.readInt() != 0;
		this.position = in.readInt();
		this.path = in.readString();
	}

	/**
	 * Entry for an unknown key: status NONE, no saved position (-1), not complete, no path.
	 */
	public static CacheItem createDefault() {
		CacheItemBuilder builder = new CacheItemBuilder();
		builder.state = ItemStatus.NONE;
		builder.position = -1;
		return builder.build();
	}

	public boolean isComplete() {
		return complete;
	}

	public ItemStatus getStatus() {
		return state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The status travels as its constant name, and the parcel constructor turns it back with
		// valueOf, so both sides must share the same ItemStatus constants.
		dest.writeString(state.name());
		dest.writeInt(complete ? 1 : 0);
		dest.writeInt(position);
		dest.writeString(path);
	}
}
