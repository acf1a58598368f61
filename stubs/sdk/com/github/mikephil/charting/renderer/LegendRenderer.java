// Stand-in for the chart library's LegendRenderer (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library: own code written from the app's calls. setReverse is what the app
// uses to show the legend in the reverse of the data sets' order.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fills the legend from the data (a pie: one item per slice; others: one per data set) and draws
 * it in rows at the legend's side of the chart.
 */
public class LegendRenderer extends Renderer {
    protected Legend mLegend;
    protected Paint mLegendLabelPaint;
    protected Paint mLegendFormPaint;
    private boolean mReverse;

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler);
        mLegend = legend;
        mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
    }

    /** Lists the items last data set (or slice) first; applies to the current items at once. */
    public void setReverse(boolean reverse) {
        if (reverse != mReverse) {
            mReverse = reverse;
            List<LegendEntry> entries = new ArrayList<LegendEntry>(mLegend.getEntries());
            Collections.reverse(entries);
            mLegend.setEntries(entries);
        }
    }

    public void computeLegend(ChartData<?> data) {
        List<LegendEntry> entries = new ArrayList<LegendEntry>();
        for (IDataSet<?> set : data.getDataSets()) {
            // A pie gives one item per slice, with colours repeating, and no item for the data
            // set's own label. The library stops at the end of the colour list and adds the set's
            // label as a final item without a form.
            if (set instanceof IPieDataSet) {
                IPieDataSet pie = (IPieDataSet) set;
                for (int i = 0; i < pie.getEntryCount(); i++) {
                    entries.add(new LegendEntry(pie.getEntryForIndex(i).getLabel(), pie.getColor(i)));
                }
            } else {
                // Each set gives one item in its first colour. The library gives a set with
                // several colours one item per colour, with the label only on the last of them.
                entries.add(new LegendEntry(set.getLabel(), set.getColor()));
            }
        }
        if (mReverse) {
            Collections.reverse(entries);
        }
        mLegend.setEntries(entries);
    }

    private float entryWidth(LegendEntry e) {
        float w = mLegend.getFormSize();
        if (e.label != null && !e.label.isEmpty()) {
            w += mLegend.getFormToTextSpace() + mLegendLabelPaint.measureText(e.label);
        }
        return w;
    }

    private float lineHeight() {
        return Math.max(Utils.lineHeight(mLegendLabelPaint), mLegend.getFormSize());
    }

    /** The items in rows: one per item when vertical, wrapped at the width when word wrap is on. */
    private List<List<LegendEntry>> rows(float width) {
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        List<List<LegendEntry>> rows = new ArrayList<List<LegendEntry>>();
        float available = width - 2f * mLegend.getXOffset();
        float used = 0f;
        for (LegendEntry e : mLegend.getEntries()) {
            float w = entryWidth(e);
            boolean newRow = rows.isEmpty()
                    || mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL
                    || (mLegend.isWordWrapEnabled() && used + mLegend.getXEntrySpace() + w > available);
            if (newRow) {
                rows.add(new ArrayList<LegendEntry>());
                used = w;
            } else {
                used += mLegend.getXEntrySpace() + w;
            }
            rows.get(rows.size() - 1).add(e);
        }
        return rows;
    }

    /** The height the legend needs at the given chart width. */
    public float computeHeight(float width) {
        int count = rows(width).size();
        return count == 0 ? 0f : count * lineHeight() + (count - 1) * mLegend.getYEntrySpace();
    }

    public void renderLegend(Canvas c) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float width = mViewPortHandler.getChartWidth();
        float height = mViewPortHandler.getChartHeight();
        List<List<LegendEntry>> rows = rows(width);
        float lineHeight = lineHeight();
        float total = computeHeight(width);
        float top;
        if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            top = mLegend.getYOffset();
        } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER) {
            top = (height - total) / 2f;
        } else {
            top = height - mLegend.getYOffset() - total;
        }
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        mLegendLabelPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = mLegend.getFormSize();
        for (List<LegendEntry> row : rows) {
            float rowWidth = (row.size() - 1) * mLegend.getXEntrySpace();
            for (LegendEntry e : row) {
                rowWidth += entryWidth(e);
            }
            float x;
            if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                x = width - mLegend.getXOffset() - rowWidth;
            } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER) {
                x = (width - rowWidth) / 2f;
            } else {
                x = mLegend.getXOffset();
            }
            float middle = top + lineHeight / 2f;
            for (LegendEntry e : row) {
                drawForm(c, x, middle, formSize, e.formColor);
                if (e.label != null && !e.label.isEmpty()) {
                    c.drawText(e.label, x + formSize + mLegend.getFormToTextSpace(),
                            middle + mLegendLabelPaint.getTextSize() / 3f, mLegendLabelPaint);
                }
                x += entryWidth(e) + mLegend.getXEntrySpace();
            }
            top += lineHeight + mLegend.getYEntrySpace();
        }
    }

    private void drawForm(Canvas c, float x, float middle, float size, int color) {
        mLegendFormPaint.setColor(color);
        switch (mLegend.getForm()) {
            case NONE:
            case EMPTY:
                break;
            case CIRCLE:
                c.drawCircle(x + size / 2f, middle, size / 2f, mLegendFormPaint);
                break;
            case LINE:
                // Line forms get a fixed 3 dp stroke, whereas the library uses the legend's form
                // line width.
                mLegendFormPaint.setStrokeWidth(Utils.convertDpToPixel(3f));
                c.drawLine(x, middle, x + size, middle, mLegendFormPaint);
                break;
            default:
                c.drawRect(x, middle - size / 2f, x + size, middle + size / 2f, mLegendFormPaint);
                break;
        }
    }
}
