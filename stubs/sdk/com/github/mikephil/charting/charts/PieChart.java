// Stand-in for the chart library's PieChart (com.github.mikephil.charting, 3.0.3-shaped API).
// Not the real library: own code written from the app's calls (PieChartItem, SquarePieChart).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * One slice per entry, sized by its share of the sum, with a hole and a centre text. The
 * renderer (mRenderer, a PieChartRenderer) draws the slices, the hole and the values.
 */
public class PieChart extends PieRadarChartBase<PieData> {
    private CharSequence mCenterText = "";
    private boolean mDrawCenterText = true;
    private float mCenterTextSize = Utils.convertDpToPixel(12f);
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mUsePercentValues;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = Color.WHITE;
    private float[] mDrawAngles = new float[0];
    private float[] mAbsoluteAngles = new float[0];
    private final RectF mCircleBox = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = Utils.convertDpToPixel(size);
    }

    public float getCenterTextSize() {
        return mCenterTextSize;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return mDrawCenterText;
    }

    /** In percent of the radius; 0 draws no hole. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    /** In percent of the radius: a half-clear ring around the hole. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadiusPercent;
    }

    /** Values are drawn as their percentage of the sum. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValues() {
        return mUsePercentValues;
    }

    /** Draws each entry's label beside its value. */
    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return mDrawEntryLabels;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public int getEntryLabelColor() {
        return mEntryLabelColor;
    }

    /** The angle of each slice. */
    public float[] getDrawAngles() {
        return mDrawAngles;
    }

    /** The angle at which each slice ends, counted from the rotation angle. */
    public float[] getAbsoluteAngles() {
        return mAbsoluteAngles;
    }

    public RectF getCircleBox() {
        return mCircleBox;
    }

    public MPPointF getCenterCircleBox() {
        return new MPPointF(mCircleBox.centerX(), mCircleBox.centerY());
    }

    public float getRadius() {
        return mCircleBox.width() / 2f;
    }

    @Override
    protected void prepareDraw() {
        IPieDataSet set = mData.getDataSet();
        int n = set == null ? 0 : set.getEntryCount();
        float sum = mData.getYValueSum();
        float[] draw = new float[n];
        float[] absolute = new float[n];
        float total = 0f;
        for (int i = 0; i < n; i++) {
            draw[i] = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
            total += draw[i];
            absolute[i] = total;
        }
        mDrawAngles = draw;
        mAbsoluteAngles = absolute;
    }

    /**
     * The circle fills the content. With values outside the slices it leaves room for the value
     * lines and the widest value text beside them, and one text line above and below.
     */
    @Override
    protected void calculateOffsets() {
        super.calculateOffsets();
        RectF c = mViewPortHandler.getContentRect();
        float radius = Math.min(c.width(), c.height()) / 2f;
        IPieDataSet set = mData == null ? null : mData.getDataSet();
        if (set != null && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
            Paint paint = new Paint();
            paint.setTextSize(set.getValueTextSize());
            float sum = mData.getYValueSum();
            float textWidth = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry e = set.getEntryForIndex(i);
                float value = mUsePercentValues ? (sum == 0f ? 0f : e.getY() / sum * 100f) : e.getY();
                String text = set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler);
                textWidth = Math.max(textWidth, text == null ? 0f : paint.measureText(text));
                if (mDrawEntryLabels && e.getLabel() != null) {
                    textWidth = Math.max(textWidth, paint.measureText(e.getLabel()));
                }
            }
            float part1 = 1f + set.getValueLinePart1Length();
            float byWidth = (c.width() / 2f - textWidth - Utils.convertDpToPixel(4f)) / (part1 + set.getValueLinePart2Length());
            float byHeight = (c.height() / 2f - Utils.lineHeight(paint)) / part1;
            radius = Math.max(radius * 0.3f, Math.min(byWidth, byHeight));
        }
        mCircleBox.set(c.centerX() - radius, c.centerY() - radius, c.centerX() + radius, c.centerY() + radius);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieChartRenderer renderer = (PieChartRenderer) mRenderer;
        renderer.drawData(canvas);
        renderer.drawExtras(canvas);
        renderer.drawValues(canvas);
    }

    /** The slice under the pixel, or null outside the circle. The highlight's x is its index. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        IPieDataSet set = mData == null ? null : mData.getDataSet();
        MPPointF c = getCenterCircleBox();
        if (set == null || Math.hypot(x - c.x, y - c.y) > getRadius()) {
            return null;
        }
        float angle = ((getAngleForPoint(x, y) - getRotationAngle()) % 360f + 360f) % 360f;
        float[] absolute = mAbsoluteAngles;
        for (int i = 0; i < absolute.length && i < set.getEntryCount(); i++) {
            if (absolute[i] > angle) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
        }
        return null;
    }

    /** The middle of the slice's ring. */
    @Override
    protected MPPointF getMarkerPosition(Entry e, Highlight highlight) {
        int i = (int) highlight.getX();
        if (i < 0 || i >= mDrawAngles.length) {
            return null;
        }
        double angle = Math.toRadians(getRotationAngle() + mAbsoluteAngles[i] - mDrawAngles[i] / 2f);
        float r = getRadius() * (1f + mHoleRadiusPercent / 100f) / 2f;
        MPPointF c = getCenterCircleBox();
        return new MPPointF(c.x + r * (float) Math.cos(angle), c.y + r * (float) Math.sin(angle));
    }
}
