/*
 * Shows a horizontal bar chart of daily trade profit for the last DAY days, one bar group per day,
 * and opens a detail screen when a bar is double-tapped. getData starts a background thread that
 * runs three server queries for payments, incomes and transaction totals, all grouped by
 * ExecutionDateValue. It then walks backward one day at a time from TODAY, and barListEdit turns
 * each day into one entry in each of eight series lists. barListBind wraps the series whose show
 * flags are set into datasets and posts them to the UI thread. The eight flags are loaded by
 * readShowInfo, edited in the settings dialog and saved by writeShowInfo before each reload.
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
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the shared state that getData, barListEdit and barListBind pass between them: the eight
 * series lists and the eight show flags.
 */
public class ProfitActivity extends SwipeBackActivity {
    /**
     * Number of days covered. It sets the title text, the x axis maximum, the initial zoom and how
     * far back the queries and the day walk reach.
     */
    private static final int DAY = 30;
    /**
     * Axis labels show month and day only, because every bar lies within the last DAY days.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd");
    /**
     * Taken once when the activity object is built. Axis labels, query start dates and the day
     * walk all count back from this value, so a refresh on a later day still starts from the same
     * date.
     */
    private final Date TODAY = DateTimeHelper.getDateTime();
    private Button btSetting;
    private Button btRefresh;

    private HorizontalBarChart barChart;
    /**
     * Eight parallel series. Entry d of each list belongs to the day d days before TODAY.
     * barListInit recreates them before each load.
     */
    private ArrayList<BarEntry> barListSellShould;
    private ArrayList<BarEntry> barListReturnShould;
    private ArrayList<BarEntry> barListSellCost;
    private ArrayList<BarEntry> barListReturnCost;
    private ArrayList<BarEntry> barListPreferential;
    private ArrayList<BarEntry> barListAllPayment;
    private ArrayList<BarEntry> barListNetProfit;
    private ArrayList<BarEntry> barListNetProfitSubReturn;
    /**
     * One flag per series, in the same order as the dialog items. Each flag is backed by a stored
     * "1"/"0" setting, and barListBind adds a dataset only when its flag is set.
     */
    private boolean showSellShould;
    private boolean showReturnShould;
    private boolean showSellCost;
    private boolean showReturnCost;
    private boolean showPreferential;
    private boolean showAllPayment;
    private boolean showNetProfit;
    private boolean showNetProfitSubReturn;

    /**
     * Handles both toolbar buttons. Refresh reloads the chart, and Setting opens the dialog that
     * chooses which series to show.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btRefresh:
                    getData();
                    break;
                case R.id.btSetting:
                    // The order of these items must match the checks array and the index switch
                    // below. Index 0 is SellShould and index 7 is NetProfitSubReturn.
                    final String[] items = new String[]{"出货交易", "退货交易", "出货成本", "退货成本", "交易优惠", "费用合计", "交易净利", "交易净利(扣临退)"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
                    builder.setTitle("选择显示的列");
                    builder.setCancelable(false);
                    builder.setOnCancelListener(null);
                    // The current flags become the initial check states, so the dialog opens with
                    // whatever was last saved or last toggled.
                    boolean[] checks = new boolean[]{showSellShould, showReturnShould, showSellCost, showReturnCost, showPreferential, showAllPayment, showNetProfit, showNetProfitSubReturn};
                    builder.setMultiChoiceItems(items, checks, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
                            // Each toggle writes straight into the activity's flag fields. Saving
                            // or undoing these changes is left to the OK and Cancel handlers.
                            switch (arg1) {
                                case 0:
                                    showSellShould = arg2;
                                    break;
                                case 1:
                                    showReturnShould = arg2;
                                    break;
                                case 2:
                                    showSellCost = arg2;
                                    break;
                                case 3:
                                    showReturnCost = arg2;
                                    break;
                                case 4:
                                    showPreferential = arg2;
                                    break;
                                case 5:
                                    showAllPayment = arg2;
                                    break;
                                case 6:
                                    showNetProfit = arg2;
                                    break;
                                case 7:
                                    showNetProfitSubReturn = arg2;
                                    break;
                            }
                        }
                    });
                    builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                            // Keeps the dialog open by default so that the check below can reject
                            // an empty choice without closing it.
                            AlertDialogHelper.preventDismissDialog(dialogInterface);

                            // At least one series must stay visible. With every flag false the
                            // dialog stays open and shows a hint.
                            if (!showSellShould && !showReturnShould && !showSellCost && !showReturnCost && !showPreferential && !showAllPayment && !showNetProfit && !showNetProfitSubReturn) {
                                showMakeText("至少选择显示一列");
                                return;
                            }

                            // The dialog is closed only after validation. The flags are stored
                            // before getData so the reload and the next launch use the same
                            // choice.
                            AlertDialogHelper.dismissDialog(dialogInterface);
                            writeShowInfo();
                            getData();
                        }
                    });
                    builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                            AlertDialogHelper.dismissDialog(dialogInterface);
                            // Any toggles made in the dialog were already written to the fields,
                            // so the saved settings are re-read to undo them.
                            readShowInfo();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                    alertDialog.show();
                    break;
            }
        }
    };
    private OnChartGestureListener myOnChartGestureListener = new OnChartGestureListener() {
        @Override
        public void onChartGestureStart(MotionEvent motionEvent, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartGestureEnd(MotionEvent motionEvent, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartLongPressed(MotionEvent motionEvent) {

        }

        @Override
        public void onChartDoubleTapped(MotionEvent motionEvent) {
            // Looks up the bar under the finger. The entry's x value decides which day's details
            // are opened.
            Highlight h = barChart.getHighlightByTouchPoint(motionEvent.getX(), motionEvent.getY());
            if (h != null) {
                Entry e = barChart.getBarData().getEntryForHighlight(h);
                if (e != null) {
                    //网络是否可用
                    if (MyApplication.isNetworkAvalible()) {
                        Intent i = new Intent(getApplicationContext(), ProfitSubActivity.class);
                        // Truncation turns x into the day index d that barListEdit assigned. With
                        // a single series x is d+0.5, and with grouped series each group spans x
                        // from d to d+1, so both cases give d.
                        i.putExtra("value", (int) e.getX());//由Float强制转换为Int
                        startActivity(i);
                    } else {
                        showMakeText("网络连接失败");
                    }
                }
            }
        }

        @Override
        public void onChartSingleTapped(MotionEvent motionEvent) {

        }

        @Override
        public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

        }

        @Override
        public void onChartScale(MotionEvent motionEvent, float v, float v1) {

        }

        @Override
        public void onChartTranslate(MotionEvent motionEvent, float v, float v1) {

        }
    };

    /**
     * Loads the eight flags, treating only "1" as true. SellShould, ReturnShould, Preferential,
     * AllPayment and NetProfit default to shown; SellCost, ReturnCost and NetProfitSubReturn
     * default to hidden.
     */
    private void readShowInfo() {
        showSellShould = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowSellShould", "1").equals("1");
        showReturnShould = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowReturnShould", "1").equals("1");
        showSellCost = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowSellCost", "0").equals("1");
        showReturnCost = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowReturnCost", "0").equals("1");
        showPreferential = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowPreferential", "1").equals("1");
        showAllPayment = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowAllPayment", "1").equals("1");
        showNetProfit = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowNetProfit", "1").equals("1");
        showNetProfitSubReturn = DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowNetProfitSubReturn", "0").equals("1");
    }

    /**
     * Stores each flag as "1" or "0" under the same keys that readShowInfo reads.
     */
    private void writeShowInfo() {//回写到数据库
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowSellShould", showSellShould ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowReturnShould", showReturnShould ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowSellCost", showSellCost ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowReturnCost", showReturnCost ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowPreferential", showPreferential ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowAllPayment", showAllPayment ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowNetProfit", showNetProfit ? "1" : "0");
        DatabaseHelper.getInstance().setSettingValueToAgency("Profit_ShowNetProfitSubReturn", showNetProfitSubReturn ? "1" : "0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_profit);
        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle + "[最近" + DAY + "天]");
        readShowInfo();
        btSetting = (Button) findViewById(R.id.btSetting);
        btSetting.setOnClickListener(myOnClickListener);
        btRefresh = (Button) findViewById(R.id.btRefresh);
        btRefresh.setOnClickListener(myOnClickListener);

        barChart = (HorizontalBarChart) findViewById(R.id.barChart);
        barChart.setOnChartGestureListener(myOnChartGestureListener);

        barChart.setNoDataText("");
        barChart.setDrawBarShadow(false);//每个柱后投影
        barChart.setDrawValueAboveBar(true);//在值的上方
        barChart.setDoubleTapToZoomEnabled(false);//双击缩放
        barChart.getDescription().setEnabled(false);//描述
        barChart.setScaleXEnabled(false);//X轴缩放

        // Zooms the view along the screen's vertical direction, which is the day axis of a
        // horizontal bar chart, so the chart does not open with all DAY groups squeezed together.
        barChart.getViewPortHandler().getMatrixTouch().postScale(1.0f, (float) MathHelper.div(DAY, 6));//设置Y轴初始放大

        barChart.setPinchZoom(false);//双指缩放
        barChart.setDrawGridBackground(false);//背景显示网格
        barChart.setFitBars(true);//包括在对比组的视图边界上进行调整,以便条目不会被裁剪到边上
        // Datasets are added in barListBind from NetProfitSubReturn back to SellShould, the
        // reverse of the dialog's order. The legend is drawn in reversed order.
        barChart.getLegendRenderer().setReverse(true);//图例逆序
        //在点击时显示标记视图
        DefaultMarker mv = new DefaultMarker(thisActivity);
        mv.setChartView(barChart);//设置当前表
        barChart.setMarker(mv);//重置自定义标记

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);//X轴轴线
        xAxis.setDrawGridLines(true);//X轴网格
        // Labels are centered between grid lines, so a label sits in the middle of each one-unit
        // day slot, where the bars are placed.
        xAxis.setCenterAxisLabels(true);//将其它标签(除第一个和最后一个)居中显示
        xAxis.setGranularity(1.0f);//间隔
        // The axis runs from 0 to DAY, one unit per day, matching the x values that barListEdit
        // gives and that barListBind then arranges.
        xAxis.setAxisMinimum(0.0f);//X刻度最小值
        xAxis.setAxisMaximum(DAY);//X刻度最大值
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            /**
             * @param i float : 在value为柱形时,表示柱序号(从0开始),为折线时,表示精度X坐标
             */
            @Override
            public String getFormattedValue(float i, AxisBase axisBase) {
                // The axis value is truncated to a whole number of days before TODAY. For example,
                // 3.5 becomes 3, giving the date three days before TODAY.
                Date d = DateTimeHelper.getDateBefore(TODAY, (int) i);
                return DATE_FORMAT.format(d);
            }
        });

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setDrawAxisLine(true);//Y轴轴线
        yAxisLeft.setDrawGridLines(true);//Y轴网格
        yAxisLeft.setDrawZeroLine(true);//Y轴0线
        yAxisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axisBase) {
                // Values of 10000 or more in magnitude are scaled down and get the 万 suffix. For
                // example, 25000 passes 2.5 to removeZeroValue and then has 万 appended.
                if (Math.abs(value) >= 10000) {
                    return ConvertHelper.removeZeroValue(value / 10000) + "万";
                }
                return ConvertHelper.removeZeroValue(value);
            }
        });

        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axisBase) {
                // The right axis keeps its lines but shows no labels, so amounts are labelled only
                // once.
                return "";
            }
        });

        //图例
        Legend legend = barChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);//垂直对齐方式
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);//水平对齐方式
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);//布局方向
        legend.setDrawInside(false);//图例在图表内
        legend.setForm(Legend.LegendForm.CIRCLE);//图标形状
        legend.setFormSize(12f);//图标大小
        legend.setTextSize(11f);//图例文字大小
        legend.setXEntrySpace(9f);//图例间水平距离
        legend.setYEntrySpace(5f);//图例间垂直距离
        legend.setWordWrapEnabled(true);//单词折叠为真,以允许标签在X轴内
        legend.setXOffset(0f);//X轴偏移
        legend.setYOffset(8f);//Y轴偏移
        legend.setEnabled(true);//是否显示图例

        // If no series is selected, for example because all eight were stored as "0", the settings
        // dialog opens first, and its OK button starts the load. Otherwise data is loaded right
        // away.
        if (!showSellShould && !showReturnShould && !showSellCost && !showReturnCost && !showPreferential && !showAllPayment && !showNetProfit && !showNetProfitSubReturn) {
            btSetting.callOnClick();
        } else {
            getData();
        }

        showMakeText("双击数据可查看明细\n双指滑动可缩放图例");
    }

    /**
     * Adds nothing to the base class. The chart is loaded only from onCreate and from the buttons
     * and dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates empty lists before each load so that entries from an earlier refresh are not
     * appended onto.
     */
    private void barListInit() {
        //初始化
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
     * Finds the grouped payment row whose ExecutionDateValue matches the day and returns its
     * Amount negated, because payments lower profit. It returns 0 when no row matches, and only
     * the first match is used.
     */
    private double getPament(JSONArray pamentArray, int executionDateValue) throws Exception {
        double payValue = 0;
        for (int i = 0; i < pamentArray.length(); i++) {
            JSONObject o = pamentArray.getJSONObject(i);
            if (o.getInt("ExecutionDateValue") == executionDateValue) {
                payValue = o.getDouble("Amount") * -1;
                break;
            }
        }
        return payValue;
    }

    /**
     * Same lookup as getPament on the income rows, but the Amount is kept positive because income
     * raises profit. It returns 0 for days with no income.
     */
    private double getIncome(JSONArray pamentArray, int executionDateValue) throws Exception {
        double incomeValue = 0;
        for (int i = 0; i < pamentArray.length(); i++) {
            JSONObject o = pamentArray.getJSONObject(i);
            if (o.getInt("ExecutionDateValue") == executionDateValue) {
                incomeValue = o.getDouble("Amount");
                break;
            }
        }
        return incomeValue;
    }

    /**
     * Builds one day's values and appends them at x = d to all eight lists, so the lists stay the
     * same length and aligned by index. With o null, for a day that has no transactions, every
     * trade value is 0 and only payValue still counts.
     */
    private void barListEdit(double payValue, int d, JSONObject o) throws Exception {
        double valueSellShould = 0.0;
        double valueReturnShould = 0.0;
        double valueSellCost = 0.0;
        double valueReturnCost = 0.0;
        double valuePreferential = 0.0;
        double valueOtherCost = 0.0;
        double valueReturnCost1 = 0.0;
        if (o != null) {
            valueSellShould = o.getDouble("SellShouldAmount");
            // Signs are set so that each value's direction on the chart follows its effect on
            // profit: sales and returned cost are positive, while returned sales and the cost of
            // goods sold are negative.
            valueReturnShould = -o.getDouble("ReturnShouldAmount");
            valueSellCost = -o.getDouble("SellCostAmount");
            valueReturnCost = o.getDouble("ReturnCostAmount");
            // A discount given on a sale lowers profit and one given on a return raises it. The
            // gift cost on the next line follows the same pattern.
            valuePreferential = -o.getDouble("SellPreferentialAmount") + o.getDouble("ReturnPreferentialAmount");
            valueOtherCost = -o.getDouble("SellGiftCostAmount") + o.getDouble("ReturnGiftCostAmount");
            valueReturnCost1 = o.getDouble("ReturnCostAmount1");
        }
        // Net profit is the sum of every signed part. For example, sales 1000, returns 100, sell
        // cost 600, return cost 60, sell discount 20 and a payment of 50 give 1000 - 100 - 600 +
        // 60 - 20 - 50 = 290.
        double valueNetProfit = valueSellShould + valueReturnShould + valueSellCost + valueReturnCost + valuePreferential + valueOtherCost + payValue;
        // ReturnCostAmount1 is subtracted only from this variant, so NetProfit itself stays
        // unchanged.
        double valueNetProfitSubReturn = valueNetProfit - valueReturnCost1;
        // The double values are narrowed to float because bar entries hold float values.
        barListSellShould.add(new BarEntry(d, new Double(valueSellShould).floatValue()));
        barListReturnShould.add(new BarEntry(d, new Double(valueReturnShould).floatValue()));
        barListSellCost.add(new BarEntry(d, new Double(valueSellCost).floatValue()));
        barListReturnCost.add(new BarEntry(d, new Double(valueReturnCost).floatValue()));
        barListPreferential.add(new BarEntry(d, new Double(valuePreferential).floatValue()));
        // The expense series combines gift cost with the net of payments and incomes. That is the
        // same amount net profit gets from those parts.
        barListAllPayment.add(new BarEntry(d, new Double(valueOtherCost + payValue).floatValue()));
        barListNetProfit.add(new BarEntry(d, new Double(valueNetProfit).floatValue()));
        barListNetProfitSubReturn.add(new BarEntry(d, new Double(valueNetProfitSubReturn).floatValue()));
    }

    /**
     * Turns the filled lists into a BarData that holds only the visible series, then sets bar
     * widths and positions. The chart's x values depend on how many datasets are present.
     */
    private void barListBind() {
        BarDataSet barDataSetNetProfitSubReturn;
        BarDataSet barDataSetNetProfit;
        BarDataSet barDataSetAllPayment;
        BarDataSet barDataSetPreferential;
        BarDataSet barDataSetReturnCost;
        BarDataSet barDataSetSellCost;
        BarDataSet barDataSetReturnShould;
        BarDataSet barDataSetSellShould;
        final BarData barData = new BarData();
        // Each series keeps a fixed color and label. Only the flag decides whether it is added, so
        // hidden series are still computed but never drawn.
        if (showNetProfitSubReturn) {
            barDataSetNetProfitSubReturn = new BarDataSet(barListNetProfitSubReturn, "交易净利(扣临退)");
            barDataSetNetProfitSubReturn.setColor(Color.rgb(140, 234, 255));//残蓝色
            barData.addDataSet(barDataSetNetProfitSubReturn);
        }
        if (showNetProfit) {
            barDataSetNetProfit = new BarDataSet(barListNetProfit, "交易净利");
            barDataSetNetProfit.setColor(Color.rgb(152, 251, 152));//苍绿色
            barData.addDataSet(barDataSetNetProfit);
        }
        if (showAllPayment) {
            barDataSetAllPayment = new BarDataSet(barListAllPayment, "费用合计");
            barDataSetAllPayment.setColor(Color.rgb(255, 165, 79));//橙色
            barData.addDataSet(barDataSetAllPayment);
        }
        if (showPreferential) {
            barDataSetPreferential = new BarDataSet(barListPreferential, "交易优惠");
            barDataSetPreferential.setColor(Color.rgb(186, 85, 211));//中兰花紫
            barData.addDataSet(barDataSetPreferential);
        }
        if (showReturnCost) {
            barDataSetReturnCost = new BarDataSet(barListReturnCost, "退货成本");
            barDataSetReturnCost.setColor(Color.rgb(255, 140, 157));//苍粉色
            barData.addDataSet(barDataSetReturnCost);
        }
        if (showSellCost) {
            barDataSetSellCost = new BarDataSet(barListSellCost, "出货成本");
            barDataSetSellCost.setColor(Color.rgb(255, 246, 143));//灯光黄色
            barData.addDataSet(barDataSetSellCost);
        }
        if (showReturnShould) {
            barDataSetReturnShould = new BarDataSet(barListReturnShould, "退货交易");
            barDataSetReturnShould.setColor(Color.rgb(250, 128, 114));//鲑红色
            barData.addDataSet(barDataSetReturnShould);
        }
        if (showSellShould) {
            barDataSetSellShould = new BarDataSet(barListSellShould, "出货交易");
            barDataSetSellShould.setColor(Color.rgb(65, 105, 225));//皇家蓝
            barData.addDataSet(barDataSetSellShould);
        }
        // The count is taken before the UI post, because the bar layout below depends on it and it
        // must be at least 1. The settings dialog blocks saving an empty choice.
        final int barDataSetCount = barData.getDataSetCount();
        barData.setValueFormatter(new IValueFormatter() {
            /**
             * @param v float : 值为柱体时,表示Y坐标,值为折线时,表示精度Y坐标
             * @param entry BarEntry
             * @param dataSetIndex int : 柱体组索引
             * @param viewPortHandler ViewPortHandler : 可视端口处理
             */
            @Override
            public String getFormattedValue(float v, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero values are left unlabelled so that empty days do not crowd the chart with 0
                // labels.
                String s = ConvertHelper.removeZeroValue(v);
                if (s.equals("0")) {
                    return "";
                }
                return s;
            }
        });
        // Runs on the loading thread, so setting the data, arranging the bars, the animation and
        // the redraw are posted to the UI thread.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                barChart.setData(barData);
                // With several series, bars are grouped. The space between groups plus each bar
                // and its spacing add up to exactly one x unit, so group d covers d to d+1.
                if (barDataSetCount > 1) {
                    float groupSpace = 0.08f;//柱体组间距离
                    float barSpace = 0.03f;//柱体间距离
                    // For example, with 3 series the width is (1 - 0.08 - 0.09) / 3 ≈ 0.277, and 3
                    // × (0.277 + 0.03) + 0.08 ≈ 1.
                    float barWidth = (1f - groupSpace - (barSpace * barDataSetCount)) / barDataSetCount;//柱体宽度
                    barData.setBarWidth(barWidth);//设置柱宽
                    barChart.groupBars(0f, groupSpace, barSpace);
                } else {
                    barData.setBarWidth(0.8f);//设置柱宽
                    // A single series is not grouped, so its entries are moved by hand from x = i
                    // to i + 0.5. This centers each bar in its day slot under the centered label.
                    // It depends on index i being the same as the day index d.
                    IBarDataSet set = barData.getDataSets().get(0);
                    for (int i = 0; i < set.getEntryCount(); i++) {
                        BarEntry e = set.getEntryForIndex(i);
                        if (e == null) {
                            continue;
                        }
                        e.setX(i + 0.5f);
                    }
                }
                barChart.animateY(1000);
                // The data has been changed in place by the width, grouping and x changes, so both
                // the data and the chart must recompute their bounds before redraw.
                barChart.getData().notifyDataChanged();
                barChart.notifyDataSetChanged();
                barChart.invalidate();
            }
        });
    }

    /**
     * Reloads the chart only when the network is available. Clearing the chart, showing progress
     * and resetting the lists happen on the UI thread before the worker thread appends to the
     * lists.
     */
    private void getData() {
        //网络是否可用
        if (MyApplication.isNetworkAvalible()) {
            barChart.clear();
            showProgressDialog("读取数据中,请稍候");
            barListInit();

            new Thread() {
                public void run() {
                    try {
                        //创建当天日期
                        Date today = TODAY;
                        Date dateBefore = DateTimeHelper.getDateBefore(TODAY, DAY);//最远日期
                        int dateBeforeValue = DateTimeHelper.getDateValue(dateBefore);
                        int todayValue = DateTimeHelper.getDateValue(today);
                        int checkDate = todayValue;//用于循环内容判断
                        int d = 0;//Chart柱坐标(大小)而非图像真实坐标(位置)

                        OdataTask o;
                        JSONObject json;
                        JSONArray pamentArray;
                        // Fetches completed payments (Status 6) from dateBefore on, summed per
                        // ExecutionDateValue with the newest day first. %2b is the URL-encoded
                        // plus sign, so the offset reaches the server as +08:00.
                        o = new OdataTask("APaymentOrder?" +
                                "$orderby=ExecutionDateValue desc&" +
                                "$apply=filter(Status eq 6 and ExecutionDate ge (" + DateTimeHelper.getDateString(dateBefore) + "T00:00:00%2b08:00))/" +
                                "groupby((ExecutionDateValue)," +
                                "aggregate(Amount with sum as Amount))");
                        // get() blocks this worker thread until the request finishes. The three
                        // queries therefore run one after another, and each result is available
                        // before the day walk starts.
                        json = new JSONObject(o.execute().get());
                        pamentArray = json.getJSONArray("value");
                        JSONArray incomeArray;
                        o = new OdataTask("AIncomeOrder?" +
                                "$orderby=ExecutionDateValue desc&" +
                                "$apply=filter(Status eq 6 and ExecutionDate ge (" + DateTimeHelper.getDateString(dateBefore) + "T00:00:00%2b08:00))/" +
                                "groupby((ExecutionDateValue)," +
                                "aggregate(Amount with sum as Amount))");
                        json = new JSONObject(o.execute().get());
                        incomeArray = json.getJSONArray("value");
                        // Fetches all transaction amounts per day without a status filter. The
                        // descending order is needed by the walk below, which only moves backward
                        // in time.
                        o = new OdataTask("AWhoVTransaction?" +
                                "$orderby=ExecutionDateValue desc&" +
                                "$apply=filter(ExecutionDate ge (" + DateTimeHelper.getDateString(dateBefore) + "T00:00:00%2b08:00))/" +
                                "groupby((ExecutionDateValue)," +
                                "aggregate(" +
                                "SellShouldAmount with sum as SellShouldAmount," +
                                "ReturnShouldAmount with sum as ReturnShouldAmount," +
                                "SellPreferentialAmount with sum as SellPreferentialAmount," +
                                "ReturnPreferentialAmount with sum as ReturnPreferentialAmount," +
                                "SellCostAmount with sum as SellCostAmount," +
                                "ReturnCostAmount with sum as ReturnCostAmount," +
                                "SellGiftCostAmount with sum as SellGiftCostAmount," +
                                "ReturnGiftCostAmount with sum as ReturnGiftCostAmount," +
                                "ReturnCostAmount1 with sum as ReturnCostAmount1" +
                                "))");
                        json = new JSONObject(o.execute().get());
                        JSONArray array = json.getJSONArray("value");
                        // Merges the sorted rows with a day-by-day walk. Each row is matched
                        // against the current day, and days between rows get zero-trade entries,
                        // so every day produces exactly one x position.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject j = array.getJSONObject(i);
                            int executionDateValue = j.getInt("ExecutionDateValue");
                            //坐标系从最近日往最远日排列,补齐空位
                            while (executionDateValue < checkDate) {
                                double payValue = getPament(pamentArray, checkDate) + getIncome(incomeArray, checkDate);
                                barListEdit(payValue, d, null);
                                d++;
                                today = DateTimeHelper.getDateBefore(today, 1);
                                todayValue = DateTimeHelper.getDateValue(today);
                                checkDate = todayValue;
                            }
                            // A row dated after the current day matches neither branch and is
                            // skipped. A row for the current day is used and moves the walk back
                            // one day.
                            if (executionDateValue == checkDate) {
                                double payValue = getPament(pamentArray, checkDate) + getIncome(incomeArray, checkDate);
                                barListEdit(payValue, d, j);
                                d++;
                                today = DateTimeHelper.getDateBefore(today, 1);
                                todayValue = DateTimeHelper.getDateValue(today);
                                checkDate = todayValue;
                            }
                        }
                        // After the last row, empty days are added down to, but not including,
                        // dateBeforeValue, so days older than the newest row still get bars.
                        while (dateBeforeValue < checkDate) {
                            double payValue = getPament(pamentArray, checkDate) + getIncome(incomeArray, checkDate);
                            barListEdit(payValue, d, null);
                            d++;
                            today = DateTimeHelper.getDateBefore(today, 1);
                            todayValue = DateTimeHelper.getDateValue(today);
                            checkDate = todayValue;
                        }
                        // Called only after every query and parse has succeeded. On any exception
                        // the chart stays cleared.
                        barListBind();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The failure message is posted to the UI thread because this catch runs
                        // on the worker thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMakeText("读取数据失败");
                            }
                        });
                    }
                    // Runs after both success and failure, so the progress dialog shown before the
                    // thread started is always dismissed.
                    dismissProgressDialog();
                }
            }.start();
        } else {
            showMakeText("网络连接失败");
        }
    }
}
