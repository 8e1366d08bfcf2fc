/*
 * Scales TouchImageView's matrix during a pinch by writing directly into the view's shared fields:
 * mode, currentScale, the translation limits and the matrix. onScaleBegin switches the view to
 * ZOOM, so the touch listener stops panning. Each onScale clamps the accumulated scale, recomputes
 * how far the image may move, applies the scale about the pinch focus, then clamps the position
 * through TouchImageTouchListener.keepInView before redrawing.
 */
package com.mivorio.dev86290.app230516;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for TouchImageView: scales its matrix within [minScale, maxScale] of the fitted
 * size, keeping the image inside the view.
 */
final class TouchImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final TouchImageView view;

	/**
	 * The byte argument carries nothing.
	 */
	TouchImageScaleListener(TouchImageView view, byte unused) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		view.mode = TouchImageTouchListener.ZOOM;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		float previousScale = view.currentScale;
		view.currentScale *= factor;
		// Clamp, and scale the matrix only by what remains within the limits.
		if (view.currentScale > view.maxScale) {
			view.currentScale = view.maxScale;
			// Example: at currentScale 2.8 with maxScale 3 and a detector factor of 1.2, the
			// product 3.36 is clamped to 3 and the matrix is scaled by 3 / 2.8 ≈ 1.071, so the
			// matrix and currentScale stay in step.
			factor = view.maxScale / previousScale;
		} else if (view.currentScale < view.minScale) {
			view.currentScale = view.minScale;
			factor = view.minScale / previousScale;
		}

		// keepInView reads these limits, so they must be set before that call. For example, width
		// 100 at scale 2 with translateX 0 gives 100*2 - 100 - 0 = 100 pixels of leftward travel.
		view.maxTranslateX = (view.viewWidth * view.currentScale) - view.viewWidth
				- (2 * view.translateX * view.currentScale);
		view.maxTranslateY = (view.viewHeight * view.currentScale) - view.viewHeight
				- (2 * view.translateY * view.currentScale);

		view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		TouchImageTouchListener.keepInView(view);
		view.setImageMatrix(view.matrix);
		view.invalidate();
		return true;
	}
}
