/*
 * A list row that shows its ChartData as a line chart. Setters store a description text and an
 * x-axis formatter; getView inflates or reuses a row, reapplies every chart, axis, marker and
 * legend setting, restyles each data set as a cubic curve and binds the data. getItemType reports
 * 1 as its row type. Values given to the setters take effect on the next getView.
 */
package com.zallatia.chuangforagent.ChartModule.ListViewItems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;

import com.zallatia.chuangforagent.ChartModule.CustomMarker.DefaultMarker;
import com.zallatia.chuangforagent.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChartItem extends BaseChartItem {
    /**
     * Null means the x-axis keeps the chart's own label formatting.
     */
    private IAxisValueFormatter _axisValueFormatter =  null;
    private String _unitName;
    private String _descriptionText;

    public LineChartItem(ChartData<?> cd, Context c) {
        this(cd, c, "元");
    }

    public LineChartItem(ChartData<?> cd, Context c, String unitName) {
        super(cd);
        _unitName = unitName;
    }

    public LineChartItem setDescriptionText(String value) {
        _descriptionText = value;
        return this;
    }

    public LineChartItem setAxisValueFormatter(IAxisValueFormatter axisValueFormatter)
    {
        _axisValueFormatter = axisValueFormatter;
        return this;
    }

    @Override
    public int getItemType() {
        // Line rows report type 1; a recycled row passed back to getView is cast to this class's
        // ViewHolder, so it must come from a row of the same type.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        final ViewHolder holder;
        final boolean animateFlag;

        // A freshly inflated row animates its data in for 1000 ms; a reused row redraws at once,
        // so scrolling does not replay the animation.
        if (convertView == null) {

            animateFlag = true;
            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.chart_list_item_linechart, null);
            holder.chart = convertView.findViewById(R.id.chart);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            animateFlag = false;
        }

        Description d = holder.chart.getDescription();
        // Shown only for non-null, non-empty text; otherwise the layout settings below are
        // skipped.
        d.setEnabled(_descriptionText!=null && !"".equals(_descriptionText));
        if (d.isEnabled())
        {
            d.setText(_descriptionText);
            d.setTextAlign(Paint.Align.LEFT);
            d.setPosition(20,65);
            d.setTextSize(18);
        }

        holder.chart.setDragDecelerationFrictionCoef(0.95f);

        // disable scaling on the chart
        holder.chart.setScaleXEnabled(false);
        holder.chart.setScaleYEnabled(false);

        holder.chart.setExtraOffsets(10, 50, 5, 5);

        // enable highlight per tap
        holder.chart.setHighlightPerTapEnabled(true);

        XAxis xAxis = holder.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0f);
        // The axis runs from 0 to one past the truncated largest x, e.g. an xMax of 6.7 truncates
        // to 6 and gives 7, so with granularity 1 the last point keeps room at the right.
        xAxis.setAxisMaximum((int)chartData.getXMax() + 1);

        xAxis.setDrawLimitLinesBehindData(true);

        // set a custom value formatter
        if (_axisValueFormatter != null)
        {
            xAxis.setValueFormatter(_axisValueFormatter);
        }

        YAxis yAxis = holder.chart.getAxisLeft();
        yAxis.setDrawAxisLine(true);
        xAxis.setCenterAxisLabels(true);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(true);

        holder.chart.getAxisRight().setEnabled(false);

        // A new marker is built on every call, replacing the one already set on a reused chart.
        DefaultMarker marker = new DefaultMarker(c, _unitName);
        marker.setChartView(holder.chart);
        holder.chart.setMarker(marker);

        // Zero decimal digits on the value labels; the formatter is set on the whole chartData, so
        // it reaches every data set.
        chartData.setValueFormatter(new DefaultValueFormatter(0));
        chartData.setValueTextSize(11f);
        chartData.setValueTextColor(Color.BLACK);

        // chartData must be LineData and each of its sets a LineDataSet, or these casts throw
        // ClassCastException.
        LineData ld = (LineData)chartData;

        for (ILineDataSet lineDataSet : ld.getDataSets()) {
            LineDataSet lds = (LineDataSet)lineDataSet;

            lds.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lds.setLineWidth(3f);
            lds.setCircleRadius(6f);
        }

        holder.chart.setData(ld);

        Legend legend = holder.chart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(12f); // set the size of the legend forms/shapes
        legend.setTextSize(11f);
        legend.setXEntrySpace(9f);
        legend.setYEntrySpace(5f);
        legend.setWordWrapEnabled(true);
        legend.setXOffset(0f);
        legend.setYOffset(8f);

        legend.setEnabled(true);

        // Runs after setData so the animation plays over the newly bound data.
        holder.chart.animateY(animateFlag?1000:0);

        return convertView;
    }

    private static class ViewHolder {
        LineChart chart;
    }
}
