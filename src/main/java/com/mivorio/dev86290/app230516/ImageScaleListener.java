package com.mivorio.dev86290.app230516;

/**
 * Applies a pinch to the view: each change of the finger span zooms by the same factor about the
 * point between the fingers.
 */
final class ImageScaleListener {
    final ImageViewTouch view;

    /**
     * The byte argument only selects this overload; it is ignored.
     */
    ImageScaleListener(final ImageViewTouch view, final byte unused) {
        this.view = view;
    }

    final void onScale(final float factor, final float focusX, final float focusY) {
        view.zoomTo(view.getScale() * factor, focusX, focusY);
    }
}
