// Stand-in for the chart library's LineChartRenderer (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library: own code written from the app's calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** A line through the entries in their order, a circle on each and its value above it. */
public class LineChartRenderer extends DataRenderer {
    protected LineChart mChart;
    protected Paint mCircleHolePaint;

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCircleHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleHolePaint.setColor(Color.WHITE);
    }

    private MPPointF pixel(Entry e) {
        return mChart.getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            Path path = new Path();
            MPPointF prev = null;
            for (int j = 0; j < set.getEntryCount(); j++) {
                MPPointF p = pixel(set.getEntryForIndex(j));
                if (prev == null) {
                    path.moveTo(p.x, p.y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER
                        || set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float mid = (prev.x + p.x) / 2f;
                    // Both Bezier modes put the control points at the horizontal midpoint; the
                    // library's CUBIC_BEZIER also uses the set's cubic intensity, which this stub
                    // ignores.
                    path.cubicTo(mid, prev.y, mid, p.y, p.x, p.y);
                } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(p.x, prev.y);
                    path.lineTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
                prev = p;
            }
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            c.drawPath(path, mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            // Circles are always drawn, with a white hole of half the radius; the library checks
            // isDrawCirclesEnabled and takes the hole's radius and colour from the set.
            for (int j = 0; j < set.getEntryCount(); j++) {
                MPPointF p = pixel(set.getEntryForIndex(j));
                mRenderPaint.setColor(set.getColor(j));
                c.drawCircle(p.x, p.y, radius, mRenderPaint);
                c.drawCircle(p.x, p.y, radius / 2f, mCircleHolePaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            IValueFormatter formatter = set.getValueFormatter();
            applyValueTextStyle(set);
            mValuePaint.setTextAlign(Paint.Align.CENTER);
            float lift = Utils.convertDpToPixel(set.getCircleRadius() + 4f);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                String text = formatter.getFormattedValue(e.getY(), e, i, mViewPortHandler);
                if (text != null && !text.isEmpty()) {
                    MPPointF p = pixel(e);
                    c.drawText(text, p.x, p.y - lift, mValuePaint);
                }
            }
        }
    }
}
