// Stand-in for the chart library's BarLineChartBase (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library: own code written from the app's calls. Draws the grid, the axes
// with their labels and the data between them; the touch matrix zooms and pans the content.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * x runs left to right and y bottom to top; a horizontal chart (isHorizontal) puts x top to
 * bottom and y left to right. The left y axis labels the left side (top when horizontal) and
 * the right one the opposite side.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;
    protected Paint mZeroLinePaint;
    protected Paint mAxisLabelPaint;
    protected Paint mGridBackgroundPaint;

    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDrawGridBackground;
    private boolean mPinchZoomEnabled;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mGridPaint = new Paint();
        mGridPaint.setColor(Color.rgb(220, 220, 220));
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(0.7f));
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setColor(Color.GRAY);
        mAxisLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mZeroLinePaint = new Paint();
        mZeroLinePaint.setColor(Color.GRAY);
        mZeroLinePaint.setStrokeWidth(Utils.convertDpToPixel(1.5f));
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Kept only: a pinch here zooms every axis whose scaling is enabled. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /** Zooming along the screen's horizontal. */
    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    /** Zooming along the screen's vertical. */
    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isHorizontal() {
        return false;
    }

    /** Room added on both sides of the data's x range (bars need half their width). */
    protected float getXRangePadding() {
        return 0f;
    }

    /** Whether the value axis always shows 0 (bars grow from it). */
    protected boolean isValueAxisFromZero() {
        return false;
    }

    // ---------------------------------------------------------------- mapping

    /** The pixel of a value pair, through the touch matrix. */
    public MPPointF getPixelForValues(float x, float y) {
        // Both directions go through the left axis only, so a value bound to the right axis maps
        // as if it were on the left. The library's getPixelForValues also takes an AxisDependency
        // and uses that side's transformer.
        RectF r = mViewPortHandler.getContentRect();
        float fx = (x - mXAxis.getAxisMinimum()) / mXAxis.getAxisRange();
        float fy = (y - mAxisLeft.getAxisMinimum()) / mAxisLeft.getAxisRange();
        float[] p = isHorizontal()
                ? new float[]{r.left + fy * r.width(), r.top + fx * r.height()}
                : new float[]{r.left + fx * r.width(), r.bottom - fy * r.height()};
        mViewPortHandler.getMatrixTouch().mapPoints(p);
        return new MPPointF(p[0], p[1]);
    }

    /** The value pair (x, y) at a touched pixel. */
    public MPPointF getValuesByTouchPoint(float x, float y) {
        RectF r = mViewPortHandler.getContentRect();
        float[] p = mViewPortHandler.untouch(x, y);
        float fx = isHorizontal() ? (p[1] - r.top) / r.height() : (p[0] - r.left) / r.width();
        float fy = isHorizontal() ? (p[0] - r.left) / r.width() : (r.bottom - p[1]) / r.height();
        // As in getPixelForValues, y is read off the left axis alone. The library's
        // getValuesByTouchPoint also takes an AxisDependency and reads y off the axis it names.
        return new MPPointF(mXAxis.getAxisMinimum() + fx * mXAxis.getAxisRange(),
                mAxisLeft.getAxisMinimum() + fy * mAxisLeft.getAxisRange());
    }

    /** The entry whose x is nearest the touched x (then whose y is nearest), in the content only. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        RectF content = mViewPortHandler.getContentRect();
        T data = mData;
        if (data == null || content.isEmpty() || !content.contains(x, y)) {
            return null;
        }
        MPPointF v = getValuesByTouchPoint(x, y);
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = Math.abs(e.getX() - v.x);
                float dy = Math.abs(e.getY() - v.y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    @Override
    protected MPPointF getMarkerPosition(Entry e, Highlight highlight) {
        MPPointF p = getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
        RectF r = new RectF(mViewPortHandler.getContentRect());
        r.inset(-1f, -1f);
        return r.contains(p.x, p.y) ? p : null;
    }

    // ---------------------------------------------------------------- gestures

    private boolean isZoomed() {
        return mViewPortHandler.getScaleX() > 1f || mViewPortHandler.getScaleY() > 1f;
    }

    /** Pans the zoomed content; without zoom the drag is left to the parent. */
    @Override
    protected ChartGesture onDrag(MotionEvent e, float dx, float dy) {
        if (!isZoomed()) {
            return null;
        }
        mViewPortHandler.getMatrixTouch().postTranslate(dx, dy);
        mViewPortHandler.limitTransAndScale();
        invalidate();
        if (getOnChartGestureListener() != null) {
            getOnChartGestureListener().onChartTranslate(e, dx, dy);
        }
        return ChartGesture.DRAG;
    }

    @Override
    protected ChartGesture onPinch(MotionEvent e, float factor, float x, float y) {
        float sx = mScaleXEnabled ? factor : 1f;
        float sy = mScaleYEnabled ? factor : 1f;
        if (sx == 1f && sy == 1f) {
            return null;
        }
        zoom(sx, sy, x, y);
        if (getOnChartGestureListener() != null) {
            getOnChartGestureListener().onChartScale(e, sx, sy);
        }
        return ChartGesture.PINCH_ZOOM;
    }

    @Override
    protected void onDoubleTapped(MotionEvent e) {
        if (mDoubleTapToZoomEnabled && mData != null) {
            zoom(mScaleXEnabled ? 1.4f : 1f, mScaleYEnabled ? 1.4f : 1f, e.getX(), e.getY());
        }
    }

    private void zoom(float sx, float sy, float x, float y) {
        mViewPortHandler.getMatrixTouch().postScale(sx, sy, x, y);
        mViewPortHandler.limitTransAndScale();
        invalidate();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void prepareDraw() {
        mData.notifyDataChanged();
        float pad = getXRangePadding();
        mXAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad);
        // Both value axes get one range, taken from every data set together. The library computes
        // the left and right ranges separately, each from only the data sets bound to that side
        // (AxisDependency).
        float yMin = mData.getYMin();
        float yMax = mData.getYMax();
        boolean fromZero = isValueAxisFromZero();
        if (fromZero) {
            yMin = Math.min(0f, yMin);
            yMax = Math.max(0f, yMax);
        }
        float range = yMax - yMin;
        if (range == 0f) {
            range = Math.max(1f, Math.abs(yMax));
        }
        // 10 % room beyond the data, except at a zero the bars grow from.
        float below = fromZero && yMin == 0f ? 0f : range * 0.1f;
        float above = fromZero && yMax == 0f ? 0f : range * 0.1f;
        mAxisLeft.calculate(yMin - below, yMax + above);
        mAxisRight.calculate(yMin - below, yMax + above);
        float xScale = isHorizontal() ? mViewPortHandler.getScaleY() : mViewPortHandler.getScaleX();
        float yScale = isHorizontal() ? mViewPortHandler.getScaleX() : mViewPortHandler.getScaleY();
        mXAxis.computeEntries(mXAxis.getAxisRange() / xScale);
        mAxisLeft.computeEntries(mAxisLeft.getAxisRange() / yScale);
        mAxisRight.computeEntries(mAxisRight.getAxisRange() / yScale);
    }

    private float maxLabelWidth(AxisBase axis) {
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        float max = 0f;
        for (float tick : axis.getEntries()) {
            String label = axis.getFormattedLabel(tick);
            if (label != null) {
                max = Math.max(max, mAxisLabelPaint.measureText(label));
            }
        }
        return max;
    }

    private boolean xLabelsAtStart() {
        return mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
    }

    @Override
    protected void addAxisOffsets(RectF off) {
        if (mXAxis.isEnabled()) {
            mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
            if (isHorizontal()) {
                float w = maxLabelWidth(mXAxis) + mXAxis.getXOffset();
                if (xLabelsAtStart()) {
                    off.left += w;
                } else {
                    off.right += w;
                }
            } else {
                float h = Utils.lineHeight(mAxisLabelPaint) + mXAxis.getYOffset();
                if (xLabelsAtStart()) {
                    off.bottom += h;
                } else {
                    off.top += h;
                }
            }
        }
        addValueAxisOffset(off, mAxisLeft, true);
        addValueAxisOffset(off, mAxisRight, false);
    }

    private void addValueAxisOffset(RectF off, YAxis axis, boolean left) {
        float width = axis.isEnabled() ? maxLabelWidth(axis) : 0f;
        if (width <= 0f) {
            return;
        }
        if (isHorizontal()) {
            float h = Utils.lineHeight(mAxisLabelPaint) + axis.getYOffset();
            if (left) {
                off.top += h;
            } else {
                off.bottom += h;
            }
        } else if (left) {
            off.left += width + axis.getXOffset();
        } else {
            off.right += width + axis.getXOffset();
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            canvas.drawRect(r, mGridBackgroundPaint);
        }
        drawGridLines(canvas, mXAxis, true);
        // Only the x axis and the left axis draw grid lines, and only the left axis a zero line,
        // so the right axis's grid and zero-line settings have no effect here. The library also
        // draws the right axis's grid lines whenever that axis has them enabled, which is its
        // default.
        drawGridLines(canvas, mAxisLeft, false);
        int save = canvas.save();
        canvas.clipRect(r);
        if (mAxisLeft.isDrawZeroLineEnabled()) {
            drawAxisLine(canvas, false, 0f, mZeroLinePaint);
        }
        mRenderer.drawData(canvas);
        mRenderer.drawValues(canvas);
        canvas.restoreToCount(save);
        drawAxis(canvas, mXAxis, true, xLabelsAtStart());
        // The left axis labels the left side, or the top of a horizontal chart.
        drawAxis(canvas, mAxisLeft, false, !isHorizontal());
        drawAxis(canvas, mAxisRight, false, isHorizontal());
    }

    /** Pixel of a value along its axis' direction. */
    private float pixelAlong(boolean isXAxis, float value) {
        MPPointF p = isXAxis ? getPixelForValues(value, mAxisLeft.getAxisMinimum())
                : getPixelForValues(mXAxis.getAxisMinimum(), value);
        return isXAxis == isHorizontal() ? p.y : p.x;
    }

    /** Whether an axis runs along the screen's horizontal. */
    private boolean runsHorizontally(boolean isXAxis) {
        return isXAxis != isHorizontal();
    }

    private boolean inContent(boolean horizontally, float pixel) {
        RectF r = mViewPortHandler.getContentRect();
        return horizontally ? pixel >= r.left - 1f && pixel <= r.right + 1f
                : pixel >= r.top - 1f && pixel <= r.bottom + 1f;
    }

    /** A line across the content at a value of the x axis or the value axis. */
    private void drawAxisLine(Canvas canvas, boolean isXAxis, float value, Paint paint) {
        RectF r = mViewPortHandler.getContentRect();
        float p = pixelAlong(isXAxis, value);
        if (!inContent(runsHorizontally(isXAxis), p)) {
            return;
        }
        if (runsHorizontally(isXAxis)) {
            canvas.drawLine(p, r.top, p, r.bottom, paint);
        } else {
            canvas.drawLine(r.left, p, r.right, p, paint);
        }
    }

    private void drawGridLines(Canvas canvas, AxisBase axis, boolean isXAxis) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
            return;
        }
        for (float tick : axis.getEntries()) {
            drawAxisLine(canvas, isXAxis, tick, mGridPaint);
        }
    }

    /** The axis line on its side of the content, and its labels beyond it. */
    private void drawAxis(Canvas canvas, AxisBase axis, boolean isXAxis, boolean atStart) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        boolean horizontally = runsHorizontally(isXAxis);
        // Labels of an axis running horizontally sit below (atStart) or above the content;
        // those of a vertical axis sit left (atStart) or right of it.
        float edge = horizontally ? (atStart ? r.bottom : r.top) : (atStart ? r.left : r.right);
        if (axis.isDrawAxisLineEnabled()) {
            if (horizontally) {
                canvas.drawLine(r.left, edge, r.right, edge, mAxisLinePaint);
            } else {
                canvas.drawLine(edge, r.top, edge, r.bottom, mAxisLinePaint);
            }
        }
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        mAxisLabelPaint.setColor(axis.getTextColor());
        float textSize = axis.getTextSize();
        float[] ticks = axis.getEntries();
        // Every step-th label, so that neighbouring labels do not overlap.
        int step = 1;
        if (ticks.length > 1) {
            float spacing = Math.abs(pixelAlong(isXAxis, ticks[1]) - pixelAlong(isXAxis, ticks[0]));
            float needed = horizontally ? maxLabelWidth(axis) + Utils.convertDpToPixel(4f) : textSize * 1.2f;
            step = Math.max(1, (int) Math.ceil(needed / Math.max(1f, spacing)));
        }
        for (int i = 0; i < ticks.length; i += step) {
            float position = axis.getLabelPosition(ticks[i]);
            if (position > axis.getAxisMaximum() + 1e-4f) {
                continue;
            }
            float p = pixelAlong(isXAxis, position);
            String label = axis.getFormattedLabel(ticks[i]);
            if (label == null || label.isEmpty() || !inContent(horizontally, p)) {
                continue;
            }
            if (horizontally) {
                mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
                float y = atStart ? edge + axis.getYOffset() + textSize : edge - axis.getYOffset();
                canvas.drawText(label, p, y, mAxisLabelPaint);
            } else {
                mAxisLabelPaint.setTextAlign(atStart ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = atStart ? edge - axis.getXOffset() : edge + axis.getXOffset();
                canvas.drawText(label, x, p + textSize / 3f, mAxisLabelPaint);
            }
        }
    }
}
