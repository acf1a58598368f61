// Stand-in for the chart library's PieRadarChartBase (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library: own code written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.utils.MPPointF;

/** A round chart. Angles are in degrees, clockwise from three o'clock. */
public abstract class PieRadarChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = (angle % 360f + 360f) % 360f;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /** Lets a drag turn the chart. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public MPPointF getCenterOffsets() {
        RectF r = mViewPortHandler.getContentRect();
        return new MPPointF(r.centerX(), r.centerY());
    }

    /** The angle of a pixel seen from the centre. */
    public float getAngleForPoint(float x, float y) {
        MPPointF c = getCenterOffsets();
        double angle = Math.toDegrees(Math.atan2(y - c.y, x - c.x));
        return (float) ((angle + 360.0) % 360.0);
    }

    @Override
    protected ChartGesture onDrag(MotionEvent e, float dx, float dy) {
        if (!mRotationEnabled) {
            return null;
        }
        float now = getAngleForPoint(e.getX(), e.getY());
        float before = getAngleForPoint(e.getX() - dx, e.getY() - dy);
        setRotationAngle(mRotationAngle + now - before);
        invalidate();
        return ChartGesture.ROTATE;
    }
}
