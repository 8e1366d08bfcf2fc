package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its bitmap through a matrix: the base matrix fits the bitmap into the view,
 * and the zoom matrix on top of it holds the user's zoom and pan. A scale of 1 is the fitted size.
 */
public abstract class ImageViewTouchBase extends ImageView {
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix zoomMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected final Handler handler = new Handler();
    protected BitmapHolder bitmapHolder;
    protected float maxZoom = 1f;

    public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Called after every change of the zoom scale.
     */
    protected void onScaleChanged(final float scale) {
    }

    /**
     * Shows the holder's bitmap fitted to the view. With reset the user's zoom and pan are
     * dropped, otherwise they are kept.
     */
    public void setImageHolder(final BitmapHolder holder, final boolean reset) {
        bitmapHolder = holder;
        final Bitmap image = (holder != null) ? holder.getBitmap() : null;
        setImageBitmap(image);
        if (reset) zoomMatrix.reset();
        fitBaseMatrix(image);
        maxZoom = computeMaxZoom(image);
        setImageMatrix(getDisplayMatrix());
        center();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit and the max zoom depend on the view's size, known only from the first layout.
        if (changed && bitmapHolder != null) setImageHolder(bitmapHolder, false);
    }

    public float getScale() {
        zoomMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Zooms to scale about the point (centerX, centerY) of the view. The scale is not limited;
     * callers bring it back into range.
     */
    protected void zoomTo(final float scale, final float centerX, final float centerY) {
        final float delta = scale / getScale();
        zoomMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getDisplayMatrix());
        center();
        onScaleChanged(getScale());
    }

    /**
     * Zooms to scale about the view's center, step by step over durationMs milliseconds.
     */
    protected void animateZoom(final float scale, final float durationMs) {
        final float startScale = getScale();
        final float centerX = getWidth() / 2f;
        final float centerY = getHeight() / 2f;
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                zoomTo(startScale + (scale - startScale) * (elapsed / durationMs), centerX, centerY);
                if (elapsed < durationMs) handler.post(this);
            }
        });
    }

    /**
     * Moves the image by (dx, dy) pixels, as far as its edges allow.
     */
    protected void panBy(final float dx, final float dy) {
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(getDisplayMatrix());
        center();
    }

    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        return displayMatrix;
    }

    /**
     * Scales the bitmap to fit the view, keeping its aspect ratio, and centers it.
     */
    private void fitBaseMatrix(final Bitmap image) {
        baseMatrix.reset();
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        if (image == null || viewWidth <= 0 || viewHeight <= 0) return;
        final float width = image.getWidth();
        final float height = image.getHeight();
        final float scale = Math.min(viewWidth / width, viewHeight / height);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
    }

    /**
     * Four times the zoom at which one bitmap pixel fills one screen pixel, and at least 1. Before
     * the view has a size the bitmap counts as fitting exactly, which gives 4.
     */
    private float computeMaxZoom(final Bitmap image) {
        if (image == null) return 1f;
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) return 4f;
        final float fill = Math.max(image.getWidth() / viewWidth, image.getHeight() / viewHeight);
        return Math.max(1f, fill * 4f);
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centered, a larger one leaves no
     * gap at either edge.
     */
    private void center() {
        final Bitmap image = (bitmapHolder != null) ? bitmapHolder.getBitmap() : null;
        if (image == null || getWidth() <= 0 || getHeight() <= 0) return;
        final RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
        getDisplayMatrix().mapRect(rect);
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() < viewWidth) dx = (viewWidth - rect.width()) / 2f - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < viewWidth) dx = viewWidth - rect.right;
        if (rect.height() < viewHeight) dy = (viewHeight - rect.height()) / 2f - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < viewHeight) dy = viewHeight - rect.bottom;
        if (dx != 0 || dy != 0) {
            zoomMatrix.postTranslate(dx, dy);
            setImageMatrix(getDisplayMatrix());
        }
    }
}
