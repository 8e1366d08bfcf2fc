/*
 * Receives a drawable once an asynchronous load has produced it.
 */
package com.mivorio.dev86290.app230516;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	public void onDrawableLoaded(Drawable drawable);
}
