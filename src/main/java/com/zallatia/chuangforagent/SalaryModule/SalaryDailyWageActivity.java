/*
 * Shows the current user's wage figures for today. onCreate binds the layout's text views, labels
 * the screen with today's date and calls getInfo. getInfo checks the network, then runs an OData
 * query for the record matching the user ID and that date. Its success callback stores the first
 * returned record in model and writes its sales, return, target and salary fields into the views
 * as 元 amounts. The combined total is computed locally from three of those fields.
 */
package com.zallatia.chuangforagent.SalaryModule;

import android.os.Bundle;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalaryDailyWageActivity extends SwipeBackActivity {

    /**
     * Holds the first record from the last successful query; it stays null until onSuccess runs.
     */
    protected JSONObject model;
    /**
     * Bound once in onCreate; the success callback writes into them, so they must be set before
     * any query result arrives.
     */
    private TextView tvBasicSalary, tvDate, tvIsReturnMeetTarget, tvIsSellMeetTarget, tvReturnTarget, tvSellTarget, tvTodayNCReturn, tvTodayNCSell;
    private TextView tvTodayProductSalary, tvTodayReturn, tvTodaySalary, tvTodaySell, tvTotalNCReturn, tvTotalNCSell, tvTotalProductSalary, tvTotalReturn;
    private TextView tvTotalSalary, tvTotalSell, tvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_daily_wage);
        ((TextView) this.findViewById(R.id.title)).setText(thisActivityTitle);
        tvDate = (TextView) this.findViewById(R.id.tvDate);
        tvSellTarget = (TextView) this.findViewById(R.id.tvSellTarget);
        tvTodaySell = (TextView) this.findViewById(R.id.tvTodaySell);
        tvTotalSell = (TextView) this.findViewById(R.id.tvTotalSell);
        tvReturnTarget = (TextView) this.findViewById(R.id.tvReturnTarget);
        tvTodayReturn = (TextView) this.findViewById(R.id.tvTodayReturn);
        tvTotalReturn = (TextView) this.findViewById(R.id.tvTotalReturn);
        tvTodaySalary = (TextView) this.findViewById(R.id.tvTodaySalary);
        tvTodayProductSalary = (TextView) this.findViewById(R.id.tvTodayProductSalary);
        tvTotalProductSalary = (TextView) this.findViewById(R.id.tvTotalProductSalary);
        tvTotalSalary = (TextView) this.findViewById(R.id.tvTotalSalary);
        tvIsSellMeetTarget = (TextView) this.findViewById(R.id.tvIsSellMeetTarget);
        tvIsReturnMeetTarget = (TextView) this.findViewById(R.id.tvIsReturnMeetTarget);
        tvTodayNCSell = (TextView) this.findViewById(R.id.tvTodayNCSell);
        tvTotalNCSell = (TextView) this.findViewById(R.id.tvTotalNCSell);
        tvTodayNCReturn = (TextView) this.findViewById(R.id.tvTodayNCReturn);
        tvTotalNCReturn = (TextView) this.findViewById(R.id.tvTotalNCReturn);
        tvBasicSalary = (TextView) this.findViewById(R.id.tvBasicSalary);
        tvTotal = (TextView) this.findViewById(R.id.tvTotal);
        // Uses the same DateTimeHelper.getDateString() call that getInfo puts into the query
        // filter, so the date label and the requested record refer to the same day.
        tvDate.setText(DateTimeHelper.getDateString());
        // Runs last, after every view is bound, because the asynchronous callback assumes all of
        // them are set.
        getInfo();
    }

    protected void getInfo() {
        // Offline, no request is built; a toast-style message is shown instead.
        if (MyApplication.isNetworkAvalible()) {
            // Filters on the user ID and on ED equal to today's date at midnight; %2b is the
            // URL-encoded '+', so the timestamp carries a +08:00 offset.
            String url = "ADailyWage?$filter=OUseID eq " + getApp().getUserID() + " and ED eq " + DateTimeHelper.getDateString() + "T00:00:00%2b08:00";
            // The third argument is the loading message shown while the request runs.
            OdataTask task = new OdataTask(url, thisActivity, "读取数据中,请稍候");
            task.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                @Override
                public void onSuccess(JSONObject result) {
                    JSONArray jsonArray;
                    try {
                        // OData returns collections under "value"; if the key is missing,
                        // getJSONArray throws and the catch below handles it.
                        jsonArray = result.getJSONArray("value");
                        if (jsonArray.length() > 0) {
                            // Only the first matching record is used; any further records are
                            // ignored.
                            model = jsonArray.getJSONObject(0);
                            if (model != null) {
                                // PercentYuan 0 selects percentage mode; any other value shows
                                // ReturnTarget as a fixed amount.
                                if (model.getInt("PercentYuan") == 0) {
                                    // Percentage mode: the return target is ReturnTarget percent
                                    // of TotalSell minus TotalNCSell. For example, TotalSell
                                    // 10000, TotalNCSell 2000 and ReturnTarget 5 give 8000 * 5 /
                                    // 100 = 400元.
                                    double totalSell = model.getDouble("TotalSell") - model.getDouble("TotalNCSell");
                                    double returnTarget = totalSell * model.getDouble("ReturnTarget") / 100;
                                    tvReturnTarget.setText(ConvertHelper.removeZeroValue(returnTarget) + "元 (计算销售额的 " + ConvertHelper.removeZeroValue(model.getDouble("ReturnTarget")) + "%)");
                                } else {
                                    // Fixed-amount mode: ReturnTarget 500 is shown as "500元".
                                    tvReturnTarget.setText(ConvertHelper.removeZeroValue(model.getDouble("ReturnTarget")) + "元");
                                }
                                tvBasicSalary.setText(ConvertHelper.removeZeroValue(model.getDouble("BasicSalary")) + "元");
                                // Booleans are shown as 是 or 否, meaning yes or no.
                                tvIsReturnMeetTarget.setText(model.getBoolean("IsReturnMeetTarget") ? "是" : "否");
                                tvIsSellMeetTarget.setText(model.getBoolean("IsSellMeetTarget") ? "是" : "否");
                                // Each field is formatted by ConvertHelper.removeZeroValue and
                                // suffixed with 元. A missing key throws partway through, so
                                // earlier views are updated and later ones keep their old text.
                                tvSellTarget.setText(ConvertHelper.removeZeroValue(model.getDouble("SellTarget")) + "元");
                                tvTodayNCReturn.setText(ConvertHelper.removeZeroValue(model.getDouble("TodayNCReturn")) + "元");
                                tvTodayNCSell.setText(ConvertHelper.removeZeroValue(model.getDouble("TodayNCSell")) + "元");
                                tvTodayReturn.setText(ConvertHelper.removeZeroValue(model.getDouble("TodayReturn")) + "元");
                                tvTodaySalary.setText(ConvertHelper.removeZeroValue(model.getDouble("TodaySalary")) + "元");
                                tvTodayProductSalary.setText(ConvertHelper.removeZeroValue(model.getDouble("TodayProductSalary")) + "元");
                                tvTotalProductSalary.setText(ConvertHelper.removeZeroValue(model.getDouble("TotalProductSalary")) + "元");
                                tvTodaySell.setText(ConvertHelper.removeZeroValue(model.getDouble("TodaySell")) + "元");
                                tvTotalNCReturn.setText(ConvertHelper.removeZeroValue(model.getDouble("TotalNCReturn")) + "元");
                                tvTotalNCSell.setText(ConvertHelper.removeZeroValue(model.getDouble("TotalNCSell")) + "元");
                                tvTotalReturn.setText(ConvertHelper.removeZeroValue(model.getDouble("TotalReturn")) + "元");
                                tvTotalSalary.setText(ConvertHelper.removeZeroValue(model.getDouble("TotalSalary")) + "元");
                                tvTotalSell.setText(ConvertHelper.removeZeroValue(model.getDouble("TotalSell")) + "元");

                                // The total adds the cumulative fields only; today's salary values
                                // are not included. For example, TotalSalary 3000, BasicSalary
                                // 2000 and TotalProductSalary 500 give 5500元.
                                double total = model.getDouble("TotalSalary") + model.getDouble("BasicSalary") + model.getDouble("TotalProductSalary");
                                tvTotal.setText(ConvertHelper.removeZeroValue(total) + "元");
                            }
                        } else {
                            // An empty result shows "no wage data today" and leaves the views
                            // unchanged.
                            showMakeText("今日无工资数据");
                        }
                    } catch (Exception e) {
                        // Parse failures are only printed to the log, and the user sees no
                        // message.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // Request failures show the task's error text directly.
                    showMakeText(errorMessage);
                }
            });
            // Returns at once; the views are filled later, when the listener's onSuccess runs.
            task.execute();
        } else {
            // The message means "network connection failed".
            showMakeText("网络连接失败!");
        }
    }
}
