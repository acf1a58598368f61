// Stand-in for the chart library's PieChartRenderer (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library: own code written from the app's calls. A subclass may replace
// drawValues (the chart's onDraw calls drawData, drawExtras, then drawValues).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer extends DataRenderer {
    protected PieChart mChart;
    /** The hole in the middle. */
    protected Paint mHolePaint;
    /** The half-clear ring around the hole. */
    protected Paint mTransparentCirclePaint;
    /** The lines from a slice to its outside value. */
    protected Paint mValueLinePaint;
    /** The entries' labels, in the chart's entry label colour. */
    protected Paint mEntryLabelsPaint;
    /** The gaps between slices. */
    protected Paint mSliceSpacePaint;
    protected TextPaint mCenterTextPaint;

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentCirclePaint.setColor(Color.argb(105, 255, 255, 255));
        mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This black 1 dp paint is used for every value line; the library takes the lines' colour
        // and width from the data set.
        mValueLinePaint.setColor(Color.BLACK);
        mValueLinePaint.setStyle(Paint.Style.STROKE);
        mValueLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSliceSpacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSliceSpacePaint.setColor(Color.WHITE);
        mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setColor(Color.BLACK);
    }

    /** The slices, with gaps between them and the highlighted one darkened. */
    @Override
    public void drawData(Canvas c) {
        IPieDataSet set = mChart.getData().getDataSet();
        if (set == null) {
            return;
        }
        RectF box = mChart.getCircleBox();
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float[] draw = mChart.getDrawAngles();
        float[] absolute = mChart.getAbsoluteAngles();
        float phase = mAnimator.getPhaseY();
        float rotation = mChart.getRotationAngle();
        Highlight h = mChart.getHighlighted();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < draw.length; i++) {
            if (draw[i] <= 0f) {
                continue;
            }
            float start = rotation + (absolute[i] - draw[i]) * phase;
            mRenderPaint.setColor(set.getColor(i));
            c.drawArc(box, start, draw[i] * phase, true, mRenderPaint);
            // A highlighted slice is darkened in place with the highlight paint; the library
            // instead draws it pushed outward by the set's selection shift.
            if (h != null && (int) h.getX() == i) {
                c.drawArc(box, start, draw[i] * phase, true, mHighlightPaint);
            }
        }
        // Gaps are white lines drawn from the centre over each slice border; the library cuts the
        // space out of the slices themselves, so the background shows through.
        if (set.getSliceSpace() > 0f && draw.length > 1) {
            mSliceSpacePaint.setStrokeWidth(set.getSliceSpace());
            for (int i = 0; i < absolute.length; i++) {
                double angle = Math.toRadians(rotation + absolute[i] * phase);
                c.drawLine(center.x, center.y, center.x + radius * (float) Math.cos(angle),
                        center.y + radius * (float) Math.sin(angle), mSliceSpacePaint);
            }
        }
    }

    /** The hole, its ring and the centre text. */
    public void drawExtras(Canvas c) {
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float holeRadius = radius * mChart.getHoleRadius() / 100f;
        // The hole is drawn whenever its radius is above zero, ignoring isDrawHoleEnabled, and its
        // ring has a fixed alpha, where the library uses the chart's transparent circle alpha.
        if (holeRadius > 0f) {
            c.drawCircle(center.x, center.y, radius * mChart.getTransparentCircleRadius() / 100f, mTransparentCirclePaint);
            c.drawCircle(center.x, center.y, holeRadius, mHolePaint);
        }
        CharSequence text = mChart.getCenterText();
        if (!mChart.isDrawCenterTextEnabled() || text == null || text.length() == 0) {
            return;
        }
        int width = (int) Math.max(1f, (holeRadius > 0f ? holeRadius : radius) * 2f * 0.8f);
        mCenterTextPaint.setTextSize(mChart.getCenterTextSize());
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), mCenterTextPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        int save = c.save();
        c.translate(center.x - width / 2f, center.y - layout.getHeight() / 2f);
        layout.draw(c);
        c.restoreToCount(save);
    }

    /**
     * Each slice's value (its percentage with usePercentValues) and, if enabled, its label.
     * Outside the slices a line leads out from the slice and then sideways to the text.
     */
    @Override
    public void drawValues(Canvas c) {
        IPieDataSet set = mChart.getData().getDataSet();
        if (set == null) {
            return;
        }
        applyValueTextStyle(set);
        mEntryLabelsPaint.setColor(mChart.getEntryLabelColor());
        mEntryLabelsPaint.setTextSize(mValuePaint.getTextSize());
        IValueFormatter formatter = set.getValueFormatter();
        float sum = mChart.getData().getYValueSum();
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float holeRadius = radius * mChart.getHoleRadius() / 100f;
        float[] draw = mChart.getDrawAngles();
        float[] absolute = mChart.getAbsoluteAngles();
        float phase = mAnimator.getPhaseY();
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float baselineShift = mValuePaint.getTextSize() / 3f;
        // Values are drawn even if the set's isDrawValuesEnabled is off; the library honours that
        // setting.
        for (int i = 0; i < draw.length && i < set.getEntryCount(); i++) {
            if (draw[i] <= 0f) {
                continue;
            }
            PieEntry e = set.getEntryForIndex(i);
            float value = mChart.isUsePercentValues() ? (sum == 0f ? 0f : e.getY() / sum * 100f) : e.getY();
            String text = formatter.getFormattedValue(value, e, 0, mViewPortHandler);
            String label = mChart.isDrawEntryLabelsEnabled() ? e.getLabel() : null;
            double angle = Math.toRadians(mChart.getRotationAngle() + (absolute[i] - draw[i] / 2f) * phase);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            if (outside) {
                float r1 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float r2 = radius * (1f + set.getValueLinePart1Length());
                float x1 = center.x + r2 * cos;
                float y1 = center.y + r2 * sin;
                float side = cos >= 0f ? 1f : -1f;
                float x2 = x1 + side * radius * set.getValueLinePart2Length();
                c.drawLine(center.x + r1 * cos, center.y + r1 * sin, x1, y1, mValueLinePaint);
                c.drawLine(x1, y1, x2, y1, mValueLinePaint);
                drawValueAndLabel(c, text, label, x2 + side * Utils.convertDpToPixel(2f), y1 + baselineShift,
                        side > 0f ? Paint.Align.LEFT : Paint.Align.RIGHT);
            } else {
                float r = holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.65f;
                drawValueAndLabel(c, text, label, center.x + r * cos, center.y + r * sin + baselineShift,
                        Paint.Align.CENTER);
            }
        }
    }

    /** The value at baseline y; with a label, the label there and the value on the next line. */
    protected void drawValueAndLabel(Canvas c, String value, String label, float x, float y, Paint.Align align) {
        mValuePaint.setTextAlign(align);
        mEntryLabelsPaint.setTextAlign(align);
        boolean hasValue = value != null && !value.isEmpty();
        if (label != null && !label.isEmpty()) {
            c.drawText(label, x, y, mEntryLabelsPaint);
            y += Utils.lineHeight(mEntryLabelsPaint);
        }
        if (hasValue) {
            c.drawText(value, x, y, mValuePaint);
        }
    }
}
