/*
 * Drains the loader's request queue in order, all under a lock on this runnable. A request whose
 * icon is already cached gets an IconPostRunnable. Otherwise the drawable is read from the icon
 * TypedArray, stored in the cache and handed over through an IconDeliveryRunnable. Both runnables
 * are posted to the loader's Handler.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderThread implements Runnable {

	IconLoaderThread(IconLoader loader) {
		this.loader = loader;
	}

	final IconLoader loader;

	@Override
	public final void run() {
		synchronized (this) {
			// The loop ends as soon as the queue is empty, so requests added afterwards need
			// another run.
			while (loader.queue.size() > 0) {
				final IconRequest item = loader.queue.remove(0);
				if (item == null) {
					continue;
				}

				// Check if already cached
				if (loader.cache.contains(item.iconId)
						&& loader.cache.get(item.iconId) != null) {
					loader.handler.post(new IconPostRunnable(this, item));
					continue;
				}

				final int size = 16777215;

				Context ctx = null;
				if (loader.contextRef != null) {
					ctx = loader.contextRef.get();
				}

				TypedArray typedArray = null;
				if (loader.typedArrayRef != null) {
					typedArray = loader.typedArrayRef.get();
				}
			
				// Sanity check the request
				if (typedArray == null && ctx != null) {
					// The typed array has been collected, get a new one
					loader.reloadIcons(ctx.getResources());
					typedArray = (loader.typedArrayRef != null) ? loader.typedArrayRef.get() : null;
				}
				// A request that fails any check here is dropped without its callback being
				// called, as is one whose drawable is null or not found. For an array of 10 icons,
				// only ids 0 to 9 pass.
				if (ctx == null || typedArray == null || item == null
						|| item.iconId < 0
						|| item.iconId >= size
						|| item.iconId >= typedArray.length()) {
					continue;
				}

				// Generate the drawable
				try {
					final Drawable drawable = typedArray
							.getDrawable(item.iconId);

					if (drawable == null) {
						continue;
					}
					
					// Put it in the cache
					loader.cache.put(item.iconId, drawable);

					// Always update any listeners
					loader.handler.post(new IconDeliveryRunnable(this, item,
							drawable));
				} catch (Resources.NotFoundException err) {
				}
			}
		}
	}
}
