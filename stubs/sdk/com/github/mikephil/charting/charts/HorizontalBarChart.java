// Stand-in for the chart library's HorizontalBarChart (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A bar chart lying on its side: x runs from the top down, values grow to the right. The touch
 * matrix's y scale zooms the x axis.
 */
public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isHorizontal() {
        return true;
    }
}
