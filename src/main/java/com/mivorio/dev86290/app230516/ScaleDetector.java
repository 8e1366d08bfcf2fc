/*
 * Implementations receive touch events through onTouchEvent and notify the listener field, which
 * no constructor here sets.
 */
package com.mivorio.dev86290.app230516;

import android.view.MotionEvent;

/**
 * Two-finger pinch detector that reports each change of the finger span to its listener.
 */
abstract class ScaleDetector {
    ImageScaleListener listener;

    abstract boolean onTouchEvent(MotionEvent event);

    abstract boolean isInProgress();
}
