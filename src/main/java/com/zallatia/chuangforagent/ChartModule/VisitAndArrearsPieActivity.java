/*
 * Shows a scrollable list of three client charts: new active clients per month over the last six
 * months, active clients grouped by how long ago they were last visited, and clients in arrears
 * grouped by how old the debt is. loadData starts a worker thread that builds each chart's data
 * with OData count or aggregate queries, waiting on each query before sending the next. The
 * finished items go into dataList, which the list adapter also reads. A posted runnable then
 * refreshes the list, or closes the screen when nothing was built.
 */
package com.zallatia.chuangforagent.ChartModule;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ChartModule.CustomEntry.ArrearsPieEntry;
import com.zallatia.chuangforagent.ChartModule.ListViewItems.BaseChartItem;
import com.zallatia.chuangforagent.ChartModule.ListViewItems.ChartDataAdapter;
import com.zallatia.chuangforagent.ChartModule.ListViewItems.LineChartItem;
import com.zallatia.chuangforagent.ChartModule.ListViewItems.PieChartItem;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 拜访和欠款饼图
public class VisitAndArrearsPieActivity extends SwipeBackActivity {
    /**
     * Number of months on the line chart; the query loop and the axis formatter both derive month
     * offsets from it, so they must keep using the same value.
     */
    private static final int MONTH=6;
    /**
     * Filled on the worker thread and read by the adapter, which is notified only after all three
     * items are added.
     */
    private ArrayList<BaseChartItem> dataList = new ArrayList<BaseChartItem>();
    private ChartDataAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_char_visit_pie);
        ((TextView) this.findViewById(R.id.title)).setText(thisActivityTitle);

        listAdapter = new ChartDataAdapter(thisActivity,dataList);
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(listAdapter);

        loadData();
    }

    private void loadData() {
        // Without a network nothing is loaded and no progress dialog is shown, so the list stays
        // empty.
        if (MyApplication.isNetworkAvalible() == false) return;
        showProgressDialog("读取数据中,请稍候");
        new Thread() {
            public void run() {
                try {
                    // Cleared before refilling so a second load does not append duplicate charts.
                    dataList.clear();
                    // The order of these adds is the order of the charts in the list.
                    dataList.add(new LineChartItem(newClientDataLine(),thisActivity,"家").setDescriptionText("客户曲线图(近6个月)").setAxisValueFormatter(_axisValueFormatter));
                    dataList.add(new PieChartItem("有效客户总数",visitDataPie(),thisActivity,"家").setDescriptionText("客户拜访周期图"));
                    dataList.add(new PieChartItem("欠款客户",arrearsDataPie(),thisActivity,"家").setDescriptionText("客户欠款周期图"));
                } catch (Exception e) { e.printStackTrace(); }
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList.size() > 0) {
                            listAdapter.notifyDataSetChanged();
                        } else {
                            showMakeText("没有可显示的数据");
                            finish();
                        }
                    }
                });
                // Runs right after the refresh is posted, without waiting for it to run.
                dismissProgressDialog();
            }
        }.start();
    }

    private LineData newClientDataLine() throws Exception {
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        ArrayList<Entry> clientEntries = new ArrayList<>();

        // Walks from five months back (i = 5) to the current month (i = 0), so entries are added
        // in ascending x order.
        for (int i = MONTH-1; 0<=i; i--) {
            Calendar calendar = Calendar.getInstance();
            // Day 1 of the month after the target month is the exclusive end bound; e.g. in March
            // with i = 0 this is April 1, and Calendar rolls negative months into the previous
            // year.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - i + 1, 1, 0, 0, 0);
            String endStr = DateTimeHelper.getDateString(calendar.getTime());
            // Stepping back one month gives the inclusive start, March 1 in that example, so each
            // query counts one calendar month.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
            String startStr = DateTimeHelper.getDateString(calendar.getTime());

            // %2b is the URL-encoded '+', so bounds are midnight at UTC+08:00.
            OdataTask task = new OdataTask("AClient/$count?$filter=Status eq 1 and ED ge (" + startStr + "T00:00:00%2b08:00) and ED lt (" + endStr + "T00:00:00%2b08:00)");
            // get() blocks this worker thread until the task returns; the response body must be a
            // plain integer count, or parsing throws.
            int size = Integer.parseInt(task.execute(new JSONObject[0]).get());
            // The point sits mid-month at x = 5 - i + 0.5, from 0.5 for the oldest month to 5.5
            // for the current one.
            clientEntries.add(new Entry(MONTH - i - 0.5f, size));
        }

        LineDataSet clientSet = new LineDataSet(clientEntries, "新开客户");
        dataSets.add(clientSet);

        return new LineData(dataSets);
    }

    //值格式化
    private IAxisValueFormatter _axisValueFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            Calendar calendar=Calendar.getInstance();
            // The offset is truncated toward zero, so at integer ticks x = 0 gives five months
            // back and x = 5 gives the current month.
            calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)-(int)(MONTH-1-value),1,0,0,0);
            return new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
        }
    };

    //客户拜访周期图
    private PieData visitDataPie() throws  Exception{
        Date toDay=DateTimeHelper.getDateTime();
        // The four cutoffs are passed to each other below, so each bucket's lower bound is the
        // next bucket's upper bound and the five counts do not overlap.
        String s1=DateTimeHelper.getDateString(DateTimeHelper.getDateBefore(toDay,3));
        String s2=DateTimeHelper.getDateString(DateTimeHelper.getDateBefore(toDay,6));
        String s3=DateTimeHelper.getDateString(DateTimeHelper.getDateBefore(toDay,14));
        String s4=DateTimeHelper.getDateString(DateTimeHelper.getDateBefore(toDay,29));

        int group1,group2,group3,group4,group5;

        OdataTask task= new OdataTask("AClient/$count?$filter=Status eq 1 and LastDate ge (" + s1 + "T00:00:00%2b08:00)");
        group1 = Integer.parseInt(task.execute(new JSONObject[0]).get());
        task= new OdataTask("AClient/$count?$filter=Status eq 1 and LastDate ge (" + s2+ "T00:00:00%2b08:00) and LastDate lt (" + s1 + "T00:00:00%2b08:00)");
        group2 = Integer.parseInt(task.execute(new JSONObject[0]).get());
        task= new OdataTask("AClient/$count?$filter=Status eq 1 and LastDate ge (" + s3+ "T00:00:00%2b08:00) and LastDate lt (" + s2 + "T00:00:00%2b08:00)");
        group3 = Integer.parseInt(task.execute(new JSONObject[0]).get());
        task= new OdataTask("AClient/$count?$filter=Status eq 1 and LastDate ge (" + s4+ "T00:00:00%2b08:00) and LastDate lt (" + s3 + "T00:00:00%2b08:00)");
        group4 = Integer.parseInt(task.execute(new JSONObject[0]).get());
        // The last bucket also takes clients whose LastDate is null, meaning never visited, so
        // every active client falls into exactly one group.
        task= new OdataTask("AClient/$count?$filter=Status eq 1 and (LastDate lt (" + s4+ "T00:00:00%2b08:00) or LastDate eq null)");
        group5 = Integer.parseInt(task.execute(new JSONObject[0]).get());

        List<Integer> colors=new ArrayList<Integer>();
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // Zero-sized groups are skipped, and each color is added with its entry so slices and
        // colors stay aligned by index; if all counts are zero the pie is empty.
        if (group1 > 0) {entries.add(new PieEntry(group1, "4天内")); colors.add(Color.rgb(192, 255, 140));}
        if (group2 > 0) {entries.add(new PieEntry(group2, "7天内"));colors.add(Color.rgb(255, 208, 140));}
        if (group3 > 0) {entries.add(new PieEntry(group3, "15天内"));colors.add(Color.rgb(255, 140, 157));}
        if (group4 > 0) {entries.add(new PieEntry(group4, "30天内"));colors.add(Color.rgb(250, 128, 114));}
        if (group5 > 0) {entries.add(new PieEntry(group5, "超过30天"));colors.add(Color.rgb(186, 85, 211));}

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80f);//饼图余指引线的百分比
        dataSet.setValueLinePart1Length(0.2f);//引线1点的长度
        dataSet.setValueLinePart2Length(0.4f);//指引线2点变成直线的距离
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);//文字放置在外边
        return new PieData(dataSet);
    }

    //欠款周期图
    private PieData arrearsDataPie() throws  Exception{
        Date today= DateTimeHelper.getDateTime();
        // Same nested-cutoff scheme as the visit pie, with three buckets by ArrearsDate for
        // clients whose Arrears is positive.
        String day30=DateTimeHelper.getDateString(DateTimeHelper.getDateBefore(today,29));
        String day60=DateTimeHelper.getDateString(DateTimeHelper.getDateBefore(today,59));

        int sum30,sum60,sumBefore60;
        double arrears30,arrears60,arrearsBefore60;

        OdataTask task= new OdataTask("AClient/$count?$filter=Arrears gt 0 and ArrearsDate ge (" + day30 + "T00:00:00%2b08:00)");
        sum30 = Integer.parseInt(task.execute(new JSONObject[0]).get());

        task= new OdataTask("AClient/$count?$filter=Arrears gt 0 and ArrearsDate ge (" + day60+ "T00:00:00%2b08:00) and ArrearsDate lt (" + day30 + "T00:00:00%2b08:00)");
        sum60 = Integer.parseInt(task.execute(new JSONObject[0]).get());

        task= new OdataTask("AClient/$count?$filter=Arrears gt 0 and ArrearsDate lt (" + day60+ "T00:00:00%2b08:00)");
        sumBefore60 = Integer.parseInt(task.execute(new JSONObject[0]).get());


        // The aggregate queries sum the Arrears amount for each bucket, using the same filters as
        // the count queries above.
        task= new OdataTask("AClient?$apply=filter(Arrears gt 0 and ArrearsDate ge (" + day30 + "T00:00:00%2b08:00))/aggregate(Arrears with sum as Arrears)");
        JSONArray items =new JSONObject(task.execute(new JSONObject[0]).get()).getJSONArray("value");

        task= new OdataTask("AClient?$apply=filter(Arrears gt 0 and ArrearsDate ge (" + day60 + "T00:00:00%2b08:00) and ArrearsDate lt ("+day30 +"T00:00:00%2b08:00))/aggregate(Arrears with sum as Arrears)");
        JSONArray items1 =new JSONObject(task.execute(new JSONObject[0]).get()).getJSONArray("value");

        task= new OdataTask("AClient?$apply=filter(Arrears gt 0 and ArrearsDate lt ("+day60 +"T00:00:00%2b08:00))/aggregate(Arrears with sum as Arrears)");
        JSONArray items2 =new JSONObject(task.execute(new JSONObject[0]).get()).getJSONArray("value");

        // An aggregate result is used only when its value array has exactly one row; otherwise the
        // bucket's amount is 0.
        arrears30=(items.length()==1)?items.getJSONObject(0).getDouble("Arrears"):0d;
        arrears60=(items1.length()==1)?items1.getJSONObject(0).getDouble("Arrears"):0d;
        arrearsBefore60=(items2.length()==1)?items2.getJSONObject(0).getDouble("Arrears"):0d;


        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        List<Integer> colors=new ArrayList<Integer>();

        // Slice size is the number of clients, and the summed amount is carried on the entry for
        // display; empty buckets are skipped as in the visit pie.
        if (sum30 > 0) {entries.add(new ArrearsPieEntry(sum30, "30天内").setArrears(arrears30)); colors.add(Color.rgb(192, 255, 140));}
        if (sum60 > 0) {entries.add(new ArrearsPieEntry(sum60, "60天内").setArrears(arrears60)); colors.add(Color.rgb(255, 208, 140));}
        if (sumBefore60 > 0) {entries.add(new ArrearsPieEntry(sumBefore60, "超过60天").setArrears(arrearsBefore60)); colors.add(Color.rgb(255, 140, 157));}

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80f);//饼图余指引线的百分比
        dataSet.setValueLinePart1Length(0.2f);//引线1点的长度
        dataSet.setValueLinePart2Length(0.4f);//指引线2点变成直线的距离
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);//文字放置在外边

        return new PieData(dataSet);
    }
}
