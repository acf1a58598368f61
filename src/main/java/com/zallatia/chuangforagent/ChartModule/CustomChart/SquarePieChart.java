/*
 * A pie chart that swaps in PieChartRendererFixCover as its renderer and always measures itself
 * square. init builds the renderer, the two layout constructors then configure it through
 * getAttrs, and onMeasure feeds the width spec in as the height spec.
 */
package com.zallatia.chuangforagent.ChartModule.CustomChart;

import android.content.Context;
import android.util.AttributeSet;

import com.zallatia.chuangforagent.ChartModule.CustomRenderer.PieChartRendererFixCover;
import com.github.mikephil.charting.charts.PieChart;

public class SquarePieChart extends PieChart {

    public SquarePieChart(Context context) {
        super(context);
    }

    public SquarePieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(attrs);
    }

    public SquarePieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout constructors apply the layout settings below.
        getAttrs(attrs);
    }

    /**
     * Attributes from layout
     * @param attrs
     */
    private void getAttrs(AttributeSet attrs) {

        // Only reached with a layout AttributeSet; the casts rely on init having already replaced
        // mRenderer with a PieChartRendererFixCover.
        if (attrs != null) {
            ((PieChartRendererFixCover)mRenderer).setMode("1");
            ((PieChartRendererFixCover)mRenderer).setAuto_adapt_text_size(true);
        }

    }

    @Override
    protected void init(){
        super.init();

        mRenderer = new PieChartRendererFixCover(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice measures the height under the same constraint as the width,
        // which keeps the chart square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
