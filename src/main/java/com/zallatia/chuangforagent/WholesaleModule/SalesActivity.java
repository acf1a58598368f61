/*
 * Builds a wholesale sales order on screen and saves it to the local user database. Products reach
 * the swipe list through the search screen, the camera scanner or the device scanner callback.
 * Each pick opens OrderProductDialog, and choiceProduct shows multi-select results one dialog at a
 * time. Every list edit recomputes shouldAmount through the adapter's notify call. Submitting
 * passes the lock, time and optional stock checks, then opens OrderSubmitDialog, whose onOk
 * inserts one Sales row and its SalesSub rows, queues an upload and then prints or finishes. The
 * order code and salesID are made once in onCreate and shared by all of these steps.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;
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

import java.util.ArrayList;
import java.util.List;

public class SalesActivity extends BaseActivityForWholesaleT<OrderSwipeAdapter> implements OnScanBarcodeListener {

    /**
     * Order total last returned by the adapter's notify call. It is refreshed on every list edit
     * and again just before submit, so the payment dialog gets the current value.
     */
    private double shouldAmount = 0;
    /**
     * Title view handed to the adapter, together with the base title, on every refresh.
     */
    private TextView title;
    /**
     * GUID made once in onCreate. It is the WSaOID of the Sales row and of every SalesSub row of
     * this order, so all rows of the order share it.
     */
    private String salesID;

    /**
     * Turns any value into an SQL string literal through String.valueOf, so numbers are quoted too
     * and a null becomes the text 'null' rather than SQL NULL. sqlEscapeString wraps the text in
     * single quotes and doubles any quotes inside it.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Shared by the search, scan and submit buttons, which onCreate registers, and dispatched by
     * view ID.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.btSearch:// 搜索
                    // Opens product search with no preset query and passes the sales warehouse.
                    // The pick comes back in onActivityResult under PRODUCT_SEARCH_GREQUEST_CODE.
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, null, salesWarehouseID, null);
                    break;
                case R.id.btScan:// 扫描
                    Intent openCameraIntent = new Intent();
                    openCameraIntent.setClass(thisActivity, ScanCaptureActivity.class);
                    // The camera scan result returns under SCANNIN_GREQUEST_CODE, and
                    // onActivityResult turns it into a product search.
                    startActivityForResult(openCameraIntent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.btSubmit:// 提交
                    // Submission goes ahead only when neither the BaseActivity lock check nor its
                    // time-error check trips; otherwise the click does nothing here.
                    if (!BaseActivity.isLock(thisActivity) && !BaseActivity.isTimeError(thisActivity)) {
                        if (listAdapter.listData.size() > 0) {
                            String msg = "";
                            // The agency setting AllowNegInvSales defaults to "1", and only the
                            // value "0" turns on the stock check below.
                            boolean disabled = DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSales", "1").equals("0");
                            boolean notEnough = false;
                            if (disabled) {
                                for (int i = 0; i < listAdapter.listData.size(); i++) {
                                    OrderSwipeModel model = listAdapter.listData.get(i);
                                    // Each line must cover its paid plus gift quantity for its
                                    // package and status in the sales warehouse. For example,
                                    // count 5 with gift 1 asks for 6 units.
                                    if (!ProductManager.hasEnoughQuantity(model.getPackageID(), model.getProductStatus(),
                                            salesWarehouseID, model.getCount() + model.getGiftCount())) {
                                        // Each short line adds a newline, the product name and the
                                        // first character of its status label, so the message
                                        // reads one product per line.
                                        msg += "\n" + model.getProductName()
                                                + "(" + DefaultConstant.PRODUCT_STATUS_ARRARY[model.getProductStatus()].substring(0, 1) + ")";
                                        notEnough = true;
                                    }
                                }
                            }
                            // Any shortage blocks the whole submission: nothing is saved, and the
                            // user sees only the list of short products.
                            if (notEnough) {
                                View messageView = LayoutInflater.from(thisActivity).inflate(R.layout.dialog_message, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setTitle("库存不足");
                                builder.setView(messageView);
                                builder.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
                                    @Override
                                    public void onNoDoubleClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog mDialog = builder.create();
                                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, mDialog);
                                // The text is set after show(), once the dialog's layout is in
                                // place. substring(1) drops the newline that starts msg, so two
                                // short products show as exactly two lines.
                                mDialog.show();
                                ((TextView) mDialog.findViewById(R.id.tvMessage)).setText(msg.substring(1));
                            } else {
                                // 刷新数据
                                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                                // 打开支付界面
                                Bundle bundle = new Bundle();
                                // The submit dialog gets the client, the fresh total and the order
                                // code, and hands back the pay type and the amounts written below.
                                bundle.putString("ClientID", clientID);
                                bundle.putDouble("ShouldAmount", shouldAmount);
                                bundle.putString("Code", code);
                                new OrderSubmitDialog(thisActivity, bundle, new OrderSubmitDialog.OnDialogClickListener() {

                                    @Override
                                    public void onOk(String clientID, int payType, double shouldAmount, double printPayAmount, double payAmount,
                                                     double preferentialAmount) {
                                        // Inserts only when no Sales row has this code yet, so a
                                        // repeated onOk for the same order writes nothing a second
                                        // time.
                                        if (DatabaseHelper.getInstance().getCountToUser("Sales", "Code = " + quote(code)) == 0) {
                                            List<String> sqlList = new ArrayList<String>();
                                            // Header row: IsUp, IsDel, IsDelivery and IsTransfer
                                            // all start as '0', and ED is the current date-time
                                            // string. The numeric amounts are concatenated
                                            // unquoted.
                                            sqlList.add("insert into Sales(WSaOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,"
                                                    + "WVisID,IsUp,IsDel,IsDelivery,IsTransfer,EntryOUseID) values (" +
                                                    quote(salesID) + "," + quote(code) + "," + quote(clientID) + "," + quote(salesWarehouseID) + "," +
                                                    quote(DateTimeHelper.getDateTimeString()) + "," + payType + "," + shouldAmount + "," +
                                                    payAmount + "," + preferentialAmount + "," + quote(visitID) +
                                                    ",'0','0','0','0'," + quote(getApp().getUserID()) + ")");
                                            // The list index i becomes SortID, so the saved lines
                                            // keep the on-screen order.
                                            for (int i = 0; i < listAdapter.listData.size(); i++) {
                                                final OrderSwipeModel model = listAdapter.listData.get(i);
                                                if (model.getHasBuyGift()) {
                                                    // A fresh GUID is stored as WSOSID on the main line
                                                    // and as PWSOSID on each of its gift lines, which
                                                    // links the gifts to the line that earned them.
                                                    String uuid = GuidHelper.getNewGuid();
                                                    sqlList.add("insert into SalesSub(WSaOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID) " +
                                                            "values (" + quote(salesID) + "," + quote(model.getPackageID()) + "," + model.getProductStatus() + "," +
                                                            model.getCount() + "," + model.getGiftCount() + "," + model.getPrice() + "," + i + "," + quote(uuid) + ")");
                                                    for (BuyGiftProductModel buyGiftProductModel : model.getBuyGift()) {
                                                        String pindex = (i + 100) + "";
                                                        sqlList.add("insert into SalesSub(WSaOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,PWSOSID) " +
                                                                "values (" + quote(salesID) + "," + quote(buyGiftProductModel.getPackageID()) + "," + buyGiftProductModel.getProductStatus() + ",0," +
                                                                buyGiftProductModel.getGiftCount() + ",0," + pindex + "," + quote(uuid) + ")");
                                                    }
                                                } else {
                                                    // Lines without buy gifts are saved with no WSOSID
                                                    // or PWSOSID link.
                                                    sqlList.add("insert into SalesSub(WSaOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) " +
                                                            "values (" + quote(salesID) + "," + quote(model.getPackageID()) + "," + model.getProductStatus() + "," +
                                                            model.getCount() + "," + model.getGiftCount() + "," + model.getPrice() + "," + i + ")");
                                                }
                                            }
                                            // All statements, header first, go in one
                                            // execSqlToUser call before the upload is queued under
                                            // the "salesAdd" key with salesID.
                                            DatabaseHelper.getInstance().execSqlToUser(true, sqlList.toArray(new String[sqlList.size()]));
                                            UploadDataManager.getInstance().asyncUploadInfo("salesAdd", salesID);
                                            // An empty print address skips printing and finishes
                                            // at once. Otherwise the copy count comes from setting
                                            // PrintCount_XSDH, which defaults to "1" and is read
                                            // with Integer.parseInt.
                                            if (getApp().getPrintAddress().length() != 0) {
                                                PrintManager.getInstance().printOrder(
                                                        Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSDH", "1")),
                                                        thisActivity, thisActivityTitle, code, clientID, null, payType,
                                                        shouldAmount, printPayAmount, payAmount, preferentialAmount, 0, listAdapter.listData,
                                                        new PrintManager.OnPrintListener() {
                                                            // Both print outcomes finish the activity, because
                                                            // the order is already saved; only the message
                                                            // differs.
                                                            @Override
                                                            public void onSuccess() {
                                                                showMakeText("单据操作完成");
                                                                finish();
                                                            }

                                                            @Override
                                                            public void onError() {
                                                                showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
                                                                finish();
                                                            }
                                                        });
                                            } else {
                                                showMakeText("单据操作完成,如需打印请设置连接打印");
                                                finish();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        } else {
                            // An empty product list is refused with a message, and no checks or
                            // dialogs run.
                            showMakeText("商品列表不能为空");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports that this activity should close, setup stops here and no
        // layout or listeners are attached.
        if (BaseActivityForWholesale.isFinish(thisActivity)) {
            return;
        } else {
            setContentView(R.layout.activity_wholesale_sales);
            // The order code from prefix "XSDH" and the order GUID are made once per activity
            // instance, so search, submit and print all use the same pair.
            code = CodeHelper.getCode("XSDH");
            salesID = GuidHelper.getNewGuid();

            title = (TextView) findViewById(R.id.title);
            title.setText(thisActivityTitle);

            findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
            findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
            findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);

            // 侧滑列表按钮事件
            listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
                @Override
                public void onRightItemClick(View v, int position) {
                    // The swipe button hides the right panel, removes the row at that position and
                    // recomputes the total.
                    listView.hiddenRight();
                    listAdapter.listData.remove(position);
                    // 刷新数据
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                }
            });
            // Tapping a row reopens OrderProductDialog filled from that row. Its onOk edits the
            // same model object in place instead of adding a new row, so the price-based replace
            // logic in choiceProduct does not run here.
            listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
                @Override
                public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                    final OrderSwipeModel model = listAdapter.listData.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BuyGiftEnable", true);
                    bundle.putString("ProductID", model.getProductID());
                    bundle.putString("ProductName", model.getProductName());
                    bundle.putString("PackageID", model.getPackageID());
                    bundle.putInt("ProductStatus", model.getProductStatus());
                    bundle.putDouble("Price", model.getPrice());
                    bundle.putDouble("Count", model.getCount());
                    bundle.putDouble("GiftCount", model.getGiftCount());
                    bundle.putString("ClientID", clientID);
                    bundle.putString("WarehouseID", salesWarehouseID);
                    new OrderProductDialog(thisActivity, bundle, new OrderProductDialog.OnDialogClickListener() {
                        @Override
                        public void onOk(String productID, String productName, String packageID, String remark, int productStatus,
                                         double price, double count, double giftCount, List<BuyGiftProductModel> buyGiftProductList) {
                            model.setParams(productID, productName, packageID, remark, productStatus, price, count, giftCount);
                            model.setBuyGift(buyGiftProductList);
                            // 刷新数据
                            shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
            // The adapter is attached last, after its listeners are set.
            listView.setAdapter(listAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan results become a product search query, and search results become product dialogs.
        // Other request codes and non-OK results are ignored.
        switch (requestCode) {
            case DefaultConstant.SCANNIN_GREQUEST_CODE:// 二维码
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, scanResult, salesWarehouseID, null);
                }
                break;
            case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE:// 选择商品
                if (resultCode == RESULT_OK) {
                    List<Intent> intentArrayList;
                    // A single pick arrives as the result Intent itself, while multi-select packs
                    // an IntentList extra. Both paths end as one list for choiceProduct, starting
                    // at index 0.
                    if (!data.getBooleanExtra("MultiSelect", false)) {
                        intentArrayList = new ArrayList<>();
                        intentArrayList.add(data);
                    } else {
                        intentArrayList = (List<Intent>) data.getSerializableExtra("IntentList");
                    }
                    choiceProduct(intentArrayList, 0);
                }
                break;
        }
    }

    /**
     * Shows one OrderProductDialog per Intent in turn. Both onOk and onCancel call back with index
     * + 1, so the next dialog opens only after the current one closes, and the chain stops once
     * index reaches the list size. For example, with three picks where the second is cancelled,
     * three dialogs open and items 0 and 2 are added.
     */
    private void choiceProduct(final List<Intent> intentArrayList, final int index) {
        if (intentArrayList.size() > index) {
            Intent intent = intentArrayList.get(index);
            final int nextIndex = index + 1;
            Bundle bundle = intent.getExtras();
            bundle.putBoolean("BuyGiftEnable", true);
            bundle.putString("ClientID", clientID);
            bundle.putString("WarehouseID", salesWarehouseID);
            // New items always start with gift count 0 and buy-gift entry enabled. The client and
            // warehouse are added to the extras that search returned.
            bundle.putDouble("GiftCount", 0);
            new OrderProductDialog(thisActivity, bundle, new OrderProductDialog.OnDialogClickListener() {
                @Override
                public void onOk(String productID, String productName, String packageID, String remark, int productStatus,
                                 double price, double count, double giftCount, List<BuyGiftProductModel> buyGiftProductList) {
                    OrderSwipeModel model = new OrderSwipeModel(productID, productName, packageID, remark, productStatus, price, count, giftCount);
                    model.setBuyGift(buyGiftProductList);
                    // The first existing row with the same package, status and price is removed,
                    // so picking it again replaces it. The same package at a different price keeps
                    // both rows, because prices are compared with exact double equality.
                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                        OrderSwipeModel m = listAdapter.listData.get(i);
                        if (m.getPackageID().equals(model.getPackageID()) && m.getProductStatus() == model.getProductStatus()
                                && m.getPrice() == model.getPrice()) {
                            listAdapter.listData.remove(i);
                            showMakeText("提示:[" + model.getProductName() + "] 原存在的数据已被覆盖");
                            break;
                        }
                    }
                    // isListRepeat checks the new model's ID against the rows that remain and only
                    // shows a notice; the model is added either way.
                    if (BaseSwipeModel.isListRepeat(listAdapter.listData, model.getID())) {
                        showMakeText("提示:" + model.getProductName() + "已存在");
                    }
                    // New and replacing rows are appended, so a replaced row moves to the end of
                    // the list.
                    listAdapter.listData.add(model);
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    choiceProduct(intentArrayList, nextIndex);
                }

                @Override
                public void onCancel() {
                    choiceProduct(intentArrayList, nextIndex);
                }
            });
        }
    }

    @Override
    public void onScanBarcodeSuccess(String result) {
        // A barcode from the device scanner goes straight to product search as the query, the same
        // as the camera path.
        ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, result, salesWarehouseID, null);
    }

}
