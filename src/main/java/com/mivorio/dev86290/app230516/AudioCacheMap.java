/*
 * Every entry is an immutable CacheItem: each put copies the current entry, or a default one for a
 * new key, into a CacheItemBuilder, changes its fields and stores the rebuilt item. Only the two
 * putItem variants report to the listener, and they call it after leaving the lock. The map
 * crosses intents as a Parcelable and is saved and loaded through write and read in a DataOutput
 * layout.
 */
package com.mivorio.dev86290.app230516;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * CacheStore keyed by URL: status, saved position, stored path and complete flag per entry.
 * Methods are synchronized because AudioCacheSaver writes the map out on its worker thread. The
 * listener is told of every status change and is not parcelled.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	private static final String FOLDER = "Podcast3405";

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads the layout writeToParcel produces: a count, then per entry its URL followed by the
	 * CacheItem's own parcel.
	 */
	AudioCacheMap(Parcel in) {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String url = in.readString();
			items.put(url, CacheItem.CREATOR.createFromParcel(in));
		}
	}

	@Override
	public synchronized CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// An unknown key yields a fresh default item rather than null, which the put methods build
		// on; the default is not stored here.
		return item != null ? item : CacheItem.createDefault();
	}

	/**
	 * The download folder on external storage.
	 */
	@Override
	public String getPath() {
		return new File(Environment.getExternalStorageDirectory(), FOLDER).getAbsolutePath();
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void putInt(String key, int value) {
		// Changes only the position and keeps the status, so the listener is not told.
		CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
		builder.position = value;
		items.put(key, builder.build());
	}

	@Override
	public void putItem(String key, ItemStatus value) {
		ItemStatus old;
		// Old and new status are taken under the lock; the listener is called after it is
		// released.
		synchronized (this) {
			CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
			old = builder.state;
			builder.state = value;
			items.put(key, builder.build());
		}
		// statusChanged skips the call when the status did not change, for example PLAYING to
		// PLAYING.
		statusChanged(key, old, value);
	}

	@Override
	public void putItem(String key, int position, ItemStatus value) {
		ItemStatus old;
		synchronized (this) {
			CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
			old = builder.state;
			// Position and status change in one step, so a reader never sees the new status with
			// the old position.
			builder.position = position;
			builder.state = value;
			items.put(key, builder.build());
		}
		statusChanged(key, old, value);
	}

	@Override
	public synchronized void putString(String key, String value) {
		CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
		builder.path = value;
		items.put(key, builder.build());
	}

	@Override
	public synchronized void putBoolean(String key, boolean value) {
		CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
		builder.complete = value;
		items.put(key, builder.build());
	}

	@Override
	public synchronized boolean hasKey(String key) {
		return items.containsKey(key);
	}

	/**
	 * True when the entry is marked complete (downloaded).
	 */
	@Override
	public synchronized boolean isCached(String key) {
		CacheItem item = items.get(key);
		return item != null && item.isComplete();
	}

	/**
	 * The saved position, -1 for an unknown key.
	 */
	@Override
	public synchronized int getInt(String key) {
		return getItem(key).position;
	}

	@Override
	public synchronized ItemStatus getStatus(String key) {
		return getItem(key).getStatus();
	}

	/**
	 * The stored path, "" when none.
	 */
	@Override
	public synchronized String getStringValue(String key) {
		return getItem(key).path;
	}

	/**
	 * The stored path, null for an unknown key.
	 */
	@Override
	public synchronized String getStoredPath(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.path : null;
	}

	/**
	 * The stored path, or a new one in the download folder named from the URL.
	 */
	@Override
	public synchronized String getPathOrDefault(String key) {
		String path = getStringValue(key);
		// Example: with no stored path, a key ending in /ep1.mp3 gives ep1.mp3 inside the download
		// folder; the path is returned, not stored.
		if (path.length() > 0) {
			return path;
		}
		return new File(getPath(), URLUtil.guessFileName(key, null, null)).getAbsolutePath();
	}

	private void statusChanged(String key, ItemStatus old, ItemStatus value) {
		CacheListener currentListener;
		// Only reading the listener is locked, so other threads are not kept waiting on the map
		// while the listener runs.
		synchronized (this) {
			currentListener = listener;
		}
		if (currentListener != null && old != value) {
			currentListener.onItemChanged(key, value);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// Holding the lock keeps the count written first equal to the number of entries that
		// follow.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			dest.writeString(entry.getKey());
			entry.getValue().writeToParcel(dest, flags);
		}
	}

	/**
	 * Writes every entry for AudioCacheSaver; read() reads it back.
	 */
	synchronized void write(DataOutputStream out) throws IOException {
		// Per entry: URL, status name, complete flag, position, path; read() must consume them in
		// exactly this order, and the listener is never written.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			// Stored by name, so reordering ItemStatus constants keeps saved files readable, while
			// renaming one makes read() fail.
			out.writeUTF(item.state.name());
			out.writeBoolean(item.complete);
			out.writeInt(item.position);
			out.writeUTF(item.path);
		}
	}

	/**
	 * Not synchronized, as the map it fills is not yet visible to any other thread.
	 */
	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String url = in.readUTF();
			CacheItemBuilder builder = new CacheItemBuilder();
			try {
				// An unknown status name becomes an IOException, so AudioCacheLoader answers ERROR
				// instead of failing with an unchecked exception.
				builder.state = ItemStatus.valueOf(in.readUTF());
			} catch (IllegalArgumentException e) {
				throw new IOException("Unknown item status", e);
			}
			builder.complete = in.readBoolean();
			builder.position = in.readInt();
			builder.path = in.readUTF();
			map.items.put(url, builder.build());
		}
		return map;
	}
}
