/*
 * Runs the delivery screen for the client held by the activity: it turns one of that client's
 * undelivered sales orders into a sell record. On resume it refreshes sales orders from the server
 * when the network allows, then lists the eligible orders in a dialog that cannot be cancelled by
 * tapping outside it. A plain order loads its lines and linked gift lines into the swipe list. An
 * order carrying a pre-order ID hands off to DeliveryForPreActivity instead. The user can edit,
 * remove, search for or scan products. Submitting writes the Sell and SellSub rows, marks the
 * source order delivered, queues an upload, optionally prints, and closes.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.OrderProductDialog;
import com.zallatia.chuangforagent.Parts.OrderSubmitDialog;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.ServiceManager.LoadDataService;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeModel;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chosen order's ID and the amounts taken from it are shared between the order-picker
 * callback, the item dialogs and the submit handler, so the picker must run before submit is
 * reachable in practice.
 */
@SuppressWarnings("unchecked")
public class DeliveryActivity extends BaseActivityForWholesaleT<OrderSwipeAdapter> {

    private TextView title;

    /**
     * Set only when the user picks an order in the picker dialog, and used both to load SalesSub
     * rows and to mark the Sales row delivered on submit.
     */
    private String salesID;//销售订单ID
    /**
     * Generated once in onCreate and written as the key of the Sell row and of every SellSub row,
     * so all lines of one submission share it.
     */
    private String sellID;

    /**
     * Running list total, recomputed by notifyDataSetChangedAndGetTotleAmount after every list
     * change and again just before the submit dialog opens.
     */
    private double shouldAmount = 0;
    /**
     * Copied from the chosen order's PayAmount. The Sell insert stores it as FrontAmount unchanged
     * by the submit dialog.
     */
    private double frontAmount = 0;
    private double preferentialAmount = 0;

    //region 事件处理

    //region 事件

    //点击事件
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            // Dispatches on the clicked view's ID. A click on any other view falls through the
            // switch and does nothing.
            switch (v.getId()) {
                case R.id.btSearch://添加
                    // Opens product search limited to the sell warehouse with no preset text. Its
                    // result arrives in onActivityResult under PRODUCT_SEARCH_GREQUEST_CODE.
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, null, sellWarehouseID, null);
                    break;
                case R.id.btScan://扫描
                    Intent openCamera = new Intent();
                    openCamera.setClass(thisActivity, ScanCaptureActivity.class);
                    startActivityForResult(openCamera, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.btSubmit://提交
                    // Submission is refused outright when the base activity reports a lock or a
                    // time error. Neither case shows a message from here.
                    if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)) return;
                    if (listAdapter.listData.size() > 0) {
                        // The total is refreshed first so the dialog receives the current figure
                        // even if the title was stale.
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                        Bundle bundle = new Bundle();
                        bundle.putString("ClientID", clientID);
                        bundle.putDouble("ShouldAmount", shouldAmount);
                        bundle.putDouble("FrontAmount", frontAmount);
                        bundle.putDouble("PreferentialAmount", preferentialAmount);
                        bundle.putString("Code", code);
                        new OrderSubmitDialog(thisActivity, bundle, new OrderSubmitDialog.OnDialogClickListener() {
                            @Override
                            public void onOk(final String clientID, final int payType, final double shouldPayAmount, final double otherAmount, final double payAmount, final double preferentialAmount) {
                                // The insert runs only if no Sell row exists yet with this code.
                                // If one exists, confirming the dialog writes nothing and the
                                // screen stays open.
                                if (DatabaseHelper.getInstance().getCountToUser("Sell", "Code = '" + code + "'") == 0) {
                                    List<String> executeList = new ArrayList<>();

                                    // Here preferentialAmount is the dialog's callback parameter,
                                    // which shadows the field, so the stored value is what the
                                    // user confirmed. frontAmount is still the field taken from
                                    // the order.
                                    executeList.add("insert into Sell(WSeOID,Code,DCliID,OWarID,WSaOID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,FrontAmount,WVisID,IsUp,IsDel) values ('" +
                                            sellID + "','" + code + "','" + clientID + "','" + sellWarehouseID + "','" + salesID + "','" + DateTimeHelper.getDateTimeString() + "'," + payType + "," + shouldPayAmount + "," + payAmount + "," + preferentialAmount + "," + frontAmount + ",'" + visitID +
                                            "','0','0')");
                                    // The source order is flagged IsDelivery = '1' in the same
                                    // statement batch, so the picker query (IsDelivery = '0') no
                                    // longer offers it.
                                    executeList.add("update Sales set IsDelivery = '1' where WSaOID = '" + salesID + "'");
                                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                                        OrderSwipeModel model = listAdapter.listData.get(i);
                                        // A line with buy-gifts gets a fresh ID stored in WSOSID,
                                        // and each gift row points back to it through PWSOSID.
                                        // This is the same parent/child link getData reads from
                                        // SalesSub.
                                        if (model.getHasBuyGift()) {
                                            String sellSubID = GuidHelper.getNewGuid();
                                            executeList.add("insert into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID) values ('" + sellID + "','" + model.getPackageID() + "'," + model.getProductStatus() + "," + model.getCount() + "," + model.getGiftCount() + "," + model.getPrice() + "," + i + ",'" + sellSubID + "')");
                                            for (BuyGiftProductModel buyItem : model.getBuyGift()) {
                                                // Gift rows carry Quantity 0, the parent's price and
                                                // SortID offset by 100. For example, the line at
                                                // index 2 with two gifts writes SortID 2 for itself
                                                // and 102 for both gifts.
                                                executeList.add("insert into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,PWSOSID) values ('" + sellID + "','" + buyItem.getPackageID() + "'," + buyItem.getProductStatus() + ",0," + buyItem.getGiftCount() + "," + model.getPrice() + "," + (i + 100) + ",'" + sellSubID + "')");
                                            }
                                        } else {
                                            // A line without gifts has no WSOSID, so nothing can
                                            // reference it as a parent.
                                            executeList.add("insert into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) values ('" + sellID + "','" + model.getPackageID() + "'," + model.getProductStatus() + "," + model.getCount() + "," + model.getGiftCount() + "," + model.getPrice() + "," + i + ")");
                                        }
                                    }

                                    // All statements built above are passed in one call, in order:
                                    // Sell header, Sales update, then SellSub lines in list order.
                                    DatabaseHelper.getInstance().execSqlToUser(true, executeList.toArray(new String[executeList.size()]));

                                    // The upload is requested by sellID after the local write, so
                                    // the local record exists whatever the upload's outcome.
                                    UploadDataManager.getInstance().asyncUploadInfo("sellAdd", sellID);

                                    // An empty printer address skips printing. Every branch ends
                                    // with finish(), so the screen always closes after a
                                    // successful write.
                                    if (getApp().getPrintAddress().length() != 0) {
                                        // The copy count comes from the PrintCount_DHPS setting
                                        // and defaults to "1". The string must parse as an
                                        // integer.
                                        int printCount = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_DHPS", "1"));
                                        PrintManager.getInstance().printOrder(printCount, thisActivity, thisActivityTitle, code, clientID, null, payType, shouldPayAmount, otherAmount, payAmount, preferentialAmount, frontAmount, listAdapter.listData, new PrintManager.OnPrintListener() {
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
                    } else {
                        showMakeText("商品列表不能为空");
                    }
                    break;
            }
        }
    };

    //endregion

    //endregion

    //region 生命周期

    //OnCreate 事件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class decides the activity should end, setup stops before the layout is
        // set and the listeners are attached.
        if (BaseActivityForWholesale.isFinish(thisActivity)) return;
        setContentView(R.layout.activity_wholesale_delivery);
        // The document code and sellID are created once per activity instance. They are reused by
        // the duplicate check at submit and by the hand-off to the pre-order screen.
        code = CodeHelper.getCode("DHPS");
        sellID = GuidHelper.getNewGuid();
        //菜单设置
        title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);
        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);

        //listView 初始化
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                // The swipe menu is hidden before the row is removed, and the total is recomputed
                // afterwards.
                listView.hiddenRight();
                listAdapter.listData.remove(position);
                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
            }
        });
        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                // The model is edited in place by the dialog callback, so no re-insertion into the
                // list is needed.
                final OrderSwipeModel model = listAdapter.listData.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("ProductID", model.getProductID());
                bundle.putString("ProductName", model.getProductName());
                bundle.putString("PackageID", model.getPackageID());
                bundle.putInt("ProductStatus", model.getProductStatus());
                bundle.putDouble("Price", model.getPrice());
                bundle.putDouble("Count", model.getCount());
                bundle.putDouble("GiftCount", model.getGiftCount());
                bundle.putString("ClientID", clientID);
                bundle.putString("WarehouseID", sellWarehouseID);
                // Unlike choiceProduct, this bundle sets no BuyGiftEnable flag and passes the
                // line's current gift count.
                new OrderProductDialog(thisActivity, bundle, new OrderProductDialog.OnDialogClickListener() {
                    @Override
                    public void onOk(String productID, String productName, String packageID, String unitName, int productStatus, double price, double count, double giftCount, List<BuyGiftProductModel> buyGift) {
                        model.setParams(productID, productName, packageID, unitName, productStatus, price, count, giftCount);
                        model.setBuyGift(buyGift);
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        //设置listView适配器
        listView.setAdapter(listAdapter);
    }

    //OnResume 事件
    @Override
    protected void onResumeOk() {
        // A worker thread is used because SyncProduct joins the sync thread and would otherwise
        // block the UI thread.
        new Thread() {
            @Override
            public void run() {
                // getData is posted here only when no sync ran. When a sync does run, the sync
                // thread posts getData itself, so each resume loads the picker once.
                if (!SyncProduct()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            getData();
                        }
                    });
                }
            }
        }.start();
    }

    //endregion

    //region 方法

    //同步商品
    private boolean SyncProduct() {
        // With a network, sync runs on a second thread and this thread waits on join. Without one,
        // only a warning about possibly stale data is shown.
        if (MyApplication.isNetworkAvalible()) {
            showProgressDialog("数据更新,请稍候");
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // After the sync call returns, the picker load is queued on the UI thread
                    // before the progress dialog is dismissed.
                    LoadDataService.SyncSalesOrderForDelivery();
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            getData();
                        }
                    });
                    dismissProgressDialog();
                }
            };
            thread.start();
            try {
                thread.join();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // true tells the caller that getData has already been scheduled by the sync thread.
            return true;
        } else {
            showMakeText("网络不稳定,无法同步库存信息,当前数据与实际数据可能存在偏差");
            return false;
        }
    }

    //读取供货数据
    protected synchronized void getData() {
        // Selects undeleted, transferred, undelivered orders for this client. The order must ship
        // from this warehouse, either as its own warehouse with no sell warehouse set, or as its
        // sell warehouse. Results are oldest first by ED.
        final List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToUser("select WSaOID,Code,PayAmount,PreferentialAmount,WPSOID from Sales where " +
                "IsDel = '0' and IsDelivery = '0' and IsTransfer = '1' and DCliID = '" + clientID + "' and ((OWarID = '" + sellWarehouseID + "' and SellOWarID is null) or (SellOWarID = '" + sellWarehouseID + "')) order by ED");

        // With no eligible order the screen cannot do anything, so it shows a message and closes.
        if (list.size() == 0) {
            showMakeText("当前签到客户没有可配送的订单");
            finish();
        } else {
            String[] codearray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                codearray[i] = list.get(i).get("Code");
            }
            AlertDialog.Builder ab = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
            ab.setTitle("请选择需要配送的订单");
            // The dialog cannot be dismissed without a choice. Only an order pick or the cancel
            // button, which finishes the activity, leaves it.
            ab.setCancelable(false);
            ab.setOnCancelListener(null);
            ab.setItems(codearray, new NoDoubleClickListener_DialogInterface() {
                @Override
                public void onNoDoubleClick(final DialogInterface dialog, int which) {
                    final HashMap<String, String> items = list.get(which);
                    salesID = items.get("WSaOID");
                    String preOrderID = items.get("WPSOID");
                    // A missing or empty WPSOID marks a plain order, which is loaded here. Any
                    // value sends the user to the pre-order delivery screen instead.
                    if (preOrderID == null || preOrderID.length() <= 0) {
                        frontAmount = Double.parseDouble(items.get("PayAmount"));
                        preferentialAmount = Double.parseDouble(items.get("PreferentialAmount"));
                        dialog.dismiss();
                        dialog.cancel();
                        //获取商品信息
                        showProgressDialog("读取订单数据中...");
                        new Thread() {
                            @Override
                            public void run() {
                                // Only top-level lines (PWSOSID null or empty) are read here.
                                // Their gift children are fetched per line below. Lines are taken
                                // in descending SortID order.
                                List<HashMap<String, String>> items = DatabaseHelper.getInstance().getListToUser("select * from SalesSub where WSaOID = '" + salesID + "' AND (PWSOSID is NULL or PWSOSID = '') order by SortID desc");
                                final List<OrderSwipeModel> models = new ArrayList<>();
                                for (HashMap<String, String> item : items) {
                                    String packageID = item.get("MPacID");
                                    //获取商品数据
                                    String sql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                            "WHERE (Package.MPacID = '" + packageID + "')";
                                    // The first row of the package/product/unit join supplies the
                                    // product ID, display name and unit for each order line.
                                    HashMap<String, String> product = DatabaseHelper.getInstance().getListToAgency(sql).get(0);
                                    String proID = product.get("MProID");
                                    String productName = DatabaseHelper.getProductName(product, "Product");
                                    String unitName = product.get("UnitName");
                                    int productStatus = Integer.parseInt(item.get("ProductStatus"));
                                    double unitPrice = Double.parseDouble(item.get("UnitPrice"));
                                    double quantity = Double.parseDouble(item.get("Quantity"));
                                    double giftQuantity = Double.parseDouble(item.get("GiftQuantity"));
                                    OrderSwipeModel model = new OrderSwipeModel(proID, productName, packageID, unitName, productStatus, unitPrice, quantity, giftQuantity);
                                    String sellSubID = item.get("WSOSID");
                                    // A line with a WSOSID may own gift rows, found by matching
                                    // their PWSOSID to it.
                                    if (sellSubID != null && sellSubID.length() > 0) {
                                        //获取赠送品
                                        List<HashMap<String, String>> buyGiftItems = DatabaseHelper.getInstance().getListToUser("select * from SalesSub where WSaOID = '" + salesID + "' and PWSOSID = '" + sellSubID + "' order by SortID desc;");
                                        List<BuyGiftProductModel> buyGiftList = new ArrayList<>();
                                        for (HashMap<String, String> buyGiftItem : buyGiftItems) {
                                            BuyGiftProductModel buyGiftModel = new BuyGiftProductModel(buyGiftItem.get("MPacID"), Integer.parseInt(buyGiftItem.get("ProductStatus")), Double.parseDouble(buyGiftItem.get("GiftQuantity")), null);
                                            buyGiftList.add(buyGiftModel);
                                        }
                                        model.setBuyGift(buyGiftList);
                                    }
                                    models.add(model);
                                }
                                // The list is replaced, not appended to, so reopening an order
                                // does not duplicate lines.
                                thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        listAdapter.listData.clear();
                                        listAdapter.listData.addAll(models);
                                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                                    }
                                });
                                dismissProgressDialog();
                            }
                        }.start();
                    } else {
                        //如果有预存订单，跳转到预存配送界面
                        dismissProgressDialog();
                        // The current screen closes before the pre-order screen starts. The new
                        // screen receives this screen's code so the document number carries over.
                        finish();
                        Intent activity = new Intent(getApplicationContext(), DeliveryForPreActivity.class);
                        activity.putExtra("SalesID", salesID);
                        activity.putExtra("ActivityTitle", thisActivityTitle);
                        activity.putExtra("Code", code);
                        startActivity(activity);
                    }
                }
            });
            ab.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                @Override
                public void onNoDoubleClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                    finish();
                }
            });
            AlertDialog dialog = ab.create();
            // The dialog is passed to ScanDeviceHelper before it is shown.
            ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
            dialog.show();
        }
    }

    //Activity Result 事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DefaultConstant.SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String strResult = bundle.getString("result");
                    //绑定到搜索商品
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, strResult, sellWarehouseID, null);
                }
                break;
            case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    List<Intent> list;
                    // A single pick returns the result Intent itself. A multi-select returns a
                    // serialized list of Intents under IntentList. Both are fed to the same
                    // sequential dialog chain.
                    if (!data.getBooleanExtra("MultiSelect", false)) {
                        list = new ArrayList<>();
                        list.add(data);
                    } else {
                        list = (List<Intent>) data.getSerializableExtra("IntentList");
                    }
                    choiceProduct(list, 0);
                }
                break;
        }
    }

    //选择产品
    private void choiceProduct(final List<Intent> intents, final int next) {
        // Shows one product dialog per Intent, in order. Both OK and cancel advance to index next
        // + 1, and the chain ends when next reaches the list size. For three picks, dialog 0 leads
        // to dialog 1, then dialog 2, then it stops.
        if (intents.size() > next) {
            Intent data = intents.get(next);
            final OrderProductDialog.OnDialogClickListener onDialogClickListener = new OrderProductDialog.OnDialogClickListener() {
                @Override
                public void onOk(String productID, String productName, String packageID, String unitName, int productStatus, double price, double count, double giftCount, List<BuyGiftProductModel> buyGift) {
                    OrderSwipeModel model = new OrderSwipeModel(productID, productName, packageID, unitName, productStatus, price, count, giftCount);
                    model.setBuyGift(buyGift);
                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                        OrderSwipeModel item = listAdapter.listData.get(i);
                        // A line with the same package, status and exactly equal price is replaced
                        // by the new one. Only the first such match is removed.
                        if (item.getPackageID().equals(model.getPackageID()) && item.getProductStatus() == model.getProductStatus() && item.getPrice() == model.getPrice()) {
                            listAdapter.listData.remove(i);
                            showMakeText("提示:[" + model.getProductName() + "] 原存在的数据已被覆盖");
                            break;
                        }
                    }
                    // A repeated ID only triggers a notice. The new line is still added below.
                    if (BaseSwipeModel.isListRepeat(listAdapter.listData, model.getID())) {
                        showMakeText("提示:" + model.getProductName() + "已存在");
                    }
                    listAdapter.listData.add(model);
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    choiceProduct(intents, next + 1);
                }

                @Override
                public void onCancel() {
                    choiceProduct(intents, next + 1);
                }
            };
            Bundle bundle = data.getExtras();
            // The search result's extras are reused as the dialog bundle, with gifts enabled and
            // the gift count starting at 0.
            bundle.putBoolean("BuyGiftEnable", true);
            bundle.putString("ClientID", clientID);
            bundle.putString("WarehouseID", sellWarehouseID);
            bundle.putDouble("GiftCount", 0);
            new OrderProductDialog(thisActivity, bundle, onDialogClickListener);
        }
    }
    //endregion
}
