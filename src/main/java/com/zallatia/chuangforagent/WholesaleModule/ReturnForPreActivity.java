/*
 * Lists the client's status-6 pre-sale wholesale return orders from the OData service and lets the
 * user pick one in a dialog. The chosen order's lines fill the swipe list, and each package's
 * product and unit names come from the local tables. On submit, after the lock and time checks, a
 * dialog returns the client ID and final amount. The activity then writes one header row and one
 * row per line locally, queues an upload by order ID, and prints a receipt only when a printer
 * address is set. orderID and the list data set during selection are what submit reads.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.DeliveryForPreSubmitDialog;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.ReturnForPreSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.ReturnForPreSwipeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 批发预售退单Activity
 */
public class ReturnForPreActivity extends BaseActivityForWholesaleT<ReturnForPreSwipeAdapter> {

    /**
     * Shows the activity title and is passed to the adapter, which refreshes it each time the
     * totals are recomputed.
     */
    private TextView title;
    /**
     * Total returned by the adapter's notify call, recomputed on submit just before it goes into
     * the dialog bundle, so edits made in the list are counted.
     */
    private double shouldAmount = 0;
    /**
     * Kept in step with listAdapter.listData: both are cleared and filled together. Submit and
     * printing read only the adapter's copy.
     */
    private List<ReturnForPreSwipeModel> list = new ArrayList<>();
    /**
     * WPROID of the chosen order, null until a dialog item is picked. It keys the header row,
     * every sub row and the upload call.
     */
    private String orderID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base check reports this activity as finished, setup stops here, before any
        // layout or listener exists.
        if (BaseActivityForWholesale.isFinish(this.thisActivity)) return;
        setContentView(R.layout.activity_wholesale_return_for_pre);
        //生成单据编码
        this.code = CodeHelper.getCode("THZC");

        title = (TextView) findViewById(R.id.title);
        title.setText(this.thisActivityTitle);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);
        // listView and listAdapter come from the generic base class, typed here by
        // ReturnForPreSwipeAdapter.
        listView.setAdapter(listAdapter);
    }


    /**
     * The query runs on each call, so the selection dialog comes back each time. It keeps this
     * client's orders with Status 6 and expands their sub lines, limited to the listed fields.
     */
    @Override
    protected void onResumeOk() {
        //读取未装车的预售批发退单
        String url = "AWhoPreReturnOrder?$filter=DCliID eq " + this.clientID + " and Status eq 6&$expand=A_Who_PreReturnOrderSub($select=WPROSID,MPacID,ProductStatus,UnitPrice,Quantity,GiftQuantity,DeliveryQuantity,DeliveryGiftQuantity,Amount)";
        // The task shows the given progress text while loading; results arrive through the
        // listener set below.
        OdataTask task = new OdataTask(url, this.thisActivity, "读取数据中,请稍候");
        task.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    final JSONArray array = data.getJSONArray("value");
                    // With no matching order the screen has nothing to return, so it shows a
                    // notice and closes on the UI thread.
                    if (array.length() == 0)
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMakeText("当前签到客户没有可装车的退单");
                                finish();
                            }
                        });
                    else {
                        // Dialog item i shows the Code of array element i, so the click handler
                        // can fetch the picked order by the same index.
                        String[] items = new String[array.length()];
                        for (int i = 0; i < array.length(); i++)
                            items[i] = array.getJSONObject(i).getString("Code");
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("请选择需要装车的退单");
                        // The back key cannot dismiss the chooser, so the user must either pick an
                        // order or press cancel, which closes the screen.
                        builder.setCancelable(false);
                        builder.setOnCancelListener(null);
                        builder.setItems(items, new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                                try {
                                    dialogInterface.dismiss();
                                    dialogInterface.cancel();
                                    // The picked order object is captured here; its fields are
                                    // read later inside the UI-thread runnable.
                                    final JSONObject salesModel = array.getJSONObject(i);
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                orderID = salesModel.getString("WPROID");
                                                JSONArray detailList = salesModel.getJSONArray("A_Who_PreReturnOrderSub");
                                                // Both lists are emptied first, so picking an order
                                                // again on a later resume replaces the lines rather
                                                // than appending to them.
                                                list.clear();
                                                listAdapter.listData.clear();
                                                for (int i = 0; i < detailList.length(); i++) {
                                                    JSONObject item = detailList.getJSONObject(i);
                                                    String packageID = item.getString("MPacID");
                                                    //商品包装基本信息
                                                    String sql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                                            "WHERE (Package.MPacID = " + DatabaseUtils.sqlEscapeString(packageID) + ")";
                                                    // get(0) expects the package to exist in the local
                                                    // tables. If it is missing, this throws and the
                                                    // catch below clears the lines already added and
                                                    // closes the screen, so no partial return remains.
                                                    HashMap<String, String> info = DatabaseHelper.getInstance().getListToAgency(sql).get(0);
                                                    String proID = info.get("MProID");
                                                    String proName = DatabaseHelper.getProductName(info, "Product");
                                                    String unitName = info.get("UnitName");

                                                    // The sub-line ID is kept in the model because each
                                                    // local sub row is stored under the same WPROSID.
                                                    String RPROSID = item.getString("WPROSID");
                                                    int productStatus = item.getInt("ProductStatus");
                                                    double price = item.getDouble("UnitPrice");
                                                    double count = item.getDouble("Quantity");
                                                    double giftCount = item.getDouble("GiftQuantity");
                                                    item.getDouble("Amount");

                                                    // Price, quantity and gift quantity are copied from
                                                    // the server line; the product and unit names come
                                                    // from the local lookup above.
                                                    ReturnForPreSwipeModel model = new ReturnForPreSwipeModel(RPROSID, proID, proName, packageID, unitName, productStatus, price, count, giftCount);
                                                    list.add(model);
                                                    listAdapter.listData.add(model);
                                                }
                                                thisActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The adapter redraws the list, updates the title
                                                        // and returns the total, which becomes the amount
                                                        // offered on submit.
                                                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                                                    }
                                                });
                                            } catch (Exception e2) {
                                                // Any parse or lookup failure empties both lists and
                                                // refreshes the view. The screen then closes with a
                                                // message, so no partial return can be submitted.
                                                e2.printStackTrace();
                                                list.clear();
                                                listAdapter.listData.clear();
                                                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                                                showMakeText("退单商品信息读取失败");
                                                finish();
                                            }

                                        }
                                    });
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                        // Cancelling the chooser closes the screen, since no order means nothing
                        // to load.
                        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                dialogInterface.cancel();
                                finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // Applies the scan device helper to the dialog before it is shown.
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                        dialog.show();
                    }

                } catch (Exception e) {
                    // A malformed response is only logged. No message is shown and the screen
                    // stays open with an empty list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // On a request error the message is shown and the screen stays open. Submit then
                // finds an empty list and refuses.
                showMakeText(msg);
            }
        });
        task.execute();
    }


    /**
     * 设置各个组件监听事件
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                //提交
                case R.id.btSubmit:
                    // Submit stops silently-to-this-code when the order is locked or the time
                    // check fails. Those helpers own any message shown.
                    if (isLock(thisActivity)) return;//订单锁定
                    if (isTimeError(thisActivity)) return;
                    //判断商品列表是否为空
                    if (listAdapter.listData.size() > 0) {
                        //更新统计数据，并获得当前退单应收金额
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                        // The bundle gives the submit dialog the client, the recomputed amount and
                        // this screen's code.
                        Bundle bundle = new Bundle();
                        bundle.putString("ClientID", clientID);
                        bundle.putDouble("ShouldAmount", shouldAmount);
                        bundle.putString("Code", code);
                        // The dialog hands back its own DCliID and amount. These, not the bundle
                        // values, go into the header row and the printout.
                        DeliveryForPreSubmitDialog dialog = new DeliveryForPreSubmitDialog(thisActivity, bundle, new DeliveryForPreSubmitDialog.OnDialogClickListener() {
                            @Override
                            public void onOk(final String DCliID, final double finalShouldAmount) {
                                // One header statement plus one per line. For example, three list
                                // lines give four statements, run in one execSqlToUser call.
                                List<String> sqlList = new ArrayList<String>();
                                // The header is stored with IsUp and IsDel as '0', the visit ID
                                // and the sell warehouse from the base activity, and the current
                                // time string.
                                sqlList.add("insert into ReturnForPre(WPROID,Code,DCliID,OWarID,ED,ShouldAmount,WVisID,IsUp,IsDel) values (" + DatabaseUtils.sqlEscapeString(orderID) + ",'" + code + "','" + DCliID + "','" + sellWarehouseID + "','" + DateTimeHelper.getDateTimeString() + "','" + finalShouldAmount + "','" + visitID + "','0','0')");
                                for (int i = 0; i < listAdapter.listData.size(); i++) {
                                    ReturnForPreSwipeModel model = listAdapter.listData.get(i);
                                    // Return and delivery quantities are both set from the same
                                    // count and gift count. SortID is the list index, so stored
                                    // lines keep the on-screen order.
                                    sqlList.add("insert into ReturnForPreSub(WPROSID,WPROID,MPacID,ProductStatus,ReturnQuantity,ReturnGiftQuantity,DeliveryQuantity,DeliveryGiftQuantity,UnitPrice,SortID) values (" + DatabaseUtils.sqlEscapeString(model.getWPROSID()) + "," + DatabaseUtils.sqlEscapeString(orderID) + "," + DatabaseUtils.sqlEscapeString(model.getPackageID()) + "," + model.getProductStatus() + "," + model.getCount() + "," + model.getGiftCount() + "," + model.getCount() + "," + model.getGiftCount() + "," + model.getPrice() + "," + i + ")");
                                }
                                // Local rows are written before the upload is queued, so the
                                // upload keyed by orderID finds the header and its lines.
                                DatabaseHelper.getInstance().execSqlToUser(true, sqlList.toArray(new String[sqlList.size()]));
                                // After the upload is queued, a receipt prints only when a printer
                                // address is set. The copy count comes from setting
                                // "PrintCount_DHPS", which defaults to "1".
                                UploadDataManager.getInstance().asyncUploadInfo("returnForPreAdd", orderID);
                                //判断是否已连接打印机,若已连接,则打印小票
                                if (getApp().getPrintAddress().length() != 0)
                                    PrintManager.getInstance().printOrder(Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_DHPS", "1")), thisActivity, thisActivityTitle, code, DCliID, null, finalShouldAmount, listAdapter.listData, new PrintManager.OnPrintListener() {
                                        // A successful print ends the flow by closing the screen.
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("单据操作完成");
                                            finish();
                                        }

                                        @Override
                                        public void onError() {
                                            // The data is already saved, so a print failure still
                                            // closes the screen; the message points the user to
                                            // the record list for a reprint.
                                            showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
                                            finish();
                                        }
                                    });
                                    //未连接打印机,信息提示
                                else {
                                    // Without a printer the order is still complete, so the screen
                                    // closes after telling the user that printing needs a
                                    // connection.
                                    showMakeText("单据操作完成,如需打印请设置连接打印");
                                    finish();
                                }
                            }

                            // Cancelling writes nothing, and the list stays on screen so submit
                            // can be tried again.
                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                    //商品列表为空, 提示
                    else
                        showMakeText("商品列表不能为空");
                    // btSubmit is the only view handled; clicks from any other view fall through
                    // with no action.
                    break;
            }
        }
    };
}
