/*
 * Delivers an already cached icon on the Handler thread by reading the cache when it runs. Nothing
 * is delivered if the entry is gone by then or the callback is null.
 */
package com.mivorio.dev86290.app230516;

import android.graphics.drawable.Drawable;

final class IconPostRunnable implements Runnable {

	IconPostRunnable(IconLoaderThread sender, IconRequest request) {
		this.thread = sender;
		this.request = request;
	}

	final IconLoaderThread thread;
	final IconRequest request;

	@Override
	public final void run() {		
		if (request.callback != null) {
			Drawable drawable = thread.loader.cache.get(request.iconId);
			if (drawable != null) {
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
