/*
 * Image view with pinch zoom and gesture handling on top of ImageViewTouchBase. init picks a scale
 * detector by platform level, and both kinds report to the same scale listener. onTouchEvent gives
 * every event to the scale detector and passes it to the gesture detector only when no pinch is
 * under way. When a finger lifts, the view animates the scale back into the range from 1 to the
 * maximum zoom. nextZoomStep steps the zoom upward in thirds of the maximum and then wraps back to
 * 1.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    protected ImageGestureListener  gestureListener;
    protected ImageScaleListener    scaleListener;
    ScaleDetector		  scaleDetector;
    protected GestureDetector gestureDetector;
    protected float         lastScale;
    protected int		  touchSlop;
    protected float       zoomThreshold;
    protected int         zoomDirection;
    protected boolean     dragging;

    public ImageViewTouch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void init() {
    	super.init();
        // Touch slop is the distance a finger may move before the motion counts as a drag.
        touchSlop = ViewConfiguration.getTouchSlop();

        gestureListener = new ImageGestureListener(this);
        scaleListener = new ImageScaleListener(this, (byte) 0);

        Context context = getContext();
        ScaleDetector detector;
        // The SDK string is parsed as a number, and levels before Froyo get the legacy scale
        // detector.
        if(Integer.parseInt(Build.VERSION.SDK) < android.os.Build.VERSION_CODES.FROYO) {
            detector = new LegacyScaleDetector(context);
        }
        else {
            detector = new FroyoScaleDetector(context);
        }
        detector.listener = scaleListener;
        scaleDetector = detector;

        if(Integer.parseInt(Build.VERSION.SDK) < android.os.Build.VERSION_CODES.FROYO) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
        else {
	        // From Froyo on, this constructor with its final true ignores multitouch, so a
	        // two-finger pinch is not also read as a scroll.
	        gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        }

        lastScale = 1.0f;
        // Zoom stepping starts out moving upward.
        zoomDirection = 1;
    }

	/**
	 * Example with maximum zoom 3, so a threshold of 1: from old 1 with new 3, 1+2 is at most 3,
	 * so it returns 2. From old 2, 2+2 exceeds 3, so the direction flips and 3 comes back
	 * unchanged. The next call resets to 1 and points the direction up again.
	 */
	protected final float nextZoomStep(float oldScale, float newScale) {
		if ( zoomDirection == 1 ) {
		    if ( ( oldScale + (zoomThreshold*2) ) <= newScale) newScale = oldScale + zoomThreshold;
		    else zoomDirection = -1;
		} else {
		    zoomDirection = 1;
		    newScale = 1f;
		}
		return newScale;
	}

    @Override
    protected final void onScaleChanged(final float scale) {
    	super.onScaleChanged(scale);
        // Updated only outside a pinch, so during a pinch lastScale still holds the scale from
        // before the gesture began.
        if (!scaleDetector.isInProgress()) lastScale = scale;
    }

    @Override
    public final void setImageHolder(final BitmapHolder holder, final boolean reset) {
    	super.setImageHolder(holder, reset);
        // Recomputed for each image because the maximum zoom can differ per image.
        zoomThreshold = getMaxZoom() / 3;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        // Masking removes the pointer index, so secondary-finger down and up events fall into the
        // same cases as the first finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:
            dragging = false;
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        	// Snaps back after the gesture: below 1 with a duration argument of 50, above the
        	// maximum with 500.
        	if (getScale() < 1f) animateZoom(1f, 50f);
        	if (getScale() > getMaxZoom()) animateZoom(getMaxZoom(),500f);
            break;
        }
        // Returning true keeps this view receiving the rest of the gesture's events.
        return true;
    }
}
