/*
 * Applies the result of deleting one key's cache file. On success it stores false for the key,
 * resets its status to READY and broadcasts the deletion with the path. On failure it broadcasts
 * an error that names the path.
 */
package com.mivorio.dev86290.app230516;

final class FileDeleteCallback implements DeleteResultListener{
	final AudioCacheService service;
	final String key;
	final String path;
	
	FileDeleteCallback(AudioCacheService service,String key,String path) {
		this.service=service;
		this.key=key;
		this.path=path;
	}

	@Override
	public void onDeleteResult(boolean success) {
		if (success) {
			service.cache.putBoolean(key, false);
			service.cache.putItem(key, ItemStatus.READY);
			service.sendDeletedBroadcast(key, path);
		} else {
			service.sendErrorMessageBroadcast(key, "Unable to delete file: '"+path+"'");
		}
	}
}
