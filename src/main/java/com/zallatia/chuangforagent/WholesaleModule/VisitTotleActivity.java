/*
 * Builds a money summary of one customer visit and can print it. Each time onResumeOk runs, it
 * queries the local database for the documents tied to the inherited visitID, shows a count and
 * summed amount for each kind in its own TextView, and adds a signed running total. The same text
 * is rebuilt into _printList, so the plain print button sends exactly what is on screen. The
 * detailed print button passes visitID and the shown client name to PrintManager, so both prints
 * depend on onResumeOk having filled the views first.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisitTotleActivity extends BaseActivityForWholesaleNoLock {
    private TextView tvClient, tvSell, tvReturn, tvExchange, tvCheckout, tvPrepay, tvSales, tvDelivery, tvClientPayment, tvPicture, tvTotle;
    private Button btPrint, btPrintDetailed;
    /**
     * Holds one "label:value" line per summary row and is read only by the plain print branch.
     * Concatenating a Spanned from Html.fromHtml calls its toString, so the colour markup is
     * dropped and only the visible characters are stored.
     */
    private List<String> _printList = new ArrayList<>();

    /**
     * Only binds views and attaches the one shared click listener here. All figures are filled in
     * onResumeOk, so they are recomputed whenever it runs again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_visit_totle);
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(thisActivityTitle);
        tvClient = findViewById(R.id.tvClient);
        tvSell = findViewById(R.id.tvSell);
        tvReturn = findViewById(R.id.tvReturn);
        tvExchange = findViewById(R.id.tvExchange);
        tvCheckout = findViewById(R.id.tvCheckout);
        tvPrepay = findViewById(R.id.tvPrepay);
        tvSales = findViewById(R.id.tvSales);
        tvDelivery = findViewById(R.id.tvDelivery);
        tvClientPayment = findViewById(R.id.tvClientPayment);
        tvPicture = findViewById(R.id.tvPicture);
        tvTotle = findViewById(R.id.tvTotle);
        btPrint = findViewById(R.id.btPrint);
        btPrint.setOnClickListener(myOnClickListener);
        btPrintDetailed = findViewById(R.id.btPrintDetailed);
        btPrintDetailed.setOnClickListener(myOnClickListener);
    }

    /**
     * Each section follows the same pattern: it counts rows for this visit, runs a sum query only
     * when the count is above zero, formats the result with HTML colour, and appends the displayed
     * text to _printList.
     */
    @Override
    protected void onResumeOk() {
        // The count check keeps listClient.get(0) from running on an empty result. If the client
        // is missing, the error text takes the client's place in both printouts, since both read
        // tvClient.
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID + "'") == 0) {
            tvClient.setText("客户名称查询错误");
        } else {
            List<HashMap<String, String>> listClient = DatabaseHelper.getInstance().getListToUser("select Name,Arrears,Prepay from Client where DCliID = '" + clientID + "';");
            tvClient.setText(listClient.get(0).get("Name"));
        }
        // Without this clear, every resume would append a second full set of lines to the plain
        // printout.
        _printList.clear();
        _printList.add("客户名称:" + tvClient.getText());
        // Sales, checkouts, prepayments, orders and deliveries add to this total, while returns
        // and client payments subtract. For example, sell 100, return 30 and payment 20 give 50.
        double totle = 0;

        // Sell rows are split by code prefix. XSCH rows are counted here as direct sales, and DHPS
        // rows are counted again further down as deliveries, so no Sell row is counted twice.
        int countSell = DatabaseHelper.getInstance().getCountToUser("Sell", "WVisID = '" + visitID + "' and Code like 'XSCH%' and IsDel = '0'");
        String valueSell = ConvertHelper.getDoubleColorString(countSell) + "单";
        if (countSell > 0) {
            List<HashMap<String, String>> listSell = DatabaseHelper.getInstance().getListToUser("select sum(PayAmount) as Totle from Sell where WVisID = '" + visitID + "' and Code like 'XSCH%' and IsDel = '0';");
            String amountSell = ConvertHelper.removeZeroValue(listSell.get(0).get("Totle"));
            // Each part is rounded to two places before it is added, which keeps floating-point
            // remainders from the summed column out of the total.
            totle += MathHelper.round(Double.parseDouble(amountSell), 2);
            valueSell += "(收款" + ConvertHelper.getDoubleColorString(amountSell) + "元)";
        }
        tvSell.setText(Html.fromHtml(valueSell));
        _printList.add("销售出货:" + tvSell.getText());

        int countReturn = DatabaseHelper.getInstance().getCountToUser("Return", "WVisID = '" + visitID + "' and IsDel = '0'");
        String valueReturn = ConvertHelper.getDoubleColorString(countReturn) + "单";
        if (countReturn > 0) {
            List<HashMap<String, String>> listReturn = DatabaseHelper.getInstance().getListToUser("select sum(PayAmount) as Totle from Return where WVisID = '" + visitID + "' and IsDel = '0';");
            // The minus sign is put on the formatted text before parsing. The same negative string
            // is therefore both subtracted from the total and shown in the row, for example "-30".
            String amountReturn = "-" + ConvertHelper.removeZeroValue(listReturn.get(0).get("Totle"));
            totle += MathHelper.round(Double.parseDouble(amountReturn), 2);
            valueReturn += "(收款" + ConvertHelper.getDoubleColorString(amountReturn) + "元)";
        }
        tvReturn.setText(Html.fromHtml(valueReturn));
        _printList.add("销售退货:" + tvReturn.getText());

        // Exchanges are shown only as a count and never change the total.
        int countExchange = DatabaseHelper.getInstance().getCountToUser("Exchange", "WVisID = '" + visitID + "' and IsDel = '0'");
        String valueExchange = ConvertHelper.getDoubleColorString(countExchange) + "单";
        tvExchange.setText(Html.fromHtml(valueExchange));
        _printList.add("销售换货:" + tvExchange.getText());

        int countCheckout = DatabaseHelper.getInstance().getCountToUser("Checkout", "WVisID = '" + visitID + "' and IsDel = '0'");
        String valueCheckout = ConvertHelper.getDoubleColorString(countCheckout) + "单";
        if (countCheckout > 0) {
            List<HashMap<String, String>> listCheckout = DatabaseHelper.getInstance().getListToUser("select sum(PayAmount) as Totle from Checkout where WVisID = '" + visitID + "' and IsDel = '0';");
            String amountCheckout = ConvertHelper.removeZeroValue(listCheckout.get(0).get("Totle"));
            totle += MathHelper.round(Double.parseDouble(amountCheckout), 2);
            valueCheckout += "(收款" + ConvertHelper.getDoubleColorString(amountCheckout) + "元)";
        }
        tvCheckout.setText(Html.fromHtml(valueCheckout));
        _printList.add("销售收款:" + tvCheckout.getText());

        int countPrepay = DatabaseHelper.getInstance().getCountToUser("Prepay", "WVisID = '" + visitID + "' and IsDel = '0'");
        String valuePrepay = ConvertHelper.getDoubleColorString(countPrepay) + "单";
        if (countPrepay > 0) {
            List<HashMap<String, String>> listPrepay = DatabaseHelper.getInstance().getListToUser("select sum(PayAmount) as Totle from Prepay where WVisID = '" + visitID + "' and IsDel = '0';");
            String amountPrepay = ConvertHelper.removeZeroValue(listPrepay.get(0).get("Totle"));
            totle += MathHelper.round(Double.parseDouble(amountPrepay), 2);
            valuePrepay += "(收款" + ConvertHelper.getDoubleColorString(amountPrepay) + "元)";
        }
        tvPrepay.setText(Html.fromHtml(valuePrepay));
        _printList.add("销售预收:" + tvPrepay.getText());

        // Orders are further limited to rows entered by the current user ID from getApp(), so
        // another user's orders on the same visit are left out.
        int countSales = DatabaseHelper.getInstance().getCountToUser("Sales", "WVisID = '" + visitID + "' and EntryOUseID = '" + getApp().getUserID() + "' and IsDel = '0'");
        String valueSales = ConvertHelper.getDoubleColorString(countSales) + "单";
        if (countSales > 0) {
            List<HashMap<String, String>> listSales = DatabaseHelper.getInstance().getListToUser("select sum(PayAmount) as Totle from Sales where WVisID = '" + visitID + "' and EntryOUseID = '" + getApp().getUserID() + "' and IsDel = '0';");
            String amountSales = ConvertHelper.removeZeroValue(listSales.get(0).get("Totle"));
            totle += MathHelper.round(Double.parseDouble(amountSales), 2);
            valueSales += "(收款" + ConvertHelper.getDoubleColorString(amountSales) + "元)";
        }
        tvSales.setText(Html.fromHtml(valueSales));
        _printList.add("销售订货:" + tvSales.getText());

        int countDelivery = DatabaseHelper.getInstance().getCountToUser("Sell", "WVisID = '" + visitID + "' and Code like 'DHPS%' and IsDel = '0'");
        String valueDelivery = ConvertHelper.getDoubleColorString(countDelivery) + "单";
        if (countDelivery > 0) {
            List<HashMap<String, String>> listDelivery = DatabaseHelper.getInstance().getListToUser("select sum(PayAmount) as Totle from Sell where WVisID = '" + visitID + "' and Code like 'DHPS%' and IsDel = '0';");
            String amountDelivery = ConvertHelper.removeZeroValue(listDelivery.get(0).get("Totle"));
            totle += MathHelper.round(Double.parseDouble(amountDelivery), 2);
            valueDelivery += "(收款" + ConvertHelper.getDoubleColorString(amountDelivery) + "元)";
        }
        tvDelivery.setText(Html.fromHtml(valueDelivery));
        _printList.add("订货配送:" + tvDelivery.getText());

        // Only payments with a client ID are counted. The sum uses the Amount column instead of
        // PayAmount and, like returns, enters the total as a negative value.
        int countClientPayment = DatabaseHelper.getInstance().getCountToUser("Payment", "WVisID = '" + visitID + "' and DCliID is not null and IsDel = '0'");
        String valueClientPayment = ConvertHelper.getDoubleColorString(countClientPayment) + "单";
        if (countClientPayment > 0) {
            List<HashMap<String, String>> listClientPayment = DatabaseHelper.getInstance().getListToUser("select sum(Amount) as Totle from Payment where WVisID = '" + visitID + "' and DCliID is not null and IsDel = '0';");
            String amountClientPayment = "-" + ConvertHelper.removeZeroValue(listClientPayment.get(0).get("Totle"));
            totle += MathHelper.round(Double.parseDouble(amountClientPayment), 2);
            valueClientPayment += "(收款" + ConvertHelper.getDoubleColorString(amountClientPayment) + "元)";
        }
        tvClientPayment.setText(Html.fromHtml(valueClientPayment));
        _printList.add("客户费用:" + tvClientPayment.getText());

        // Photos are counted as 张 without the IsDel filter and carry no amount.
        String valuePicture = ConvertHelper.getDoubleColorString(DatabaseHelper.getInstance().getCountToUser("TackPicture", "WVisID = '" + visitID + "'")) + "张";
        tvPicture.setText(Html.fromHtml(valuePicture));
        _printList.add("门店拍照:" + tvPicture.getText());

        // A final two-place rounding clears drift from adding several doubles, such as 0.1 + 0.2
        // giving 0.30000000000000004.
        totle = MathHelper.round(totle, 2);
        tvTotle.setText(Html.fromHtml(ConvertHelper.getDoubleColorString(Double.valueOf(totle)) + "元"));
        _printList.add("收款合计:" + tvTotle.getText());
    }

    /**
     * Both print buttons share this listener and are told apart by view ID. A missing printer
     * address ends the handler before PrintManager is called.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.btPrint://执行打印
                    // An empty print address is treated as having no connected printer, so a toast
                    // is shown and nothing is sent.
                    if (getApp().getPrintAddress().length() == 0) {
                        showMakeText("未连接打印机");
                        return;
                    }
                    //执行打印
                    PrintManager.getInstance().printTotle(1, thisActivity, thisActivityTitle, _printList, new PrintManager.OnPrintListener() {
                        @Override
                        public void onSuccess() {
                            showMakeText("打印完成");
                        }

                        @Override
                        public void onError() {
                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                        }
                    });
                    break;
                case R.id.btPrintDetailed://执行明细打印
                    if (getApp().getPrintAddress().length() == 0) {
                        showMakeText("未连接打印机");
                        return;
                    }
                    //执行打印
                    PrintManager.getInstance().printTotleDetailed(1, thisActivity, "签到交易明细", tvClient.getText().toString(), visitID, new PrintManager.OnPrintListener() {
                        @Override
                        public void onSuccess() {
                            showMakeText("打印完成");
                        }

                        @Override
                        public void onError() {
                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                        }
                    });
                    break;

            }
        }
    };
}
