package com.mivorio.dev86290.app230516;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap steps the zoom (see ImageViewTouch.nextZoomStep) about the tapped point; a drag pans a
 * zoomed-in image.
 */
final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewTouch view;

    ImageGestureListener(final ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e) {
        view.zoomTo(view.nextZoomStep(view.getScale(), view.getMaxZoom()), e.getX(), e.getY());
        return true;
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        if (view.getScale() > 1f) {
            view.dragging = true;
            view.panBy(-distanceX, -distanceY);
        }
        return true;
    }
}
