package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms and pans by editing its image matrix.
 */
public class TouchImageView extends ImageView {
	Context context;
	
	Matrix matrix = new Matrix();

	// state we are in
	int mode = TouchImageTouchListener.NONE;

	// Remember previous point location for dragging purposes.
	// Also finger down location and current location
	PointF last = new PointF();
	PointF start = new PointF();
	float minScale = 1f;
	float maxScale = 3f;
	float[] matrixValues;

	// The current factor of scaling, 1.0 being no scaling
	float currentScale = 1f;
	// Image width and Height
	float imageWidth;
	float imageHeight;
	// We have a variety of variables members to separate scaled versus
	// nonscaled translation
	float viewWidth;
	float viewHeight;
	float contentWidth;
	float contentHeight;
	float translateX;
	float translateY;
	float maxTranslateX;
	float maxTranslateY;

	// Used to detect scale operations
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new TouchImageScaleListener(this, (byte) 0));
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(matrix);
		// Only the MATRIX scale type makes the view draw with setImageMatrix.
		setScaleType(ImageView.ScaleType.MATRIX);

		// Handle finger dragging, too
		this.setOnTouchListener(new TouchImageTouchListener(this));

	}

	// Sets the maximum zoom level
	public void setMaxZoom(float x) {
		maxScale = x;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		matrix.getValues(matrixValues);

		float x = Math.abs(matrixValues[Matrix.MTRANS_X]);
		// Example: content 400 px at scale 2 gives 800 px; in a 480 px view with offset 100 and
		// direction 1, 99 > 0 and 579 < 800, so it can scroll.
		float scaledContentWidth = Math.round(contentWidth * currentScale);

		// Not scrolling if the content is narrower than the view or at an edge
		if (scaledContentWidth < viewWidth
				|| (x - direction) <= 0
				|| (x + viewWidth - direction) >= (scaledContentWidth)) {
			return false;
		}

		return true;
	}

	/* Adjust the page lay out */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Spec sizes are used whatever the measure mode.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		//
		// Fits the image into the view
		//
		// Set initial scaling
		float scaleX = viewWidth / imageWidth;
		float scaleY = viewHeight / imageHeight;

		// Example: view 480x800, image 960x960 gives 0.5 and 0.83, so 0.5; the image shows at
		// 480x480 with translateX 0 and translateY 160.
		float scaleFactor = Math.min(scaleX, scaleY);
		matrix.setScale(scaleFactor, scaleFactor);
		setImageMatrix(matrix);
		// Every measure pass resets the zoom to unscaled.
		currentScale = 1f;

		// Center the image
		translateY = viewHeight - (scaleFactor * imageHeight);
		translateX = viewWidth - (scaleFactor * imageWidth);
		translateY /= 2;
		translateX /= 2;

		matrix.postTranslate(translateX, translateY);

		contentWidth = viewWidth - (2 * translateX);
		contentHeight = viewHeight - (2 * translateY);

		maxTranslateX = (viewWidth * currentScale) - viewWidth
				- (2 * translateX * currentScale);
		maxTranslateY = (viewHeight * currentScale) - viewHeight
				- (2 * translateY * currentScale);

		setImageMatrix(matrix);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A null bitmap keeps the previous image size.
		if (bm != null) {
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		// Drawables other than bitmaps leave the stored size unchanged.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			if (bmpDrawable.getBitmap() != null) {
				imageWidth = bmpDrawable.getBitmap().getWidth();
				imageHeight = bmpDrawable.getBitmap().getHeight();
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		// Reset the maximum zoom before loading the new image
		setMaxZoom(0.1f);

		super.setImageResource(resId);

		// Passes the loaded drawable back through setImageDrawable so its size is recorded.
		setImageDrawable(this.getDrawable());
	}
}
