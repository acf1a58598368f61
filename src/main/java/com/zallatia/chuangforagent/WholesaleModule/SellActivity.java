/*
 * Runs a wholesale sell-order screen in which products are added by camera scan, hardware scanner
 * or search, edited one line at a time in a product dialog, and then submitted. Scan and search
 * results come back through onActivityResult, which passes each chosen product through
 * choiceProduct into the adapter's list. Every change to that list recomputes shouldAmount and the
 * title total. Submitting can first check stock, then opens a submit dialog whose confirmation
 * writes one Sell row and its SellSub rows, requests an upload, optionally prints and closes the
 * screen. The static pricing helpers choose a unit price from the client's last sale or from a
 * tiered standard price, and getLastInfo uses them to rebuild the client's previous order.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallatia.chuangforagent.Business.BuyGiftManager;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.ProductManager;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.OrderProductDialog;
import com.zallatia.chuangforagent.Parts.OrderSubmitDialog;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeModel;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * listAdapter, listView, clientID, code, sellWarehouseID, visitID and thisActivity are not
 * declared in this class and come from the wholesale base activity. Hardware-scanner barcodes
 * arrive through OnScanBarcodeListener.
 */
public class SellActivity extends BaseActivityForWholesaleT<OrderSwipeAdapter> implements OnScanBarcodeListener {
    private TextView title;
    /**
     * A GUID created once in onCreate and used as WSeOID for the Sell row and for every SellSub
     * row of this order.
     */
    private String sellID;
    /**
     * The last total returned by notifyDataSetChangedAndGetTotleAmount. It stays 0 until the list
     * first changes and is passed to the submit dialog as ShouldAmount.
     */
    private double shouldAmount = 0;

    /**
     * Handles the scan, search and submit buttons, which are wired to it in onCreate.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btScan:
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    // The camera result returns to onActivityResult under this request code, which
                    // then opens the product search with the scanned barcode.
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.btSearch:
                    // Passes no barcode, only sellWarehouseID. The selection returns under
                    // PRODUCT_SEARCH_GREQUEST_CODE.
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, null, sellWarehouseID, null);
                    break;
                case R.id.btSubmit:
                    // The submit stops here, before any stock check or dialog, when either the
                    // lock check or the time check returns true.
                    if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity))
                        return;
                    if (listAdapter.listData.size() > 0) {
                        boolean hasNotEnough = false;
                        String notEnoughProductInfo = "";
                        // Stock is checked only when the agency setting AllowNegInvSell is "0".
                        // The default "1" means the check is skipped when the setting is absent.
                        if (DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1").equals("0")) {
                            for (int i = 0; i < listAdapter.listData.size(); i++) {
                                OrderSwipeModel dataModel = listAdapter.listData.get(i);
                                // The quantity needed for a line is its sold count plus its gift
                                // count, for example 10 sold and 2 gift requires 12. It is checked
                                // against the line's package and status in the selling warehouse.
                                if (!ProductManager.hasEnoughQuantity(dataModel.getPackageID(), dataModel.getProductStatus(), sellWarehouseID, dataModel.getCount() + dataModel.getGiftCount())) {
                                    hasNotEnough = true;
                                    // Each short line adds a newline, the product name and the
                                    // first character of its status label. Two short lines give
                                    // "\nA(x)\nB(y)", and substring(1) later removes the leading
                                    // newline.
                                    notEnoughProductInfo += "\n" + dataModel.getProductName() + "(" + DefaultConstant.PRODUCT_STATUS_ARRARY[dataModel.getProductStatus()].substring(0, 1) + ")";
                                }
                            }
                        }

                        if (hasNotEnough) {
                            View viewDialog = LayoutInflater.from(thisActivity).inflate(R.layout.dialog_message, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setTitle("库存不足");
                            builder.setView(viewDialog);
                            builder.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
                                @Override
                                public void onNoDoubleClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            // The dialog is handed to ScanDeviceHelper before it is shown, the
                            // same as in the other dialogs of this screen.
                            ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                            dialog.show();
                            // tvMessage is found through the dialog once it is shown and gets the
                            // shortage list without its first newline.
                            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                            tvMessage.setText(notEnoughProductInfo.substring(1));
                        } else {
                            // The total is recomputed just before the submit dialog opens, so the
                            // dialog receives the list's current amount.
                            shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                            Bundle bundle = new Bundle();
                            bundle.putString("ClientID", clientID);
                            bundle.putDouble("ShouldAmount", shouldAmount);
                            bundle.putString("Code", code);
                            new OrderSubmitDialog(thisActivity, bundle, new OrderSubmitDialog.OnDialogClickListener() {
                                public void onOk(String deliverClientID, int payType, double shouldPay, double frontBalance, double payAmount, double preferentialAmount) {
                                    // Rows are inserted only when no Sell row carries this code
                                    // yet. If it already exists, confirming again writes nothing,
                                    // shows nothing and leaves the activity open.
                                    if(DatabaseHelper.getInstance().getCountToUser("Sell", "Code = '" + code + "'") == 0){
                                        List<String> listSql = new ArrayList<>();
                                        // In the header, FrontAmount is 0, IsUp and IsDel are '0',
                                        // and FirstPayAmount and FirstPreferentialAmount repeat
                                        // the pay and preferential amounts. frontBalance is not
                                        // stored here and is only passed on to printing.
                                        listSql.add("insert into Sell(WSeOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,FrontAmount,WVisID,IsUp,IsDel,FirstPayAmount,FirstPreferentialAmount) " +
                                                "values ('" + sellID + "','" + code + "','" + deliverClientID + "','" + sellWarehouseID + "','" + DateTimeHelper.getDateTimeString() + "'," + payType + "," + shouldPay + "," + payAmount + "," + preferentialAmount + ",0,'" + visitID + "','0','0'," + payAmount + "," + preferentialAmount + ")");
                                        for (int i = 0; i < listAdapter.listData.size(); i++) {
                                            OrderSwipeModel dataModel = listAdapter.listData.get(i);
                                            // A line with buy-gifts gets a fresh GUID in WSOSID.
                                            // Each of its gift rows points back to that GUID
                                            // through PWSOSID, with Quantity 0, the parent's price
                                            // and SortID i+100. For the line at i=2, the parent
                                            // gets SortID 2 and its gifts get 102.
                                            if (dataModel.getHasBuyGift()) {
                                                String PWSOSID_GUID = GuidHelper.getNewGuid();
                                                listSql.add("insert into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID) " +
                                                        "values " + "('" + sellID + "','" + dataModel.getPackageID() + "'," + dataModel.getProductStatus() + "," + dataModel.getCount() + "," + dataModel.getGiftCount() + "," + dataModel.getPrice() + "," + i + ",'" + PWSOSID_GUID + "')");
                                                for (BuyGiftProductModel item : dataModel.getBuyGift()) {
                                                    listSql.add("insert into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,PWSOSID) " +
                                                            "values " + "('" + sellID + "','" + item.getPackageID() + "'," + item.getProductStatus() + ",0," + item.getGiftCount() + "," + dataModel.getPrice() + "," + (i + 100) + ",'" + PWSOSID_GUID + "')");
                                                }
                                            } else {
                                                // A plain line has no WSOSID or PWSOSID, and its
                                                // SortID is its position in the list.
                                                listSql.add("insert into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) " +
                                                        "values " + "('" + sellID + "','" + dataModel.getPackageID() + "'," + dataModel.getProductStatus() + "," + dataModel.getCount() + "," + dataModel.getGiftCount() + "," + dataModel.getPrice() + "," + i + ")");
                                            }
                                        }
                                        // The header and all detail inserts are passed to
                                        // execSqlToUser together in a single call.
                                        DatabaseHelper.getInstance().execSqlToUser(true, listSql.toArray(new String[listSql.size()]));
                                        UploadDataManager.getInstance().asyncUploadInfo("sellAdd", sellID);
                                        // Printing is attempted only when a printer address is
                                        // set. Whether printing succeeds, fails or is not
                                        // attempted, the activity finishes after the message.
                                        if (getApp().getPrintAddress().length() != 0) {
                                            // The copy count comes from PrintCount_XSCH with a
                                            // default of "1". parseInt throws on a value that is
                                            // not an integer.
                                            int printCount = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSCH", "1"));
                                            PrintManager.getInstance().
                                                    printOrder(printCount, thisActivity, thisActivityTitle, code, deliverClientID, null, payType, shouldPay
                                                            , frontBalance, payAmount, preferentialAmount, 0, listAdapter.listData, new PrintManager.OnPrintListener() {
                                                        @Override
                                                        public void onSuccess() {
                                                            showMakeText("单据操作完成");
                                                            SellActivity.this.finish();
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
                                                            SellActivity.this.finish();
                                                        }
                                                    });
                                        } else {
                                            showMakeText("单据操作完成,如需打印请设置连接打印");
                                            SellActivity.this.finish();
                                        }
                                    }
                                }

                                // Cancelling leaves the list, code and sellID unchanged, so the
                                // user can submit again.
                                public void onCancel() {
                                }
                            });
                        }
                    } else {
                        // An empty list never reaches the stock check or the submit dialog.
                        showMakeText("商品列表不能为空");
                    }
                    break;
            }
        }
    };

    /**
     * If the base check reports the activity as finishing, it returns before the layout is set, so
     * none of the views or listeners exist.
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseActivityForWholesale.isFinish(thisActivity))
            return;
        setContentView(R.layout.activity_wholesale_sell);
        // The order code and sellID are created once per activity instance and reused by every
        // submit attempt.
        code = CodeHelper.getCode("XSCH");
        sellID = GuidHelper.getNewGuid();
        title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);
        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);
        //列表展示
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                // The open swipe panel is hidden before its row is removed, and the total is then
                // recalculated for the shorter list.
                listView.hiddenRight();
                listAdapter.listData.remove(position);
                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
            }
        });

        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped row's model is edited in place. The dialog receives all of its
                // current values along with the client and warehouse.
                OrderSwipeModel dataModel = listAdapter.listData.get(position);
                Bundle bundle = new Bundle();
                bundle.putBoolean("BuyGiftEnable", true);
                bundle.putString("ProductID", dataModel.getProductID());
                bundle.putString("ProductName", dataModel.getProductName());
                bundle.putString("PackageID", dataModel.getPackageID());
                bundle.putInt("ProductStatus", dataModel.getProductStatus());
                bundle.putDouble("Price", dataModel.getPrice());
                bundle.putDouble("Count", dataModel.getCount());
                bundle.putDouble("GiftCount", dataModel.getGiftCount());
                bundle.putString("ClientID", clientID);
                bundle.putString("WarehouseID", sellWarehouseID);
                new OrderProductDialog(thisActivity, bundle, new OrderProductDialog.OnDialogClickListener() {
                    @Override
                    public void onOk(String productID, String productName, String packageID, String packageName, int productStatus, double price
                            , double count, double giftCount, List<BuyGiftProductModel> buyGiftList) {
                        // onOk overwrites the row's fields and replaces its buy-gift list, so
                        // earlier gifts are not kept.
                        dataModel.setParams(productID, productName, packageID, packageName, productStatus, price, count, giftCount);
                        dataModel.setBuyGift(buyGiftList);
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        // The adapter is attached only after both listeners are registered.
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onResumeOk() {
        super.onResumeOk();
        // A client that may not trade gets a message and the activity closes. Otherwise the
        // previous order may be preloaded.
        if (allowTransaction(clientID)) {
            // Preloading happens only when the setting ChooseLastWholesaleSellInfo is "1", with a
            // default of "0".
            if (DatabaseHelper.getInstance().getSettingValueToDefault("ChooseLastWholesaleSellInfo", "0").equals("1")) {
                List<OrderSwipeModel> listData = getLastInfo(clientID);
                if (listData != null) {
                    // The previous order's lines are appended to whatever the list already holds.
                    listAdapter.listData.addAll(listData);
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    showMakeText("已读取上次操作数据为参考(买赠已重算)");
                }
            }
        } else {
            showMakeText(donotAllowTransactionText());
            finish();
        }
    }

    /**
     * Looks up the price in three tiers, from most to least specific: a client-specific price,
     * then the client-type price, then the package's own price. A tier is accepted only when it
     * returns exactly one row. Each row carries Price and PriceChangeDate.
     */
    public static List<HashMap<String, String>> getPackageStandardPrice(String clientID, String packageID) {
        List<HashMap<String, String>> result = DatabaseHelper.getInstance()
                .getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientPrice WHERE MPacID = '" + packageID + "' AND DCliID = '" + clientID + "';");
        if (result == null || result.size() != 1) {
            // The client's type ID is read from the user database and then used for the
            // client-type price table in the agency database.
            String DClTID = DatabaseHelper.getInstance().getListToUser("select DClTID from Client where DCliID = '" + clientID + "';").get(0).get("DClTID");
            result = DatabaseHelper.getInstance()
                    .getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientTypePrice WHERE MPacID = '" + packageID + "' AND DClTID = '" + DClTID + "';");
        }
        if (result == null || result.size() != 1) {
            result = DatabaseHelper.getInstance()
                    .getListToAgency("SELECT Price,PriceChangeDate FROM Package WHERE MPacID= '" + packageID + "';");
        }
        return result;
    }

    /**
     * Status 1 and status 3 take a discount from a setting written in tenths. For example, "8"
     * becomes 0.8, and a price of 12.5 becomes 10.0, which is stored as "10". Other statuses, and
     * the default "10" (giving 1), leave the price unchanged.
     */
    public static List<HashMap<String, String>> getSellPackageStandardPrice(String clientID, String packageID, int productStatus) {
        List<HashMap<String, String>> priceList = getPackageStandardPrice(clientID, packageID);
        double discount = 1;
        switch (productStatus) {
            case 1:
                discount = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus1Discount", "10")), 10);
                break;
            case 3:
                discount = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus2Discount", "10")), 10);
                break;
        }
        // Only a discount from 0 up to but not including 1 is applied. The first row's Price is
        // overwritten inside the returned map.
        if (discount >= 0 && discount < 1) {
            Double doublePrice = new Double(MathHelper.round(MathHelper.mul(Double.parseDouble(priceList.get(0).get("Price")), discount), 2));
            // The formatter uses the default locale with grouping turned off, so 1234.5 is written
            // without a thousands separator.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setGroupingUsed(false);
            priceList.get(0).put("Price", numberFormat.format(doublePrice));
        }
        return priceList;
    }

    /**
     * The LastWholesaleSellPriceType setting selects the price source. "1" takes this client's
     * last sold unit price for the package and status. "2" does the same but only for sales after
     * the standard price's PriceChangeDate. "0", or any other value (which leaves -1), uses the
     * standard price.
     */
    public static double getSellPrice(String clientID, String packageID, int productStatus) {
        double result = 0;
        int lastWholesaleSellPriceType = -1;
        switch (DatabaseHelper.getInstance().getSettingValueToDefault("LastWholesaleSellPriceType", "0")) {
            case "0":
                lastWholesaleSellPriceType = 0;
                break;
            case "1":
                lastWholesaleSellPriceType = 1;
                break;
            case "2":
                lastWholesaleSellPriceType = 2;
                break;
        }
        List<HashMap<String, String>> sellInfo = null;
        List<HashMap<String, String>> priceList = null;

        switch (lastWholesaleSellPriceType) {
            case 1:
                // Only rows with a positive Quantity count, which excludes gift rows. The newest
                // sale by ED wins, and ties are broken by the highest SortID.
                sellInfo = DatabaseHelper.getInstance().getListToUser("select UnitPrice from SellSub INNER JOIN Sell ON Sell.WSeOID = SellSub.WSeOID where " +
                        "Sell.DCliID = '" + clientID + "' and SellSub.MPacID = '" + packageID + "' and SellSub.ProductStatus = " + productStatus + " and SellSub.Quantity > 0 order by Sell.ED desc,SellSub.SortID desc limit 0,1;");
                break;
            case 2:
                priceList = getSellPackageStandardPrice(clientID, packageID, productStatus);
                sellInfo = DatabaseHelper.getInstance().getListToUser("select UnitPrice from SellSub INNER JOIN Sell ON Sell.WSeOID = SellSub.WSeOID where " +
                        "Sell.DCliID = '" + clientID + "' and SellSub.MPacID = '" + packageID + "' and SellSub.ProductStatus = " + productStatus + " and SellSub.Quantity > 0 " +
                        "and Sell.ED > '" + priceList.get(0).get("PriceChangeDate") + "' order by Sell.ED desc,SellSub.SortID desc limit 0,1;");
                break;
        }

        // A last-sale price is used only when exactly one row matched. Otherwise the standard
        // price applies, and it is also the fallback for types 1 and 2.
        if ((lastWholesaleSellPriceType == 1 || lastWholesaleSellPriceType == 2) && (sellInfo != null && sellInfo.size() == 1)) {
            result = Double.parseDouble(ConvertHelper.removeZeroValue(sellInfo.get(0).get("UnitPrice")));
        } else {
            // Type 2 already fetched the standard price, so that list is reused instead of being
            // queried again.
            if(priceList == null)
                priceList = getSellPackageStandardPrice(clientID, packageID, productStatus);
            result = Double.parseDouble(ConvertHelper.removeZeroValue(priceList.get(0).get("Price")));
        }
        return result;
    }

    /**
     * Returns null when the client has no Sell row. Otherwise it returns a list, which may be
     * empty, built from the client's newest sale.
     */
    public static List<OrderSwipeModel> getLastInfo(String clientID) {
        List<OrderSwipeModel> result = null;
        List<HashMap<String, String>> sellInfo = DatabaseHelper.getInstance().getListToUser("select WSeOID from Sell where DCliID = '" + clientID + "' order by ED desc limit 0,1;");
        if (sellInfo.size() == 1) {
            result = new ArrayList<>();
            //取上一单中不属于买赠附带赠品的明细
            List<HashMap<String, String>> sellSubInfo = DatabaseHelper.getInstance().getListToUser("select MPacID,ProductStatus,UnitPrice,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity,Min(SortID) as SortID from SellSub where WSeOID = '" +
                    sellInfo.get(0).get("WSeOID") + "' AND (PWSOSID is NULL or PWSOSID = '') GROUP BY MPacID,ProductStatus,UnitPrice " +
                    "order by SortID desc");
            // Rows of the same package, status and old price are merged, with quantities summed
            // and the lowest SortID kept. Rows are read in descending SortID and each is inserted
            // at index 0, so SortIDs 2, 1, 0 produce the list order 0, 1, 2.
            for (HashMap<String, String> itemSellSub : sellSubInfo) {
                String packageID = itemSellSub.get("MPacID");
                List<HashMap<String, String>> packageInfo = DatabaseHelper.getInstance().getListToAgency("SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                        "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                        "WHERE (Package.MPacID = '" + packageID + "') AND Package.MPacID NOT IN (SELECT Package.MPacID FROM Package INNER JOIN Product ON Package.MProID = Product.MProID WHERE (Package.Status = 0) OR (Product.Status = 0))");
                // A package is skipped when it is missing or when the package or its product has
                // Status 0.
                if (packageInfo.size() == 1) {
                    HashMap<String, String> itemPackage = packageInfo.get(0);
                    String productID = itemPackage.get("MProID");
                    String productName = DatabaseHelper.getProductName(itemPackage, "Product");
                    String unitName = itemPackage.get("UnitName");
                    int productStatus = Integer.parseInt(itemSellSub.get("ProductStatus"));
                    double count = Double.parseDouble(itemSellSub.get("Quantity"));
                    double giftCount = Double.parseDouble(itemSellSub.get("GiftQuantity"));
                    // The price is recalculated now rather than copied from UnitPrice. Two merged
                    // rows with the same package and status but different old prices therefore
                    // stay separate yet both get the same current price.
                    double price = getSellPrice(clientID,packageID,productStatus);
                    OrderSwipeModel dataModel = new OrderSwipeModel(productID, productName, packageID, unitName, productStatus, price, count, giftCount);
                    // Buy-gifts are recalculated from the summed count using the client's current
                    // rule, not taken from the old gift rows.
                    BuyGiftManager buyGift = new BuyGiftManager();
                    buyGift.setBuyGiftRule(packageID, productStatus, clientID);
                    buyGift.calculationBuyGift(count);
                    dataModel.setBuyGift(buyGift.getValue());
                    result.add(0, dataModel);
                }
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A camera scan opens the product search with the barcode. A search result is turned into a
     * list of intents: a single intent when MultiSelect is false, or the serialized IntentList
     * otherwise.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DefaultConstant.SCANNIN_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String barcode = bundle.getString("result");
                ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, barcode, sellWarehouseID, null);
            }
        } else if (requestCode == DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                List<Intent> listData;
                if (!data.getBooleanExtra("MultiSelect", false)) {
                    listData = new ArrayList<>();
                    listData.add(data);
                } else {
                    listData = (List<Intent>) data.getSerializableExtra("IntentList");
                }
                choiceProduct(listData, 0);
            }
        }
    }

    /**
     * Shows one product dialog per intent, starting at index start. Both OK and Cancel move on to
     * the next index, so the dialogs appear one after another, and the chain ends when start
     * reaches the list size.
     */
    private void choiceProduct(final List<Intent> listData, final int start) {
        if (listData.size() > start) {
            Intent data = listData.get(start);
            final int newStart = start + 1;
            Bundle bundle = data.getExtras();
            bundle.putBoolean("BuyGiftEnable", true);
            bundle.putString("ClientID", clientID);
            bundle.putString("WarehouseID",sellWarehouseID);
            // A new line always starts with a gift count of 0, whatever the search returned.
            bundle.putDouble("GiftCount", 0);

            new OrderProductDialog(thisActivity, bundle, new OrderProductDialog.OnDialogClickListener() {
                @Override
                public void onOk(String productID, String productName, String packageID, String packageName, int productStatus, double price
                        , double count, double giftCount, List<BuyGiftProductModel> buyGiftList) {
                    OrderSwipeModel dataModel = new OrderSwipeModel(productID, productName, packageID, packageName, productStatus, price, count, giftCount);
                    dataModel.setBuyGift(buyGiftList);
                    // The first existing row with the same package, the same status and an exactly
                    // equal price is removed and replaced, and the new row is added at the end of
                    // the list.
                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                        OrderSwipeModel orderModel = listAdapter.listData.get(i);
                        if (orderModel.getPackageID().equals(dataModel.getPackageID()) && orderModel.getProductStatus() == dataModel.getProductStatus() && orderModel.getPrice() == dataModel.getPrice()) {
                            listAdapter.listData.remove(i);
                            showMakeText("提示:[" + dataModel.getProductName() + "] 原存在的数据已被覆盖");
                            break;
                        }
                    }
                    // If isListRepeat still finds the new row's ID, a warning is shown, but the
                    // row is added anyway.
                    if (BaseSwipeModel.isListRepeat(listAdapter.listData, dataModel.getID()))
                        showMakeText("提示:" + dataModel.getProductName() + "已存在");
                    listAdapter.listData.add(dataModel);
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    choiceProduct(listData, newStart);
                }

                @Override
                public void onCancel() {
                    choiceProduct(listData, newStart);
                }
            });
        }
    }


    @Override
    public void onScanBarcodeSuccess(String barcode) {
        ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, barcode, sellWarehouseID, null);
    }
}
