/*
 * Posted to the loader's Handler to pass a freshly loaded drawable to the request's callback. It
 * delivers the drawable it was given without re-reading the cache, and does nothing if the
 * callback is null.
 */
package com.mivorio.dev86290.app230516;

import android.graphics.drawable.Drawable;

final class IconDeliveryRunnable implements Runnable {

	IconDeliveryRunnable(IconLoaderThread sender, IconRequest request,
			Drawable drawable) {
		this.thread = sender;
		this.request = request;
		this.drawable = drawable;
	}

	final IconLoaderThread thread;
	final IconRequest request;
	final Drawable drawable;

	@Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(drawable);
		}
	}
}
