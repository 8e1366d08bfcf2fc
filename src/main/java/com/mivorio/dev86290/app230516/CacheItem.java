package com.mivorio.dev86290.app230516;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable cache entry: state is the item status, size the saved play position in ms, pinned
 * the complete (downloaded) flag and key the stored file path. Change one through CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

	final ItemStatus state;
	final boolean pinned;
	final int size;
	final String key;

	CacheItem(CacheItemBuilder builder) {
		this.state = builder.state != null ? builder.state : ItemStatus.NONE;
		this.pinned = builder.pinned;
		this.size = builder.size;
		this.key = builder.key != null ? builder.key : "";
	}

	CacheItem(Parcel in) {
		this.state = ItemStatus.valueOf(in.readString());
		this.pinned = in.readInt() != 0;
		this.size = in.readInt();
		this.key = in.readString();
	}

	/**
	 * Entry for an unknown key: status NONE, no saved position (-1), not complete, no path.
	 */
	public static CacheItem createDefault() {
		CacheItemBuilder builder = new CacheItemBuilder();
		builder.state = ItemStatus.NONE;
		builder.size = -1;
		return builder.build();
	}

	public boolean isComplete() {
		return pinned;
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
		dest.writeString(state.name());
		dest.writeInt(pinned ? 1 : 0);
		dest.writeInt(size);
		dest.writeString(key);
	}
}
