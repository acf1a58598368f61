// Stand-in for the chart library's ViewPortHandler (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library: own code written from the app's calls.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The chart's size, the content rectangle the data is drawn in, and the touch matrix (zoom and
 * pan) that is applied to the data's pixels. The touch matrix only scales and translates.
 */
public class ViewPortHandler {
    protected final Matrix mMatrixTouch = new Matrix();
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth;
    protected float mChartHeight;
    private final float[] mValues = new float[9];

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float getScaleX() {
        mMatrixTouch.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public float getScaleY() {
        mMatrixTouch.getValues(mValues);
        return mValues[Matrix.MSCALE_Y];
    }

    /** Keeps the zoom at 1 or more and the zoomed content covering the content rectangle. */
    public void limitTransAndScale() {
        if (mContentRect.isEmpty()) {
            return;
        }
        mMatrixTouch.getValues(mValues);
        float sx = Math.max(1f, mValues[Matrix.MSCALE_X]);
        float sy = Math.max(1f, mValues[Matrix.MSCALE_Y]);
        float tx = clamp(mValues[Matrix.MTRANS_X], mContentRect.right * (1f - sx), mContentRect.left * (1f - sx));
        float ty = clamp(mValues[Matrix.MTRANS_Y], mContentRect.bottom * (1f - sy), mContentRect.top * (1f - sy));
        mMatrixTouch.setScale(sx, sy);
        mMatrixTouch.postTranslate(tx, ty);
    }

    /** Undoes the touch matrix: the unzoomed pixel of a touched pixel. */
    public float[] untouch(float x, float y) {
        mMatrixTouch.getValues(mValues);
        return new float[]{(x - mValues[Matrix.MTRANS_X]) / mValues[Matrix.MSCALE_X],
                (y - mValues[Matrix.MTRANS_Y]) / mValues[Matrix.MSCALE_Y]};
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
