/*
 * IconCache backed by a Picasso LruCache that stores Bitmaps under the decimal string of the
 * index, so index 12 uses key "12". get wraps a cached bitmap in a new BitmapDrawable each time,
 * using resources from a weakly held context.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
	private final LruCache lruCache;
	private WeakReference<Context> contextRef = null;

	public LruIconCache(Context context) {
		lruCache = new LruCache(context);
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final Drawable get(int index) {
		Drawable result = null;

		Bitmap bmp = lruCache.get(Integer.toString(index));

		Resources resources = null;
		if (contextRef != null) {
			Context context = contextRef.get();
			if (context != null) {
				resources = context.getResources();
			}
		}

		// Returns null when the bitmap is missing or when the context is gone, even if the bitmap
		// is cached.
		if (bmp != null && resources != null) {
			result = new BitmapDrawable(resources, bmp);
		}

		return result;
	}

	@Override
	public final void put(int index, Drawable drawable) {
		Bitmap bmp = null;
		
		if (drawable instanceof BitmapDrawable) { 
		    bmp = ((BitmapDrawable)drawable).getBitmap();
		}
		else {
			// Other drawables are drawn into a new bitmap at their intrinsic size, so drawable
			// must be non-null. A size of 0 or below, as reported by drawables without one,
			// becomes 1, giving a 1x1 bitmap.
			int width = drawable.getIntrinsicWidth();
			width = (width > 0) ? width : 1;
			int height = drawable.getIntrinsicHeight();
			height = (height > 0) ? height : 1;		
		    
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp); 
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
            drawable.draw(canvas); 
        } 
		
		if (bmp != null) {
			lruCache.set(Integer.toString(index), bmp);
		}
	}

	@Override
	public final boolean contains(int index) {
		return (lruCache.get(Integer.toString(index)) != null);
	}
}
