// Stand-in for the chart library's Chart base view (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library: a plain View written from the app's calls. It keeps its data,
// axes, legend, description and marker, draws them in onDraw, and turns touches into the
// OnChartGestureListener callbacks and tap highlights.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A stub chart view that works out its legend and content offsets on every draw, keeps at most one
 * highlight, and sends touches through platform gesture detectors to the gesture listener and to
 * subclass hooks for drag, pinch and double tap.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Description mDescription;
    protected Legend mLegend;
    protected LegendRenderer mLegendRenderer;
    protected IMarker mMarker;
    protected Highlight mHighlight;
    protected Paint mInfoPaint;
    protected Paint mDescPaint;

    private OnChartGestureListener mGestureListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private MotionEvent mCurrentEvent;
    private boolean mHighlightPerTapEnabled = true;
    private String mNoDataText = "No chart data available.";
    private float mDragDecelerationFrictionCoef = 0.9f;
    private final float[] mExtraOffsets = new float[4];

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Called from every constructor; subclasses create their renderer here. */
    protected void init() {
        mAnimator = new ChartAnimator(this);
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mDescription = new Description();
        mLegend = new Legend();
        mLegendRenderer = new LegendRenderer(mViewPortHandler, mLegend);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        GestureHandler handler = new GestureHandler();
        mGestureDetector = new GestureDetector(getContext(), handler);
        mScaleDetector = new ScaleGestureDetector(getContext(), handler);
    }

    // ---------------------------------------------------------------- data

    /** May be called from any thread; the chart redraws on its own thread. */
    public void setData(T data) {
        mData = data;
        mHighlight = null;
        if (data != null) {
            notifyDataSetChanged();
        } else {
            postInvalidate();
        }
    }

    public T getData() {
        return mData;
    }

    /** Removes the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    /** Call after the data changed; the ranges and legend are worked out again when drawn. */
    public void notifyDataSetChanged() {
        // The library recomputes ranges, legend and offsets inside this call, but this stub only
        // schedules a redraw.
        postInvalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis);
    }

    // ---------------------------------------------------------------- parts

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public LegendRenderer getLegendRenderer() {
        return mLegendRenderer;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /** In dp, added around the content. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    /** Kept only: this stand-in does not keep moving after a fling. */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    // ---------------------------------------------------------------- highlight and touch

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    /** Highlights the entry (null clears) and shows the marker there. */
    public void highlightValue(Highlight highlight) {
        mHighlight = highlight;
        invalidate();
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    /** The highlight of the entry under a touched pixel, or null where there is none. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The pixel at which the marker of a highlighted entry is drawn, or null if not shown. */
    protected abstract MPPointF getMarkerPosition(Entry e, Highlight highlight);

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    /** A one-finger drag by (dx, dy) pixels; returns the gesture performed, or null for none. */
    protected ChartGesture onDrag(MotionEvent e, float dx, float dy) {
        return null;
    }

    /** A pinch by factor around (x, y); returns the gesture performed, or null for none. */
    protected ChartGesture onPinch(MotionEvent e, float factor, float x, float y) {
        return null;
    }

    protected void onDoubleTapped(MotionEvent e) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGesture = ChartGesture.NONE;
            if (mGestureListener != null) {
                mGestureListener.onChartGestureStart(event, mLastGesture);
            }
        }
        mCurrentEvent = event;
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mGestureListener != null) {
            mGestureListener.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }

    private void performed(ChartGesture gesture) {
        mLastGesture = gesture;
        ViewParent parent = getParent();
        if (parent != null && (gesture == ChartGesture.DRAG || gesture == ChartGesture.ROTATE
                || gesture == ChartGesture.PINCH_ZOOM)) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            performed(ChartGesture.SINGLE_TAP);
            if (mGestureListener != null) {
                mGestureListener.onChartSingleTapped(e);
            }
            if (mHighlightPerTapEnabled && mData != null) {
                Highlight h = getHighlightByTouchPoint(e.getX(), e.getY());
                highlightValue(h != null && h.equalTo(mHighlight) ? null : h);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The library's bar and line charts zoom in around a double tap when that is enabled,
            // but this stub leaves it to onDoubleTapped, which is empty in this base.
            performed(ChartGesture.DOUBLE_TAP);
            if (mGestureListener != null) {
                mGestureListener.onChartDoubleTapped(e);
            }
            onDoubleTapped(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performed(ChartGesture.LONG_PRESS);
            if (mGestureListener != null) {
                mGestureListener.onChartLongPressed(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            performed(ChartGesture.FLING);
            if (mGestureListener != null) {
                mGestureListener.onChartFling(e1, e2, velocityX, velocityY);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScaleDetector.isInProgress()) {
                return false;
            }
            ChartGesture g = onDrag(e2, -distanceX, -distanceY);
            if (g != null) {
                performed(g);
            }
            return g != null;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ChartGesture g = onPinch(mCurrentEvent, detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            if (g != null) {
                performed(g);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    // ---------------------------------------------------------------- measuring and drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.convertDpToPixel(50f);
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    /** Works out ranges, angles and the like from the data before the offsets are measured. */
    protected abstract void prepareDraw();

    /** Draws the content: the data, and for bar and line charts the axes. */
    protected abstract void drawChart(Canvas canvas);

    /** Space the axis labels need, added to the offsets (left, top, right, bottom). */
    protected void addAxisOffsets(RectF offsets) {
    }

    /** Sets the content rectangle: the extra offsets, a small margin, the legend and the axes. */
    protected void calculateOffsets() {
        float margin = Utils.convertDpToPixel(5f);
        RectF off = new RectF(Utils.convertDpToPixel(mExtraOffsets[0]) + margin,
                Utils.convertDpToPixel(mExtraOffsets[1]) + margin,
                Utils.convertDpToPixel(mExtraOffsets[2]) + margin,
                Utils.convertDpToPixel(mExtraOffsets[3]) + margin);
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {
            float legendHeight = mLegendRenderer.computeHeight(getWidth());
            if (legendHeight > 0) {
                legendHeight += mLegend.getYOffset();
                if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                    off.top += legendHeight;
                } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                    off.bottom += legendHeight;
                }
            }
        }
        addAxisOffsets(off);
        mViewPortHandler.restrainViewPort(off.left, off.top, off.right, off.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        T data = mData;
        if (data == null) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        prepareDraw();
        mLegendRenderer.computeLegend(data);
        // The library works out the offsets once after a data change and not on every frame, but
        // this stub redoes the legend and offsets on each draw.
        calculateOffsets();
        mViewPortHandler.limitTransAndScale();
        drawChart(canvas);
        drawMarker(canvas);
        mLegendRenderer.renderLegend(canvas);
        drawDescription(canvas);
    }

    protected void drawMarker(Canvas canvas) {
        Highlight h = mHighlight;
        if (mMarker == null || h == null) {
            return;
        }
        // This stub marks a single highlight; the library keeps an array of highlights and also
        // checks that markers are enabled and that the point lies inside the viewport.
        Entry e = mData.getEntryForHighlight(h);
        MPPointF pos = e == null ? null : getMarkerPosition(e, h);
        if (pos != null) {
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, pos.x, pos.y);
        }
    }

    protected void drawDescription(Canvas canvas) {
        if (!mDescription.isEnabled() || TextUtils.isEmpty(mDescription.getText())) {
            return;
        }
        // The description's typeface is never set on this paint, unlike the library, which applies
        // it before drawing the text.
        mDescPaint.setTextSize(mDescription.getTextSize());
        mDescPaint.setColor(mDescription.getTextColor());
        mDescPaint.setTextAlign(mDescription.getTextAlign());
        MPPointF pos = mDescription.getPosition();
        float x = pos != null ? pos.x : getWidth() - mViewPortHandler.offsetRight() - mDescription.getXOffset();
        float y = pos != null ? pos.y : getHeight() - mViewPortHandler.offsetBottom() - mDescription.getYOffset();
        canvas.drawText(mDescription.getText(), x, y, mDescPaint);
    }
}
