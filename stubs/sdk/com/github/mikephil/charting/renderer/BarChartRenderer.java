// Stand-in for the chart library's BarChartRenderer (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library: own code written from the app's calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** A rectangle per entry from 0 to its value, and the value's text at the bar's end. */
public class BarChartRenderer extends DataRenderer {
    protected BarChart mChart;
    protected Paint mShadowPaint;

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mShadowPaint = new Paint();
        mShadowPaint.setColor(Color.rgb(235, 235, 235));
    }

    /** The pixels of a bar from y0 to y1 at x. */
    protected RectF barRect(float x, float y0, float y1, float barWidth) {
        MPPointF a = mChart.getPixelForValues(x - barWidth / 2f, y0);
        MPPointF b = mChart.getPixelForValues(x + barWidth / 2f, y1);
        return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        float barWidth = data.getBarWidth();
        float phase = mAnimator.getPhaseY();
        Highlight h = mChart.getHighlighted();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                // Shadows use one fixed grey for every set, whereas the library takes each set's
                // bar shadow colour.
                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(barRect(e.getX(), mChart.getAxisLeft().getAxisMinimum(),
                            mChart.getAxisLeft().getAxisMaximum(), barWidth), mShadowPaint);
                }
                RectF bar = barRect(e.getX(), 0f, e.getY() * phase, barWidth);
                mRenderPaint.setColor(set.getColor(j));
                c.drawRect(bar, mRenderPaint);
                // The highlight is drawn here with one fixed paint, and only on an exact x and y
                // match. The library draws it in a separate pass with the set's highlight colour
                // and alpha.
                if (h != null && h.getDataSetIndex() == i && h.getX() == e.getX() && h.getY() == e.getY()) {
                    c.drawRect(bar, mHighlightPaint);
                }
            }
        }
    }

    /** Beyond the bar's end (or inside it, when values are not drawn above bars). */
    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        float phase = mAnimator.getPhaseY();
        float gap = Utils.convertDpToPixel(4f);
        // There is no check that values are enabled, unlike the library, which skips sets whose
        // value drawing is off.
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            IValueFormatter formatter = set.getValueFormatter();
            applyValueTextStyle(set);
            float textSize = mValuePaint.getTextSize();
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                String text = formatter.getFormattedValue(e.getY(), e, i, mViewPortHandler);
                if (text == null || text.isEmpty()) {
                    continue;
                }
                MPPointF tip = mChart.getPixelForValues(e.getX(), e.getY() * phase);
                // Towards larger values (right, or up) for a positive value drawn above its bar or
                // a negative one drawn inside it.
                boolean forward = (e.getY() >= 0f) == mChart.isDrawValueAboveBarEnabled();
                if (mChart.isHorizontal()) {
                    mValuePaint.setTextAlign(forward ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    c.drawText(text, forward ? tip.x + gap : tip.x - gap, tip.y + textSize / 3f, mValuePaint);
                } else {
                    mValuePaint.setTextAlign(Paint.Align.CENTER);
                    c.drawText(text, tip.x, forward ? tip.y - gap : tip.y + gap + textSize, mValuePaint);
                }
            }
        }
    }
}
