/*
 * A list row that shows its ChartData as a donut pie chart with percentage value labels and a
 * two-line centre text. The constructor builds that centre text once from the title, the sum of
 * every entry's value and the arrears total. getView inflates or reuses a row, reapplies the
 * chart, marker and legend settings and binds the data, and getItemType reports 2 as its row type.
 */
package com.zallatia.chuangforagent.ChartModule.ListViewItems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.zallatia.chuangforagent.ChartModule.CustomEntry.ArrearsPieEntry;
import com.zallatia.chuangforagent.ChartModule.CustomMarker.DefaultMarker;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

public class PieChartItem extends BaseChartItem {

    /**
     * Built once in the constructor, so it reflects the data as it was then, not later changes to
     * chartData.
     */
    private SpannableString _centerText;
    private String _descriptionText;
    private String _unitName;

    public PieChartItem(String title, ChartData<?> cd, Context c) {
        this(title, cd, c, "元");
    }

    public PieChartItem(String title, ChartData<?> cd, Context c, String unitName) {
        super(cd);
        _unitName = unitName;
        _centerText = generateCenterText(title);
    }

    public PieChartItem setDescriptionText(String value) {
        _descriptionText = value;
        return this;
    }

    @Override
    public int getItemType() {
        // Pie rows report type 2; a recycled row is cast to this class's ViewHolder, so it must
        // come from a pie row.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;
        // Starts true for a newly inflated row, which gets a 1000 ms animation, and drops to false
        // for a reused one, which redraws without animating.
        boolean animateFlag = true;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.chart_list_item_piechart, null);
            holder.chart = convertView.findViewById(R.id.chart);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            animateFlag = false;
        }

        Description d = holder.chart.getDescription();
        d.setEnabled(_descriptionText!=null && !"".equals(_descriptionText));
        if (d.isEnabled())
        {
            d.setText(_descriptionText);
            d.setTextAlign(Paint.Align.LEFT);
            d.setPosition(20,65);
            d.setTextSize(18);
        }

        holder.chart.setDragDecelerationFrictionCoef(0.95f);
        holder.chart.setDrawCenterText(true);
        holder.chart.setRotationAngle(0);
        // The hole radius 52 and the transparent circle 57 are percentages of the pie radius,
        // leaving a thin translucent ring around the hole that holds the centre text.
        holder.chart.setHoleRadius(52);
        holder.chart.setTransparentCircleRadius(57f);
        holder.chart.setCenterText(_centerText);
        holder.chart.setCenterTextSize(10);
        // Slices are labelled in percentages, matching the PercentFormatter set on the data below;
        // the marker still shows each entry's raw y value.
        holder.chart.setUsePercentValues(true);

        // The top offset grows from 10 to 15 when a description is shown, to give it room.
        holder.chart.setExtraOffsets(5, d.isEnabled()?15:10, 5, 5);

        holder.chart.setEntryLabelColor(Color.BLACK);

        holder.chart.setRotationEnabled(true);
        holder.chart.setHighlightPerTapEnabled(true);

        // 关闭图上的图例显示
        holder.chart.setDrawEntryLabels(false);

        DefaultMarker marker = new DefaultMarker(c, _unitName);
        marker.setChartView(holder.chart);
        holder.chart.setMarker(marker);

        chartData.setValueFormatter(new PercentFormatter());
        chartData.setValueTextSize(11f);
        chartData.setValueTextColor(Color.BLACK);

        // chartData must be PieData, or this cast throws ClassCastException.
        PieData pd = (PieData) chartData;
        holder.chart.setData(pd);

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

        holder.chart.animateY(animateFlag?1000:0);

        return convertView;
    }

    private SpannableString generateCenterText(String title) {
        double sumValue = 0;
        double arrearsValue = 0;

        // Sums every entry's value across all data sets and adds arrears only for ArrearsPieEntry
        // instances; other entries contribute their value alone.
        for (int dataSetIndex = 0; dataSetIndex < chartData.getDataSets().size(); dataSetIndex++) {
            for (int entryIndex = 0; entryIndex < ((IDataSet) chartData.getDataSets().get(dataSetIndex)).getEntryCount(); entryIndex++) {
                Entry e = ((IDataSet) chartData.getDataSets().get(dataSetIndex)).getEntryForIndex(entryIndex);
                sumValue += (double) e.getY();
                if (e instanceof ArrearsPieEntry) {
                    arrearsValue += ((ArrearsPieEntry) e).getArrears();
                }
            }
        }

        int titleLen = title.length();
        String arrearsText = "";
        // Arrears text is added only for a positive total, e.g. a total of 5 appends "(", the
        // formatted 5 and "元)", while a zero or negative total adds nothing.
        if (arrearsValue > 0) {
            arrearsText = "(" + ConvertHelper.removeZeroValue(arrearsValue) + "元)";
        }
        SpannableString s = new SpannableString(title+"\n"+ConvertHelper.removeZeroValue(sumValue)+" "+_unitName+arrearsText);

        // Title characters [0, titleLen) are grey, and everything from titleLen on, including the
        // newline, the total and the unit, is holo blue; both parts are 1.6 times the base size.
        // With the title "Sales" the split falls at index 5.
        s.setSpan(new RelativeSizeSpan(1.6f), 0, titleLen, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, titleLen, 0);
        s.setSpan(new RelativeSizeSpan(1.6f), titleLen, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), titleLen, s.length(), 0);
        return s;
    }

    private static class ViewHolder {
        PieChart chart;
    }
}
