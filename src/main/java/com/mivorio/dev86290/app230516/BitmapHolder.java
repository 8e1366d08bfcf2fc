/*
 * Wraps one bitmap, fixed at construction, and returns that same reference from getBitmap.
 */
package com.mivorio.dev86290.app230516;

import android.graphics.Bitmap;

/**
 * The bitmap an ImageViewTouchBase shows.
 */
public final class BitmapHolder {
    private final Bitmap bitmap;

    public BitmapHolder(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }
}
