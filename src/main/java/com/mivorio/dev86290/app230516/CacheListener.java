/*
 * Callback for a change in the status of the cache item under a key.
 */
package com.mivorio.dev86290.app230516;

public interface CacheListener {
	void onItemChanged(String key, ItemStatus status);
}
