/*
 * Shows one day's per-salesperson account summary. onCreate builds the list and calls loadData,
 * which on a worker thread sends one grouped aggregate query for the day in dateStr. Each returned
 * user row becomes a list entry with a receivable and a received amount, and both amounts are
 * summed into the header totals. Every view change goes through runOnUiThread, and the list is
 * replaced only after the query and loop end. Tapping a row opens TodayAccountSubActivity with
 * that user's ID and name and the same day; an empty result shows a toast and closes the screen.
 */
package com.zallatia.chuangforagent.ReportModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TodayAccountActivity extends SwipeBackActivity {
    /**
     * Set once when the activity is constructed. The same day string feeds the title, the query
     * filter and the extra passed to the detail screen, so all three stay in step even if the day
     * changes while the screen is open.
     */
    private String dateStr = DateTimeHelper.getDateString();
    private SwipeListView listView;
    /**
     * Its listData is replaced as a whole on the UI thread at the end of loadData; the click
     * handlers index into it by position, so they read whatever the latest load put there.
     */
    private DefaultSwipeAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_account);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(thisActivityTitle + "[" + dateStr + "]");
        listView = findViewById(R.id.listview);
        listAdapter = new DefaultSwipeAdapter(this, listView);
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {

                DefaultSwipeModel dataModule = listAdapter.listData.get(position);
            }
        });
        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                DefaultSwipeModel dataModule = listAdapter.listData.get(arg2);
                // The model's ID holds OUseID and its title the user name, as set in loadData; the
                // detail screen reads these three extras under the same keys.
                startActivity(new Intent(thisActivity, TodayAccountSubActivity.class).putExtra("UserID", dataModule.getID()).putExtra("DateStr", dateStr).putExtra("UserName", dataModule.getTitle()));
            }
        });
        // The adapter is attached before loadData, so the list exists, empty, while the worker
        // thread runs.
        listView.setAdapter(listAdapter);
        loadData();
    }


    private void loadData(){
        // Without a network only a toast is shown; the screen stays open with an empty list and
        // unset totals.
        if(MyApplication.isNetworkAvalible()) {
            showProgressDialog("读取数据中,请稍候");
            // Network work runs on a plain background thread, and each view access inside it goes
            // through runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    // Filled only on this worker thread and handed to the adapter in the last UI
                    // runnable, so the adapter's list is only changed on the UI thread.
                    final List<DefaultSwipeModel> rows = new ArrayList<>();
                    try {
                        // OData $apply expression. It keeps records whose ExecutionDate equals
                        // midnight of the day at the +08:00 offset (%2b is the URL-encoded plus
                        // sign), groups them by user ID, user name and checkout time, and sums
                        // each listed column under its own name. Only some of these sums are read
                        // below.
                        String aggregate = "filter(ExecutionDate eq " + dateStr + "T00:00:00%2b08:00)/groupby((OUseID,A_Org_User/Name,A_Org_User/CheckoutTimeStr),aggregate(VisitCount with sum as VisitCount,SellCount with sum as SellCount,SellShould with sum as SellShould,SellPay with sum as SellPay,SellPreferential with sum as SellPreferential,SellUnpay with sum as SellUnpay,ReturnCount with sum as ReturnCount,ReturnShould with sum as ReturnShould,ReturnPay with sum as ReturnPay,ReturnPreferential with sum as ReturnPreferential,ReturnUnpay with sum as ReturnUnpay,ExchangeCount with sum as ExchangeCount,SalesCount with sum as SalesCount,SalesShould with sum as SalesShould,SalesPay with sum as SalesPay,SalesPreferential with sum as SalesPreferential,SalesUnpay with sum as SalesUnpay,DeliveryCount with sum as DeliveryCount,DeliveryShould with sum as DeliveryShould,DeliveryPay with sum as DeliveryPay,DeliveryPreferential with sum as DeliveryPreferential,DeliveryUnpay with sum as DeliveryUnpay,CheckoutCount with sum as CheckoutCount,CheckoutShould with sum as CheckoutShould,CheckoutPay with sum as CheckoutPay,CheckoutPreferential with sum as CheckoutPreferential,PrepayCount with sum as PrepayCount,PrepayShould with sum as PrepayShould,PrepayPay with sum as PrepayPay,PrepayPreferential with sum as PrepayPreferential,ClientPaymentCount with sum as ClientPaymentCount,ClientPaymentShould with sum as ClientPaymentShould,ClientPaymentPay with sum as ClientPaymentPay,UserPaymentCount with sum as UserPaymentCount,UserPaymentShould with sum as UserPaymentShould,UserPaymentPay with sum as UserPaymentPay,OtherPaymentCount with sum as OtherPaymentCount,OtherPaymentShould with sum as OtherPaymentShould,OtherPaymentPay with sum as OtherPaymentPay,PictureCount with sum as PictureCount,ClientAddCount with sum as ClientAddCount,TransferCount with sum as TransferCount,FreezeTransferCount with sum as FreezeTransferCount,StocktakeCount with sum as StocktakeCount,PurDeliveryCount with sum as PurDeliveryCount,PurDeliveryShould with sum as PurDeliveryShould,PurDeliveryPay with sum as PurDeliveryPay,PurDeliveryPreferential with sum as PurDeliveryPreferential,PurDeliveryUnpay with sum as PurDeliveryUnpay,PurReturnCount with sum as PurReturnCount,PurReturnShould with sum as PurReturnShould,PurReturnPay with sum as PurReturnPay,PurReturnPreferential with sum as PurReturnPreferential,PurReturnUnpay with sum as PurReturnUnpay,PurCheckoutCount with sum as PurCheckoutCount,PurCheckoutShould with sum as PurCheckoutShould,PurCheckoutPay with sum as PurCheckoutPay,PurCheckoutPreferential with sum as PurCheckoutPreferential,PurPrepayCount with sum as PurPrepayCount,PurPrepayShould with sum as PurPrepayShould,PurPrepayPay with sum as PurPrepayPay,PurPrepayPreferential with sum as PurPrepayPreferential,ShouldTotle with sum as ShouldTotle,PayTotle with sum as PayTotle,PreferentialTotle with sum as PreferentialTotle,UnpayTotle with sum as UnpayTotle,CheckoutPayTotle with sum as CheckoutPayTotle,CheckoutPreferentialTotle with sum as CheckoutPreferentialTotle,SellPrepay with sum as SellPrepay,DeliveryPrepay with sum as DeliveryPrepay,ReturnPrepay with sum as ReturnPrepay,SalesPrepay with sum as SalesPrepay,CheckoutPrepay with sum as CheckoutPrepay,PurDeliveryPrepay with sum as PurDeliveryPrepay,PurReturnPrepay with sum as PurReturnPrepay,PurCheckoutPrepay with sum as PurCheckoutPrepay))";
                        // $orderby=SellShould sorts the grouped rows ascending; because each row
                        // is inserted at index 0 below, the list ends up in descending SellShould
                        // order.
                        OdataTask task = new OdataTask("AWhoVUserTotle?$orderby=SellShould&$apply=" + aggregate);
                        JSONObject obj = new JSONObject(task.execute().get());
                        JSONArray array = obj.getJSONArray("value");
                        double totleShould = 0;
                        double totlePay = 0;
                        if(array.length()>0){
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject current = array.getJSONObject(i);
                                // Receivable per user: sell, delivery and prepay receivables,
                                // minus returns, plus sales orders counted as paid plus
                                // discounted. Example: SellShould 100, ReturnShould 20, SalesPay
                                // 50, SalesPreferential 5, DeliveryShould 0 and PrepayShould 10
                                // give 100 − 20 + 50 + 5 + 0 + 10 = 145.
                                double shouldAmount = current.getDouble("SellShould") - current.getDouble("ReturnShould") + current.getDouble("SalesPay") + current.getDouble("SalesPreferential") + current.getDouble("DeliveryShould") + current.getDouble("PrepayShould");
                                // Received per user: paid amounts with returns subtracted and
                                // checkout added, minus the prepay-funded part of the sell,
                                // return, delivery, sales and checkout amounts. Example: SellPay
                                // 80, ReturnPay 20, SalesPay 50, DeliveryPay 0, CheckoutPay 30 and
                                // PrepayPay 10 make 150; with SellPrepay 10 and the other prepay
                                // fields 0, the result is 140.
                                double payAmount = current.getDouble("SellPay") - current.getDouble("ReturnPay") + current.getDouble("SalesPay") + current.getDouble("DeliveryPay") + current.getDouble("CheckoutPay") + current.getDouble("PrepayPay")
                                        - (current.getDouble("SellPrepay") - current.getDouble("ReturnPrepay") + current.getDouble("DeliveryPrepay") + current.getDouble("SalesPrepay") + current.getDouble("CheckoutPrepay"));
                                // getString and getDouble throw JSONException when a field is
                                // absent. That jumps to the catch and leaves the rows added so far
                                // in place.
                                String userID = current.getString("OUseID");
                                String pictureCount = current.getString("PictureCount");
                                String visitCount = current.getString("VisitCount");
                                String userName = current.getJSONObject("A_Org_User").getString("Name");
                                totleShould += shouldAmount;
                                totlePay += payAmount;
                                // The subtitle is HTML, and the amount is blue when zero or
                                // positive and red when negative. The model's ID is the user ID
                                // that the click handler passes on.
                                DefaultSwipeModel dataModel = new DefaultSwipeModel(userID,userName,"应收金额:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(shouldAmount),shouldAmount >= 0 ? "#1199ED" : "red") + "元",userName);
                                dataModel.setIsHtml(true);
                                dataModel.setRightTitle("签到" + ConvertHelper.getColorString(visitCount,"#1199ED") + "次  拍照" + ConvertHelper.getColorString(pictureCount,"#1199ED") + "张");
                                dataModel.setRightSubTitle("实收金额:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(payAmount),payAmount >= 0 ? "#00FF00" : "red") + "元");
                                rows.add(0,dataModel);
                            }
                        }
                        // Final copies are needed because the anonymous Runnable can only capture
                        // final locals.
                        final double finalTotleShould = totleShould;
                        final double finalTotlePay = totlePay;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView tvShouldAmount = (TextView) findViewById(R.id.tvShouldAmount);
                                tvShouldAmount.setText(ConvertHelper.removeZeroValue(finalTotleShould));
                                TextView tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
                                tvPayAmount.setText(ConvertHelper.removeZeroValue(finalTotlePay));
                            }
                        });
                    } catch (Exception e) {
                        // On any failure the header totals show a dash instead of numbers. No
                        // toast is shown, and the method goes on to publish whatever rows were
                        // built.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView tvShouldAmount = (TextView) findViewById(R.id.tvShouldAmount);
                                tvShouldAmount.setText("-");

                                TextView tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
                                tvPayAmount.setText("-");
                            }
                        });
                        e.printStackTrace();
                    }
                    // Runs whether the query succeeded or failed, since the catch does not
                    // rethrow.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.listData.clear();
                            listAdapter.listData.addAll(rows);
                            listAdapter.notifyDataSetChanged();
                            // With no rows, whether from an empty result or a failure before the
                            // first row, the screen shows a toast and closes itself.
                            if(listAdapter.listData.size() == 0){
                                showMakeText("没有可显示的数据");
                                finish();
                            }
                        }
                    });
                    dismissProgressDialog();
                }
            }.start();
        }else{
            showMakeText("网络连接失败");
        }
    }

}
