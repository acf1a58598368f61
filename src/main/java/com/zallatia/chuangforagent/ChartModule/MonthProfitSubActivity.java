/*
 * Shows one month's trading breakdown as a list of pie charts, plus three summary figures: profit,
 * profit after returns, and return rate. onCreate reads from the launching intent how many months
 * back to look, sets the title and calls loadData. loadData runs two OData queries on a worker
 * thread: one sums transactions per user, the other sums completed payment orders per category.
 * The per-user sums go to generateDataPie, which sorts, caps and colors the slices through
 * setPieListMaxSize and getUserColor, while the payment sums go to paymentDataPie. Results reach
 * the screen through runOnUiThread, and the info button repeats the whole load.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthProfitSubActivity extends SwipeBackActivity {

    /**
     * Backing list of the adapter. After each load it is replaced as a whole on the UI thread, so
     * the adapter never sees a half-built list.
     */
    private ArrayList<BaseChartItem> dataList = new ArrayList<BaseChartItem>();
    private ChartDataAdapter listAdapter;
    /**
     * How many months before the current one to show, taken from the "value" extra; 0 means the
     * current month. loadData reads it to build its date range.
     */
    private int _bundleValue = 0;

    /**
     * Twenty fixed slice colors. getUserColor hands them out in order of first use, and
     * generateDataPie caps a chart at one fewer slice than this count.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(192, 255, 140),  //LTGR
            Color.rgb(255, 247, 140),  //LTYELO
            Color.rgb(255, 208, 140),  //TAN
            Color.rgb(140, 234, 255),  //LTBLU
            Color.rgb(255, 140, 157),  //PINK
            Color.rgb(65, 105, 225), //GRPBLU
            Color.rgb(250, 128, 114), //PEACH
            Color.rgb(204, 204, 204), //GRYWHT
            Color.rgb(186, 85, 211), //PUP
            Color.rgb(255, 165, 79), //GOLD
            Color.rgb(152, 251, 152),  //GRPGRN

            Color.rgb(0, 51, 102),
            Color.rgb(0, 102, 102),
            Color.rgb(51, 51, 102),
            Color.rgb(51, 102, 102),
            Color.rgb(102, 0, 102),
            Color.rgb(102, 102, 102),
            Color.rgb(153, 153, 102),
            Color.rgb(204, 153, 102),
            Color.rgb(0, 0, 0)

    };
    /**
     * Cache of user name to color, shared by every per-user chart and kept across reloads, so a
     * user keeps the same slice color in all pies on this screen.
     */
    private HashMap<String, Integer> colors = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_month_profit_sub);
        listAdapter = new ChartDataAdapter(thisActivity, dataList);
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(listAdapter);
        findViewById(R.id.info).setOnClickListener(myOnClickListener);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // -1 marks a missing extra; any negative value closes the screen without loading.
            int iValue = extras.getInt("value", -1);
            if (iValue > -1) {
                if (MyApplication.isNetworkAvalible()) {
                    Calendar cal = Calendar.getInstance();
                    // Calendar is lenient, so a month below zero rolls into the previous year.
                    // With current month index 1 and iValue 3 the month becomes -2, which is
                    // normalized to index 10 of last year. Fixing the day to 1 keeps the
                    // subtraction from spilling past the end of a short month.
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - iValue, 1, 0, 0, 0);
                    TextView tvTitle = (TextView) findViewById(R.id.title);
                    tvTitle.setText("交易明细[" + DateTimeHelper.getMonthString(cal.getTime()) + "]");
                    _bundleValue = iValue;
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

    private void loadData() {
        if (MyApplication.isNetworkAvalible()) {
            showProgressDialog("读取数据中,请稍候");
            new Thread() {
                @Override
                public void run() {
                    final ArrayList<BaseChartItem> newList = new ArrayList<BaseChartItem>();
                    try {
                        // Building into a fresh list keeps a reload from the info button from
                        // adding duplicate charts.
                        Calendar cal = Calendar.getInstance();
                        // This is the first day of the month after the target one, used as the
                        // exclusive upper bound. With _bundleValue 0 it is the first of next
                        // month, and strDate0 below is the first of this month, so the range
                        // covers the current month.
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - _bundleValue + 1, 1, 0, 0, 0);
                        String strDate1 = DateTimeHelper.getDateString(cal.getTime());
                        // Stepping back one month gives the inclusive lower bound, the first day
                        // of the target month.
                        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
                        String strDate0 = DateTimeHelper.getDateString(cal.getTime());
                        // Sums every amount field per user over the range in the +08:00 offset,
                        // with the plus sign written as %2b for the URL. Users whose sums are all
                        // zero are dropped.
                        String strSql = "AWhoVTransaction?$apply=filter(ExecutionDate ge (" + strDate0 + "T00:00:00%2b08:00) and ExecutionDate lt (" + strDate1 + "T00:00:00%2b08:00))/groupby((OUseID,A_Org_User/Name),aggregate(SellShouldAmount with sum as SellShouldAmount,ReturnShouldAmount with sum as ReturnShouldAmount,SellPreferentialAmount with sum as SellPreferentialAmount,ReturnPreferentialAmount with sum as ReturnPreferentialAmount,SellGiftCostAmount with sum as SellGiftCostAmount,ReturnGiftCostAmount with sum as ReturnGiftCostAmount,SellCostAmount with sum as SellCostAmount,ReturnCostAmount with sum as ReturnCostAmount,ReturnCostAmount1 with sum as ReturnCostAmount1))&$filter=SellShouldAmount ne 0 or ReturnShouldAmount ne 0 or SellPreferentialAmount ne 0 or ReturnPreferentialAmount ne 0 or SellGiftCostAmount ne 0 or ReturnGiftCostAmount ne 0 or SellCostAmount ne 0 or ReturnCostAmount ne 0 or ReturnCostAmount1 ne 0";
                        OdataTask odataTask = new OdataTask(strSql);
                        // execute().get() blocks this worker thread until the query returns; a
                        // failure or bad JSON throws into the catch below.
                        JSONObject json = new JSONObject(odataTask.execute().get());
                        JSONArray jsonArray = json.getJSONArray("value");
                        HashMap<String, Double> mapList1 = new HashMap<String, Double>();
                        HashMap<String, Double> mapList2 = new HashMap<String, Double>();
                        HashMap<String, Double> mapList3 = new HashMap<String, Double>();
                        HashMap<String, Double> mapList4 = new HashMap<String, Double>();
                        HashMap<String, Double> mapList5 = new HashMap<String, Double>();

                        // Running totals over all users: 1 is sales, 2 is returns, 3 is gross
                        // profit, 6 is costs (gift costs here, payment costs added later) and 7 is
                        // ReturnCostAmount1.
                        double doubleAmount1 = 0, doubleAmount2 = 0, doubleAmount3 = 0, doubleAmount6 = 0, doubleAmount7=0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject value = jsonArray.getJSONObject(i);
                            String strUserName = value.getJSONObject("A_Org_User").getString("Name");
                            double double1 = value.getDouble("SellShouldAmount");
                            doubleAmount1 += double1;
                            double double2 = value.getDouble("ReturnShouldAmount");
                            doubleAmount2 += double2;
                            // Preferential and cost amounts are netted as the sales side minus the
                            // return side.
                            double double3 = value.getDouble("SellPreferentialAmount") - value.getDouble("ReturnPreferentialAmount");
                            double double5 = value.getDouble("SellCostAmount") - value.getDouble("ReturnCostAmount");
                            // Gross profit per user. For example, sales 1000, returns 100, net
                            // preferential 50 and net cost 600 give 250.
                            double doubleSum = double1 - double2 - double3 - double5;
                            doubleAmount3 += doubleSum;
                            double double6_1 = value.getDouble("SellGiftCostAmount") - value.getDouble("ReturnGiftCostAmount");
                            doubleAmount6 += double6_1;
                            double double7 = value.getDouble("ReturnCostAmount1");
                            doubleAmount7 += double7;
                            // Each map keeps only nonzero values, so a user with nothing in a
                            // category gets no slice there. The maps are keyed by name, so a later
                            // row with the same name replaces the earlier one in a map, while the
                            // totals still add both.
                            if (doubleSum != 0) {
                                mapList1.put(strUserName, doubleSum);
                            }
                            if (double1 != 0) {
                                mapList2.put(strUserName, double1);
                            }
                            if (double2 != 0) {
                                mapList3.put(strUserName, double2);
                            }
                            if (double3 != 0) {
                                mapList4.put(strUserName, double3);
                            }
                            if (double6_1 != 0) {
                                mapList5.put(strUserName, double6_1);
                            }
                        }

                        // Charts are added in this fixed order, and only when their map has at
                        // least one entry.
                        if (mapList1.size() > 0) {
                            newList.add(new PieChartItem("交易毛利", generateDataPie(mapList1), thisActivity));
                        }
                        if (mapList2.size() > 0) {
                            newList.add(new PieChartItem("出货交易", generateDataPie(mapList2), thisActivity));
                        }
                        if (mapList3.size() > 0) {
                            newList.add(new PieChartItem("退货交易", generateDataPie(mapList3), thisActivity));
                        }
                        if (mapList4.size() > 0) {
                            newList.add(new PieChartItem("出货优惠", generateDataPie(mapList4), thisActivity));
                        }
                        if (mapList5.size() > 0) {
                            newList.add(new PieChartItem("搭赠费用", generateDataPie(mapList5), thisActivity));
                        }

                        HashMap<String, Double> mapList6 = new HashMap<String, Double>();
                        // Sums completed orders (Status 6) over the same range, grouped by payment
                        // type category.
                        strSql = "APaymentOrder?$orderby=Amount desc&$apply=filter(Status eq 6 and ExecutionDate ge (" + strDate0 + "T00:00:00%2b08:00) and ExecutionDate lt (" + strDate1 + "T00:00:00%2b08:00))/groupby((A_Dic_PaymentType/Category),aggregate(Amount with sum as Amount))";
                        odataTask = new OdataTask(strSql);
                        json = new JSONObject(odataTask.execute().get());
                        jsonArray = json.getJSONArray("value");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject value = jsonArray.getJSONObject(i);
                                String strCategory = value.getJSONObject("A_Dic_PaymentType").getString("Category");
                                double dAmount = value.getDouble("Amount");
                                // Only positive amounts count. Each of the three known categories
                                // gets a label and is added to the cost total.
                                if (dAmount > 0) {
                                    switch (strCategory) {
                                        case "0":
                                            mapList6.put("客户费用", dAmount);
                                            break;
                                        case "1":
                                            mapList6.put("员工费用", dAmount);
                                            break;
                                        case "255":
                                          mapList6.put("其他费用", dAmount);
                                            break;
                                        default:
                                            // unknown categories are not counted as costs
                                            continue;
                                    }
                                    // Reached only for the three known categories, because the
                                    // default branch continues the loop before this line.
                                    doubleAmount6 += dAmount;
                                }
                            }
                            if (mapList6.size() > 0) {
                                newList.add(new PieChartItem("更多费用", paymentDataPie(mapList6), thisActivity));
                            }
                        }
                        // Net profit is gross profit minus gift and payment costs; the second
                        // figure also subtracts the ReturnCostAmount1 total.
                        double doubleProfit=doubleAmount3-doubleAmount6;
                        final String strProfit = ConvertHelper.removeZeroValue(doubleProfit) + "元";
                        final String strProfitSubReturn= ConvertHelper.removeZeroValue(doubleProfit-doubleAmount7)+"元";
                        // Return rate as a percentage of sales. For example, returns 100 on sales
                        // 2000 give 5%. With no sales it shows "-" instead of dividing by zero.
                        final String strReturnRate = doubleAmount1 != 0 ? ConvertHelper.removeZeroValue(doubleAmount2 * 100 / doubleAmount1) + "%" : "-";
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView tv = (TextView) findViewById(R.id.tvProfit);
                                tv.setText(strProfit);
                                TextView tv2 = (TextView) findViewById(R.id.tvReturnRate);
                                tv2.setText(strReturnRate);
                                TextView tv3 = (TextView) findViewById(R.id.tvProfitSubReturn);
                                tv3.setText(strProfitSubReturn);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure, such as a network error or a missing JSON key, shows "-" in
                        // all three fields. Charts added before the failure are still shown.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView tv = (TextView) findViewById(R.id.tvProfit);
                                tv.setText("-");
                                TextView tv2 = (TextView) findViewById(R.id.tvReturnRate);
                                tv2.setText("-");
                                TextView tv3 = (TextView) findViewById(R.id.tvProfitSubReturn);
                                tv3.setText("-");
                            }
                        });
                        e.printStackTrace();
                    }
                    // Runs whether or not the try failed, so a partial or empty list still
                    // replaces the old one.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dataList.clear();
                            dataList.addAll(newList);
                            listAdapter.notifyDataSetChanged();
                            // An empty result closes the screen, including a failure that happened
                            // before any chart was built.
                            if (dataList.size() == 0) {
                                showMakeText("没有可显示的数据");
                                finish();
                            }
                        }
                    });
                    dismissProgressDialog();
                }
            }.start();

        } else {
            showMakeText("网络连接失败");
        }
    }

    /**
     * Returns the cached color for a name, found by a linear scan of the map. A new name gets the
     * palette color at the index equal to the number of cached names: the first new name gets
     * index 0 and the twentieth gets index 19. Later names get a random color, which is then
     * cached too.
     */
    private int getUserColor(String strUserName) {
        for (Map.Entry<String, Integer> entry : colors.entrySet()) {
            String strKey = entry.getKey().toString();
            if (strUserName.equals(strKey)) {
                return entry.getValue();
            }
        }
        if (colors.size() < VORDIPLOM_COLORS.length) {
            int iColor = VORDIPLOM_COLORS[colors.size()];
            colors.put(strUserName, iColor);
            return iColor;
        } else {
            Random rand = new Random();
            int R = rand.nextInt(256);
            int G = rand.nextInt(256);
            int B = rand.nextInt(256);
            int iColor = Color.rgb(R, G, B);
            colors.put(strUserName, iColor);
            return iColor;
        }
    }

    /**
     * Builds a per-user pie. Values become float entries labeled by name, sorted largest first and
     * capped at 19 slices, with the rest merged into "其他". Each slice is colored through
     * getUserColor, so the merged slice also takes a cached color under its label.
     */
    private PieData generateDataPie(HashMap<String, Double> mapList) {

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        for (Map.Entry<String, Double> entry : mapList.entrySet()) {
            String key = entry.getKey().toString();
            entries.add(new PieEntry(new Double(entry.getValue()).floatValue(), key));
        }
        Collections.sort(entries, new SortByValue());
        // Must run after the sort, because setPieListMaxSize merges entries from the tail.
        setPieListMaxSize(entries, VORDIPLOM_COLORS.length - 1);
        List<Integer> colors = new ArrayList<>();
        for (int k = 0; k < entries.size(); k++) {
            colors.add(getUserColor(entries.get(k).getLabel()));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData d = new PieData(dataSet);

        return d;
    }

    /**
     * Builds the payment pie. Colors come from the palette by rank, not from the name cache, so
     * they are independent of the user colors.
     */
    private PieData paymentDataPie(HashMap<String, Double> mapList) {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        for (Map.Entry<String, Double> entry : mapList.entrySet()) {
            String key = entry.getKey().toString();
            entries.add(new PieEntry(new Double(entry.getValue()).floatValue(), key));
        }

        Collections.sort(entries, new SortByValue());
        List<Integer> colors = new ArrayList<>();
        for (int k = 0; k < entries.size(); k++) {
            // Indexing by rank stays within the palette because mapList6 has at most three keys.
            colors.add(VORDIPLOM_COLORS[k]);
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData d = new PieData(dataSet);

        return d;
    }

    // Merges the smallest entries into a single "other" slice so the list has at most maxSize entries
    private void setPieListMaxSize(ArrayList<PieEntry> list, int maxSize) {
        if (list.size() > maxSize) {
            float fOtherValue = 0;
            for (int i = maxSize - 1; i < list.size(); i++) {
                fOtherValue += list.get(i).getValue();
            }
            while (list.size() >= maxSize) {
                list.remove(maxSize - 1);
            }
            list.add(new PieEntry(fOtherValue, "其他"));
        }
    }

    // Sorts pie entries by value, largest first
    class SortByValue implements Comparator
    {
        /**
         * Compares the second entry's value against the first, which reverses natural order and
         * gives descending values.
         */
        public int compare(Object o1,Object o2)
        {
            PieEntry s1=(PieEntry)o1;
            PieEntry s2=(PieEntry)o2;
            Float f1 = new Float(s2.getValue());
            return f1.compareTo(s1.getValue());
        }
    }

    /**
     * onCreate registers this listener only on the info view. A click reruns loadData, which swaps
     * in the freshly built charts.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.info:
                    loadData();
                    break;
            }
        }
    };

}
