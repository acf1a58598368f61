package com.zallatia.chuangforagent.ChartModule.ListViewItems;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/**
 * Base of the chart rows that ChartDataAdapter shows. Each row holds its chart data, names its view
 * type and builds or rebinds its own view.
 */
public abstract class BaseChartItem {

    protected ChartData<?> chartData;

    public BaseChartItem(ChartData<?> cd) {
        this.chartData = cd;
    }

    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);
}
