/*
 * Shows one day's profit breakdown as a list of pie charts plus three summary figures, for the day
 * a given number of days back from today. onCreate checks the launch extra and network, then calls
 * loadData, which also runs again each time the info view is clicked. loadData runs two OData
 * queries on a worker thread, one for per-user transaction sums and one for payment totals by
 * category. It turns the results into PieChartItem rows and posts the list and text updates back
 * to the UI thread. getUserColor keeps a name-to-colour map for the life of the activity, so a
 * user keeps one colour across every chart.
 */
package com.zallatia.chuangforagent.ChartModule;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ChartModule.ListViewItems.BaseChartItem;
import com.zallatia.chuangforagent.ChartModule.ListViewItems.ChartDataAdapter;
import com.zallatia.chuangforagent.ChartModule.ListViewItems.PieChartItem;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single day's figures, opened with an int extra named "value" that gives the number
 * of days before today.
 */
public class ProfitSubActivity extends SwipeBackActivity {
    /**
     * Twenty fixed slice colours. getUserColor hands them out in first-come order, and
     * paymentDataPie uses them by position.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157), Color.rgb(65, 105, 225),
            Color.rgb(250, 128, 114), Color.rgb(204, 204, 204), Color.rgb(186, 85, 211),
            Color.rgb(255, 165, 79), Color.rgb(152, 251, 152), Color.rgb(0, 51, 102),
            Color.rgb(0, 102, 102), Color.rgb(51, 51, 102), Color.rgb(51, 102, 102),
            Color.rgb(102, 0, 102), Color.rgb(102, 102, 102), Color.rgb(153, 153, 102),
            Color.rgb(204, 153, 102), Color.rgb(0, 0, 0)};

    /**
     * Wraps dataList, so the adapter must be notified after every change to that list.
     */
    private ChartDataAdapter listAdapter;
    /**
     * Backing list for the ListView. It is only replaced on the UI thread, in the last step of
     * loadData.
     */
    private ArrayList<BaseChartItem> dataList = new ArrayList<BaseChartItem>();
    /**
     * Days-back offset taken from the launch extra. 0 means today and 1 means yesterday; loadData
     * reads it on its worker thread.
     */
    private int _bundleValue = 0;
    /**
     * User name to slice colour. Entries are never removed, so a name keeps its colour for as long
     * as the activity lives.
     */
    private HashMap<String, Integer> colors = new HashMap<String, Integer>(); //定义一个HashMap的引用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_profit_sub);

        listAdapter = new ChartDataAdapter(thisActivity, dataList);
        ListView lv = (ListView) this.findViewById(R.id.listView);
        lv.setAdapter(listAdapter);

        findViewById(R.id.info).setOnClickListener(myOnClickListener);

        Bundle bundle = getIntent().getExtras(); // 获取Bundle
        if (bundle != null) {
            // A missing key gives -1, which falls into the finish() branch below, just like any
            // negative value.
            int getValue = bundle.getInt("value", -1); // 获取Bundle中的数据，注意类型和key
            if (getValue > -1) {
                if (MyApplication.isNetworkAvalible()) {
                    // This date only builds the title; loadData works out its own query range with
                    // Calendar.
                    Date d = DateTimeHelper.getDateBefore(DateTimeHelper.getDateTime(), getValue);

                    TextView tvTitle = (TextView) findViewById(R.id.title);
                    tvTitle.setText("交易明细[" + DateTimeHelper.getDateString(d) + "]");

                    _bundleValue = getValue;
                    // _bundleValue must be set before this call, because the worker thread reads
                    // it to build the date range.
                    loadData();
                } else {
                    showMakeText("网络连接失败");
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Without a network this only shows a toast, so a reload from the info view leaves the screen
     * open. The same check in onCreate closes it.
     */
    private void loadData() {
        if (MyApplication.isNetworkAvalible()) {

            showProgressDialog("读取数据中,请稍候");
            // The queries block while they wait for results, so they run off the UI thread. All
            // view and list changes are posted back with runOnUiThread.
            new Thread() {
                public void run() {
                    // Built here and copied into dataList on the UI thread, so a reload from the info
                    // button does not duplicate charts.
                    final ArrayList<BaseChartItem> newList = new ArrayList<BaseChartItem>();
                    try {

                        Calendar c = Calendar.getInstance();
                        // Midnight of the day after the target day, which becomes the exclusive
                        // upper bound. With _bundleValue 0 this is tomorrow 00:00. Calendar is
                        // lenient by default, so a day number below 1 rolls back into earlier
                        // months.
                        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - _bundleValue + 1, 0, 0, 0);

                        String endDate = DateTimeHelper.getDateString(c.getTime());

                        // Steps back one day to the target day, so the range is [beginDate,
                        // endDate). On the 1st of a month, day 0 rolls over to the last day of the
                        // previous month.
                        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);

                        String beginDate = DateTimeHelper.getDateString(c.getTime());

                        //交易明细
                        OdataTask odataTask = new OdataTask("AWhoVTransaction?$apply=filter(ExecutionDate ge (" + beginDate + "T00:00:00%2b08:00) and ExecutionDate lt (" + endDate + "T00:00:00%2b08:00))/groupby((OUseID,A_Org_User/Name)," +
                                "aggregate(SellShouldAmount with sum as SellShouldAmount,ReturnShouldAmount with sum as ReturnShouldAmount,SellPreferentialAmount with sum as SellPreferentialAmount,ReturnPreferentialAmount with sum as ReturnPreferentialAmount," +
                                "SellGiftCostAmount with sum as SellGiftCostAmount,ReturnGiftCostAmount with sum as ReturnGiftCostAmount,SellCostAmount with sum as SellCostAmount,ReturnCostAmount with sum as ReturnCostAmount,ReturnCostAmount1 with sum as ReturnCostAmount1))&$filter=SellShouldAmount ne 0 or ReturnShouldAmount ne 0 or SellPreferentialAmount ne 0 or ReturnPreferentialAmount ne 0 or SellGiftCostAmount ne 0 or ReturnGiftCostAmount ne 0 or SellCostAmount ne 0 or ReturnCostAmount ne 0 or ReturnCostAmount1 ne 0");

                        // execute(...).get() waits on this worker thread for the response. A JSON
                        // or network failure throws and jumps to the catch below.
                        JSONObject jdata = new JSONObject(odataTask.execute(new JSONObject[0]).get());
                        JSONArray recordlist = jdata.getJSONArray("value");

                        // The totals add up every user row. sumCostAmount first collects gift
                        // costs, and payment amounts are added to it later.
                        double sellShouldTotal = 0, returnShouldTotal = 0, returnCostTotal = 0, sellShouldAmount = 0, returnShouldAmount = 0, transactionProfit = 0, sumCostAmount = 0;
                        HashMap<String, Double> sellProfitList = new HashMap<String, Double>();
                        HashMap<String, Double> sellShouldAmountList = new HashMap<String, Double>();
                        HashMap<String, Double> returnShouldAmountList = new HashMap<String, Double>();
                        HashMap<String, Double> sumPreferentialAmountList = new HashMap<String, Double>();
                        HashMap<String, Double> sumGiftCostAmountList = new HashMap<String, Double>();

                        for (int i = 0; i < recordlist.length(); i++) {
                            JSONObject j = recordlist.getJSONObject(i);

                            // Each row is one user group from the groupby. The name becomes the
                            // pie label and the key in every map below.
                            String name = j.getJSONObject("A_Org_User").getString("Name");
                            sellShouldAmount = j.getDouble("SellShouldAmount");
                            sellShouldTotal += sellShouldAmount;
                            returnShouldAmount = j.getDouble("ReturnShouldAmount");
                            returnShouldTotal += returnShouldAmount;
                            double preferentialAmount = j.getDouble("SellPreferentialAmount") - j.getDouble("ReturnPreferentialAmount");
                            double costAmount = j.getDouble("SellCostAmount") - j.getDouble("ReturnCostAmount");
                            // Net gross profit for the user. Example: sell 100, return 10,
                            // preferential 5-1=4, cost 60-6=54 gives 100-10-4-54=32.
                            double profit = sellShouldAmount - returnShouldAmount - preferentialAmount - costAmount;
                            transactionProfit += profit;
                            double giftCostAmount = j.getDouble("SellGiftCostAmount") - j.getDouble("ReturnGiftCostAmount");
                            sumCostAmount += giftCostAmount;
                            returnCostTotal += j.getDouble("ReturnCostAmount1");


                            // Zero values get no slice, but negative values are kept. A name that
                            // appears twice keeps only its later value here, while the totals
                            // above count both rows.
                            if (profit != 0) {
                                sellProfitList.put(name, profit);
                            }

                            if (sellShouldAmount != 0) {
                                sellShouldAmountList.put(name, sellShouldAmount);
                            }
                            if (returnShouldAmount != 0) {
                                returnShouldAmountList.put(name, returnShouldAmount);
                            }
                            if (preferentialAmount != 0) {
                                sumPreferentialAmountList.put(name, preferentialAmount);
                            }
                            if (giftCostAmount != 0) {
                                sumGiftCostAmountList.put(name, giftCostAmount);
                            }
                        }

                        // A chart is added only when it has at least one slice, and the charts are
                        // listed in this order.
                        if (sellProfitList.size() > 0) {
                            newList.add(new PieChartItem("交易毛利", generateDataPie(sellProfitList), thisActivity));
                        }
                        if (sellShouldAmountList.size() > 0) {
                            newList.add(new PieChartItem("出货交易", generateDataPie(sellShouldAmountList), thisActivity));
                        }
                        if (returnShouldAmountList.size() > 0) {
                            newList.add(new PieChartItem("退货交易", generateDataPie(returnShouldAmountList), thisActivity));
                        }
                        if (sumPreferentialAmountList.size() > 0) {
                            newList.add(new PieChartItem("出货优惠", generateDataPie(sumPreferentialAmountList), thisActivity));
                        }
                        if (sumGiftCostAmountList.size() > 0) {
                            newList.add(new PieChartItem("搭赠费用", generateDataPie(sumGiftCostAmountList), thisActivity));
                        }

                        //费用
                        odataTask = new OdataTask("APaymentOrder?$orderby=Amount desc&$apply=filter(Status eq 6 and ExecutionDate ge (" + beginDate + "T00:00:00%2b08:00) and ExecutionDate lt (" + endDate + "T00:00:00%2b08:00))/groupby((A_Dic_PaymentType/Category),aggregate(Amount with sum as Amount))");
                        jdata = new JSONObject(odataTask.execute(new JSONObject[0]).get());
                        recordlist = jdata.getJSONArray("value");

                        if (recordlist.length() > 0) {
                            HashMap<String, Double> sumAmountList = new HashMap<String, Double>();
                            for (int i = 0; i < recordlist.length(); i++) {
                                JSONObject j = recordlist.getJSONObject(i);

                                String category = j.getJSONObject("A_Dic_PaymentType").getString("Category");
                                double amount = j.getDouble("Amount");

                                // Amounts of zero or below are left out of both the chart and
                                // sumCostAmount.
                                if (amount > 0) {

                                    // In the default branch, continue goes to the enclosing for
                                    // loop, since a switch is not a loop. That skips the
                                    // sumCostAmount update at the end of this block.
                                    switch (category) {
                                        case "0":
                                            sumAmountList.put("客户费用", amount);
                                            break;
                                        case "1":
                                            sumAmountList.put("员工费用", amount);
                                            break;
                                        case "255":
                                            sumAmountList.put("其他费用", amount);
                                            break;
                                        default:
                                            // unknown categories are not counted
                                            continue;
                                    }
                                    sumCostAmount += amount;
                                }
                            }

                            if (sumAmountList.size() > 0) {
                                newList.add(new PieChartItem("更多费用", paymentDataPie(sumAmountList), thisActivity));
                            }
                        }


                        // Transaction profit minus gift costs and the counted payment amounts.
                        // Example: 32 minus gift 3 minus payments 10 gives 19元.
                        final double profit = transactionProfit - sumCostAmount;
                        final String profitStr = ConvertHelper.removeZeroValue(profit) + "元";
                        final String profitSubReturnStr = ConvertHelper.removeZeroValue(profit - returnCostTotal) + "元";
                        // Return amount as a percentage of sales. Example: 10 returned against 100
                        // sold gives "10%". With no sales it shows "-" so there is no division by
                        // zero.
                        final String returnRate = sellShouldTotal != 0 ? ConvertHelper.removeZeroValue(returnShouldTotal * 100 / sellShouldTotal) + "%" : "-";

                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                TextView tvProfit = (TextView) findViewById(R.id.tvProfit);
                                tvProfit.setText(profitStr);

                                TextView tvReturnRate = (TextView) findViewById(R.id.tvReturnRate);
                                tvReturnRate.setText(returnRate);

                                TextView tvProfitSubReturn = (TextView) findViewById(R.id.tvProfitSubReturn);
                                tvProfitSubReturn.setText(profitSubReturnStr);
                            }
                        });
                    } catch (Exception e) {
                        // Charts already added before the failure stay in newList and are still
                        // shown below.
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                TextView tvProfit = (TextView) findViewById(R.id.tvProfit);
                                tvProfit.setText("-");

                                TextView tvReturnRate = (TextView) findViewById(R.id.tvReturnRate);
                                tvReturnRate.setText("-");

                                TextView tvProfitSubReturn = (TextView) findViewById(R.id.tvProfitSubReturn);
                                tvProfitSubReturn.setText("-");
                            }
                        });
                        e.printStackTrace();
                    }

                    // Runs after both success and failure. It swaps in the charts built so far and
                    // closes the screen when there are none.
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            dataList.clear();
                            dataList.addAll(newList);
                            listAdapter.notifyDataSetChanged();
                            // An empty result shows a toast and ends the activity rather than
                            // leaving a blank list.
                            if (dataList.size() == 0) {
                                showMakeText("没有可显示的数据");
                                finish();
                            }
                        }
                    });

                    // Called from the worker thread once the list update has been posted, whether
                    // or not the queries succeeded.
                    dismissProgressDialog();
                }
            }.start();
        } else {
            // Unlike in onCreate, the activity is not finished here.
            showMakeText("网络连接失败");
        }
    }

    /**
     * Returns the colour already given to name n, or assigns a new one. The first new name gets
     * VORDIPLOM_COLORS[0] and the second gets [1]. The "其他" label also takes a colour like any
     * name.
     */
    private int getUserColor(String n) {
        // A linear scan over all assigned names. Its result is the same as a direct map lookup.
        Iterator<Map.Entry<String, Integer>> iter = colors.entrySet().iterator(); //获取key和value的set
        while (iter.hasNext()) {
            Map.Entry<String, Integer> e = iter.next();
            if (n.equals(e.getKey().toString())) {
                return e.getValue();
            }
        }
        int color = 0;
        // The map size works as the next preset index, because each name is added exactly once.
        if (colors.size() < VORDIPLOM_COLORS.length) {//使用预设颜色
            color = VORDIPLOM_COLORS[colors.size()];
            colors.put(n, color);
        } else {//自定义随机色
            // From the 21st distinct name on, colours are random, so they can repeat or look
            // alike.
            Random rand = new Random();
            color = Color.rgb(rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
            colors.put(n, color);
        }

        return color;
    }

    /**
     * Builds pie data from the given values, sorted descending, with the smallest merged into one slice.
     */
    private PieData generateDataPie(HashMap<String, Double> l) {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        Iterator<Map.Entry<String, Double>> iter = l.entrySet().iterator(); //获取key和value的set

        while (iter.hasNext()) {
            Map.Entry<String, Double> e = iter.next();
            String key = e.getKey().toString();
            entries.add(new PieEntry(new Double(e.getValue()).floatValue(), key));
        }

        // Sorting in descending order must come before the size cap, so that the smallest values
        // are the ones merged.
        Collections.sort(entries, new SortByValue());

        // 19 slices at most, meaning 18 named values plus one "其他".
        int MAX_SIZE2 = VORDIPLOM_COLORS.length - 1;
        setPieListMaxSize(entries, MAX_SIZE2);


        // Colours are looked up by label, not by position, so the same user keeps the same colour
        // in every chart.
        List<Integer> colors1 = new ArrayList<Integer>();
        for (int i = 0; i < entries.size(); i++) {
            colors1.add(getUserColor(entries.get(i).getLabel()));
        }

        PieDataSet d = new PieDataSet(entries, "");
        d.setSliceSpace(2f);
        d.setColors(colors1);
        d.setValueLinePart1OffsetPercentage(80.f);
        d.setValueLinePart1Length(0.2f);
        d.setValueLinePart2Length(0.4f);
        d.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        return new PieData(d);
    }

    /**
     * Builds pie data for the payment categories, sorted descending.
     */
    private PieData paymentDataPie(HashMap<String, Double> l) {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        Iterator<Map.Entry<String, Double>> iter = l.entrySet().iterator(); //获取key和value的set

        while (iter.hasNext()) {
            Map.Entry<String, Double> e = iter.next();
            String key = e.getKey().toString();
            entries.add(new PieEntry(new Double(e.getValue()).floatValue(), key));
        }

        // At most three entries arrive here, since loadData only uses three category labels, so
        // indexing the 20 presets by position stays in range.
        Collections.sort(entries, new SortByValue());
        List<Integer> colors1 = new ArrayList<Integer>();
        for (int i = 0; i < entries.size(); i++) {
            colors1.add(VORDIPLOM_COLORS[i]);
        }

        PieDataSet d = new PieDataSet(entries, "");
        d.setSliceSpace(2f);
        d.setColors(colors1);
        d.setValueLinePart1OffsetPercentage(80.f);
        d.setValueLinePart1Length(0.2f);
        d.setValueLinePart2Length(0.4f);
        d.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        return new PieData(d);
    }

    /**
     * Clicking the info view reloads the data for the same day offset.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.info: {
                    loadData();
                    break;
                }
            }
        }
    };

    /**
     * Expects entries already sorted in descending order. A list of exactly MAX_SIZE2 entries is
     * left unchanged.
     */
    private void setPieListMaxSize(ArrayList<PieEntry> entries, int MAX_SIZE2) {
        if (entries.size() > MAX_SIZE2) {
            float otherValue = 0;
            // Adds up everything from index MAX_SIZE2-1 to the end. With 25 entries and a cap of
            // 19, that is indices 18 to 24, seven values.
            for (int j = MAX_SIZE2 - 1; j < entries.size(); j++) {
                otherValue += entries.get(j).getValue();
            }
            // Removes index MAX_SIZE2-1 until only MAX_SIZE2-1 entries are left. In the example,
            // 25 entries shrink to 18.
            while (entries.size() >= MAX_SIZE2) {
                entries.remove(MAX_SIZE2 - 1);
            }
            // Adds the merged slice last, so the list ends at exactly MAX_SIZE2 entries, 19 in the
            // example.
            entries.add(new PieEntry(otherValue, "其他"));
        }

    }

    //降序比较器类
    class SortByValue implements Comparator {
        /**
         * Compares the PieEntry values, with the arguments swapped so the larger value sorts
         * first.
         */
        public int compare(Object obj1, Object obj2) {
            PieEntry o1 = (PieEntry) obj1;
            PieEntry o2 = (PieEntry) obj2;
            return new Float(o2.getValue()).compareTo(new Float(o1.getValue()));
        }
    }

}
