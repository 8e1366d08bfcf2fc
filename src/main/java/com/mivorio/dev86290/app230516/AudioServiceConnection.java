/*
 * Lets AudioService follow the cache service binding. On connect it casts the binder to
 * LocalBinder and stores the returned service with the bound flag set. On disconnect it clears
 * both, so the flag and the reference change together.
 */
package com.mivorio.dev86290.app230516;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
final AudioService service;
AudioServiceConnection(AudioService service) {
	this.service=service;
}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		service.cacheService=(AudioCacheService)((LocalBinder)binder).getService();
		service.cacheServiceBound=true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		service.cacheServiceBound=false;
		service.cacheService=null;
	}
}
