/*
 * Shows one stored business document as a read-only screen, choosing its layout, data and actions
 * from the "Type" extra. The document can be a sale, order, exchange, return, pre-order delivery
 * or return, collection, prepayment, client fee, purchase, transfer, stocktake, prize redemption
 * or trade-fair delivery. onCreate copies the ID, Type and Code extras into fields, then
 * OrderActivityInit switches on the type, sets that layout, reads the header row and line rows
 * from the local database and fills a list adapter or on-page fields. Each case then appends
 * buttons to one shared bottom bar through addButton: a settlement or total dialog, a void button
 * from getAbolishClickListener where the setting allows it, and a receipt button that hands the
 * loaded values to PrintManager. The id field is read again later by the void flow, which updates
 * and recounts the header row by it.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.ControlHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.DensityUtil;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.DeliveryForPreSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DeliveryForPreSwipeModel;
import com.zallatia.chuangforagent.SwipeList.ExchangeSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.ExchangeSwipeModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;
import com.zallatia.chuangforagent.SwipeList.RedeemAdapter;
import com.zallatia.chuangforagent.SwipeList.RedeemModel;
import com.zallatia.chuangforagent.SwipeList.ReturnForPreSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.ReturnForPreSwipeModel;
import com.zallatia.chuangforagent.SwipeList.StocktakeSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.StocktakeSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;
import com.zallatia.chuangforagent.SwipeList.TradeFairDeliveryModel;
import com.zallatia.chuangforagent.SwipeList.TradeFairDeliverySwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderRecordDetailsActivity extends SwipeBackActivity {
    /**
     * Document code taken from the "Code" extra. It is shown in the title as "[code]" and passed
     * to every print call. The sale, exchange and return print handlers strip their own prefix
     * from it to find sibling documents that share the same suffix.
     */
    private String code;
    /**
     * Header-row key taken from the "ID" extra. Every header and line query filters on it after
     * sqlEscapeString quotes it. The void flow also updates and recounts the row by this field,
     * not by the key value stored in the row map it is given.
     */
    private String id;
    /**
     * Type label from the "Type" extra. OrderActivityInit switches on it, and it also forms the
     * screen title. It must equal one of the case labels exactly for any layout or button to
     * appear. A null value makes the String switch throw a NullPointerException.
     */
    private String orderType;
    /**
     * Bottom button bar, assigned in setCommonControls. addButton appends to it, so each case must
     * call setCommonControls before its first addButton call.
     */
    private LinearLayout linearLayout;

    /**
     * Everything, including super.onCreate, runs only when the intent carries extras; with no
     * extras the activity just calls finish(). The result intent sends the same extras back with
     * RESULT_OK. Because it is set right after loading, the caller receives its own ID, Type and
     * Code when this screen closes, unless something later replaces the result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            super.onCreate(savedInstanceState);
            id = bundle.getString("ID");
            orderType = bundle.getString("Type");
            code = bundle.getString("Code");
            // Runs only after id, orderType and code are assigned, because every query and title
            // built during initialisation reads those fields.
            OrderActivityInit(bundle);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        } else finish();
    }

    /**
     * Must run after setContentView, since both views are looked up in the layout that was just
     * set. Clearing the bar removes any children the layout declares, so only buttons added
     * through addButton remain. For a code such as "XSCH0012" the title reads "[XSCH0012]".
     */
    protected void setCommonControls() {
        linearLayout = findViewById(R.id.bottom);
        linearLayout.removeAllViews();
        TextView tv = findViewById(R.id.title);
        tv.setText("[" + code + "]");
    }

    /**
     * Builds one styled button and appends it to the bottom bar. Each button has MATCH_PARENT
     * width and weight 1, so buttons added to the same bar share its space equally; three buttons
     * each get a third. Buttons appear in the order the calls are made, so reordering addButton
     * calls in a case reorders the bar.
     */
    protected void addButton(String text, NoDoubleClickListener_View clickListener) {
        Button button = new Button(thisActivity);
        button.setText(text);
        button.setTextAppearance(thisActivity, R.style.buttonStyle);
        button.setBackgroundResource(R.drawable.bg_button);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // The chained assignment stores the 40dp height, converted to pixels by DensityUtil, in
        // the layout params. It reuses the same pixel value as the button's minimum height.
        int minHeight = layoutParams.height = DensityUtil.dip2px(thisActivity, 40);
        button.setLayoutParams(layoutParams);
        button.setMinHeight(minHeight);
        button.setOnClickListener(clickListener);
        linearLayout.addView(button);
    }

    /**
     * Casts to EditText, so the id passed in must name an EditText in the current layout or
     * dialog, or a ClassCastException follows. Read-only is applied before the text is set, so the
     * displayed value is never editable.
     */
    private void setEditTextReadOnlyValue(View view, String text) {
        EditText controlView = (EditText) view;
        ControlHelper.setEditTextReadOnly(controlView);
        controlView.setText(text);
    }

    /**
     * Gray text marks a display-only value. Any TextView subclass is accepted, including EditText.
     * This is why the goods variant of the client-fee case can write etAmount through this helper
     * without making it read-only.
     */
    private void setTextViewValue(View view, String text) {
        TextView controlView = (TextView) view;
        controlView.setTextColor(Color.GRAY);
        controlView.setText(text);
    }

    /**
     * Every case must call setContentView, then setCommonControls, before it calls findViewById or
     * addButton. A type matching no case sets no layout and adds no buttons. Locals such as
     * swipeListView, subSql and wMainRow are declared in the first case and reassigned in later
     * ones, because all cases of a switch share one scope.
     */
    protected void OrderActivityInit(Bundle bundle) {
        thisActivityTitle = "* " + orderType + " *";
        switch (orderType) {
            // Both labels fall into the same branch and read the Sell and SellSub tables. The only
            // difference left between them is the title text built from orderType.
            case "订货配送":
            case "销售出货":
                setContentView(R.layout.activity_wholesale_sell);
                setCommonControls();
                SwipeListView swipeListView = findViewById(R.id.listview);
                // The list is only for viewing; every list case here sets the right view width to
                // 0 in the same way.
                swipeListView.setRightViewWidth(0);

                final OrderSwipeAdapter listAdapter = new OrderSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter);

                //子单
                String subSql = "select * from " +
                        "SellSub where WSeOID = " + DatabaseUtils.sqlEscapeString(id) + " AND (PWSOSID is NULL or PWSOSID = '') " +
                        "order by SortID desc" + ';';
                // Only top-level lines are loaded: rows whose PWSOSID is null or empty. Gift child
                // rows have PWSOSID set and are attached below under their parent. Rows arrive in
                // descending SortID and each is inserted at index 0, so the list ends up
                // ascending. For example, SortIDs 3, 2, 1 give the list [1, 2, 3].
                for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName," +
                            "Product.ShelfLife as ShelfLife, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    // Resolves the package id to its product id, product name, custom name, shelf
                    // life and unit name. It goes through getListToAgency, whereas the document
                    // rows come from getListToUser. Only the first result is used, so exactly one
                    // row per MPacID is expected; an empty result makes get(0) throw.
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    // Stored values are kept as text and parsed here. A null or non-numeric
                    // ProductStatus, Quantity, UnitPrice or GiftQuantity makes parseInt or
                    // parseDouble throw and stops the whole screen from loading.
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    double UnitPrice = Double.parseDouble(row.get("UnitPrice"));
                    double GiftQuantity = Double.parseDouble(row.get("GiftQuantity"));
                    OrderSwipeModel model = new OrderSwipeModel(MProID, ProductName, MPacID, UnitName, ProductStatus, UnitPrice, Quantity, GiftQuantity);
                    // Only the sale and sale-return cases fill shelf life from the product and
                    // production date from the line's Extend1 column; the other order models leave
                    // them unset.
                    model.setShelfLife(pRow.get("ShelfLife"));
                    model.setProductionDate(row.get("Extend1"));

                    //搭赠商品
                    String PWSOSID = row.get("WSOSID");
                    // A line's own WSOSID is the key its gift rows store in PWSOSID. A null or
                    // empty WSOSID means the line has no gifts, and setBuyGift is not called for
                    // it.
                    if (PWSOSID != null && PWSOSID.length() > 0) {
                        // This child query is ordered descending and its rows are appended, not
                        // inserted at 0. The gift list therefore stays in descending SortID,
                        // unlike the main list. Each gift keeps only its package, status and
                        // GiftQuantity, with null as the last constructor argument.
                        List<HashMap<String, String>> subSubList = DatabaseHelper.getInstance().getListToUser(
                                "select * from SellSub where" +
                                        " WSeOID = " + DatabaseUtils.sqlEscapeString(id) + " and PWSOSID = '" + PWSOSID + "'" +
                                        " order by SortID desc" + ';');
                        List<BuyGiftProductModel> buyGiftList = new ArrayList<>();
                        for (HashMap<String, String> subSubRow : subSubList) {
                            BuyGiftProductModel buyGiftProductModel = new BuyGiftProductModel(
                                    subSubRow.get("MPacID"),
                                    Integer.parseInt(subSubRow.get("ProductStatus")),
                                    Double.parseDouble(subSubRow.get("GiftQuantity")), null);
                            buyGiftList.add(buyGiftProductModel);
                        }
                        model.setBuyGift(buyGiftList);
                    }
                    // Inserting at the front reverses the descending query order, as traced above.
                    listAdapter.listData.add(0, model);
                }
                // The adapter is told once, after all rows are in place, rather than once per row.
                listAdapter.notifyDataSetChanged();

                //主单
                HashMap<String, String> wMainRow = DatabaseHelper.getInstance().getListToUser("select * from Sell where WSeOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                // Header row of the sale. get(0) requires exactly one match for id. Client id, pay
                // type and amounts are held in locals that the settlement and print handlers
                // capture.
                String DCliID = wMainRow.get("DCliID");
                //支付方式索引
                int PayType = Integer.parseInt(wMainRow.get("PayType"));
                // The four amounts feed both the settlement dialog and the printed receipt, so
                // both always show the same values.
                double ShouldAmount = Double.parseDouble(wMainRow.get("ShouldAmount"));
                double PayAmount = Double.parseDouble(wMainRow.get("PayAmount"));
                double PreferentialAmount = Double.parseDouble(wMainRow.get("PreferentialAmount"));
                // The unpaid amount is computed once at load and rounded through MathHelper.round
                // with 2. For example, should 100, paid 60, discount 5 and front amount 20 give
                // 100 − 60 − 5 − 20 = 15.
                double FrontAmount = Double.parseDouble(wMainRow.get("FrontAmount"));
                //未支付金额
                double UnpayAmount = MathHelper.round(ShouldAmount - PayAmount - PreferentialAmount - FrontAmount, 2);
                //结算信息
                addButton("结算信息", new NoDoubleClickListener_View() {
                    // Settlement dialog. PayType 255 maps to the last name in PAY_TYPE_ARRARY; any
                    // other value is used directly as the index, so it must lie within the array.
                    // With a six-entry array, 255 picks index 5 and 2 picks index 2. The client
                    // name is looked up again on each tap.
                    @Override
                    public void onNoDoubleClick(View v) {
                        //支付方式
                        String PayTypeName = DefaultConstant.PAY_TYPE_ARRARY[(PayType == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : PayType)];
                        //客户
                        String Name = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + DCliID + "';").get(0).get("Name");
                        AlertDialog.Builder dialog;
                        dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        // No cancel listener is set, so closing by back or an outside touch has no
                        // side effect; the dialog only displays values.
                        dialog.setOnCancelListener(null);
                        dialog.setTitle("结算信息");
                        // dialog_order_submit is shared by the sale, sales-order and return cases;
                        // each one fills the same view ids.
                        dialog.setView(LayoutInflater.from(thisActivity).inflate(R.layout.dialog_order_submit, null));
                        dialog.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                // The only button just closes the dialog, because every field in
                                // it is read-only and nothing is saved.
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dialog.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                        // The fields are filled only after show(), because AlertDialog installs
                        // the inflated view when it is created. findViewById on the dialog is only
                        // dependable from that point.
                        alert.show();
                        setTextViewValue(alert.findViewById(R.id.tvClient), Name);
                        setTextViewValue(alert.findViewById(R.id.tvPayType), PayTypeName);
                        setTextViewValue(alert.findViewById(R.id.tvShouldAmount), ConvertHelper.removeZeroValue(ShouldAmount));
                        setTextViewValue(alert.findViewById(R.id.tvUnpayAmount), ConvertHelper.removeZeroValue(UnpayAmount));
                        setEditTextReadOnlyValue(alert.findViewById(R.id.etPayAmount), ConvertHelper.removeZeroValue(PayAmount));
                        // A positive front amount shows the front-amount row and hides the
                        // editable discount row. The discount then goes into the plain text view
                        // tvPreferentialAmount. Otherwise it goes into the read-only
                        // etPreferentialAmount field.
                        if (FrontAmount > 0) {
                            alert.findViewById(R.id.rlFrontAmount).setVisibility(View.VISIBLE);
                            alert.findViewById(R.id.llPreferentialAmount).setVisibility(View.GONE);
                            setTextViewValue(alert.findViewById(R.id.tvFrontAmount), ConvertHelper.removeZeroValue(FrontAmount));
                            setTextViewValue(alert.findViewById(R.id.tvPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmount));
                        } else
                            setEditTextReadOnlyValue(alert.findViewById(R.id.etPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmount));
                    }
                });

                //作废
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppWholesaleDelete", "1").equals("1"))
                    addButton("作废", getAbolishClickListener(
                            wMainRow,
                            "Sell",
                            "WSeOID",
                            new OnDeleteListener() {
                                // The void button exists only when setting AppWholesaleDelete,
                                // read with "1" as its second argument, equals "1". For sales the
                                // upload call is skipped when BaseActivity.isLock or isTimeError
                                // reports true. In that case IsUp stays '0', and the recount in
                                // getAbolishClickListener rolls the void back and reports failure.
                                @Override
                                public void delete(String wmoid) {
                                    if (!BaseActivity.isLock(thisActivity) && !BaseActivity.isTimeError(thisActivity))
                                        UploadDataManager.getInstance().sellDel(wmoid);
                                }
                            })
                    );

                //打印
                addButton("打印小票", new NoDoubleClickListener_View() {
                    // Receipt printing. This handler and the exchange and return handlers share
                    // the sibling-document lookup below.
                    @Override
                    public void onNoDoubleClick(View v) {
                        // An empty print address means no printer is set, and only a message is
                        // shown. No database lookup happens on that path.
                        if (getApp().getPrintAddress().length() != 0) {
                            // replace removes every occurrence of "XSCH" in the code, not only a
                            // leading one. The remaining suffix is then combined with each of the
                            // three prefixes. For example, "XSCH0012" gives "0012", and the
                            // lookups search for "XSCH0012", "XSHH0012" and "XSTH0012".
                            String NoPreCode = code.replace("XSCH", "");
                            // Siblings must belong to the same client and have IsDel '0', so
                            // voided documents are ignored. Each table is searched by its own
                            // prefix plus the shared suffix.
                            List<HashMap<String, String>> SellList = DatabaseHelper.getInstance().getListToUser(
                                    "select WSeOID from Sell where Code = " + DatabaseUtils.sqlEscapeString("XSCH" + NoPreCode) + " and DCliID = '" + DCliID + "' and IsDel = '0';");
                            List<HashMap<String, String>> ExchangeList = DatabaseHelper.getInstance().getListToUser(
                                    "select WExOID from Exchange where Code = " + DatabaseUtils.sqlEscapeString("XSHH" + NoPreCode) + " and DCliID = '" + DCliID + "' and IsDel = '0';");
                            List<HashMap<String, String>> ReturnList = DatabaseHelper.getInstance().getListToUser(
                                    "select WReOID from Return where Code = " + DatabaseUtils.sqlEscapeString("XSTH" + NoPreCode) + " and DCliID = '" + DCliID + "' and IsDel = '0';");
                            // A combined transaction receipt is printed when more than one live
                            // document shares the suffix. For example, one sale plus one return
                            // gives 1 + 0 + 1 = 2, which is more than 1. With only this sale, the
                            // total is 1 and the plain order receipt below is printed instead.
                            if (SellList.size() + ExchangeList.size() + ReturnList.size() > 1) {
                                // Each id is filled only when its table returned exactly one row.
                                // Zero or several matches leave it "", so duplicate codes in one
                                // table are left out of the combined receipt.
                                String WSeOID = "";
                                if (SellList.size() == 1) {
                                    WSeOID = SellList.get(0).get("WSeOID");
                                }
                                String WExOID = "";
                                if (ExchangeList.size() == 1) {
                                    WExOID = ExchangeList.get(0).get("WExOID");
                                }
                                String WReOID = "";
                                if (ReturnList.size() == 1) {
                                    WReOID = ReturnList.get(0).get("WReOID");
                                }
                                // The receipt title comes from setting PrintTitle_XSJY, with
                                // "销售交易" passed as the second argument.
                                PrintManager.getInstance().printTransaction(1, thisActivity,
                                        "* " + DatabaseHelper.getInstance().getSettingValueToDefault("PrintTitle_XSJY", "销售交易") + " *",
                                        DCliID, WSeOID, WExOID, WReOID, new PrintManager.OnPrintListener() {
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
                                // Single-document receipt. It passes null where the purchase cases
                                // pass the supplier id, plus the amounts and the adapter's lines
                                // in on-screen order.
                                PrintManager.getInstance().printOrder(1, thisActivity, thisActivityTitle,
                                        code,
                                        DCliID,
                                        null,
                                        PayType,
                                        ShouldAmount, UnpayAmount,
                                        PayAmount, PreferentialAmount, FrontAmount,
                                        listAdapter.listData,
                                        new PrintManager.OnPrintListener() {
                                            @Override
                                            public void onSuccess() {
                                                showMakeText("打印完成");
                                            }

                                            @Override
                                            public void onError() {
                                                showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                            }
                                        });
                            }

                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Sales-order case. It reads Sales and SalesSub keyed by WSaOID and shares the sale
            // case's gift handling. It sets no shelf life or production date, and it has no front
            // amount.
            case "销售订货":
                setContentView(R.layout.activity_wholesale_sales);
                setCommonControls();
                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final OrderSwipeAdapter listAdapter2 = new OrderSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter2);

                //子单
                subSql = "select * from SalesSub where WSaOID = " +
                        DatabaseUtils.sqlEscapeString(id) + " AND (PWSOSID is NULL or PWSOSID = '') order by SortID desc" + ';';
                // Same top-level filter and insert-at-0 ordering as the sale case: gift child rows
                // are excluded, and the list ends ascending by SortID.
                for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    // The product lookup omits ShelfLife here, because this case never sets shelf
                    // life on its models.
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    double UnitPrice = Double.parseDouble(row.get("UnitPrice"));
                    double GiftQuantity = Double.parseDouble(row.get("GiftQuantity"));
                    OrderSwipeModel model = new OrderSwipeModel(MProID, ProductName, MPacID, UnitName, ProductStatus, UnitPrice, Quantity, GiftQuantity);

                    //搭赠商品
                    String PWSOSID = row.get("WSOSID");
                    // Gift rows are gathered the same way as for sales, by matching children's
                    // PWSOSID to the parent's WSOSID. They are kept in descending SortID.
                    if (PWSOSID != null && PWSOSID.length() > 0) {
                        List<HashMap<String, String>> subSubList = DatabaseHelper.getInstance().getListToUser(
                                "select * from SalesSub where WSaOID = " + DatabaseUtils.sqlEscapeString(id) + " and PWSOSID = '" + PWSOSID + "' order by SortID desc" + ';');
                        List<BuyGiftProductModel> buyGiftList = new ArrayList<>();
                        for (HashMap<String, String> subSubRow : subSubList) {
                            BuyGiftProductModel buyGiftProductModel = new BuyGiftProductModel(subSubRow.get("MPacID"),
                                    Integer.parseInt(subSubRow.get("ProductStatus")),
                                    Double.parseDouble(subSubRow.get("GiftQuantity")), null);
                            buyGiftList.add(buyGiftProductModel);
                        }
                        model.setBuyGift(buyGiftList);
                    }
                    listAdapter2.listData.add(0, model);
                }
                listAdapter2.notifyDataSetChanged();

                //主单
                wMainRow = DatabaseHelper.getInstance().getListToUser("select * from Sales where WSaOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                // The sales-order header reuses wMainRow, declared in the sale case, and holds its
                // values in differently named locals.
                String DCliIDSales = wMainRow.get("DCliID");
                //支付方式索引
                int PayTypeSales = Integer.parseInt(wMainRow.get("PayType"));
                double ShouldAmountSales = Double.parseDouble(wMainRow.get("ShouldAmount"));
                double PayAmountSales = Double.parseDouble(wMainRow.get("PayAmount"));
                // Without a front amount, unpaid equals should − paid − discount, rounded via
                // MathHelper.round with 2. For example, 80 − 50 − 10 = 20.
                double PreferentialAmountSales = Double.parseDouble(wMainRow.get("PreferentialAmount"));
                //未支付金额
                double UnpayAmountSales = MathHelper.round(ShouldAmountSales - PayAmountSales - PreferentialAmountSales, 2);
                //结算信息
                addButton("结算信息", new NoDoubleClickListener_View() {
                    // The dialog matches the sale dialog, except that there is no front-amount
                    // branch. The discount always goes into the read-only etPreferentialAmount
                    // field.
                    @Override
                    public void onNoDoubleClick(View v) {
                        //支付方式
                        String PayTypeName = DefaultConstant.PAY_TYPE_ARRARY[(PayTypeSales == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : PayTypeSales)];
                        //客户
                        String Name = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + DCliIDSales + "';").get(0).get("Name");
                        AlertDialog.Builder dialog;
                        dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setOnCancelListener(null);
                        dialog.setTitle("结算信息");
                        dialog.setView(LayoutInflater.from(thisActivity).inflate(R.layout.dialog_order_submit, null));
                        dialog.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dialog.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                        alert.show();
                        setTextViewValue(alert.findViewById(R.id.tvClient), Name);
                        setTextViewValue(alert.findViewById(R.id.tvPayType), PayTypeName);
                        setTextViewValue(alert.findViewById(R.id.tvShouldAmount), ConvertHelper.removeZeroValue(ShouldAmountSales));
                        setTextViewValue(alert.findViewById(R.id.tvUnpayAmount), ConvertHelper.removeZeroValue(UnpayAmountSales));
                        setEditTextReadOnlyValue(alert.findViewById(R.id.etPayAmount), ConvertHelper.removeZeroValue(PayAmountSales));
                        setEditTextReadOnlyValue(alert.findViewById(R.id.etPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmountSales));
                    }
                });


                //作废
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppWholesaleDelete", "1").equals("1"))
                    addButton("作废", getAbolishClickListener(
                            wMainRow,
                            "Sales",
                            "WSaOID",
                            new OnDeleteListener() {
                                // Unlike the sale, redemption and trade-fair callbacks, this one
                                // calls the upload without checking isLock or isTimeError.
                                @Override
                                public void delete(String wmoid) {
                                    UploadDataManager.getInstance().salesDel(wmoid);
                                }
                            })
                    );

                //打印
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // The same printOrder signature as the sale is used, with 0 as the
                            // front amount. Printing is always single-document, with no sibling
                            // lookup.
                            PrintManager.getInstance().printOrder(1, thisActivity, thisActivityTitle,
                                    code,
                                    DCliIDSales,
                                    null,
                                    PayTypeSales,
                                    ShouldAmountSales,
                                    UnpayAmountSales,
                                    PayAmountSales,
                                    PreferentialAmountSales,
                                    0,
                                    listAdapter2.listData,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Exchange case. Each line carries an outgoing and an incoming product status plus a
            // quantity. It has no price, gift or amount fields, and the query applies no PWSOSID
            // filter.
            case "销售换货":
                setContentView(R.layout.activity_wholesale_exchange);
                setCommonControls();
                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final ExchangeSwipeAdapter listAdapter3 = new ExchangeSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter3);

                //子单
                subSql = "select * from ExchangeSub where WExOID = " + DatabaseUtils.sqlEscapeString(id) + " order by SortID desc" + ';';
                // Rows arrive in descending SortID and are inserted at index 0, so the displayed
                // list is ascending.
                for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    // Both status columns must parse as integers. They are passed to
                    // ExchangeSwipeModel with the outgoing status before the incoming one.
                    int InProductStatus = Integer.parseInt(row.get("InProductStatus"));
                    int OutProductStatus = Integer.parseInt(row.get("OutProductStatus"));
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    listAdapter3.listData.add(0, new ExchangeSwipeModel(MProID, ProductName, MPacID, UnitName, OutProductStatus, InProductStatus, Quantity));
                }
                listAdapter3.notifyDataSetChanged();
                //主单
                HashMap<String, String> wExchangeRow = DatabaseHelper.getInstance().getListToUser("select * from Exchange where WExOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                // Only the client id is taken from the exchange header. It is declared final so
                // the anonymous handlers below can capture it.
                final String DCliID2 = wExchangeRow.get("DCliID");
                //结算信息
                addButton("结算信息", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        //客户
                        final String Name = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + DCliID2 + "';").get(0).get("Name");
                        AlertDialog.Builder dialog;
                        dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setOnCancelListener(null);
                        dialog.setTitle("结算信息");
                        // The exchange settlement dialog has its own layout and shows only the
                        // client name.
                        dialog.setView(LayoutInflater.from(thisActivity).inflate(R.layout.dialog_exchange_submit, null));
                        dialog.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dialog.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                        alert.show();
                        setTextViewValue(alert.findViewById(R.id.tvClient), Name);
                    }
                });

                //作废
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppWholesaleDelete", "1").equals("1"))
                    addButton("作废", getAbolishClickListener(
                            wExchangeRow,
                            "Exchange",
                            "WExOID",
                            new OnDeleteListener() {
                                // Exchange void callback; it makes no lock or time checks before
                                // calling the upload.
                                @Override
                                public void delete(String wmoid) {
                                    UploadDataManager.getInstance().exchangeDel(wmoid);
                                }
                            })
                    );

                //打印
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // The "XSHH" prefix is stripped instead, and the same three-prefix
                            // sibling lookup follows. An exchange "XSHH0012" can therefore print a
                            // combined receipt with sale "XSCH0012".
                            String NoPreCode = code.replace("XSHH", "");
                            List<HashMap<String, String>> SellList = DatabaseHelper.getInstance().getListToUser(
                                    "select WSeOID from Sell where Code = " + DatabaseUtils.sqlEscapeString("XSCH" + NoPreCode) + " and DCliID = '" + DCliID2 + "' and IsDel = '0';");
                            List<HashMap<String, String>> ExchangeList = DatabaseHelper.getInstance().getListToUser(
                                    "select WExOID from Exchange where Code = " + DatabaseUtils.sqlEscapeString("XSHH" + NoPreCode) + " and DCliID = '" + DCliID2 + "' and IsDel = '0';");
                            List<HashMap<String, String>> ReturnList = DatabaseHelper.getInstance().getListToUser(
                                    "select WReOID from Return where Code = " + DatabaseUtils.sqlEscapeString("XSTH" + NoPreCode) + " and DCliID = '" + DCliID2 + "' and IsDel = '0';");
                            if (SellList.size() + ExchangeList.size() + ReturnList.size() > 1) {
                                String WSeOID = "";
                                if (SellList.size() == 1) {
                                    WSeOID = SellList.get(0).get("WSeOID");
                                }
                                String WExOID = "";
                                if (ExchangeList.size() == 1) {
                                    WExOID = ExchangeList.get(0).get("WExOID");
                                }
                                String WReOID = "";
                                if (ReturnList.size() == 1) {
                                    WReOID = ReturnList.get(0).get("WReOID");
                                }
                                PrintManager.getInstance().printTransaction(1, thisActivity,
                                        "* " + DatabaseHelper.getInstance().getSettingValueToDefault("PrintTitle_XSJY", "销售交易") + " *",
                                        DCliID2, WSeOID, WExOID, WReOID, new PrintManager.OnPrintListener() {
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
                                // This printOrder overload takes no payment fields, only the code,
                                // the client, null for the supplier slot, and the exchange lines.
                                PrintManager.getInstance().printOrder(1, thisActivity, thisActivityTitle,
                                        code, DCliID2, null,
                                        listAdapter3.listData,
                                        new PrintManager.OnPrintListener() {
                                            @Override
                                            public void onSuccess() {
                                                showMakeText("打印完成");
                                            }

                                            @Override
                                            public void onError() {
                                                showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                            }
                                        });
                            }
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Sale-return case. It reads Return and ReturnSub and keeps shelf life and production
            // date like the sale. It has no gift children and no front amount.
            case "销售退货":
                setContentView(R.layout.activity_wholesale_return);
                setCommonControls();
                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final OrderSwipeAdapter listAdapter4 = new OrderSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter4);

                //子单
                subSql = "select * from ReturnSub where WReOID = " +
                        DatabaseUtils.sqlEscapeString(id) + " order by SortID desc" + ';';
                // There is no PWSOSID filter, so every ReturnSub row for the document is listed.
                // The insert-at-0 ordering leaves the list ascending by SortID.
                for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName,Product.ShelfLife as ShelfLife, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    double UnitPrice = Double.parseDouble(row.get("UnitPrice"));
                    double GiftQuantity = Double.parseDouble(row.get("GiftQuantity"));
                    OrderSwipeModel model = new OrderSwipeModel(MProID, ProductName, MPacID, UnitName, ProductStatus, UnitPrice, Quantity, GiftQuantity);
                    model.setShelfLife(pRow.get("ShelfLife"));
                    model.setProductionDate(row.get("Extend1"));
                    // No setBuyGift call is made here, so return lines never carry gifts.
                    listAdapter4.listData.add(0, model);
                }
                listAdapter4.notifyDataSetChanged();

                //主单
                wMainRow = DatabaseHelper.getInstance().getListToUser("select * from Return where WReOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                // The return header reuses wMainRow. Its client id and amounts are captured by the
                // dialog and print handlers.
                String DCliIDReturn = wMainRow.get("DCliID");
                //支付方式索引
                int PayTypeReturn = Integer.parseInt(wMainRow.get("PayType"));
                double ShouldAmountReturn = Double.parseDouble(wMainRow.get("ShouldAmount"));
                double PayAmountReturn = Double.parseDouble(wMainRow.get("PayAmount"));
                // Unpaid is should − paid − discount, rounded via MathHelper.round with 2. For
                // example, 30 − 30 − 0 = 0.
                double PreferentialAmountReturn = Double.parseDouble(wMainRow.get("PreferentialAmount"));
                //未支付金额
                double UnpayAmountReturn = MathHelper.round(ShouldAmountReturn - PayAmountReturn - PreferentialAmountReturn, 2);
                //结算信息
                addButton("结算信息", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        //支付方式
                        String PayTypeName = DefaultConstant.PAY_TYPE_ARRARY[(PayTypeReturn == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : PayTypeReturn)];
                        //客户
                        String Name = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + DCliIDReturn + "';").get(0).get("Name");
                        AlertDialog.Builder dialog;
                        dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setOnCancelListener(null);
                        dialog.setTitle("结算信息");
                        dialog.setView(LayoutInflater.from(thisActivity).inflate(R.layout.dialog_order_submit, null));
                        dialog.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dialog.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                        alert.show();
                        setTextViewValue(alert.findViewById(R.id.tvClient), Name);
                        setTextViewValue(alert.findViewById(R.id.tvPayType), PayTypeName);
                        setTextViewValue(alert.findViewById(R.id.tvShouldAmount), ConvertHelper.removeZeroValue(ShouldAmountReturn));
                        setTextViewValue(alert.findViewById(R.id.tvUnpayAmount), ConvertHelper.removeZeroValue(UnpayAmountReturn));
                        setEditTextReadOnlyValue(alert.findViewById(R.id.etPayAmount), ConvertHelper.removeZeroValue(PayAmountReturn));
                        setEditTextReadOnlyValue(alert.findViewById(R.id.etPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmountReturn));
                    }
                });


                //作废
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppWholesaleDelete", "1").equals("1"))
                    addButton("作废", getAbolishClickListener(
                            wMainRow,
                            "Return",
                            "WReOID",
                            new OnDeleteListener() {
                                @Override
                                public void delete(String wmoid) {
                                    // Return void callback; it calls the upload without lock or
                                    // time checks.
                                    UploadDataManager.getInstance().returnDel(wmoid);
                                }
                            })
                    );

                //打印
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // The "XSTH" prefix is stripped, so a return can print a combined
                            // transaction receipt with a same-suffix sale or exchange of the same
                            // client.
                            String NoPreCode = code.replace("XSTH", "");
                            List<HashMap<String, String>> SellList = DatabaseHelper.getInstance().getListToUser(
                                    "select WSeOID from Sell where Code = " + DatabaseUtils.sqlEscapeString("XSCH" + NoPreCode) + " and DCliID = '" + DCliIDReturn + "' and IsDel = '0';");
                            List<HashMap<String, String>> ExchangeList = DatabaseHelper.getInstance().getListToUser(
                                    "select WExOID from Exchange where Code = " + DatabaseUtils.sqlEscapeString("XSHH" + NoPreCode) + " and DCliID = '" + DCliIDReturn + "' and IsDel = '0';");
                            List<HashMap<String, String>> ReturnList = DatabaseHelper.getInstance().getListToUser(
                                    "select WReOID from Return where Code = " + DatabaseUtils.sqlEscapeString("XSTH" + NoPreCode) + " and DCliID = '" + DCliIDReturn + "' and IsDel = '0';");
                            if (SellList.size() + ExchangeList.size() + ReturnList.size() > 1) {
                                String WSeOID = "";
                                if (SellList.size() == 1) {
                                    WSeOID = SellList.get(0).get("WSeOID");
                                }
                                String WExOID = "";
                                if (ExchangeList.size() == 1) {
                                    WExOID = ExchangeList.get(0).get("WExOID");
                                }
                                String WReOID = "";
                                if (ReturnList.size() == 1) {
                                    WReOID = ReturnList.get(0).get("WReOID");
                                }
                                PrintManager.getInstance().printTransaction(1, thisActivity,
                                        "* " + DatabaseHelper.getInstance().getSettingValueToDefault("PrintTitle_XSJY", "销售交易") + " *",
                                        DCliIDReturn, WSeOID, WExOID, WReOID, new PrintManager.OnPrintListener() {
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
                                // On a single-document receipt every amount is negated. For
                                // example, should 120 prints as −120 and paid 50 as −50. The front
                                // amount is always 0.
                                PrintManager.getInstance().printOrder(1, thisActivity, thisActivityTitle,
                                        code,
                                        DCliIDReturn,
                                        null,
                                        PayTypeReturn,
                                        ShouldAmountReturn * (-1),
                                        UnpayAmountReturn * (-1),
                                        PayAmountReturn * (-1),
                                        PreferentialAmountReturn * (-1), 0,
                                        listAdapter4.listData,
                                        new PrintManager.OnPrintListener() {
                                            @Override
                                            public void onSuccess() {
                                                showMakeText("打印完成");
                                            }

                                            @Override
                                            public void onError() {
                                                showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                            }
                                        });
                            }

                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Pre-order delivery case. Lines carry both the ordered and the delivered quantities,
            // and gift children are listed under their parent.
            case "预订配送":
                setContentView(R.layout.activity_wholesale_delivery_for_pre);
                setCommonControls();
                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final DeliveryForPreSwipeAdapter listAdapter5 = new DeliveryForPreSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter5);

                //子单
                subSql = "select * from " +
                        "DeliveryForPreSub where WPSOID = " + DatabaseUtils.sqlEscapeString(id) + " AND (PWSOSID is NULL or PWSOSID = '') order by SortID" + ';';
                // The raw HashMap type means every value needs a String cast. A non-String value
                // would throw ClassCastException.
                for (HashMap row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MPacID = (String) row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    // Six numeric columns are parsed: status, price, sales quantity and gift, and
                    // delivery quantity and gift. A null in any of them stops loading.
                    int ProductStatus = Integer.parseInt((String) row.get("ProductStatus"));
                    double UnitPrice = Double.parseDouble((String) row.get("UnitPrice"));
                    double SalesQuantity = Double.parseDouble((String) row.get("SalesQuantity"));
                    double SalesGiftQuantity = Double.parseDouble((String) row.get("SalesGiftQuantity"));
                    double DeliveryQuantity = Double.parseDouble((String) row.get("DeliveryQuantity"));
                    double DeliveryGiftQuantity = Double.parseDouble((String) row.get("DeliveryGiftQuantity"));

                    // Unlike the other cases, the parent's WSOSID is also stored on the model
                    // itself, as its first constructor argument.
                    String PWSOSID = (String) row.get("WSOSID");

                    DeliveryForPreSwipeModel model =
                            new DeliveryForPreSwipeModel(PWSOSID, MProID, ProductName, MPacID, UnitName, ProductStatus, UnitPrice, SalesQuantity, SalesGiftQuantity, DeliveryQuantity, DeliveryGiftQuantity);

                    //搭赠商品
                    if (PWSOSID != null && PWSOSID.length() > 0) {
                        // This child query is ordered descending, while the top-level query above
                        // is ascending. Gift lists therefore come out in reverse SortID.
                        List<HashMap<String, String>> subSubList = DatabaseHelper.getInstance().getListToUser(
                                "select * from DeliveryForPreSub where" +
                                        " WPSOID = " + DatabaseUtils.sqlEscapeString(id) + " and PWSOSID = '" + PWSOSID + "'" +
                                        " order by SortID desc" + ';');
                        List<BuyGiftProductModel> buyGiftList = new ArrayList<>();
                        for (HashMap<String, String> subSubRow : subSubList) {
                            // Each gift records the parent key and takes its quantity from
                            // DeliveryGiftQuantity, not GiftQuantity.
                            BuyGiftProductModel buyGiftProductModel = new BuyGiftProductModel(
                                    PWSOSID,
                                    subSubRow.get("MPacID"),
                                    Integer.parseInt(subSubRow.get("ProductStatus")),
                                    Double.parseDouble(subSubRow.get("DeliveryGiftQuantity")), null);
                            buyGiftList.add(buyGiftProductModel);
                        }
                        model.setBuyGift(buyGiftList);
                    }

                    // The query is already ascending, so lines are appended instead of inserted at
                    // 0, and the list keeps ascending SortID.
                    listAdapter5.listData.add(model);
                }
                listAdapter5.notifyDataSetChanged();

                //主单
                HashMap<String, String> wPurchaseRow = DatabaseHelper.getInstance().getListToUser("select * from DeliveryForPre where WPSOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                final String DCliID3 = wPurchaseRow.get("DCliID");
                // Only the should-pay amount is read from this header; pay type, paid and discount
                // are not used.
                double ShouldAmount3 = Double.parseDouble(wPurchaseRow.get("ShouldAmount"));
                //结算信息
                addButton("结算信息", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        //客户
                        final String Name = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + DCliID3 + "';").get(0).get("Name");
                        AlertDialog.Builder dialog;
                        dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setOnCancelListener(null);
                        dialog.setTitle("结算信息");
                        // The settlement dialog shows just the client and the should-pay amount.
                        dialog.setView(LayoutInflater.from(thisActivity).inflate(R.layout.dialog_delivery_for_pre_submit, null));
                        dialog.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dialog.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                        alert.show();
                        setTextViewValue(alert.findViewById(R.id.tvClient), Name);
                        setTextViewValue(alert.findViewById(R.id.tvShouldAmount), ConvertHelper.removeZeroValue(ShouldAmount3));
                    }
                });

                //打印
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // A dedicated print method takes the delivery models, including their
                            // gift lists.
                            PrintManager.getInstance().printDeliveryForPreOrder(1, thisActivity, thisActivityTitle,
                                    code,
                                    DCliID3,
                                    null,
                                    ShouldAmount3,
                                    listAdapter5.listData,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Pre-order return loading case. It has ascending lines, no gift children and no void
            // button.
            case "预退装车":
                setContentView(R.layout.activity_wholesale_return_for_pre);
                setCommonControls();
                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final ReturnForPreSwipeAdapter listAdapter7 = new ReturnForPreSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter7);

                //子单
                subSql = "select * from " +
                        "ReturnForPreSub where WPROID = " + DatabaseUtils.sqlEscapeString(id) + " order by SortID" + ';';
                // SortID ascending combined with append, below, keeps the list ascending without
                // the insert-at-0 step.
                for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                    double UnitPrice = Double.parseDouble(row.get("UnitPrice"));
                    double DeliveryQuantity = Double.parseDouble(row.get("DeliveryQuantity"));
                    double DeliveryGiftQuantity = Double.parseDouble(row.get("DeliveryGiftQuantity"));
                    // The line's own key WPROSID is kept on the model together with the delivery
                    // quantities.
                    String WPROSID = row.get("WPROSID");
                    ReturnForPreSwipeModel model = new ReturnForPreSwipeModel(WPROSID, MProID, ProductName, MPacID, UnitName, ProductStatus, UnitPrice, DeliveryQuantity, DeliveryGiftQuantity);
                    // Appended in query order.
                    listAdapter7.listData.add(model);
                }
                listAdapter7.notifyDataSetChanged();

                //主单
                HashMap<String, String> wReturnForPreRow = DatabaseHelper.getInstance().getListToUser("select * from ReturnForPre where WPROID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                final String DCliID4 = wReturnForPreRow.get("DCliID");
                // The should-pay amount is the only money value shown and printed for this
                // document.
                double ShouldAmount4 = Double.parseDouble(wReturnForPreRow.get("ShouldAmount"));
                //结算信息
                addButton("结算信息", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        final String Name = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + DCliID4 + "';").get(0).get("Name");
                        AlertDialog.Builder dialog;
                        dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setOnCancelListener(null);
                        dialog.setTitle("结算信息");
                        dialog.setView(LayoutInflater.from(thisActivity).inflate(R.layout.dialog_return_for_pre_submit, null));
                        dialog.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dialog.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                        alert.show();
                        setTextViewValue(alert.findViewById(R.id.tvClient), Name);
                        setTextViewValue(alert.findViewById(R.id.tvShouldAmount), ConvertHelper.removeZeroValue(ShouldAmount4));
                    }
                });

                //打印
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // This printOrder overload takes a single amount followed by the
                            // return-for-pre list.
                            PrintManager.getInstance().printOrder(1, thisActivity, thisActivityTitle,
                                    code,
                                    DCliID4,
                                    null,
                                    ShouldAmount4,
                                    listAdapter7.listData,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Sale collection case. It has no line list and no dialog; the values go straight into
            // fields on the page, and only a print button is added.
            case "销售收款":
                setContentView(R.layout.activity_wholesale_checkout);
                setCommonControls();
                //主单
                HashMap<String, String> wCheckoutRow = DatabaseHelper.getInstance().getListToUser("select * from Checkout where RCCOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                String DCliID5 = wCheckoutRow.get("DCliID");
                //支付方式索引
                int PayType5 = Integer.parseInt(wCheckoutRow.get("PayType"));
                // For collections the should-pay column is shown in the arrears field tvArrears.
                double ShouldAmount5 = Double.parseDouble(wCheckoutRow.get("ShouldAmount"));
                double PayAmount5 = Double.parseDouble(wCheckoutRow.get("PayAmount"));
                double PreferentialAmount5 = Double.parseDouble(wCheckoutRow.get("PreferentialAmount"));

                //支付方式
                String PayTypeName5 = DefaultConstant.PAY_TYPE_ARRARY[(PayType5 == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : PayType5)];
                //客户
                String Name5 = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + DCliID5 + "';").get(0).get("Name");
                // The pay type name follows the same 255-to-last-entry rule as the settlement
                // dialogs.
                setTextViewValue(findViewById(R.id.tvClient), Name5);
                setTextViewValue(findViewById(R.id.tvPayType), PayTypeName5);
                setTextViewValue(findViewById(R.id.tvArrears), ConvertHelper.removeZeroValue(ShouldAmount5));
                setEditTextReadOnlyValue(findViewById(R.id.etPayAmount), ConvertHelper.removeZeroValue(PayAmount5));
                setEditTextReadOnlyValue(findViewById(R.id.etPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmount5));

                //打印
                final String finalDCliID5 = DCliID5;
                // Final copies of the locals for the anonymous print handler. They hold the same
                // values.
                final int finalPayType5 = PayType5;
                final double finalShouldAmount5 = ShouldAmount5;
                final double finalPayAmount5 = PayAmount5;
                final double finalPreferentialAmount5 = PreferentialAmount5;
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // printCheckoutOrder receives the client id with null in the supplier
                            // slot. The purchase collection case swaps these two.
                            PrintManager.getInstance().printCheckoutOrder(1, thisActivity, thisActivityTitle,
                                    code, finalDCliID5, null,
                                    finalPayType5,
                                    finalShouldAmount5,
                                    finalPayAmount5,
                                    finalPreferentialAmount5,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Sale prepayment case. It shows on the page like the collection case but reads the
            // PrepayAmount column rather than ShouldAmount.
            case "销售预收":
                setContentView(R.layout.activity_wholesale_prepay);
                setCommonControls();
                //主单
                HashMap<String, String> wPrepayRow = DatabaseHelper.getInstance().getListToUser("select * from Prepay where RCPOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                String DCliID6 = wPrepayRow.get("DCliID");
                int PayType6 = Integer.parseInt(wPrepayRow.get("PayType"));
                // PrepayAmount is shown in tvPrepay and passed to the print call where the
                // collection case passes its should-pay amount.
                double PrepayAmount6 = Double.parseDouble(wPrepayRow.get("PrepayAmount"));
                double PayAmount6 = Double.parseDouble(wPrepayRow.get("PayAmount"));
                double PreferentialAmount6 = Double.parseDouble(wPrepayRow.get("PreferentialAmount"));

                //支付方式
                String PayTypeName6 = DefaultConstant.PAY_TYPE_ARRARY[(PayType6 == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : PayType6)];
                //客户
                String Name6 = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + DCliID6 + "';").get(0).get("Name");
                // The pay type name uses the same 255-to-last-entry mapping.
                setTextViewValue(findViewById(R.id.tvClient), Name6);
                setTextViewValue(findViewById(R.id.tvPayType), PayTypeName6);
                setTextViewValue(findViewById(R.id.tvPrepay), ConvertHelper.removeZeroValue(PrepayAmount6));
                setEditTextReadOnlyValue(findViewById(R.id.etPayAmount), ConvertHelper.removeZeroValue(PayAmount6));
                setEditTextReadOnlyValue(findViewById(R.id.etPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmount6));

                //打印
                final String finalDCliID6 = DCliID6;
                final int finalPayType6 = PayType6;
                final double finalPrepayAmount6 = PrepayAmount6;
                final double finalPayAmount6 = PayAmount6;
                final double finalPreferentialAmount6 = PreferentialAmount6;
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // printPrepayOrder receives the client id with null in the supplier
                            // slot.
                            PrintManager.getInstance().printPrepayOrder(1, thisActivity, thisActivityTitle,
                                    code, finalDCliID6, null,
                                    finalPayType6,
                                    finalPrepayAmount6,
                                    finalPayAmount6,
                                    finalPreferentialAmount6,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Client-fee case. The layout is chosen from the header before setCommonControls runs,
            // so the header is queried first here, unlike the other cases.
            case "客户费用":
                //主单
                HashMap<String, String> paymentRow = DatabaseHelper.getInstance().getListToUser("select * from Payment where RPaOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                // 1 means the fee has a warehouse and so carries goods lines; 0 means an amount
                // only. The value later decides between the two print variants.
                int goodsFlag;
                // A null map, a missing OWarID or an empty OWarID all pick the amount-only layout.
                if (paymentRow != null && paymentRow.get("OWarID") != null && paymentRow.get("OWarID").length() > 0) {
                    setContentView(R.layout.activity_wholesale_client_payment_product);
                    goodsFlag = 1;
                } else {
                    setContentView(R.layout.activity_wholesale_client_payment);
                    goodsFlag = 0;
                }
                // setCommonControls runs only after either layout is set, so the title and bottom
                // bar come from the chosen layout.
                setCommonControls();

                String DCliID7 = paymentRow.get("DCliID");

                String DPaTID7 = paymentRow.get("DPaTID");

                double SellAmount7 = Double.parseDouble(paymentRow.get("SellAmount"));

                String Remark7 = paymentRow.get("Remarks");

                //支付方式
                String PayTypeName7 = DatabaseHelper.getInstance().getListToAgency("select Name from PaymentType where DPaTID = '" + DPaTID7 + "';").get(0).get("Name");
                //客户
                String Name7 = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + DCliID7 + "';").get(0).get("Name");
                setTextViewValue(findViewById(R.id.tvClient), Name7);
                // The fee type name comes from the PaymentType table by DPaTID through
                // getListToAgency, not from PAY_TYPE_ARRARY.
                setTextViewValue(findViewById(R.id.tvPaymentType), PayTypeName7);
                setEditTextReadOnlyValue(findViewById(R.id.etRemark), Remark7);

                // Final copies for the print handlers in both branches.
                final String finalDCliID7 = DCliID7;
                final String finalPayTypeName7 = PayTypeName7;
                final double finalSellAmount7 = SellAmount7;
                final String finalRemark = Remark7;
                // Amount-only fee: the amount is shown read-only, and the receipt has no lines.
                if (goodsFlag == 0) {
                    setEditTextReadOnlyValue(findViewById(R.id.etAmount), ConvertHelper.removeZeroValue(SellAmount7));
                    //打印
                    addButton("打印小票", new NoDoubleClickListener_View() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (getApp().getPrintAddress().length() != 0) {
                                // This printPaymentOrder overload takes no list.
                                PrintManager.getInstance().printPaymentOrder(1, thisActivity, thisActivityTitle,
                                        code, finalDCliID7,
                                        finalPayTypeName7,
                                        finalSellAmount7,
                                        finalRemark,
                                        new PrintManager.OnPrintListener() {
                                            @Override
                                            public void onSuccess() {
                                                showMakeText("打印完成");
                                            }

                                            @Override
                                            public void onError() {
                                                showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                            }
                                        });
                            } else showMakeText("未连接打印机");
                        }
                    });
                } else {
                    // In the goods layout etAmount is filled through setTextViewValue, so it turns
                    // gray but is not made read-only, unlike in the amount-only branch.
                    setTextViewValue(findViewById(R.id.etAmount), ConvertHelper.removeZeroValue(SellAmount7));
                    // The amount row is shown only in the goods layout.
                    findViewById(R.id.llETAmount).setVisibility(View.VISIBLE);
                    swipeListView = findViewById(R.id.listview);
                    swipeListView.setRightViewWidth(0);

                    final OrderSwipeAdapter paymentListAdapter = new OrderSwipeAdapter(this, swipeListView);
                    swipeListView.setAdapter(paymentListAdapter);

                    //子单
                    subSql = "select * from " +
                            "PaymentSub where RPaOID = " + DatabaseUtils.sqlEscapeString(id) + " order by SortID desc" + ';';
                    // Fee lines are inserted at index 0 in descending SortID order, so the list
                    // ends ascending.
                    for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                        String MPacID = row.get("MPacID");
                        String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + MPacID + "')";
                        HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                        String MProID = pRow.get("MProID");
                        String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                        String UnitName = pRow.get("UnitName");
                        int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                        double Quantity = Double.parseDouble(row.get("Quantity"));
                        double UnitPrice = Double.parseDouble(row.get("UnitPrice"));
                        // Fee lines never have gifts, so 0 is passed as the gift quantity.
                        OrderSwipeModel model = new OrderSwipeModel(MProID, ProductName, MPacID, UnitName, ProductStatus, UnitPrice, Quantity, 0);
                        paymentListAdapter.listData.add(0, model);
                    }
                    paymentListAdapter.notifyDataSetChanged();

                    //打印
                    addButton("打印小票", new NoDoubleClickListener_View() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (getApp().getPrintAddress().length() != 0) {
                                // The goods receipt uses the overload that also takes the fee
                                // lines.
                                PrintManager.getInstance().printPaymentOrder(1, thisActivity, thisActivityTitle,
                                        code, finalDCliID7,
                                        finalPayTypeName7,
                                        finalSellAmount7,
                                        finalRemark,
                                        paymentListAdapter.listData,
                                        new PrintManager.OnPrintListener() {
                                            @Override
                                            public void onSuccess() {
                                                showMakeText("打印完成");
                                            }

                                            @Override
                                            public void onError() {
                                                showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                            }
                                        });
                            } else showMakeText("未连接打印机");
                        }
                    });
                }
                break;
            // Purchase-arrival case. Supplier and warehouse names are looked up through
            // getListToAgency and shown on the page before the lines load.
            case "采购到货":
                setContentView(R.layout.activity_purchase_delivery);
                setCommonControls();
                //主单
                HashMap<String, String> rowPurDelivery = DatabaseHelper.getInstance().getListToUser("select * from PurDelivery where PDeOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                String DSupID8 = rowPurDelivery.get("DSupID");
                int PayType8 = Integer.parseInt(rowPurDelivery.get("PayType"));
                double ShouldAmount8 = Double.parseDouble(rowPurDelivery.get("ShouldAmount"));
                double PayAmount8 = Double.parseDouble(rowPurDelivery.get("PayAmount"));
                double PreferentialAmount8 = Double.parseDouble(rowPurDelivery.get("PreferentialAmount"));
                // Unpaid is should − paid − discount, rounded via MathHelper.round with 2. For
                // example, 500 − 300 − 20 = 180.
                double UnpayAmount8 = MathHelper.round(ShouldAmount8 - PayAmount8 - PreferentialAmount8, 2);
                //供应商
                String Name8 = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + DSupID8 + "';").get(0).get("Name");
                //仓库
                String warehouseName8 = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + rowPurDelivery.get("OWarID") + "';").get(0).get("Name");
                // Supplier and warehouse are set on the page; the dialog below repeats the
                // supplier name.
                setTextViewValue(findViewById(R.id.tvSupplier), Name8);
                setTextViewValue(findViewById(R.id.tvWarehouse), warehouseName8);
                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final OrderSwipeAdapter listAdapter8 = new OrderSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter8);

                //子单
                subSql = "select * from " +
                        "PurDeliverySub where PDeOID = " + DatabaseUtils.sqlEscapeString(id) + " order by SortID desc" + ';';
                // Insert-at-0 over descending SortID gives an ascending list. Purchase lines have
                // no gift children.
                for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    double GiftQuantity = Double.parseDouble(row.get("GiftQuantity"));
                    double UnitPrice = Double.parseDouble(row.get("UnitPrice"));
                    // Purchase lines keep their GiftQuantity column, which is passed straight to
                    // the model.
                    OrderSwipeModel model = new OrderSwipeModel(MProID, ProductName, MPacID, UnitName, ProductStatus, UnitPrice, Quantity, GiftQuantity);
                    listAdapter8.listData.add(0, model);
                }
                listAdapter8.notifyDataSetChanged();

                //结算信息
                addButton("结算信息", new NoDoubleClickListener_View() {
                    // The purchase dialog shows the supplier name captured at load in place of a
                    // client, with the same 255-to-last-entry pay type rule.
                    @Override
                    public void onNoDoubleClick(View v) {
                        //支付方式
                        String PayTypeName = DefaultConstant.PAY_TYPE_ARRARY[(PayType8 == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : PayType8)];
                        AlertDialog.Builder dialog;
                        dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setOnCancelListener(null);
                        dialog.setTitle("结算信息");
                        dialog.setView(LayoutInflater.from(thisActivity).inflate(R.layout.dialog_purchase_submit, null));
                        dialog.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dialog.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                        alert.show();
                        setTextViewValue(alert.findViewById(R.id.tvSupplier), Name8);
                        setTextViewValue(alert.findViewById(R.id.tvPayType), PayTypeName);
                        setTextViewValue(alert.findViewById(R.id.tvShouldAmount), ConvertHelper.removeZeroValue(ShouldAmount8));
                        setTextViewValue(alert.findViewById(R.id.tvUnpayAmount), ConvertHelper.removeZeroValue(UnpayAmount8));
                        setEditTextReadOnlyValue(alert.findViewById(R.id.etPayAmount), ConvertHelper.removeZeroValue(PayAmount8));
                        setEditTextReadOnlyValue(alert.findViewById(R.id.etPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmount8));
                    }
                });

                //打印
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // Purchase receipts pass null for the client and the supplier id in
                            // the next slot, with 0 as the front amount.
                            PrintManager.getInstance().printOrder(1, thisActivity, thisActivityTitle,
                                    code, null, DSupID8,
                                    PayType8,
                                    ShouldAmount8,
                                    UnpayAmount8,
                                    PayAmount8,
                                    PreferentialAmount8,
                                    0, listAdapter8.listData, new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Purchase-return case. It has the same loading, dialog and layout pattern as purchase
            // arrival, but reads PurReturn and PurReturnSub.
            case "采购退货":
                setContentView(R.layout.activity_purchase_return);
                setCommonControls();
                //主单
                HashMap<String, String> wPurReturnRow = DatabaseHelper.getInstance().getListToUser("select * from PurReturn where PReOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                String DSupID9 = wPurReturnRow.get("DSupID");
                int PayType9 = Integer.parseInt(wPurReturnRow.get("PayType"));
                double ShouldAmount9 = Double.parseDouble(wPurReturnRow.get("ShouldAmount"));
                double PayAmount9 = Double.parseDouble(wPurReturnRow.get("PayAmount"));
                double PreferentialAmount9 = Double.parseDouble(wPurReturnRow.get("PreferentialAmount"));
                // Unpaid is computed at load the same way as for an arrival; its sign is only
                // flipped for printing.
                double UnpayAmount9 = MathHelper.round(ShouldAmount9 - PayAmount9 - PreferentialAmount9, 2);
                //供应商
                String Name9 = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + DSupID9 + "';").get(0).get("Name");
                //仓库
                String warehouseName9 = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + wPurReturnRow.get("OWarID") + "';").get(0).get("Name");
                setTextViewValue(findViewById(R.id.tvSupplier), Name9);
                setTextViewValue(findViewById(R.id.tvWarehouse), warehouseName9);
                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final OrderSwipeAdapter listAdapter9 = new OrderSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter9);

                //子单
                subSql = "select * from " +
                        "PurReturnSub where PReOID = " + DatabaseUtils.sqlEscapeString(id) + " order by SortID desc" + ';';
                for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    double GiftQuantity = Double.parseDouble(row.get("GiftQuantity"));
                    double UnitPrice = Double.parseDouble(row.get("UnitPrice"));
                    // Lines inserted at index 0 end ascending by SortID.
                    OrderSwipeModel model = new OrderSwipeModel(MProID, ProductName, MPacID, UnitName, ProductStatus, UnitPrice, Quantity, GiftQuantity);
                    listAdapter9.listData.add(0, model);
                }
                listAdapter9.notifyDataSetChanged();
                //结算信息
                addButton("结算信息", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        //支付方式
                        String PayTypeName = DefaultConstant.PAY_TYPE_ARRARY[(PayType9 == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : PayType9)];
                        AlertDialog.Builder dialog;
                        dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setOnCancelListener(null);
                        dialog.setTitle("结算信息");
                        dialog.setView(LayoutInflater.from(thisActivity).inflate(R.layout.dialog_purchase_submit, null));
                        dialog.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dialog.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                        alert.show();
                        setTextViewValue(alert.findViewById(R.id.tvSupplier), Name9);
                        setTextViewValue(alert.findViewById(R.id.tvPayType), PayTypeName);
                        setTextViewValue(alert.findViewById(R.id.tvShouldAmount), ConvertHelper.removeZeroValue(ShouldAmount9));
                        setTextViewValue(alert.findViewById(R.id.tvUnpayAmount), ConvertHelper.removeZeroValue(UnpayAmount9));
                        setEditTextReadOnlyValue(alert.findViewById(R.id.etPayAmount), ConvertHelper.removeZeroValue(PayAmount9));
                        setEditTextReadOnlyValue(alert.findViewById(R.id.etPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmount9));
                    }
                });

                //打印
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // Every amount is negated for the purchase-return receipt. For
                            // example, should 200 prints as −200, matching the sale-return
                            // handling.
                            PrintManager.getInstance().printOrder(1, thisActivity, thisActivityTitle,
                                    code, null, DSupID9,
                                    PayType9,
                                    ShouldAmount9 * (-1),
                                    UnpayAmount9 * (-1),
                                    PayAmount9 * (-1),
                                    PreferentialAmount9 * (-1),
                                    0, listAdapter9.listData, new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Purchase collection case. It shows supplier, pay type and amounts on the page, and
            // its only action is printing.
            case "采购收款":
                setContentView(R.layout.activity_purchase_checkout);
                setCommonControls();
                //主单
                HashMap<String, String> rowPurCheckout = DatabaseHelper.getInstance().getListToUser("select * from PurCheckout where RSCOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                String DSupID10 = rowPurCheckout.get("DSupID");
                int PayType10 = Integer.parseInt(rowPurCheckout.get("PayType"));
                double ShouldAmount10 = Double.parseDouble(rowPurCheckout.get("ShouldAmount"));
                double PayAmount10 = Double.parseDouble(rowPurCheckout.get("PayAmount"));
                double PreferentialAmount10 = Double.parseDouble(rowPurCheckout.get("PreferentialAmount"));
                //支付方式
                String PayTypeName10 = DefaultConstant.PAY_TYPE_ARRARY[(PayType10 == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : PayType10)];
                //供应商
                String Name10 = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + DSupID10 + "';").get(0).get("Name");
                setTextViewValue(findViewById(R.id.tvSupplier), Name10);
                setTextViewValue(findViewById(R.id.tvPayType), PayTypeName10);
                setTextViewValue(findViewById(R.id.tvArrears), ConvertHelper.removeZeroValue(ShouldAmount10));
                setEditTextReadOnlyValue(findViewById(R.id.etPayAmount), ConvertHelper.removeZeroValue(PayAmount10));
                setEditTextReadOnlyValue(findViewById(R.id.etPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmount10));

                //打印
                final String finalDSupID10 = DSupID10;
                final int finalPayType10 = PayType10;
                final double finalShouldAmount10 = ShouldAmount10;
                final double finalPayAmount10 = PayAmount10;
                final double finalPreferentialAmount10 = PreferentialAmount10;
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // The supplier id goes in the second id slot with null for the client,
                            // the reverse of the sale collection case.
                            PrintManager.getInstance().printCheckoutOrder(1, thisActivity, thisActivityTitle,
                                    code, null, finalDSupID10,
                                    finalPayType10,
                                    finalShouldAmount10,
                                    finalPayAmount10,
                                    finalPreferentialAmount10,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Purchase prepayment case. It mirrors the sale prepayment case with the supplier in
            // place of the client.
            case "采购预收":
                setContentView(R.layout.activity_purchase_prepay);
                setCommonControls();
                //主单
                HashMap<String, String> rowPurPrepay = DatabaseHelper.getInstance().getListToUser("select * from PurPrepay where RSPOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                String DSupID11 = rowPurPrepay.get("DSupID");
                int PayType11 = Integer.parseInt(rowPurPrepay.get("PayType"));
                double PrepayAmount11 = Double.parseDouble(rowPurPrepay.get("PrepayAmount"));
                double PayAmount11 = Double.parseDouble(rowPurPrepay.get("PayAmount"));
                double PreferentialAmount11 = Double.parseDouble(rowPurPrepay.get("PreferentialAmount"));
                //支付方式
                String PayTypeName11 = DefaultConstant.PAY_TYPE_ARRARY[(PayType11 == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : PayType11)];
                //供应商
                String Name11 = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + DSupID11 + "';").get(0).get("Name");
                setTextViewValue(findViewById(R.id.tvSupplier), Name11);
                setTextViewValue(findViewById(R.id.tvPayType), PayTypeName11);
                setTextViewValue(findViewById(R.id.tvPrepay), ConvertHelper.removeZeroValue(PrepayAmount11));
                setEditTextReadOnlyValue(findViewById(R.id.etPayAmount), ConvertHelper.removeZeroValue(PayAmount11));
                setEditTextReadOnlyValue(findViewById(R.id.etPreferentialAmount), ConvertHelper.removeZeroValue(PreferentialAmount11));

                //打印
                final String finalDSupID11 = DSupID11;
                final int finalPayType11 = PayType11;
                final double finalPrepayAmount11 = PrepayAmount11;
                final double finalPayAmount11 = PayAmount11;
                final double finalPreferentialAmount11 = PreferentialAmount11;
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // printPrepayOrder receives null for the client and the supplier id.
                            PrintManager.getInstance().printPrepayOrder(1, thisActivity, thisActivityTitle,
                                    code, null, finalDSupID11,
                                    finalPayType11,
                                    finalPrepayAmount11,
                                    finalPayAmount11,
                                    finalPreferentialAmount11,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Warehouse transfer case. It shows the source and target warehouses, a list of moved
            // goods and a total value dialog.
            case "货物转仓":
                setContentView(R.layout.activity_inventory_transfer);
                setCommonControls();
                //主单
                HashMap<String, String> rowTransfer = DatabaseHelper.getInstance().getListToUser("select * from Transfer where ITrOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                String FromWarID12 = rowTransfer.get("FromWarID");
                String ToWarID12 = rowTransfer.get("ToWarID");
                // Both warehouse names come from the same Warehouse query, once with the source id
                // and once with the target id.
                String Name12 = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + FromWarID12 + "';").get(0).get("Name");
                //仓库
                String Name12P = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + ToWarID12 + "';").get(0).get("Name");
                setTextViewValue(findViewById(R.id.tvFromWarehouse), Name12);
                setTextViewValue(findViewById(R.id.tvToWarehouse), Name12P);
                // The btRead button from the layout is hidden, because the screen only displays
                // the transfer.
                Button btRead = findViewById(R.id.btRead);
                btRead.setVisibility(View.GONE);
                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final TransferSwipeAdapter listAdapter12 = new TransferSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter12);

                //子单
                subSql = "select * from " +
                        "TransferSub where ITrOID = " + DatabaseUtils.sqlEscapeString(id) + " order by SortID desc" + ';';
                // Running total of line values, summed while the rows load.
                double TotalAmount12 = 0;
                for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    // The UnitPrice column is read into MinMultiple and set as the model's minimum
                    // price. Each line's getAmount result feeds the total.
                    double MinMultiple = Double.parseDouble(row.get("UnitPrice"));
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                    TransferSwipeModel model = new TransferSwipeModel(MProID, ProductName, MPacID, UnitName, ProductStatus, Quantity);
                    model.setMinPrice(MinMultiple);
                    // The total adds each model's getAmount after the minimum price has been set,
                    // so the price must be set first.
                    TotalAmount12 += model.getAmount();
                    listAdapter12.listData.add(0, model);
                }
                // The total is rounded once after the loop via MathHelper.round with 2, not per
                // line. For example, lines of 1.005 and 2.004 sum to 3.009 before rounding.
                double finalTotle = MathHelper.round(TotalAmount12, 2);
                listAdapter12.notifyDataSetChanged();
                //合计信息
                addButton("合计信息", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        AlertDialog.Builder dialog;
                        View textEntryView = LayoutInflater.from(thisActivity).inflate(R.layout.dialog_message, null);
                        dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setTitle("货物价值");
                        dialog.setView(textEntryView);
                        // The only button is a negative one labelled "确定", which just closes the
                        // value dialog.
                        dialog.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog messageWindow = dialog.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, messageWindow);
                        messageWindow.show();
                        TextView tv = messageWindow.findViewById(R.id.tvMessage);
                        // Shows the rounded total followed by "元".
                        tv.setText(ConvertHelper.removeZeroValue(finalTotle) + "元");
                    }
                });
                //打印
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // The transfer receipt receives the two warehouse ids and the list
                            // models.
                            PrintManager.getInstance().printTransferOrder(1, thisActivity, thisActivityTitle,
                                    code, FromWarID12, ToWarID12,
                                    listAdapter12.listData, new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Stocktake case. It lists counted products for one warehouse; it has no dialog and no
            // void button.
            case "货物盘点":
                setContentView(R.layout.activity_inventory_stocktake);
                setCommonControls();
                //主单
                HashMap<String, String> rowStocktake = DatabaseHelper.getInstance().getListToUser("select * from Stocktake where IStOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                String OWarID13 = rowStocktake.get("OWarID");
                //仓库
                String Name13 = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + OWarID13 + "';").get(0).get("Name");
                setTextViewValue(findViewById(R.id.tvWarehouse), Name13);
                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final StocktakeSwipeAdapter listAdapter13 = new StocktakeSwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter13);

                //子单
                subSql = "select * from " +
                        "StocktakeSub where IStOID = " + DatabaseUtils.sqlEscapeString(id) + " order by SortID desc" + ';';
                for (HashMap<String, String> row : DatabaseHelper.getInstance().getListToUser(subSql)) {
                    String MProID = row.get("MProID");
                    // Rows are keyed by product, not by package, so no package lookup is made. The
                    // ED column is converted through DateTimeHelper.getDateTime.
                    StocktakeSwipeModel model = new StocktakeSwipeModel(MProID, DateTimeHelper.getDateTime(row.get("ED")));
                    // The four quantity columns are parsed with Integer.parseInt, so each must
                    // hold whole-number text; a value like "1.5" throws.
                    model.setQuantity0(Integer.parseInt(row.get("Quantity0")));
                    model.setQuantity1(Integer.parseInt(row.get("Quantity1")));
                    model.setQuantity2(Integer.parseInt(row.get("Quantity2")));
                    model.setQuantity3(Integer.parseInt(row.get("Quantity3")));
                    // The counting user's id and name are stored on each line.
                    model.setUser(row.get("UserID"), row.get("UserName"));
                    listAdapter13.listData.add(0, model);
                }
                listAdapter13.notifyDataSetChanged();

                //打印
                final String finalOWarID13 = OWarID13;
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // The stocktake receipt receives the warehouse id and the counted
                            // lines.
                            PrintManager.getInstance().printStocktakeOrder(1, thisActivity, thisActivityTitle,
                                    code, finalOWarID13,
                                    listAdapter13.listData,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Prize-redemption case. It lists the voucher products handed in and the goods given
            // out, has a void button, and prints.
            case "奖品兑换":
                setContentView(R.layout.activity_wholesale_redeem);
                setCommonControls();
                //主单
                HashMap<String, String> rowRedeem = DatabaseHelper.getInstance().getListToUser("select * from Redeem where WReOID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                String DCliID14 = rowRedeem.get("DCliID");
                // PayAmount and Quantity stay as strings here; they are parsed only when printing.
                String PayAmount14 = rowRedeem.get("PayAmount");
                String Quantity14 = rowRedeem.get("Quantity");
                String APrPID14 = rowRedeem.get("APrPID");
                // The prize name comes from PrizeProof by APrPID.
                String Name14 = DatabaseHelper.getInstance().getListToAgency("select Name from PrizeProof where APrPID = '" + APrPID14 + "';").get(0).get("Name");
                setTextViewValue(findViewById(R.id.tvName), Name14);
                setTextViewValue(findViewById(R.id.tvPayAmount), PayAmount14);
                TextView ettvQuantity = findViewById(R.id.etQuantity);
                ettvQuantity.setText(Quantity14);
                // Removing the key listener stops typing into the quantity field while it keeps
                // its text.
                ettvQuantity.setKeyListener(null);

                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final RedeemAdapter listAdapter14 = new RedeemAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter14);

                //子单
                List<HashMap<String, String>> redeemProductRows = DatabaseHelper.getInstance().getListToUser(
                        "select * from RedeemProduct where WReOID = " + DatabaseUtils.sqlEscapeString(id) + " " +
                                " order by SortID desc" + ';');
                // Both line sets are fetched before either loop runs. Voucher rows come from
                // RedeemProduct, and redeemed goods come from RedeemSub.
                List<HashMap<String, String>> redeemSubRows = DatabaseHelper.getInstance().getListToUser(
                        "select * from RedeemSub where WReOID = " + DatabaseUtils.sqlEscapeString(id) + " " +
                                " order by SortID desc" + ';');
                // Voucher rows are inserted at index 0, so they end ascending by SortID at the top
                // of the list.
                for (HashMap<String, String> row : redeemProductRows) {
                    String MProID = row.get("MProID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MPacID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Product.MProID = '" + MProID + "') " +
                            " and Package.Coefficient = 1 ";
                    // The voucher row stores a product id, so the package whose Coefficient is 1
                    // is chosen to supply the unit name and package id.
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MPacID = pRow.get("MPacID");
                    // Suffixes on the names tell the two kinds of row apart: "(凭证)" for vouchers
                    // and "(兑换品)" for redeemed goods.
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product") + "(凭证)";
                    String UnitName = pRow.get("UnitName");
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));

                    RedeemModel model = new RedeemModel(MProID, ProductName, MPacID, UnitName, ProductStatus, Quantity);
                    listAdapter14.listData.add(0, model);
                }
                // Redeemed goods are appended after the vouchers in their descending query order.
                // For example, vouchers 1, 2 are followed by goods 2, 1.
                for (HashMap<String, String> row : redeemSubRows) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product") + "(兑换品)";
                    String UnitName = pRow.get("UnitName");
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                    listAdapter14.listData.add(new RedeemModel(MProID, ProductName, MPacID, UnitName, ProductStatus, Quantity));
                }
                listAdapter14.notifyDataSetChanged();

                //作废
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppWholesaleDelete", "1").equals("1"))
                    addButton("作废", getAbolishClickListener(
                            rowRedeem,
                            "Redeem",
                            "WReOID",
                            new OnDeleteListener() {
                                @Override
                                public void delete(String wmoid) {
                                    // As for sales, the upload is skipped under isLock or
                                    // isTimeError, which leads to the rollback and the failure
                                    // message.
                                    if (!BaseActivity.isLock(thisActivity) && !BaseActivity.isTimeError(thisActivity))
                                        UploadDataManager.getInstance().redeemDel(wmoid);
                                }
                            })
                    );
                //打印
                final String finalDCliID14 = DCliID14;
                final String finalAPrPID14 = APrPID14;
                final String finalQuantity14 = Quantity14;
                final String finalPayAmount14 = PayAmount14;
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // The stored quantity and pay strings are parsed here, so a
                            // non-numeric value throws only when print is tapped.
                            PrintManager.getInstance().printRedeemOrder(
                                    1,
                                    thisActivity,
                                    thisActivityTitle,
                                    code,
                                    finalDCliID14,
                                    finalAPrPID14,
                                    Double.parseDouble(finalQuantity14),
                                    Double.parseDouble(finalPayAmount14),
                                    listAdapter14.listData,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    }
                            );
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
            // Trade-fair delivery case. It lists delivered packages, can be voided, and prints; it
            // has no settlement dialog.
            case "订购会配送":
                setContentView(R.layout.activity_wholesale_trade_fair_delivery);
                setCommonControls();

                //主单
                HashMap<String, String> wTradeFairDeliveryRow = DatabaseHelper.getInstance().getListToUser("select * from TradeFairDelivery where trFDID = " + DatabaseUtils.sqlEscapeString(id) + ";").get(0);
                // Only the client id is taken from the header, for printing.
                String DCliID15 = wTradeFairDeliveryRow.get("DCliID");

                swipeListView = findViewById(R.id.listview);
                swipeListView.setRightViewWidth(0);

                final TradeFairDeliverySwipeAdapter listAdapter15 = new TradeFairDeliverySwipeAdapter(this, swipeListView);
                swipeListView.setAdapter(listAdapter15);

                //子单
                List<HashMap<String, String>> listTradeFairDeliverySubs = DatabaseHelper.getInstance().getListToUser(
                        "select * from TradeFairDeliverySub where trFDID = " + DatabaseUtils.sqlEscapeString(id) + " " +
                                " order by SortID desc" + ';');
                // Rows are inserted at index 0 in descending SortID order, so the list ends
                // ascending.
                for (HashMap<String, String> row : listTradeFairDeliverySubs) {
                    String MPacID = row.get("MPacID");
                    String PSQL = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                            "WHERE (Package.MPacID = '" + MPacID + "')";
                    HashMap<String, String> pRow = DatabaseHelper.getInstance().getListToAgency(PSQL).get(0);
                    String MProID = pRow.get("MProID");
                    String ProductName = DatabaseHelper.getProductName(pRow, "Product");
                    String UnitName = pRow.get("UnitName");
                    double Quantity = Double.parseDouble(row.get("Quantity"));
                    int ProductStatus = Integer.parseInt(row.get("ProductStatus"));
                    TradeFairDeliveryModel model = new TradeFairDeliveryModel(MProID, ProductName, MPacID, UnitName, ProductStatus, Quantity);
                    listAdapter15.listData.add(0, model);
                }
                listAdapter15.notifyDataSetChanged();
                //作废
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppWholesaleDelete", "1").equals("1"))
                    addButton("作废", getAbolishClickListener(
                            wTradeFairDeliveryRow,
                            "TradeFairDelivery",
                            "trFDID",
                            new OnDeleteListener() {
                                @Override
                                public void delete(String wmoid) {
                                    // Upload is skipped under isLock or isTimeError, so the void
                                    // then rolls back.
                                    if (!BaseActivity.isLock(thisActivity) && !BaseActivity.isTimeError(thisActivity))
                                        UploadDataManager.getInstance().TradeFairDeliveryDel(wmoid);
                                }
                            })
                    );
                //打印
                final String finalDCliID15 = DCliID15;
                addButton("打印小票", new NoDoubleClickListener_View() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (getApp().getPrintAddress().length() != 0) {
                            // The receipt receives the client id and the delivery lines.
                            PrintManager.getInstance().printTradeFairDeliveryOrder(
                                    1,
                                    thisActivity,
                                    thisActivityTitle,
                                    code,
                                    finalDCliID15,
                                    listAdapter15.listData,
                                    new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    }
                            );
                        } else showMakeText("未连接打印机");
                    }
                });
                break;
        }
    }

    /**
     * Builds the void button handler for one header row. model is the loaded row map, tableName
     * and keyName address its table and key column, and onDeleteListener sends the deletion
     * onward. The database row is always addressed by the id field, not by model's own key.
     */
    public NoDoubleClickListener_View getAbolishClickListener(final HashMap<String, String> model, final String tableName, final String keyName, final OnDeleteListener onDeleteListener) {
        return new NoDoubleClickListener_View() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only documents whose ED date is today can be voided: a day difference of exactly
                // 0. Anything older only shows the "same day only" message.
                if (DateTimeHelper.getBetweenDayToNow(DateTimeHelper.getDate(model.get("ED"))) == 0) {
                    // IsDel "1" means already voided and "2" means reversed; only "0" opens the
                    // confirmation. Any other value does nothing.
                    if (model.get("IsDel").equals("1")) {
                        showMakeText("数据(" + model.get("Code") + ")已作废");
                    } else if (model.get("IsDel").equals("2")) {
                        // Reversed documents are refused with a message; no dialog is shown.
                        showMakeText("数据(" + model.get("Code") + ")已反审,无法作废");
                    } else if (model.get("IsDel").equals("0")) {
                        // 自定义布局
                        TextView messageView = new TextView(thisActivity);
                        messageView.setTextColor(getResources().getColor(R.color.colorGray));
                        messageView.setText("\n确定作废当前单据?\n");
                        messageView.setPadding(10, 10, 10, 10);
                        messageView.setGravity(Gravity.CENTER);
                        messageView.setTextSize(16);
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        // setCancelable(false) means only the two buttons can close the
                        // confirmation.
                        builder.setCancelable(false);
                        builder.setOnCancelListener(null);
                        builder.setTitle("系统信息");
                        builder.setView(messageView);
                        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                // The database work runs on a new thread while a progress dialog
                                // is shown. The confirmation is closed right after the thread
                                // starts, without waiting for it.
                                showProgressDialog("操作中,请稍候");
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // First marks the row voided and not uploaded: IsUp '0'
                                        // and IsDel '1'.
                                        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                                "update " + tableName + " set IsUp = '0',IsDel = '1' where " + keyName + " = " + DatabaseUtils.sqlEscapeString(id) + ";"
                                        });
                                        // The visit id is taken from the row map, so it is the
                                        // value loaded with the screen.
                                        UploadDataManager.getInstance().visitIn(model.get("WVisID"));
                                        // The delete callback receives the id field. For some
                                        // types it skips the upload entirely.
                                        onDeleteListener.delete(id);
                                        // Success is judged only by the row's IsUp being '1' after
                                        // the callback returns. This thread had just set it to
                                        // '0', so a count of 0 means nothing marked it uploaded.
                                        if (DatabaseHelper.getInstance().getCountToUser(tableName, keyName + " = " + DatabaseUtils.sqlEscapeString(id) + " and IsUp = '1'") == 0) {
                                            // On failure the row is restored to its loaded IsUp
                                            // value and IsDel '0', so a failed void leaves the
                                            // document as it was.
                                            DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                                    "update " + tableName + " set IsUp = '" + model.get("IsUp") + "',IsDel = '0' where " + keyName + " = " + DatabaseUtils.sqlEscapeString(id) + ";"
                                            });
                                            // Messages go through runOnUiThread because this code
                                            // runs on the worker thread.
                                            thisActivity.runOnUiThread(() -> showMakeText("操作失败"));
                                        } else {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showMakeText("操作成功");
                                                    // Updating the captured row map means a later tap on
                                                    // the same button hits the "already voided" branch
                                                    // without a fresh query.
                                                    model.put("IsDel", "1");
                                                }
                                            });
                                        }
                                        dismissProgressDialog();
                                    }
                                }.start();
                                // The confirmation closes as soon as the worker starts; the
                                // progress dialog covers the wait.
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                        dialog.show();
                    }
                } else {
                    // Shown when the document's date is not today.
                    showMakeText("作废失败,只能作废当天操作单据");
                }
            }
        };
    }

    /**
     * Callback that performs the type-specific deletion for a void. It receives the document id
     * and runs on the worker thread started by the void confirmation.
     */
    public interface OnDeleteListener {
        void delete(String id);
    }
}
