/*
 * Cache of icon drawables keyed by an integer index.
 */
package com.mivorio.dev86290.app230516;

import android.graphics.drawable.Drawable;

public interface IconCache {
	public Drawable get(int index);

	public void put(int index, Drawable drawable);

	public boolean contains(int index);
}
