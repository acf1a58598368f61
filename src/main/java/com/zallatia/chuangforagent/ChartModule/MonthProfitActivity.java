/*
 * Charts trading profit for the current month and the five months before it as a horizontal bar
 * chart, with up to eight series the user can choose from. getData runs on a background thread and
 * sends three aggregate OData queries for each month. It hands each month's totals to barListEdit,
 * which works out the eight values and adds one entry per series at that month's offset. Once
 * every month has loaded, barListBind builds data sets only for the series whose show flags are
 * true, then lays them out as grouped or centered bars. The settings dialog edits the show flags
 * in place, and readShowInfo and writeShowInfo load and save them as agency settings.
 * Double-tapping a bar opens a detail screen for that month offset.
 */
package com.zallatia.chuangforagent.ChartModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.chuangforagent.ChartModule.CustomMarker.DefaultMarker;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthProfitActivity extends SwipeBackActivity {
    /**
     * Number of months charted and also the x-axis maximum, so month i owns the unit-wide slot [i,
     * i+1) on the category axis.
     */
    private final static int MONTH = 6;
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btSetting:
                    // The position of each name here matches the which index handled in the switch
                    // below and the order of the boolean array, so reordering one means reordering
                    // all three.
                    final String[] showColumnNames = {"出货交易", "退货交易", "出货成本", "退货成本", "交易优惠", "费用合计", "交易净利", "交易净利(扣赊退)"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("选择显示的列");
                    // The dialog cannot be cancelled, so it closes only through its two buttons,
                    // and each button either saves or reloads the flags.
                    builder.setCancelable(false);
                    builder.setOnCancelListener(null);
                    // Each tick changes the live show flag at once, before any button is pressed;
                    // the buttons then decide whether these edits are kept or reverted.
                    builder.setMultiChoiceItems(showColumnNames, new boolean[]{showSellShould, showReturnShould, showSellCost, showReturnCost, showPreferential, showAllPayment, showNetProfit, showNetProfitSubReturn}, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            switch (which) {
                                case 0:
                                    showSellShould = isChecked;
                                    break;
                                case 1:
                                    showReturnShould = isChecked;
                                    break;
                                case 2:
                                    showSellCost = isChecked;
                                    break;
                                case 3:
                                    showReturnCost = isChecked;
                                    break;
                                case 4:
                                    showPreferential = isChecked;
                                    break;
                                case 5:
                                    showAllPayment = isChecked;
                                    break;
                                case 6:
                                    showNetProfit = isChecked;
                                    break;
                                case 7:
                                    showNetProfitSubReturn = isChecked;
                                    break;
                            }
                        }
                    });
                    builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            AlertDialogHelper.preventDismissDialog(dialog);
                            // dismissDialog below is reached only when at least one column is
                            // ticked; with none ticked a message is shown and the dialog is not
                            // dismissed here.
                            if (!showSellShould && !showReturnShould && !showSellCost && !showReturnCost && !showPreferential && !showAllPayment && !showNetProfit && !showNetProfitSubReturn)
                                showMakeText("至少选择显示一列");
                            else {
                                AlertDialogHelper.dismissDialog(dialog);
                                // Saving comes before reloading, so the new column choice is
                                // persisted and the chart is rebuilt with it.
                                writeShowInfo();
                                getData();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            AlertDialogHelper.dismissDialog(dialog);
                            // Cancel undoes the in-place flag changes from the checkboxes by
                            // rereading the stored settings.
                            readShowInfo();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                    dialog.show();
                    break;
                // Refresh reloads all months with the current flags without opening the dialog.
                case R.id.btRefresh:
                    getData();
                    break;
            }
        }
    };
    /**
     * Only the double tap does anything; the other gesture callbacks are empty.
     */
    private OnChartGestureListener myOnChartGestureListener = new OnChartGestureListener() {
        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartLongPressed(MotionEvent me) {

        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {
            // A tap that lands on no bar gives no highlight or entry, and the tap is then ignored.
            Highlight h = barChart.getHighlightByTouchPoint(me.getX(), me.getY());
            if (h != null) {
                Entry entry = barChart.getBarData().getEntryForHighlight(h);
                if (entry != null) {
                    if (MyApplication.isNetworkAvalible()) {
                        Intent intent = new Intent(getApplicationContext(), MonthProfitSubActivity.class);
                        // The integer part of the bar's x is the month offset, with 0 for the
                        // current month. Single-series bars sit at i + 0.5, and grouped bars fill
                        // [i, i+1) (see barListBind), so truncating gives i in both layouts.
                        intent.putExtra("value", (int) entry.getX());
                        startActivity(intent);
                    } else
                        showMakeText("网络连接失败");
                }
            }
        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {

        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {

        }
    };
    private Button btSetting, btRefresh;
    private HorizontalBarChart barChart;
    /**
     * One flag per series, in the dialog's order. They decide which data sets barListBind adds and
     * are the values writeShowInfo persists.
     */
    private boolean showSellShould, showReturnShould, showSellCost, showReturnCost, showPreferential, showAllPayment, showNetProfit, showNetProfitSubReturn;
    /**
     * Per-series entry lists, recreated by barListInit on each load and filled by barListEdit with
     * one entry per month at x equal to the month offset.
     */
    private ArrayList<BarEntry> barListSellShould, barListReturnShould, barListSellCost, barListReturnCost, barListPreferential, barListAllPayment, barListNetProfit, barListNetProfitSubReturn;

    /**
     * Settings are stored as "1" or "0", and any other stored text reads as false. Missing keys
     * default to showing sales, sales returns, preferential, payment total and net profit, and to
     * hiding both cost series and net profit after return deduction.
     */
    private void readShowInfo() {
        showSellShould = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowMonthSellShould", "1").equals("1");
        showReturnShould = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowMonthReturnShould", "1").equals("1");
        showSellCost = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowMonthSellCost", "0").equals("1");
        showReturnCost = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowMonthReturnCost", "0").equals("1");
        showPreferential = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowMonthPreferential", "1").equals("1");
        showAllPayment = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowMonthAllPayment", "1").equals("1");
        showNetProfit = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowMonthNetProfit", "1").equals("1");
        showNetProfitSubReturn = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowMonthNetProfitSubReturn", "0").equals("1");
    }

    /**
     * Mirrors readShowInfo with the same keys, writing every flag as "1" or "0" whatever its
     * value.
     */
    private void writeShowInfo() {
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowMonthSellShould", showSellShould ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowMonthReturnShould", showReturnShould ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowMonthSellCost", showSellCost ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowMonthReturnCost", showReturnCost ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowMonthPreferential", showPreferential ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowMonthAllPayment", showAllPayment ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowMonthNetProfit", showNetProfit ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowMonthNetProfitSubReturn", showNetProfitSubReturn ? "1" : "0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_month_profit);
        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle + "[最近" + MONTH + "月]");

        // The flags must be loaded before the check at the end of onCreate, which chooses between
        // opening the dialog when every flag is false and loading data.
        readShowInfo();

        btSetting = findViewById(R.id.btSetting);
        btSetting.setOnClickListener(myOnClickListener);
        btRefresh = findViewById(R.id.btRefresh);
        btRefresh.setOnClickListener(myOnClickListener);
        barChart = findViewById(R.id.barChart);

        barChart.setOnChartGestureListener(myOnChartGestureListener);
        barChart.setNoDataText("");
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.getDescription().setEnabled(false);    //描述文字
        barChart.setScaleXEnabled(false);                   //是否能拖动改变x轴
        barChart.setScaleYEnabled(false);                  //是否能拖动改变y轴
        barChart.getViewPortHandler().getMatrixTouch().postScale(1.0f, 1.0f);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setFitBars(true);   //柱状图距离左右边界距离
        barChart.getLegendRenderer().setReverse(true);

        DefaultMarker marker = new DefaultMarker(thisActivity);
        marker.setChartView(barChart);
        barChart.setMarker(marker);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f); // one interval per month
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(MONTH);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is the month offset back from the current month. Calendar's lenient
                // fields roll a negative month into the year before: in February, offset 3 sets
                // month index -2, which becomes November of last year.
                Calendar c = Calendar.getInstance();
                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - (int) value, 1, 0, 0, 0);
                return DateTimeHelper.getMonthString(c.getTime());
            }
        });

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawZeroLine(true);
        yAxisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values of magnitude 10000 or more are shown in units of 万: 25000 is divided to
                // 2.5 before 万 is appended, and -12000 becomes -1.2 with 万.
                if (Math.abs(value) >= 10000)
                    return ConvertHelper.removeZeroValue(value / 10000) + "万";
                else
                    return ConvertHelper.removeZeroValue(value);
            }
        });

        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Right-axis labels are blanked, so only the left axis shows figures.
                return "";
            }
        });

        Legend l = barChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(12f);
        l.setTextSize(11f);
        l.setXEntrySpace(9f);
        l.setYEntrySpace(5f);
        l.setWordWrapEnabled(true);
        l.setXOffset(0f);
        l.setYOffset(8f);
        l.setEnabled(true);

        //init show
        if (!showSellShould && !showReturnShould && !showSellCost && !showReturnCost && !showPreferential && !showAllPayment && !showNetProfit && !showNetProfitSubReturn)
            btSetting.callOnClick();
        else
            getData();
        // Shown on every start, whether data loads or the dialog opens, as a hint for the
        // double-tap handler.
        showMakeText("双击数据可查看明细");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run before any barListEdit call. getData calls it on the calling thread before starting
     * the worker, so each load appends to fresh, empty lists.
     */
    private void barListInit() {
        barListSellShould = new ArrayList<>();
        barListReturnShould = new ArrayList<>();
        barListSellCost = new ArrayList<>();
        barListReturnCost = new ArrayList<>();
        barListPreferential = new ArrayList<>();
        barListAllPayment = new ArrayList<>();
        barListNetProfit = new ArrayList<>();
        barListNetProfitSubReturn = new ArrayList<>();
    }

    /**
     * Amounts that raise profit are stored as positive and those that lower it as negative, so net
     * profit is a plain sum. Example: sales 1000, sales returns 100, sales cost 600, return cost
     * 50, sales preferential 20, no gifts and payAndIncome -30 give 1000 - 100 - 600 + 50 - 20 -
     * 30 = 300.
     */
    private void barListEdit(double payAndIncome, int index, JSONObject object) throws Exception {
        double sellShould, returnShould, sellCost, returnCost, preferential, allPayment, tempAllPayment, netProfit, netProfitSubReturn, buyCost;
        // With no aggregate row every transaction value is zero, but payAndIncome still flows into
        // the payment total and both net figures.
        if (object == null)
            sellShould = returnShould = sellCost = returnCost = preferential = allPayment = tempAllPayment = buyCost = 0;
        else {
            sellShould = object.getDouble("SellShouldAmount");
            returnShould = -1 * object.getDouble("ReturnShouldAmount");
            sellCost = -1 * object.getDouble("SellCostAmount");
            returnCost = object.getDouble("ReturnCostAmount");
            preferential = -1 * object.getDouble("SellPreferentialAmount") + object.getDouble("ReturnPreferentialAmount");
            tempAllPayment = -1 * object.getDouble("SellGiftCostAmount") + object.getDouble("ReturnGiftCostAmount");
            // ReturnCostAmount1 is not part of netProfit; it is only subtracted afterwards to give
            // netProfitSubReturn.
            buyCost = object.getDouble("ReturnCostAmount1");
        }
        allPayment = tempAllPayment + payAndIncome;
        netProfit = sellShould + returnShould + sellCost + returnCost + preferential + allPayment;
        netProfitSubReturn = netProfit - buyCost;

        // The entry x is the month offset passed in; barListBind later moves these x values when
        // it positions the bars.
        barListSellShould.add(new BarEntry(index, new Double(sellShould).floatValue()));
        barListReturnShould.add(new BarEntry(index, new Double(returnShould).floatValue()));
        barListSellCost.add(new BarEntry(index, new Double(sellCost).floatValue()));
        barListReturnCost.add(new BarEntry(index, new Double(returnCost).floatValue()));
        barListPreferential.add(new BarEntry(index, new Double(preferential).floatValue()));
        barListAllPayment.add(new BarEntry(index, new Double(allPayment).floatValue()));
        barListNetProfit.add(new BarEntry(index, new Double(netProfit).floatValue()));
        barListNetProfitSubReturn.add(new BarEntry(index, new Double(netProfitSubReturn).floatValue()));
    }

    private void barListBind() {
        // Data sets are added only for enabled flags, in the reverse of the dialog's order.
        BarData data = new BarData();
        //数据绑定
        if (showNetProfitSubReturn) {
            BarDataSet bds = new BarDataSet(barListNetProfitSubReturn, "交易净利(扣赊退)");
            bds.setColor(Color.rgb(140, 234, 255));
            data.addDataSet(bds);
        }
        if (showNetProfit) {
            BarDataSet bds = new BarDataSet(barListNetProfit, "交易净利");
            bds.setColor(Color.rgb(152, 251, 152));
            data.addDataSet(bds);
        }
        if (showAllPayment) {
            BarDataSet bds = new BarDataSet(barListAllPayment, "费用合计");
            bds.setColor(Color.rgb(255, 165, 79));
            data.addDataSet(bds);
        }
        if (showPreferential) {
            BarDataSet bds = new BarDataSet(barListPreferential, "交易优惠");
            bds.setColor(Color.rgb(186, 85, 211));
            data.addDataSet(bds);
        }
        if (showReturnCost) {
            BarDataSet bds = new BarDataSet(barListReturnCost, "退货成本");
            bds.setColor(Color.rgb(255, 140, 157));
            data.addDataSet(bds);
        }
        if (showSellCost) {
            BarDataSet bds = new BarDataSet(barListSellCost, "出货成本");
            bds.setColor(Color.rgb(255, 246, 143));
            data.addDataSet(bds);
        }
        if (showReturnShould) {
            BarDataSet bds = new BarDataSet(barListReturnShould, "退货交易");
            bds.setColor(Color.rgb(250, 128, 114));
            data.addDataSet(bds);
        }
        if (showSellShould) {
            BarDataSet bds = new BarDataSet(barListSellShould, "出货交易");
            bds.setColor(Color.rgb(65, 105, 225));
            data.addDataSet(bds);
        }
        int dataCount = data.getDataSetCount();
        //Value格式化，去掉.0
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                String string = ConvertHelper.removeZeroValue(value);
                // Zero values get no label, so months without activity show no text beside their
                // bars.
                if (string.equals("0"))
                    return "";
                return string;
            }
        });
        barChart.setData(data);

        //偏移
        if (dataCount > 1) {
            // The group width is groupSpace + dataCount * (barWidth + barSpace) = 0.08 + 0.92 = 1,
            // so each month's group fills exactly one axis unit starting at 0. For three sets,
            // barWidth = (1 - 0.08 - 0.09) / 3 ≈ 0.277.
            float minimum = 0f, groupSpace = 0.08f, barSpace = 0.03f, barWidth = (1 - groupSpace - barSpace * dataCount) / dataCount;
            data.setBarWidth(barWidth);
            barChart.groupBars(minimum, groupSpace, barSpace);
        } else {
            // A single set is not grouped, so its entries are moved by hand to the middle of each
            // month slot at i + 0.5. This branch reads the first data set, so it expects at least
            // one to exist.
            data.setBarWidth(0.8f);
            List<IBarDataSet> setList = data.getDataSets();
            IBarDataSet set = setList.get(0);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                if (entry != null)
                    entry.setX(i + 0.5f);    //默认从0开始
            }
        }
        // getData posts barListBind to the UI thread. The animation and redraw are posted to the
        // UI thread as well.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //bind data
                barChart.animateY(1000);
                barChart.getData().notifyDataChanged();
                barChart.notifyDataSetChanged();
                barChart.invalidate();
            }
        });
    }

    /**
     * Subtracts day days, not months, from the given date. The lenient Calendar rolls across month
     * and year boundaries, so March 10 minus 15 days gives February 23 in a non-leap year.
     */
    public static Date getDateMonthBefore(Date date, int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        return now.getTime();
    }

    private void getData() {
        if (MyApplication.isNetworkAvalible()) {
            final int month = MONTH;
            // The old chart is cleared and the lists are recreated on the calling thread before
            // the worker starts appending.
            barChart.clear();
            showProgressDialog("读取数据中,请稍候");
            barListInit();
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Months are fetched one after another with three blocking queries each,
                        // eighteen for six months; any exception ends the loop and nothing is
                        // bound.
                        for (int i = 0; i < month; i++) {
                            Calendar c = Calendar.getInstance();
                            // Day 1 of the month after the target month is the exclusive end. In
                            // May, i = 0 gives se = June 1 and then ss = May 1; i = 2 gives se =
                            // April 1 and ss = March 1. A month that underflows rolls into the
                            // year before.
                            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - i + 1, 1, 0, 0, 0);
                            String se = DateTimeHelper.getDateString(c.getTime());
                            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
                            String ss = DateTimeHelper.getDateString(c.getTime());
                            // Each filter covers the half-open range [ss, se) at UTC+8, with the
                            // plus sign written URL-encoded as %2b. Only payment and income orders
                            // are filtered on Status eq 6.
                            JSONArray arrayAPaymentOrder = new JSONObject(new OdataTask("APaymentOrder?$apply=filter(Status eq 6 and ExecutionDate ge (" + ss + "T00:00:00%2b08:00) and ExecutionDate lt (" + se + "T00:00:00%2b08:00))/aggregate(Amount with sum as Amount)").execute().get()).getJSONArray("value");
                            JSONArray arrayAIncomeOrder = new JSONObject(new OdataTask("AIncomeOrder?$apply=filter(Status eq 6 and ExecutionDate ge (" + ss + "T00:00:00%2b08:00) and ExecutionDate lt (" + se + "T00:00:00%2b08:00))/aggregate(Amount with sum as Amount)").execute().get()).getJSONArray("value");
                            JSONArray arrayJO = new JSONObject(new OdataTask("AWhoVTransaction?$apply=filter(ExecutionDate ge (" + ss + "T00:00:00%2b08:00) and ExecutionDate lt (" + se + "T00:00:00%2b08:00))/aggregate(SellShouldAmount with sum as SellShouldAmount,ReturnShouldAmount with sum as ReturnShouldAmount,SellPreferentialAmount with sum as SellPreferentialAmount,ReturnPreferentialAmount with sum as ReturnPreferentialAmount,SellCostAmount with sum as SellCostAmount,ReturnCostAmount with sum as ReturnCostAmount,SellGiftCostAmount with sum as SellGiftCostAmount,ReturnGiftCostAmount with sum as ReturnGiftCostAmount,ReturnCostAmount1 with sum as ReturnCostAmount1)").execute().get()).getJSONArray("value");
                            double payAndIncome = 0;
                            // The aggregate yields one row when there is data, and any other
                            // length adds nothing. Payments lower payAndIncome and income raises
                            // it.
                            if (arrayAPaymentOrder.length() == 1) {
                                payAndIncome += -1 * arrayAPaymentOrder.getJSONObject(0).getDouble("Amount");
                            }
                            if (arrayAIncomeOrder.length() == 1) {
                                payAndIncome += arrayAIncomeOrder.getJSONObject(0).getDouble("Amount");
                            }
                            // When there is no transaction row, null is passed, which barListEdit
                            // treats as all-zero amounts.
                            barListEdit(payAndIncome, i, arrayJO.length() == 1 ? arrayJO.getJSONObject(0) : null);
                        }
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Binding is queued only after all six months have loaded, so
                                // every list holds one entry per month.
                                barListBind();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMakeText("读取数据失败");
                            }
                        });
                    }
                    // Runs after both the success and the failure path, so the progress dialog
                    // opened in getData is always dismissed.
                    dismissProgressDialog();
                }
            }.start();
        } else
            showMakeText("网络连接失败");
    }

}
