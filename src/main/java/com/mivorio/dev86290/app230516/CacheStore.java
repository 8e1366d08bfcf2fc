/*
 * Contract for a key-based cache store. It keeps typed values, an item and a status per key, and
 * stored paths. It reports status changes to the listener given to setListener.
 */
package com.mivorio.dev86290.app230516;

public interface CacheStore {
	int getInt(String key);
	boolean hasKey(String key);

	CacheItem getItem(String key);
	
	void putBoolean(String key, boolean value);
	
	boolean isCached(String key);
	
	void putInt(String key, int value);
	
	void putItem(String key, ItemStatus value);
	
	void putItem(String key, int position, ItemStatus value);
	
	void putString(String key, String value);

	String getStringValue(String key);

	String getPathOrDefault(String key);

	String getStoredPath(String key);
	
	ItemStatus getStatus(String key);	

	String getPath();

	void setListener(CacheListener listener);
}
