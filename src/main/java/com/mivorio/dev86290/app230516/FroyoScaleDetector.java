package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection by the platform's ScaleGestureDetector (API 8 and later).
 */
final class FroyoScaleDetector extends ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector detector;

    FroyoScaleDetector(final Context context) {
        detector = new ScaleGestureDetector(context, this);
    }

    @Override
    final boolean onTouchEvent(final MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    final boolean isInProgress() {
        return detector.isInProgress();
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector d) {
        listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
        return true;
    }

    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector d) {
        return true;
    }

    @Override
    public final void onScaleEnd(final ScaleGestureDetector d) {
    }
}
