/*
 * Builds a wholesale trade-fair delivery order. The user adds products by search or barcode scan,
 * and each pick passes through a product dialog that fills in package, status and count; the rows
 * collect in a swipe list that can be edited or swiped away. Submitting opens a confirm dialog and
 * posts the order as JSON. Only after the server answers with status "1" are the header and line
 * rows written to the local user database. The screen then prints if a printer address is set and
 * closes. The order code and ID are made once in onCreate and reused by every submit from the same
 * screen.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.PostTask;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.Parts.TradeFairDeliveryProductDialog;
import com.zallatia.chuangforagent.Parts.TradeFairDeliverySubmitDialog;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeModel;
import com.zallatia.chuangforagent.SwipeList.TradeFairDeliveryModel;
import com.zallatia.chuangforagent.SwipeList.TradeFairDeliverySwipeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * listAdapter, listView, code, clientID, sellWarehouseID and visitID are not declared here, so
 * they come from the base class; the scan listener interface routes device scanner results to
 * onScanBarcodeSuccess.
 */
public class TradeFairDeliveryActivity extends BaseActivityForWholesaleT<TradeFairDeliverySwipeAdapter> implements
        OnScanBarcodeListener {

    private TextView title;

    /**
     * GUID of this order, sent as the order ID and written as trFDID in the header and in every
     * line row, so the uploaded order and the local rows share it.
     */
    private String trFDID;

    /**
     * --------------------------------------------------------------------------------------------
     * *******************************************************************************************
     * <p>
     * activity生命周期
     * <p>
     * ***************************************
     * --------------------------------------------------------------------------------------------
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * 判断是否被关闭,如果被关闭,则退出当前activity
		 */
        if (BaseActivityForWholesale.isFinish(thisActivity)) {
            // Returning here skips setContentView, so for a closed activity no view is bound and
            // none of the setup below runs.
            return;
        }

        setContentView(R.layout.activity_wholesale_trade_fair_delivery);

        /**
         * 声明
         */
        code = CodeHelper.getCode("DGHPS");//快速提货单号
        trFDID = GuidHelper.getNewGuid();//ID

        /**
         * 获取控件
         */
        title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);

        /**
         * 绑定点击事件,设置类型
         */
        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);

        /**
         * 绑定右侧按钮事件--listAdapter
         */
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                listView.hiddenRight();
                // Removing by position and refreshing drops the product from the order; nothing is
                // written locally until a successful submit.
                listAdapter.listData.remove(position);
                listAdapter.notifyDataSetChanged();
            }
        });

        /**
         * 绑定点击事件--listView
         */
        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {

            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                // Tapping a row reopens the product dialog on that same model object, prefilled
                // with its current values plus the warehouse and client IDs; on OK the model is
                // changed in place, so the row keeps its position and no duplicate check runs.
                final TradeFairDeliveryModel model = listAdapter.listData.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("ProductID", model.getProductID());
                bundle.putString("ProductName", model.getProductName());
                bundle.putString("PackageID", model.getPackageID());
                bundle.putInt("ProductStatus", model.getProductStatus());
                bundle.putDouble("Count", model.getCount());
                bundle.putString("WarehouseID", sellWarehouseID);//仓库ID
                bundle.putString("clientID", clientID);//客户ID

                new TradeFairDeliveryProductDialog(thisActivity,
                        bundle, new TradeFairDeliveryProductDialog.OnDialogClickListener() {

                    @Override
                    public void onOk(String productID, String productName,
                                     String packageID,String productDesc, int productStatus,
                                     double count) {
                        // 更新修改后的商品数据
                        model.setParams(productID, productName, packageID,productDesc, productStatus, count);
                        listAdapter.notifyDataSetChanged();
                    }

                    // Cancel leaves the model untouched.
                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        /**
         * 设置adapter
         */
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onResumeOk() {
        super.onResumeOk();
        // In this resume hook, a client that is not allowed to trade gets a notice and the screen
        // closes before any product can be added.
        if (!allowTransaction(clientID)) {
            showMakeText(donotAllowTransactionText());
            finish();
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

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 扫描
         */
        switch (requestCode) {
            // A camera scan is not added directly: the barcode text goes to the product search
            // screen, whose result returns under TRADEFAIR_DELIVERY and lands in the next case.
            case DefaultConstant.SCANNIN_GREQUEST_CODE:// 扫描
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    ProductSearchActivity.show(thisActivity, DefaultConstant.TRADEFAIR_DELIVERY, result, sellWarehouseID, null, clientID);
                }
                break;
            case DefaultConstant.TRADEFAIR_DELIVERY:// 搜索
                if (resultCode == RESULT_OK) {
                    List<Intent> list = null;
                    // A single pick comes back as the result Intent itself, while multi-select
                    // returns a serialized list of Intents; both become one list so choiceProduct
                    // can walk it from index 0.
                    if (!data.getBooleanExtra("MultiSelect", false)) {
                        list = new ArrayList<Intent>();
                        list.add(data);
                    } else {
                        list = (List<Intent>) data //
                                .getSerializableExtra("IntentList");
                    }
                    choiceProduct(list, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据选择的商品依次弹框填充数据
     *
     * @param intentList Intent集合
     * @param index      当前intent索引
     */
    private void choiceProduct(final List<Intent> intentList, final int index) {

        // Each OK or Cancel callback calls this method again with index + 1. For three picks,
        // dialogs open for index 0, 1 and 2, and the call with index 3 fails this check and stops.
        // An empty list opens no dialog.
        if (intentList.size() > index) {
            Intent temp = intentList.get(index);
            final int newIndex = index + 1;
            final Bundle bundle = temp.getExtras();
            // The warehouse and client IDs are added to the pick's own extras bundle before the
            // dialog reads it.
            bundle.putString("WarehouseID", sellWarehouseID);//配置商品库存信息
            bundle.putString("clientID", clientID);//配置商品库存信息
            new TradeFairDeliveryProductDialog(thisActivity, bundle,
                    new TradeFairDeliveryProductDialog.OnDialogClickListener() {

                        @Override
                        public void onOk(String productID, String productName,
                                         String packageID,String productDesc, int productStatus,
                                         double count) {
                            TradeFairDeliveryModel model = new TradeFairDeliveryModel(productID,
                                    productName, packageID,productDesc, productStatus, count);
                            // A new row replaces an existing one with the same PackageID and
                            // ProductStatus, and the break means only the first match is removed.
                            // The same package with a different status stays as its own row.
                            for (int i = 0; i < listAdapter.listData.size(); i++) {
                                TradeFairDeliveryModel modeli = listAdapter.listData.get(i);
                                if (modeli.getPackageID().equals(model.getPackageID())
                                        && modeli.getProductStatus() == model.getProductStatus()) {
                                    listAdapter.listData.remove(i);
                                    showMakeText("提示:[" + model.getProductName()
                                            + "] 原存在的数据已被覆盖");
                                    break;
                                }
                            }
                            // This check only shows a notice; the model is appended below whatever
                            // it reports.
                            if (BaseSwipeModel.isListRepeat(listAdapter.listData,
                                    model.getID())) {
                                showMakeText("提示:" + model.getProductName()
                                        + "已存在");
                            }
                            listAdapter.listData.add(model);
                            listAdapter.notifyDataSetChanged();
                            // Recursing from inside the callback means the next dialog opens only
                            // after this one is answered.
                            choiceProduct(intentList, newIndex);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling skips this pick but still moves on to the rest.
                            choiceProduct(intentList, newIndex);
                        }
                    });

        }
    }


    /**
     * --------------------------------------------------------------------------------------------
     * *******************************************************************************************
     * <p>
     * 工具
     * <p>
     * ***************************************
     * --------------------------------------------------------------------------------------------
     */

    /**
     * 监听点击事件
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            // Scan opens the camera scanner and Search opens the product search with no barcode;
            // both results return through onActivityResult.
            switch (v.getId()) {
                case R.id.btScan:// 扫码
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.btSearch:
                    ProductSearchActivity.show(thisActivity, DefaultConstant.TRADEFAIR_DELIVERY, null, sellWarehouseID, null, clientID);
                    break;
                case R.id.btSubmit:// 储存单据
                    submit();// 提交
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 扫码的结果回调,通过监听获取
     *
     * @param result
     */
    @Override
    public void onScanBarcodeSuccess(String result) {
        // Same path as a camera scan, but the barcode comes from the device scanner listener, so
        // no onActivityResult step is involved.
        ProductSearchActivity.show(thisActivity, DefaultConstant.TRADEFAIR_DELIVERY, result, sellWarehouseID, null, clientID);
    }

    /**
     * 提交数据--检查和梳理数据,上传后保存
     */
    private void submit() {

        // The confirm dialog gets only the client and order code; the product rows are read from
        // the adapter when OK is pressed.
        Bundle bundle = new Bundle();
        bundle.putString("ClientID", clientID);
        bundle.putString("Code", code);
        new TradeFairDeliverySubmitDialog(thisActivity, bundle, new TradeFairDeliverySubmitDialog.OnDialogClickListener() {
            @Override
            public void onOk() {
                try {
                    // The order is posted only while no local TradeFairDelivery row has this code;
                    // after a successful save, OK does nothing.
                    if (DatabaseHelper.getInstance().getCountToUser("TradeFairDelivery", "Code = " + sqlText(code)) == 0) {
                        JSONArray jsonArray = new JSONArray();
                        // Each line carries the package ID under MP, the status under PS and the
                        // count under Q.
                        for (int i = 0; i < listAdapter.listData.size(); i++) {
                            TradeFairDeliveryModel model = listAdapter.listData.get(i);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("MP", model.getPackageID());
                            jsonObject.put("PS", model.getProductStatus());
                            jsonObject.put("Q", model.getCount());
                            jsonArray.put(jsonObject);
                        }

                        // The header maps ID to the order GUID, CO to the code, DC to the client,
                        // OW to the sell warehouse, DT to the current time and SList to the lines;
                        // the order is then wrapped with the visit ID.
                        JSONObject orderData = new JSONObject();
                        orderData.put("ID", trFDID);
                        orderData.put("CO", code);
                        orderData.put("DC", clientID);
                        orderData.put("OW", sellWarehouseID);//仓库属性
                        orderData.put("DT", DateTimeHelper.getDateTimeString());
                        orderData.put("SList", jsonArray);
                        final JSONObject json = new JSONObject();
                        json.put("vID", visitID);
                        json.put("model", orderData);

                        final PostTask postTask = new PostTask("WhoTradeFairDelivery/Edit", thisActivity, "上传中请稍候...");
                        // The progress dialog is closed by hand in the callbacks below.
                        postTask.setDialogCloseTime(PostTask.TASK_FINISHED_AFTER);
                        postTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    String s = jsonObject.getString("s");
                                    // Any value other than "1" in field s counts as a failure:
                                    // nothing is saved locally and the screen stays open for
                                    // another try.
                                    if (s.equals("1")) {
                                        /*
                                         * 保存数据
                                         */
                                        List<String> list = new ArrayList<String>();
                                        // 主表
                                        list.add("insert into TradeFairDelivery (trFDID,Code,DCliID,OWarID,ED,WVisID,IsUp," +
                                                "IsDel) values " +
                                                "(" + sqlText(trFDID) + "," + sqlText(code) + "," + sqlText(clientID) + "," + sqlText(sellWarehouseID) + "," + sqlText(DateTimeHelper.getDateTimeString()) + "," + sqlText(visitID) + ",1,0)");
                                        // 数据
                                        for (int i = 0; i < listAdapter.listData.size(); i++) {
                                            TradeFairDeliveryModel model = listAdapter.listData.get(i);
                                            // SortID is the row's list index, so ordering by it
                                            // gives back the on-screen order; status and count are
                                            // numbers and go in unquoted.
                                            list.add("insert into TradeFairDeliverySub (trFDID,MPacID,ProductStatus,Quantity,SortID)values(" + sqlText(trFDID) + "," + sqlText(model.getPackageID()) + "," + model.getProductStatus() + "," + model.getCount() + "," + i + ")");
                                        }
                                        // Header and line statements go to execSqlToUser in one
                                        // call, header first; the ED time is read again for the
                                        // insert, so it can differ from the DT that was sent.
                                        DatabaseHelper.getInstance().execSqlToUser(true, list.toArray(new String[list.size()]));
                                        /*
                                         * 提交成功--关闭Dialog
                                         */
                                        postTask.closeDialog();
                                        // 已设置打印机地址时打印,否则直接提示并退出
                                        if (getApp().getPrintAddress().length() != 0) {
                                            // The copy count comes from setting PrintCount_XSJY
                                            // with default "1"; a non-numeric value makes
                                            // Integer.parseInt throw into the catch below after
                                            // the rows are saved, and the activity stays open.
                                            PrintManager.getInstance().printTradeFairDeliveryOrder(Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSJY", "1")), thisActivity, thisActivityTitle, //
                                                    code, clientID, listAdapter.listData, new PrintManager.OnPrintListener() {

                                                        @Override
                                                        public void onSuccess() {
                                                            showMakeText("单据操作完成");
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            // A print failure still finishes the screen, since
                                                            // the order is already uploaded and saved.
                                                            showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
                                                            finish();
                                                        }
                                                    });
                                        }else {
                                            showMakeText("单据操作完成,如需打印请设置连接打印");
                                            finish();
                                        }
                                    } else {
                                        showMakeText("保存错误,请联系系统管理员");
                                    }
                                } catch (Exception e) {
                                    // A bad reply field or a database error is only logged.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String errorString) {
                                // Network or server errors close the progress dialog and show the
                                // message; a later submit reuses the same code and ID.
                                postTask.closeDialog();
                                showMakeText(errorString);
                            }
                        });

						/*
                         * 提交数据
						 */
                        postTask.execute(json);
                    }
                } catch (Exception e) {
                    // Errors while building the JSON are only logged, and nothing is posted.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 生成SQL字符串常量(带引号)
     */
    private static String sqlText(String value) {
        // String.valueOf turns null into the text "null", so a null value is stored as the quoted
        // string 'null' rather than SQL NULL. sqlEscapeString doubles single quotes and wraps the
        // value in quotes, so O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
