/*
 * Builds a one-day activity summary for the signed-in agent from the local database. onCreate
 * binds the rows, then readInfo queries one table at a time for records whose date falls in
 * today's window. For each section it fills a row with a count and a money breakdown, and hides
 * rows that found nothing. It also adds or subtracts each section's amounts into five running
 * totals, which it writes to the total rows at the end. Every line it shows is also appended as
 * plain text to _printList, which the print button passes to PrintManager; the other button opens
 * the per-product summary screen.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen state is the bound views plus _printList. In this class readInfo is called only from
 * onCreate, so all figures are computed once per activity instance, and records saved while the
 * screen stays open appear only after it is created again.
 */
public class TodayTotleActivity extends SwipeBackActivity {
    /**
     * Fixed when the activity object is constructed. Every query below uses it as the inclusive
     * lower bound of the day window, compared as text against stored date columns.
     */
    private String _date = DateTimeHelper.getDateString();//业务日期

    /**
     * Row containers, one per section. readInfo sets each one to VISIBLE when its section counted
     * at least one record, and to GONE otherwise, so an empty section takes no space on screen.
     */
    private LinearLayout llVisit;//客户签到
    private LinearLayout llSell;//销售出货
    private LinearLayout llReturn;//销售退货
    private LinearLayout llExchange;//销售换货
    private LinearLayout llCheckout;//销售收款
    private LinearLayout llPrepay;//销售预收
    private LinearLayout llSales;//销售订货
    private LinearLayout llDelivery;//订货配送
    private LinearLayout llClientPayment;//客户费用
    private LinearLayout llPicture;//门店拍照
    private LinearLayout llClientAdd;//新增客户
    private LinearLayout llTransfer;//货物转仓
    private LinearLayout llStocktake;//门店盘点
    private LinearLayout llPurchaseDelivery;//采购到货
    private LinearLayout llPurchaseReturn;//采购退货
    private LinearLayout llPurCheckout;//采购付款
    private LinearLayout llPurPrepay;//采购预付
    private LinearLayout llRedeem;//奖品兑换
    private LinearLayout llTradeFairDelivery;//订购会配送

    /**
     * Value views that receive the HTML-rendered figures. Their rendered text, not the raw
     * numbers, is what readInfo copies into _printList for printing.
     */
    private TextView tvDate;//合计日期
    private TextView tvTheFirstInTime;//出车时间
    private TextView tvTheLastOutTime;//收车时间
    private TextView tvVisit;//客户签到
    private TextView tvSell;//销售出货
    private TextView tvReturn;//销售退货
    private TextView tvExchange;//销售换货
    private TextView tvCheckout;//销售收款
    private TextView tvPrepay;//销售预收
    private TextView tvSales;//销售订货
    private TextView tvDelivery;//订货配送
    private TextView tvClientPayment;//客户费用
    private TextView tvPicture;//门店拍照
    private TextView tvClientAdd;//新增客户
    private TextView tvTransfer;//货物转仓
    private TextView tvStocktake;//门店盘点
    private TextView tvPurchaseDelivery;//采购到货
    private TextView tvPurchaseReturn;//采购退货
    private TextView tvPurCheckout;//采购付款
    private TextView tvPurPrepay;//采购预付
    private TextView tvShouldTotle;//应收合计
    private TextView tvPayTotle;//实收合计
    private TextView tvPrepayTotle;//冲抵预收款合计
    private TextView tvPreferentialTotle;//优惠合计
    private TextView tvUnPayTotle;//未收合计
    private TextView tvRedeem;//奖品兑换
    private TextView tvTradeFairDelivery;//订购会配送
    private Button btPrint;
    private Button btProduct;

    /**
     * Lines to print, each in the form label plus colon plus displayed text, in the same order the
     * rows appear. readInfo only appends and never clears it, and the print handler passes it to
     * PrintManager unchanged.
     */
    private List<String> _printList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_today_totle);

        final TextView title = (TextView) findViewById(R.id.title);//显示标题
        // The same inherited title is passed to PrintManager.printTotle when printing.
        title.setText(thisActivityTitle);

        // Every row and value view must be bound before readInfo runs, because readInfo
        // dereferences all of them, including rows that end up hidden.
        llVisit = (LinearLayout) this.findViewById(R.id.llVisit);
        llSell = (LinearLayout) this.findViewById(R.id.llSell);
        llReturn = (LinearLayout) this.findViewById(R.id.llReturn);
        llExchange = (LinearLayout) this.findViewById(R.id.llExchange);
        llCheckout = (LinearLayout) this.findViewById(R.id.llCheckout);
        llPrepay = (LinearLayout) this.findViewById(R.id.llPrepay);
        llSales = (LinearLayout) this.findViewById(R.id.llSales);
        llDelivery = (LinearLayout) this.findViewById(R.id.llDelivery);
        llClientPayment = (LinearLayout) this.findViewById(R.id.llClientPayment);
        llPicture = (LinearLayout) this.findViewById(R.id.llPicture);
        llClientAdd = (LinearLayout) this.findViewById(R.id.llClientAdd);
        llTransfer = (LinearLayout) this.findViewById(R.id.llTransfer);
        llStocktake = (LinearLayout) this.findViewById(R.id.llStocktake);
        llPurchaseDelivery = (LinearLayout) this.findViewById(R.id.llPurchaseDelivery);
        llPurchaseReturn = (LinearLayout) this.findViewById(R.id.llPurchaseReturn);
        llPurCheckout = (LinearLayout) this.findViewById(R.id.llPurCheckout);
        llPurPrepay = (LinearLayout) this.findViewById(R.id.llPurPrepay);
        llRedeem = (LinearLayout) this.findViewById(R.id.llRedeem);
        llTradeFairDelivery = (LinearLayout) this.findViewById(R.id.llTradeFairDelivery);

        tvDate = (TextView) this.findViewById(R.id.tvDate);
        tvTheFirstInTime = (TextView) this.findViewById(R.id.tvTheFirstInTime);
        tvTheLastOutTime = (TextView) this.findViewById(R.id.tvTheLastOutTime);
        tvVisit = (TextView) this.findViewById(R.id.tvVisit);
        tvSell = (TextView) this.findViewById(R.id.tvSell);
        tvReturn = (TextView) this.findViewById(R.id.tvReturn);
        tvExchange = (TextView) this.findViewById(R.id.tvExchange);
        tvCheckout = (TextView) this.findViewById(R.id.tvCheckout);
        tvPrepay = (TextView) this.findViewById(R.id.tvPrepay);
        tvSales = (TextView) this.findViewById(R.id.tvSales);
        tvDelivery = (TextView) this.findViewById(R.id.tvDelivery);
        tvClientPayment = (TextView) this.findViewById(R.id.tvClientPayment);
        tvPicture = (TextView) this.findViewById(R.id.tvPicture);
        tvClientAdd = (TextView) this.findViewById(R.id.tvClientAdd);
        tvTransfer = (TextView) this.findViewById(R.id.tvTransfer);
        tvStocktake = (TextView) this.findViewById(R.id.tvStocktake);
        tvPurchaseDelivery = (TextView) this.findViewById(R.id.tvPurchaseDelivery);
        tvPurchaseReturn = (TextView) this.findViewById(R.id.tvPurchaseReturn);
        tvPurCheckout = (TextView) this.findViewById(R.id.tvPurCheckout);
        tvPurPrepay = (TextView) this.findViewById(R.id.tvPurPrepay);
        tvShouldTotle = (TextView) this.findViewById(R.id.tvShouldTotle);
        tvPayTotle = (TextView) this.findViewById(R.id.tvPayTotle);
        tvPrepayTotle = (TextView) this.findViewById(R.id.tvPrepayTotle);
        tvPreferentialTotle = (TextView) this.findViewById(R.id.tvPreferentialTotle);
        tvUnPayTotle = (TextView) this.findViewById(R.id.tvUnPayTotle);
        tvRedeem = (TextView) this.findViewById(R.id.tvRedeem);
        tvTradeFairDelivery = (TextView) this.findViewById(R.id.tvTradeFairDelivery);

        btPrint = (Button) this.findViewById(R.id.btPrint);
        // Both buttons share one listener, which dispatches on the clicked view's id.
        btPrint.setOnClickListener(myOnClickListener);
        btProduct = (Button) this.findViewById(R.id.btProduct);
        btProduct.setOnClickListener(myOnClickListener);

        // Must come after all findViewById calls, since readInfo writes straight into those views.
        readInfo();
    }

    /**
     * Runs the sections in a fixed order, which is also the order of lines in _printList. Money
     * sections share one pattern: count the matching rows, and only when the count is positive run
     * an aggregate query. Each sum is then rounded to two decimals and folded into the running
     * totals with the section's sign, and a breakdown is rendered. Count-only sections just show
     * the number. The five total lines are always written last.
     */
    protected void readInfo() {
        tvDate.setText(_date);
        // The date line always opens the printout, even when no section has data.
        _printList.add("合计日期:" + tvDate.getText());
        //出入车时间
        String _tomorrow = DateTimeHelper.getDateString(DateTimeHelper.getDateAfter(DateTimeHelper.getDateTime(), 1));
        String sqlCommand = "";
        // The half-open window [_date, _tomorrow) on column ED, shared by most section queries.
        // _tomorrow is derived from the current date-time plus one day, not from _date, so the
        // window is one day wide only while both were taken on the same day.
        String _sqlWhere = "ED >= '" + _date + "' and ED < '" + _tomorrow + "'";
        // Earliest visit, with only a lower bound applied. The ascending sort with limit 1 returns
        // the first InTime on or after _date, which is today's first check-in when one exists.
        sqlCommand = "select InTime,OutTime from Visit where InTime >='" + _date + "' order by InTime asc limit 1;";
        List<HashMap<String, String>> sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
        // The null check and size()==1 cover both a failed query and no matching visit. With limit
        // 1 the list holds at most one row, and if there is none the departure time is simply left
        // blank.
        if (sl != null && sl.size() == 1) {
            String val = sl.get(0).get("InTime");
            if (val != null) {
                // substring(10) drops the first ten characters. For a value stored as a yyyy-MM-dd
                // date followed by the time, only the time part remains.
                tvTheFirstInTime.setText(Html.fromHtml(val.substring(10)));
                _printList.add("出车时间:" + tvTheFirstInTime.getText());
            }
        }
        // Latest visit, bounded on both sides of today's window and sorted descending, so the last
        // check-in of the day is taken.
        sqlCommand = "select InTime,OutTime from Visit where InTime >='" + _date + "' and InTime < '" + _tomorrow + "' order by InTime desc limit 1;";
        sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
        if (sl != null && sl.size() == 1) {
            String val = sl.get(0).get("OutTime");
            // When that visit has no OutTime recorded yet, its InTime is used instead, so the
            // return time still shows the last known moment.
            if(val == null)
                val = sl.get(0).get("InTime");
            if (val != null) {
                tvTheLastOutTime.setText(Html.fromHtml(val.substring(10)));
                _printList.add("收车时间:" + tvTheLastOutTime.getText());
            }
        }
        //客户签到
        int count = DatabaseHelper.getInstance().getCountToUser(""
                + "Visit"
                + "", ""
                + "InTime >= '" + _date + "' and InTime < '" + _tomorrow + "'"
                + "");
        // The visit count is filtered on InTime rather than ED, using the same today/tomorrow
        // bounds. getCountToUser receives a table name and a where clause.
        String _countStr = ConvertHelper.getDoubleColorString(count) + "次";
        // Unlike the money sections, the visit text is set even for zero, but the row is hidden
        // and nothing is printed in that case.
        tvVisit.setText(Html.fromHtml(_countStr));
        if (count > 0) {
            _printList.add("客户签到:" + tvVisit.getText());
            llVisit.setVisibility(View.VISIBLE);
        } else {
            llVisit.setVisibility(View.GONE);
        }
        // Running totals shared by all money sections. Each section adds or subtracts with its own
        // sign: sales, receipts, deliveries, redemptions and purchase returns add, while sales
        // returns, client fees and purchases subtract. Each total therefore ends as a net figure.
        double shouldAmounts = 0;//应收合计
        double payAmounts = 0;//实收合计
        double prepayAmounts = 0;//预收合计
        double preferentialAmounts = 0;//优惠合计
        double unpayAmounts = 0;//未收合计
        // These sub-totals gather only the Checkout and PurCheckout sections. They drive the extra
        // note shown after the pay, prepay and preferential totals whenever they are not zero.
        double checkoutPayAmounts = 0;//收付款中的实收
        double checkoutPrepayAmounts = 0;//收付款中的冲抵预收
        double checkoutPreferentialAmounts = 0;//收付款中的优惠
        //销售出货
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Sell"
                + "", ""
                + _sqlWhere + " and "
                + "Code like 'XSCH%' and IsDel = '0'"
                + "");
        // Only Sell rows whose Code starts with XSCH are counted here. Rows starting with DHPS in
        // the same table belong to the delivery section further down, so the prefix keeps the two
        // sections from counting each other.
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            // Pay and prepay both come from FirstPayAmount, split by PayType: PayType 1 goes to
            // the prepay column and any other value goes to cash pay. The unpaid sum uses the
            // PayAmount and PreferentialAmount columns instead. Example: two bills, one with
            // FirstPayAmount 80 and PayType 2 and one with 50 and PayType 1, give PayAmount 80 and
            // PrepayAmount 50.
            sqlCommand =
                    "select "
                            + "sum(ShouldAmount) as ShouldAmount,"
                            + "sum(case when PayType <> 1 then FirstPayAmount else 0 end) as PayAmount,"
                            + "sum(case when PayType = 1 then FirstPayAmount else 0 end) as PrepayAmount,"
                            + "sum(FirstPreferentialAmount) as PreferentialAmount,"
                            + "sum(ShouldAmount-PayAmount-PreferentialAmount) as UnPayAmount "
                            + "from Sell "
                            + "where "
                            + _sqlWhere + " and "
                            + "Code like 'XSCH%' and IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            // An aggregate select without GROUP BY yields a single row, which is why get(0) is
            // read without checking the size.
            HashMap<String, String> _map = sl.get(0);
            // Each sum goes through ConvertHelper.removeZeroValue, is parsed, and is rounded to
            // two places. The totals therefore accumulate already-rounded section figures rather
            // than raw sums.
            double _should = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("ShouldAmount"))),2);//应收
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _prepay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PrepayAmount"))),2);//预收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            double _unpay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("UnPayAmount"))),2);//欠款
            // Outgoing sales raise all five totals.
            shouldAmounts +=  _should;
            payAmounts +=  _pay;
            prepayAmounts +=  _prepay;
            preferentialAmounts += _preferential;
            unpayAmounts += _unpay;

            _countStr += "(实收:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 冲抵预收:" + ConvertHelper.getDoubleColorString(_prepay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + " 欠:" + ConvertHelper.getDoubleColorString(_unpay)
                    + ")";
            // The breakdown string is passed through Html.fromHtml, so the output of
            // getDoubleColorString is interpreted as markup.
            tvSell.setText(Html.fromHtml(_countStr));
            // getText() returns the rendered text, and concatenating it turns it into a plain
            // string, so the printed line carries the figures without any markup.
            _printList.add("销售出货:" + tvSell.getText());
            llSell.setVisibility(View.VISIBLE);
        } else {
            llSell.setVisibility(View.GONE);
        }
        //销售退货
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Return"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        // Sales returns use the same aggregate shape as outgoing sales, including the
        // FirstPayAmount split by PayType.
        if (count > 0) {
            sqlCommand =
                    "select "
                            + "sum(ShouldAmount) as ShouldAmount,"
                            + "sum(case when PayType <> 1 then FirstPayAmount else 0 end) as PayAmount,"
                            + "sum(case when PayType = 1 then FirstPayAmount else 0 end) as PrepayAmount,"
                            + "sum(FirstPreferentialAmount) as PreferentialAmount,"
                            + "sum(ShouldAmount-PayAmount-PreferentialAmount) as UnPayAmount "
                            + "from Return "
                            + "where "
                            + _sqlWhere + " and "
                            + "IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _should = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("ShouldAmount"))),2);//应收
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _prepay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PrepayAmount"))),2);//预收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            double _unpay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("UnPayAmount"))),2);//欠款
            // Returns subtract every component, so a sale of 100 followed by a return of 30 leaves
            // shouldAmounts at 70.
            shouldAmounts -=  _should;
            payAmounts -=  _pay;
            prepayAmounts -=  _prepay;
            preferentialAmounts -= _preferential;
            unpayAmounts -= _unpay;

            // Same figures as a sale but labelled as refunded cash and returned prepayment.
            _countStr += "(实退:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 退回预收:" + ConvertHelper.getDoubleColorString(_prepay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + " 欠:" + ConvertHelper.getDoubleColorString(_unpay)
                    + ")";
            tvReturn.setText(Html.fromHtml(_countStr));
            _printList.add("销售退货:" + tvReturn.getText());
            llReturn.setVisibility(View.VISIBLE);
        } else {
            llReturn.setVisibility(View.GONE);
        }
        //销售换货
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Exchange"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        // Exchanges contribute only a count. No amounts from them enter the totals.
        if (count > 0) {
            tvExchange.setText(Html.fromHtml(_countStr));
            _printList.add("销售换货:" + tvExchange.getText());
            llExchange.setVisibility(View.VISIBLE);
        } else {
            llExchange.setVisibility(View.GONE);
        }
        //销售收款
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Checkout"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            // Receipts have no ShouldAmount column in this query. They raise the pay, prepay and
            // preferential totals but leave shouldAmounts and unpayAmounts unchanged.
            sqlCommand =
                    "select "
                            + "sum(case when PayType <> 1 then PayAmount else 0 end) as PayAmount,"
                            + "sum(case when PayType = 1 then PayAmount else 0 end) as PrepayAmount,"
                            + "sum(PreferentialAmount) as PreferentialAmount "
                            + "from Checkout "
                            + "where "
                            + _sqlWhere + " and "
                            + "IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _prepay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PrepayAmount"))),2);//预收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            payAmounts +=  _pay;
            prepayAmounts +=  _prepay;
            preferentialAmounts += _preferential;
            // The same three figures also go into the checkout sub-totals, which decide whether
            // the pay, prepay and preferential total rows get their extra note.
            checkoutPayAmounts += _pay;
            checkoutPrepayAmounts += _prepay;
            checkoutPreferentialAmounts += _preferential;

            _countStr += "(实收:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 冲抵预收:" + ConvertHelper.getDoubleColorString(_prepay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + ")";
            tvCheckout.setText(Html.fromHtml(_countStr));
            _printList.add("销售收款:" + tvCheckout.getText());
            llCheckout.setVisibility(View.VISIBLE);
        } else {
            llCheckout.setVisibility(View.GONE);
        }
        //销售预收
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Prepay"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            sqlCommand =
                    "select "
                            + "sum(PayAmount) as PayAmount,"
                            + "sum(PreferentialAmount) as PreferentialAmount "
                            + "from Prepay "
                            + "where "
                            + _sqlWhere + " and "
                            + "IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            // Advance receipts have no separate owed amount, so pay plus preferential is counted
            // as due. Receiving 200 with a discount of 10 adds 210 to shouldAmounts, 200 to
            // payAmounts and 10 to preferentialAmounts.
            shouldAmounts +=  _pay + _preferential;
            payAmounts +=  _pay;
            preferentialAmounts += _preferential;

            _countStr += "(收:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + ")";
            tvPrepay.setText(Html.fromHtml(_countStr));
            _printList.add("销售预收:" + tvPrepay.getText());
            llPrepay.setVisibility(View.VISIBLE);
        } else {
            llPrepay.setVisibility(View.GONE);
        }
        //销售订货
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Sales"
                + "", ""
                + _sqlWhere + " and "
                + "EntryOUseID = '" + getApp().getUserID() + "'"
                + " and "
                + "IsDel = '0'" + " and "
                + "Code LIKE '%-" + MyApplication.getInstance().getOrderLastCode() + "'"
                + "");
        // Sales orders are limited to rows entered by the current user whose Code ends with a dash
        // followed by MyApplication's order suffix. The count and the sum query use identical
        // conditions, so the breakdown covers exactly the counted orders.
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            sqlCommand =
                    "select "
                            + "sum(ShouldAmount) as ShouldAmount,"
                            + "sum(case when PayType <> 1 then PayAmount else 0 end) as PayAmount,"
                            + "sum(case when PayType = 1 then PayAmount else 0 end) as PrepayAmount,"
                            + "sum(PreferentialAmount) as PreferentialAmount,"
                            + "sum(ShouldAmount-PayAmount-PreferentialAmount) as UnPayAmount "
                            + "from Sales "
                            + "where "
                            + _sqlWhere
                            + " and "
                            + "EntryOUseID = '" + getApp().getUserID() + "'"
                            + " and "
                            + "IsDel = '0'" + " and "
                            + "Code LIKE '%-" + MyApplication.getInstance().getOrderLastCode() + "'" + ";";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _should = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("ShouldAmount"))),2);//应收
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _prepay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PrepayAmount"))),2);//预收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            double _unpay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("UnPayAmount"))),2);//欠款
            // Like advance receipts, sales orders add pay plus preferential to shouldAmounts
            // rather than _should. Their _unpay is only displayed, not added to unpayAmounts.
            // Example: an order of 100 paid 30 (PayType not 1) with 5 off adds 35 to shouldAmounts
            // while its row shows 65 owed.
            shouldAmounts +=  _pay + _preferential;
            payAmounts +=  _pay;
            prepayAmounts +=  _prepay;
            preferentialAmounts += _preferential;

            _countStr += "(实收:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 冲抵预收:" + ConvertHelper.getDoubleColorString(_prepay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + " 欠:" + ConvertHelper.getDoubleColorString(_unpay)
                    + ")";
            tvSales.setText(Html.fromHtml(_countStr));
            _printList.add("销售订货:" + tvSales.getText());
            llSales.setVisibility(View.VISIBLE);
        } else {
            llSales.setVisibility(View.GONE);
        }
        //订货配送
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Sell"
                + "", ""
                + _sqlWhere + " and "
                + "Code like 'DHPS%' and IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            // Delivery bills net PreferentialAmount and FrontAmount out of ShouldAmount, so
            // preferential is reported as a literal 0. The unpaid figure additionally subtracts
            // PayAmount. Example: ShouldAmount 500, PreferentialAmount 20, FrontAmount 100 and
            // PayAmount 300 give should 380 and unpaid 80.
            sqlCommand =
                    "select "
                            + "sum(ShouldAmount-PreferentialAmount-FrontAmount) as ShouldAmount,"
                            + "sum(case when PayType <> 1 then PayAmount else 0 end) as PayAmount,"
                            + "sum(case when PayType = 1 then PayAmount else 0 end) as PrepayAmount,"
                            + "0 as PreferentialAmount,"
                            + "sum(ShouldAmount-PreferentialAmount-FrontAmount-PayAmount) as UnPayAmount "
                            + "from Sell "
                            + "where "
                            + _sqlWhere + " and "
                            + "Code like 'DHPS%' and IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _should = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("ShouldAmount"))),2);//应收
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _prepay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PrepayAmount"))),2);//预收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            double _unpay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("UnPayAmount"))),2);//欠款
            shouldAmounts +=  _should;
            payAmounts +=  _pay;
            prepayAmounts +=  _prepay;
            preferentialAmounts += _preferential;
            unpayAmounts += _unpay;

            _countStr += "(实收:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 冲抵预收:" + ConvertHelper.getDoubleColorString(_prepay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + " 欠:" + ConvertHelper.getDoubleColorString(_unpay)
                    + ")";
            tvDelivery.setText(Html.fromHtml(_countStr));
            _printList.add("订货配送:" + tvDelivery.getText());
            llDelivery.setVisibility(View.VISIBLE);
        } else {
            llDelivery.setVisibility(View.GONE);
        }
        //客户费用
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Payment"
                + "", ""
                + _sqlWhere + " and "
                + "DCliID is not null and IsDel = '0'"
                + "");
        // Client fees count only Payment rows that have a DCliID.
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            sqlCommand =
                    "select ifnull(sum(SellAmount),0) as PayAmount from Payment where "
                            + _sqlWhere + " and "
                            + "OWarID is null and DCliID is not null and IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收

            // A fee lowers shouldAmounts and payAmounts by the same amount, so a fee of 40 reduces
            // both totals by 40.
            shouldAmounts -=  _pay;
            payAmounts -=  _pay;

            _countStr += "(付:" + ConvertHelper.getDoubleColorString(_pay)
                    + ")";
            tvClientPayment.setText(Html.fromHtml(_countStr));
            _printList.add("客户费用:" + tvClientPayment.getText());
            llClientPayment.setVisibility(View.VISIBLE);
        } else {
            llClientPayment.setVisibility(View.GONE);
        }
        //门店拍照
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "TackPicture"
                + "", ""
                + _sqlWhere + ""
                + "");
        // Photos are filtered on the ED window alone, with no IsDel condition. The text is set
        // even at zero, but printing and visibility still depend on the count.
        _countStr = ConvertHelper.getDoubleColorString(count) + "张";
        tvPicture.setText(Html.fromHtml(_countStr));
        if (count > 0) {
            _printList.add("门店拍照:" + tvPicture.getText());
            llPicture.setVisibility(View.VISIBLE);
        } else {
            llPicture.setVisibility(View.GONE);
        }
        //新增客户
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Client"
                + "", ""
                + _sqlWhere + " and "
                + "EntryOUseID = '" + getApp().getUserID() + "'"
                + "");
        // New clients are limited to rows entered by the current user, with no IsDel filter.
        _countStr = ConvertHelper.getDoubleColorString(count) + "个";
        tvClientAdd.setText(Html.fromHtml(_countStr));
        if (count > 0) {
            _printList.add("新增客户:" + tvClientAdd.getText());
            llClientAdd.setVisibility(View.VISIBLE);
        } else {
            llClientAdd.setVisibility(View.GONE);
        }
        //货物转仓
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Transfer"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        // Transfers are shown as a count only and do not touch the totals.
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        tvTransfer.setText(Html.fromHtml(_countStr));
        if (count > 0) {
            _printList.add("货物转仓:" + tvTransfer.getText());
            llTransfer.setVisibility(View.VISIBLE);
        } else {
            llTransfer.setVisibility(View.GONE);
        }
        //采购到货
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "PurDelivery"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            // Unlike Sell, purchase documents split PayAmount rather than FirstPayAmount by
            // PayType, and their preferential sum is PreferentialAmount.
            sqlCommand =
                    "select "
                            + "sum(ShouldAmount) as ShouldAmount,"
                            + "sum(case when PayType <> 1 then PayAmount else 0 end) as PayAmount,"
                            + "sum(case when PayType = 1 then PayAmount else 0 end) as PrepayAmount,"
                            + "sum(PreferentialAmount) as PreferentialAmount,"
                            + "sum(ShouldAmount-PayAmount-PreferentialAmount) as UnPayAmount "
                            + "from PurDelivery "
                            + "where "
                            + _sqlWhere + " and "
                            + "IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _should = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("ShouldAmount"))),2);//应收
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _prepay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PrepayAmount"))),2);//预收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            double _unpay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("UnPayAmount"))),2);//欠款
            // Purchase arrivals subtract every component. Receiving goods worth 1000 against 800
            // of sales leaves shouldAmounts at -200.
            shouldAmounts -=  _should;
            payAmounts -=  _pay;
            prepayAmounts -=  _prepay;
            preferentialAmounts -= _preferential;
            unpayAmounts -= _unpay;

            _countStr += "(实付:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 冲抵预付:" + ConvertHelper.getDoubleColorString(_prepay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + " 欠:" + ConvertHelper.getDoubleColorString(_unpay)
                    + ")";
            tvPurchaseDelivery.setText(Html.fromHtml(_countStr));
            _printList.add("采购到货:" + tvPurchaseDelivery.getText());
            llPurchaseDelivery.setVisibility(View.VISIBLE);
        } else {
            llPurchaseDelivery.setVisibility(View.GONE);
        }
        //采购退货
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "PurReturn"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            sqlCommand =
                    "select "
                            + "sum(ShouldAmount) as ShouldAmount,"
                            + "sum(case when PayType <> 1 then PayAmount else 0 end) as PayAmount,"
                            + "sum(case when PayType = 1 then PayAmount else 0 end) as PrepayAmount,"
                            + "sum(PreferentialAmount) as PreferentialAmount,"
                            + "sum(ShouldAmount-PayAmount-PreferentialAmount) as UnPayAmount "
                            + "from PurReturn "
                            + "where "
                            + _sqlWhere + " and "
                            + "IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _should = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("ShouldAmount"))),2);//应收
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _prepay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PrepayAmount"))),2);//预收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            double _unpay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("UnPayAmount"))),2);//欠款
            // Purchase returns reverse purchase arrivals, so they add back every component.
            shouldAmounts +=  _should;
            payAmounts +=  _pay;
            prepayAmounts +=  _prepay;
            preferentialAmounts += _preferential;
            unpayAmounts += _unpay;

            _countStr += "(实退:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 退回预付:" + ConvertHelper.getDoubleColorString(_prepay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + " 欠:" + ConvertHelper.getDoubleColorString(_unpay)
                    + ")";
            tvPurchaseReturn.setText(Html.fromHtml(_countStr));
            _printList.add("采购退货:" + tvPurchaseReturn.getText());
            llPurchaseReturn.setVisibility(View.VISIBLE);
        } else {
            llPurchaseReturn.setVisibility(View.GONE);
        }
        //采购付款
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "PurCheckout"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            sqlCommand =
                    "select "
                            + "sum(case when PayType <> 1 then PayAmount else 0 end) as PayAmount,"
                            + "sum(case when PayType = 1 then PayAmount else 0 end) as PrepayAmount,"
                            + "sum(PreferentialAmount) as PreferentialAmount "
                            + "from PurCheckout "
                            + "where "
                            + _sqlWhere + " and "
                            + "IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _prepay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PrepayAmount"))),2);//预收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            // Supplier payments subtract from the pay, prepay and preferential totals and from the
            // checkout sub-totals. A sales receipt of 50 and a supplier payment of 50 net
            // checkoutPayAmounts to 0, which hides its note.
            payAmounts -=  _pay;
            prepayAmounts -=  _prepay;
            preferentialAmounts -= _preferential;
            checkoutPayAmounts -= _pay;
            checkoutPrepayAmounts -= _prepay;
            checkoutPreferentialAmounts -= _preferential;

            _countStr += "(实付:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 冲抵预付:" + ConvertHelper.getDoubleColorString(_prepay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + ")";
            tvPurCheckout.setText(Html.fromHtml(_countStr));
            _printList.add("采购付款:" + tvPurCheckout.getText());
            llPurCheckout.setVisibility(View.VISIBLE);
        } else {
            llPurCheckout.setVisibility(View.GONE);
        }
        //采购预付
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "PurPrepay"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            sqlCommand =
                    "select "
                            + "sum(PayAmount) as PayAmount,"
                            + "sum(PreferentialAmount) as PreferentialAmount "
                            + "from PurPrepay "
                            + "where "
                            + _sqlWhere + " and "
                            + "IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            double _preferential = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PreferentialAmount"))),2);//优惠
            // Mirrors the sales advance receipt with the sign reversed. Paying 300 with no
            // discount lowers both shouldAmounts and payAmounts by 300.
            shouldAmounts -=  _pay + _preferential;
            payAmounts -=  _pay;
            preferentialAmounts -= _preferential;

            _countStr += "(付:" + ConvertHelper.getDoubleColorString(_pay)
                    + " 惠:" + ConvertHelper.getDoubleColorString(_preferential)
                    + ")";
            tvPurPrepay.setText(Html.fromHtml(_countStr));
            _printList.add("采购预付:" + tvPurPrepay.getText());
            llPurPrepay.setVisibility(View.VISIBLE);
        } else {
            llPurPrepay.setVisibility(View.GONE);
        }
        //奖品兑换
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "Redeem"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            // Only PayAmount is summed, and the same value is added to both shouldAmounts and
            // payAmounts.
            sqlCommand =
                    "select sum(PayAmount) as PayAmount from Redeem where "
                            + _sqlWhere + " and "
                            + "IsDel = '0';";
            sl = DatabaseHelper.getInstance().getListToUser(sqlCommand);
            HashMap<String, String> _map = sl.get(0);
            double _pay = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(_map.get("PayAmount"))),2);//实收
            shouldAmounts += _pay;
            payAmounts +=  _pay;
            // Unlike the other sections, the amount is appended as a raw double instead of going
            // through getDoubleColorString. It therefore appears in Double.toString form, for
            // example 12.5 or 3.0.
            _countStr += " 实收" + "（" + _pay + ")";
            tvRedeem.setText(Html.fromHtml(_countStr));
            _printList.add("奖品兑换:" + tvRedeem.getText());
            llRedeem.setVisibility(View.VISIBLE);
        } else {
            llRedeem.setVisibility(View.GONE);
        }
        //订购会配送
        count = DatabaseHelper.getInstance().getCountToUser(""
                + "TradeFairDelivery"
                + "", ""
                + _sqlWhere + " and "
                + "IsDel = '0'"
                + "");
        _countStr = ConvertHelper.getDoubleColorString(count) + "单";
        if (count > 0) {
            // Trade-fair deliveries contribute only a count.
            tvTradeFairDelivery.setText(Html.fromHtml(_countStr));
            _printList.add("订购会配送:" + tvTradeFairDelivery.getText());
            llTradeFairDelivery.setVisibility(View.VISIBLE);
        } else {
            llTradeFairDelivery.setVisibility(View.GONE);
        }
        //合计信息
        shouldAmounts = MathHelper.round(shouldAmounts,2);
        _countStr = ConvertHelper.getDoubleColorString(Double.valueOf(shouldAmounts)) + "元";
        tvShouldTotle.setText(Html.fromHtml(_countStr));
        _printList.add("应收合计:" + tvShouldTotle.getText());
        payAmounts = MathHelper.round(payAmounts,2);
        // The note is added only when the checkout sub-total is not exactly 0. That sub-total is
        // compared without the rounding applied to payAmounts.
        _countStr = ConvertHelper.getDoubleColorString(Double.valueOf(payAmounts)) + "元" + (checkoutPayAmounts == 0 ? "" : "(含欠款:" + ConvertHelper.getDoubleColorString(Double.valueOf(checkoutPayAmounts)) + ")");
        tvPayTotle.setText(Html.fromHtml(_countStr));
        _printList.add("实收合计:" + tvPayTotle.getText());
        prepayAmounts = MathHelper.round(prepayAmounts,2);
        // Same note rule for the prepay total, driven by checkoutPrepayAmounts.
        _countStr = ConvertHelper.getDoubleColorString(Double.valueOf(prepayAmounts)) + "元" + (checkoutPrepayAmounts == 0 ? "" : "(含欠款:" + ConvertHelper.getDoubleColorString(Double.valueOf(checkoutPrepayAmounts)) + ")");
        tvPrepayTotle.setText(Html.fromHtml(_countStr));
        _printList.add("冲抵预收款合计:" + tvPrepayTotle.getText());
        preferentialAmounts = MathHelper.round(preferentialAmounts,2);
        _countStr = ConvertHelper.getDoubleColorString(Double.valueOf(preferentialAmounts)) + "元" + (checkoutPreferentialAmounts == 0 ? "" : "(含欠款:" + ConvertHelper.getDoubleColorString(Double.valueOf(checkoutPreferentialAmounts)) + ")");
        tvPreferentialTotle.setText(Html.fromHtml(_countStr));
        _printList.add("优惠合计:" + tvPreferentialTotle.getText());
        // The unpaid total never gets a note, because the checkout sections never change
        // unpayAmounts.
        unpayAmounts = MathHelper.round(unpayAmounts,2);
        _countStr = ConvertHelper.getDoubleColorString(Double.valueOf(unpayAmounts)) + "元";
        tvUnPayTotle.setText(Html.fromHtml(_countStr));
        // The five total lines are appended unconditionally, so every printout ends with them even
        // when all sections were empty.
        _printList.add("未收合计:" + tvUnPayTotle.getText());
    }

    /**
     * Shared by both buttons. It overrides onNoDoubleClick from NoDoubleClickListener_View and
     * branches on the clicked view's id.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            int _viewId = v.getId();
            switch (_viewId) {
                case R.id.btPrint:
                    // An empty print address means no printer is set, so a message is shown and
                    // nothing is sent. Otherwise the list built by readInfo is printed.
                    if(getApp().getPrintAddress().length()!=0) {

                        // Passes the constant 1, this activity, the screen title and _printList.
                        // The callback reports the outcome through a short message in both the
                        // success and the error case.
                        PrintManager.getInstance().printTotle(1 , thisActivity, thisActivityTitle, _printList, new PrintManager.OnPrintListener() {
                            @Override
                            public void onSuccess() {
                                showMakeText("打印完成");
                            }

                            @Override
                            public void onError() {
                                showMakeText("打印失败,请确保打印机连接正确后再次打印");
                            }
                        });
                    } else {
                        showMakeText("未连接打印机");
                    }
                    break;
                case R.id.btProduct:
                    // Opens the per-product summary screen. This activity is not finished, so
                    // pressing back returns to the same figures.
                    Intent intent = new Intent(getApplicationContext(), TodayProductTotleActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
}
