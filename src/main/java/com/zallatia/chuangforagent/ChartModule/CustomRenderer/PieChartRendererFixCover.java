package com.zallatia.chuangforagent.ChartModule.CustomRenderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pie renderer whose outside value labels do not cover one another or the pie. The labels of
 * each side stand in a column beside the circle, sorted by height and pushed apart to at least one
 * label's height within the content area; the second part of each value line bends to its label.
 * Inside labels are drawn as usual.
 */
public class PieChartRendererFixCover extends PieChartRenderer {
    /**
     * "1": the labels stand at the content area's left and right edges. Otherwise they stand just
     * outside the circle, where the value lines end.
     */
    private String _mode = "0";
    /**
     * When true, the value text shrinks so that the labels of the fuller side fit above one
     * another in the content height.
     */
    private boolean _autoAdaptTextSize = false;

    public PieChartRendererFixCover(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setMode(String mode) {
        _mode = mode;
    }

    public void setAuto_adapt_text_size(boolean autoAdaptTextSize) {
        _autoAdaptTextSize = autoAdaptTextSize;
    }

    private static class ValueLabel {
        String value;
        String label;
        float lineX, lineY, endX, endY, textY, side;
    }

    @Override
    public void drawValues(Canvas c) {
        IPieDataSet set = mChart.getData().getDataSet();
        if (set == null || set.getYValuePosition() != PieDataSet.ValuePosition.OUTSIDE_SLICE) {
            super.drawValues(c);
            return;
        }
        applyValueTextStyle(set);
        mEntryLabelsPaint.setColor(mChart.getEntryLabelColor());
        float sum = mChart.getData().getYValueSum();
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float[] draw = mChart.getDrawAngles();
        float[] absolute = mChart.getAbsoluteAngles();
        float phase = mAnimator.getPhaseY();
        boolean drawLabels = mChart.isDrawEntryLabelsEnabled();

        List<ValueLabel> left = new ArrayList<>();
        List<ValueLabel> right = new ArrayList<>();
        for (int i = 0; i < draw.length && i < set.getEntryCount(); i++) {
            if (draw[i] <= 0f) {
                continue;
            }
            PieEntry e = set.getEntryForIndex(i);
            float value = mChart.isUsePercentValues() ? (sum == 0f ? 0f : e.getY() / sum * 100f) : e.getY();
            double angle = Math.toRadians(mChart.getRotationAngle() + (absolute[i] - draw[i] / 2f) * phase);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float r1 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
            float r2 = radius * (1f + set.getValueLinePart1Length());
            ValueLabel item = new ValueLabel();
            item.value = set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler);
            item.label = drawLabels ? e.getLabel() : null;
            item.lineX = center.x + r1 * cos;
            item.lineY = center.y + r1 * sin;
            item.endX = center.x + r2 * cos;
            item.endY = center.y + r2 * sin;
            item.side = cos >= 0f ? 1f : -1f;
            item.textY = item.endY;
            (item.side > 0f ? right : left).add(item);
        }

        RectF content = mViewPortHandler.getContentRect();
        int lines = drawLabels ? 2 : 1;
        if (_autoAdaptTextSize) {
            int most = Math.max(left.size(), right.size());
            float fit = most == 0 ? mValuePaint.getTextSize() : content.height() / (most * lines * 1.2f);
            mValuePaint.setTextSize(Math.min(mValuePaint.getTextSize(), Math.max(fit, Utils.convertDpToPixel(6f))));
        }
        mEntryLabelsPaint.setTextSize(mValuePaint.getTextSize());
        float lineHeight = Utils.lineHeight(mValuePaint);
        float height = lineHeight * lines;
        spread(left, content.top + lineHeight, content.bottom - height + lineHeight, height);
        spread(right, content.top + lineHeight, content.bottom - height + lineHeight, height);

        float column = radius * (1f + set.getValueLinePart1Length() + set.getValueLinePart2Length());
        float baselineShift = mValuePaint.getTextSize() / 3f;
        drawSide(c, left, center, column, content, baselineShift);
        drawSide(c, right, center, column, content, baselineShift);
    }

    /**
     * Draws one side's lines and labels. The first part of a line leads out of the slice, the
     * second bends to the label's height and ends at the side's column: just outside the circle,
     * or in mode "1" at the content edge with the text aligned to it.
     */
    private void drawSide(Canvas c, List<ValueLabel> side, MPPointF center, float column, RectF content, float baselineShift) {
        float gap = Utils.convertDpToPixel(2f);
        for (ValueLabel item : side) {
            float x = center.x + item.side * column;
            Paint.Align align = item.side > 0f ? Paint.Align.LEFT : Paint.Align.RIGHT;
            float textX = x + item.side * gap;
            if ("1".equals(_mode)) {
                float width = mValuePaint.measureText(item.value);
                if (item.label != null) width = Math.max(width, mEntryLabelsPaint.measureText(item.label));
                textX = item.side > 0f ? content.right : content.left;
                align = item.side > 0f ? Paint.Align.RIGHT : Paint.Align.LEFT;
                x = textX - item.side * (width + gap);
            }
            c.drawLine(item.lineX, item.lineY, item.endX, item.endY, mValueLinePaint);
            c.drawLine(item.endX, item.endY, x, item.textY, mValueLinePaint);
            drawValueAndLabel(c, item.value, item.label, textX, item.textY + baselineShift, align);
        }
    }

    /**
     * Moves the labels of one side apart, top to bottom, so that neighbours are at least height
     * apart, then back up from bottom where the last one would fall below it.
     */
    private static void spread(List<ValueLabel> side, float top, float bottom, float height) {
        Collections.sort(side, new Comparator<ValueLabel>() {
            @Override
            public int compare(ValueLabel a, ValueLabel b) {
                return Float.compare(a.endY, b.endY);
            }
        });
        for (int i = 0; i < side.size(); i++) {
            float min = i == 0 ? top : side.get(i - 1).textY + height;
            side.get(i).textY = Math.max(side.get(i).endY, min);
        }
        for (int i = side.size() - 1; i >= 0; i--) {
            float max = i == side.size() - 1 ? bottom : side.get(i + 1).textY - height;
            side.get(i).textY = Math.min(side.get(i).textY, max);
        }
    }
}
