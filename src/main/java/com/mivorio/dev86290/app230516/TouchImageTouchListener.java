/*
 * Turns raw touch events on a TouchImageView into pans and clicks, sharing the view's matrix, mode
 * and last/start points with TouchImageScaleListener. Every event first goes to the scale
 * detector, so a pinch can switch the mode to ZOOM. After that, moves do not pan until the next
 * touch-down. A one-finger drag translates the matrix by each step and keepInView clamps the
 * result. On lift, a touch that ended within CLICK_SLOP of where it began becomes performClick.
 * The matrix is applied and the view redrawn after every event.
 */
package com.mivorio.dev86290.app230516;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling for TouchImageView: feeds its scale detector and pans the image with one
 * finger. A tap without movement counts as a click.
 */
final class TouchImageTouchListener implements View.OnTouchListener {
	/** Values of TouchImageView.mode. */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	/** Movement in pixels below which a touch still counts as a tap. */
	private static final int CLICK_SLOP = 3;

	private final TouchImageView view;

	TouchImageTouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view.scaleDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();

		// Masking drops the pointer index bits, so a second finger lifting arrives as
		// ACTION_POINTER_UP whichever finger it was.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			view.last.set(x, y);
			// start keeps the touch-down point for the tap test, while last follows each move.
			view.start.set(view.last);
			view.mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (view.mode == DRAG) {
				// Translating by the change since the last point, not since the start, applies
				// each step exactly once.
				view.matrix.postTranslate(x - view.last.x, y - view.last.y);
				keepInView(view);
				view.last.set(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			view.mode = NONE;
			// Example: down at (50,50) and up at (52,49) differ by 2 and 1, both under 3, so it
			// clicks; up at (53,50) does not.
			if (Math.abs(x - view.start.x) < CLICK_SLOP && Math.abs(y - view.start.y) < CLICK_SLOP) {
				view.performClick();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends both zoom and drag, so the remaining finger does not
			// pan.
			view.mode = NONE;
			break;
		}

		view.setImageMatrix(view.matrix);
		view.invalidate();
		return true;
	}

	/**
	 * Moves the view's matrix so the zoomed image covers the view on each axis where it is larger
	 * than the view (maxTranslate above 0), and is centred on each axis where it is not.
	 */
	static void keepInView(TouchImageView view) {
		// matrixValues is refilled here so the corrections use the matrix's current translation.
		view.matrix.getValues(view.matrixValues);
		view.matrix.postTranslate(
				correction(view.matrixValues[Matrix.MTRANS_X], view.maxTranslateX),
				correction(view.matrixValues[Matrix.MTRANS_Y], view.maxTranslateY));
	}

	/**
	 * The shift bringing trans into [-maxTranslate, 0], or to the centre -maxTranslate / 2 when
	 * the image is no larger than the view.
	 */
	private static float correction(float trans, float maxTranslate) {
		if (maxTranslate <= 0) {
			// Example: maxTranslate -40 (image 40 px narrower than the view) with trans 0 gives
			// 20, leaving 20 px on each side.
			return -maxTranslate / 2 - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans < -maxTranslate) {
			// Example: maxTranslate 100 and trans -130 give 30, pulling the image back until its
			// far edge meets the view's edge.
			return -maxTranslate - trans;
		}
		return 0;
	}
}
