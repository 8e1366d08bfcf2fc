/*
 * Holds the state shared with IconLoaderThread: the request queue, the icon cache, a Handler for
 * results, and weak references to the context and to the TypedArray of icon resources. The Handler
 * is built with no arguments, so it posts to the Looper of the thread that constructs the loader.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
	IconLoader(IconCache cache, Context context) {
		this.cache = cache;

		queue = new ArrayList<IconRequest>();

		iconArrayId = R.array.activity_icons;
		
		contextRef = new WeakReference<Context>(context);
		
		// context must be non-null here. The typed array is held only weakly, so IconLoaderThread
		// obtains it again if it has been collected.
		Resources resources = context.getResources();
		if (resources != null) {
			typedArrayRef = new WeakReference<TypedArray>(resources.obtainTypedArray(R.array.activity_icons));
		}
	}

	final IconCache cache;
	final ArrayList<IconRequest> queue;
	final Handler handler = new Handler();
	final IconLoaderThread loaderRunnable = new IconLoaderThread(this);
	WeakReference<Context> contextRef = null;
	WeakReference<TypedArray> typedArrayRef = null;
	/**
	 * Holds the same array id used in the constructor, so reloadIcons fetches the same icons.
	 */
	private int iconArrayId = 0;

	Thread loaderThread = new Thread(loaderRunnable);

	public final void recycleIcons() {
		if (typedArrayRef != null) {		
			TypedArray typedArray = typedArrayRef.get();
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}

	/**
	 * Recycles the current array first, then obtains the array again from the given resources.
	 */
	public final void reloadIcons(Resources resources) {
		recycleIcons();
	
		if (resources != null) {
			typedArrayRef = new WeakReference<TypedArray>(resources.obtainTypedArray(iconArrayId));
		}
	}
}
