/*
 * Builds a stock transfer order that moves products from a source warehouse to a target warehouse,
 * then posts it to the InvTransfer/Edit service. Rows enter the adapter's list from a product list
 * passed in the Intent, from product search or barcode scans, or from a paged server read of the
 * source warehouse's stock. Each new row passes through TransferProductDialog, and matching
 * package-and-status rows are replaced. Choosing a new source warehouse clears the list. On server
 * success the order and its rows are written to local tables, linked lines may get an update
 * message, and the order may be printed before the activity finishes.
 */
package com.zallatia.chuangforagent.InventoryModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.ArrayHelper;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.LoadDataManager;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.PostTask;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.Parts.TransferProductDialog;
import com.zallatia.chuangforagent.Parts.TransferSubmitDialog;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SettingModule.AppSetActivity;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeModel;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one transfer order. It works on the adapter list, warehouse IDs, order code and order
 * ID held by the base class, and it takes hardware barcode scans through OnScanBarcodeListener.
 */
public class TransferActivity extends BaseActivityForInventoryT<TransferSwipeAdapter> implements OnScanBarcodeListener {
    private TextView title;
    private Button btRead;
    /**
     * Comes from the agency setting AllowFAEdit, read once at construction with "1" as the
     * default. Only the exact value "0" locks a quick transfer; any other value leaves it
     * editable.
     */
    private String qickTransferEdit;//是否允许快速调仓编辑
    /**
     * True only after onCreate receives a non-empty "List" extra. It controls whether onResume
     * closes the scanner and whether a successful submit returns product IDs to the caller instead
     * of sending line updates.
     */
    private boolean isQickTransfer;
    /**
     * The database is queried here at construction time, before onCreate runs, so the setting is
     * fixed for the life of this instance.
     */
    public TransferActivity() {
        qickTransferEdit = DatabaseHelper.getInstance().getSettingValueToAgency("AllowFAEdit", "1");
        isQickTransfer = false;
    }
    /**
     * Wires the buttons and list, then picks one of two start paths. With a non-empty "List" extra
     * it preloads the rows and source warehouse and takes the title from the extras. Otherwise it
     * opens the source-warehouse chooser. The title text is set last so that it shows any title
     * replaced from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_transfer);
        // Generates the order code shown on the order, sent as "CO" on submit and stored in the
        // local Transfer row.
        code = CodeHelper.getCode("HWZC");

        title = (TextView) findViewById(R.id.title);
        btRead = (Button) findViewById(R.id.btRead);
        btRead.setOnClickListener(myOnClickListener);
        findViewById(R.id.tvFromWarehouse).setOnClickListener(myOnClickListener);
        findViewById(R.id.tvToWarehouse).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);

        // Swipe-delete removes the row at the tapped position. The swipe view is hidden first so
        // that no open row is left over a shifted position after the removal.
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() { //列表删除
            @Override
            public void onRightItemClick(View v, final int position) {
                listView.hiddenRight();
                listAdapter.listData.remove(position);
                listAdapter.notifyDataSetChanged(title, thisActivityTitle);
            }
        });
        // Tapping a row reopens TransferProductDialog with the row's current values and the source
        // warehouse. On OK the same model object is updated in place, so the row keeps its
        // position in the list.
        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, final int position, long id) {
                final TransferSwipeModel model = listAdapter.listData.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("ProductID", model.getProductID());
                bundle.putString("ProductName", model.getProductName());
                bundle.putString("PackageID", model.getPackageID());
                bundle.putString("FromWarehouseID", fromWarehouseID);
                bundle.putInt("ProductStatus", model.getProductStatus());
                bundle.putDouble("Count", model.getCount());
                new TransferProductDialog(thisActivity, bundle, new TransferProductDialog.OnDialogClickListener() {
                    @Override
                    public void onOk(String ProductID, String ProductName, String PackageID, String ProductUnitName, int ProductStatus, double Count) {
                        model.setParams(ProductID, ProductName, PackageID, ProductUnitName, ProductStatus, Count);
                        listAdapter.notifyDataSetChanged(title, thisActivityTitle);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // The adapter is set after both listeners are attached.
        listView.setAdapter(listAdapter);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Either missing extras or an empty "List" falls through to the normal flow, which chains
        // the source and target warehouse choosers.
        if (bundle != null) {
            List<HashMap<String, String>> list = (List<HashMap<String, String>>) intent.getSerializableExtra("List");//快速调仓传入商品
            // Each map must carry MProID, MPacID, UnitName, ProductStatus and Quantity. If
            // ProductStatus or Quantity is missing or not numeric, parseInt or parseDouble throws
            // here, and onCreate does not catch it.
            if (list != null && list.size() > 0) {

                isQickTransfer = true;
                // Counts the preloaded rows whose ProductStatus is 1. Later this count picks which
                // default target warehouse to use.
                int ProductStatus = 0;
                for (HashMap<String, String> hashMap : list) {
                    TransferSwipeModel transferSwipeModel = new TransferSwipeModel(hashMap.get("MProID"), DatabaseHelper.getProductName(hashMap, "Product"), hashMap.get("MPacID"),hashMap.get("UnitName"), Integer.parseInt(hashMap.get("ProductStatus")), Double.parseDouble(hashMap.get("Quantity")));
                    listAdapter.listData.add(transferSwipeModel);
                    if (Integer.parseInt(hashMap.get("ProductStatus")) == 1) {
                        ProductStatus++;
                    }
                }
                listAdapter.notifyDataSetChanged(title, thisActivityTitle);

                // In quick mode the source warehouse comes from the caller and is locked. The view
                // is greyed out and its click listener removed, so a user cannot change it and
                // clear the preloaded rows.
                fromWarehouseID = bundle.getString("FromWarehouseID");
                fromWarehouseName = bundle.getString("FromWarehouseName");
                thisActivityTitle = bundle.getString("Title");
                ((TextView) findViewById(R.id.tvFromWarehouse)).setTextColor(Color.GRAY);
                ((TextView) findViewById(R.id.tvFromWarehouse)).setText(fromWarehouseName);
                ((TextView) findViewById(R.id.tvFromWarehouse)).setOnClickListener(null);

                HashMap<String, String> stringStringHashMap = AppSetActivity.getDefaultQuickTransferWarehouse();
                if (stringStringHashMap != null) {
                    ((TextView) findViewById(R.id.tvToWarehouse)).setTextColor(Color.GRAY);
                    ((TextView) findViewById(R.id.tvToWarehouse)).setOnClickListener(null);
                } else {
                    // Passes 1 only when every row has status 1, otherwise 0. For example, 3 rows
                    // all with status 1 give 3 == 3 and pass 1. Rows with statuses 1, 1 and 0 give
                    // 2 != 3 and pass 0.
                    stringStringHashMap = AppSetActivity.getQuickTransferWarehouse(ProductStatus == list.size() ? 1 : 0);
                }
                if (stringStringHashMap != null) {
                    toWarehouseID = stringStringHashMap.get("ID");
                    toWarehouseName = stringStringHashMap.get("Value");
                    ((TextView) findViewById(R.id.tvToWarehouse)).setText(toWarehouseName);
                } else {
                    // With no target found from either setting, the user must pick one. The ID is
                    // then stored by the base chooser.
                    chooseToWarehouse();//选择调入仓库
                }
                // When editing is locked, the user cannot search, scan, swipe-delete (the right
                // view width becomes 0) or tap-edit rows. The list can only be submitted as passed
                // in.
                if (qickTransferEdit.equals("0")) {
                    findViewById(R.id.btSearch).setVisibility(View.GONE);
                    findViewById(R.id.btScan).setVisibility(View.GONE);
                    listView.setRightViewWidth(0);
                    listView.setOnItemClickListener(null);
                }
                // The server stock read is always hidden in quick mode, so the preloaded list
                // cannot be mixed with a full warehouse read.
                findViewById(R.id.btRead).setVisibility(View.GONE);
            } else {
                // Extras exist but carry no product list, so this takes the same path as having no
                // extras.
                chooseFromWarehouse(true);//选择调出仓库
            }
        } else {
            chooseFromWarehouse(true);//选择调出仓库
        }

        title.setText(thisActivityTitle);
    }

    /**
     * Runs on every resume, including a return from a dialog-launched screen. A locked quick
     * transfer therefore shuts the scan device each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isQickTransfer && qickTransferEdit.equals("0")) {
            scanDeviceClose();//关闭扫描设备
        }
    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * One listener serves all six clickable views and is keyed by view ID. The no-double-click
     * base class guards against repeated taps.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tvFromWarehouse:
                    chooseFromWarehouse(false);//选择调出仓库,不接着选择调入仓库
                    break;
                case R.id.tvToWarehouse:
                    chooseToWarehouse();//选择调入仓库
                    break;
                case R.id.btSearch:
                    String serviceWarehouse=null;
                    // When the setting TransferReadProductQuantityNetInfo is "1" (the default),
                    // the search is given the source warehouse. Otherwise it gets null. The same
                    // rule is repeated for scan results and hardware scans.
                    if(DatabaseHelper.getInstance().getSettingValueToDefault("TransferReadProductQuantityNetInfo","1").equals("1")){
                        serviceWarehouse=fromWarehouseID;
                    }
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE,serviceWarehouse);
                    break;
                // The camera scanner's result comes back in onActivityResult under
                // SCANNIN_GREQUEST_CODE and is then turned into a product search.
                case R.id.btScan:
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.btRead:
                    // The network check comes first, because the read runs only through OData
                    // requests.
                    if (MyApplication.isNetworkAvalible()) {
                        // Puts "all" in front of the product status names, so the dialog item at
                        // index k maps to status value k-1.
                        final String[] status = ArrayHelper.concat(new String[]{"全部"}, new String[][]{DefaultConstant.PRODUCT_STATUS_ARRARY});
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("请选择需要读取的商品状态");
                        builder.setItems(status, new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                                // Shifts the index by one. Item 0 ("all") becomes -1 and adds no
                                // filter. Item 2 becomes 1 and adds " and ProductStatus eq 1".
                                which--;
                                String temp = "";
                                if (which != -1) {
                                    temp = " and ProductStatus eq " + which;
                                }
                                showProgressDialog("读取数据中,请稍候");
                                final String filterStatus = temp;
                                // The count and page requests block on get(), so the work runs on
                                // a plain background thread and only touches the list on the UI
                                // thread.
                                new Thread() {
                                    public void run() {
                                        try {
                                            int count = 0;
                                            // First asks only for the number of rows with positive
                                            // quantity in the source warehouse, to size the
                                            // paging. The status filter is added when one was
                                            // chosen.
                                            OdataTask odataTask = new OdataTask("AProductQuantity/$count?$filter=Quantity gt 0 and OWarID eq " + fromWarehouseID + filterStatus);
                                            count = Integer.parseInt(odataTask.execute().get());
                                            // Rounds up to whole pages of 1000. A count of 2500
                                            // gives 2 + 1 = 3 pages (skip 0, 1000, 2000). A count
                                            // of 2000 gives exactly 2. A count of 0 gives 0, and
                                            // nothing is read or added.
                                            int page = count / 1000 + (count % 1000 == 0 ? 0 : 1);
                                            if (page > 0) {
                                                // A one-element array lets the worker tasks bump a
                                                // shared failure count from inside anonymous
                                                // classes.
                                                final int[] errorI = {0};
                                                // Two workers add to this list at once, so it is
                                                // synchronized. Rows land in whatever order the
                                                // pages finish, not in page order.
                                                final List<TransferSwipeModel> readList = Collections.synchronizedList(new ArrayList<TransferSwipeModel>());
                                                // At most two page requests run at the same time.
                                                // The remaining pages queue in the pool.
                                                ExecutorService executorService = Executors.newFixedThreadPool(2);//开启一个含2个线程的线程池
                                                for (int p = 0; p < page; p++) {
                                                    final int finalP = p;
                                                    executorService.execute(new Thread() {
                                                        public void run() {
                                                            try {
                                                                // Each task reads one 1000-row page at offset finalP
                                                                // * 1000. It uses the same filter as the count, with
                                                                // a fixed ordering so that the skip/top windows do
                                                                // not overlap.
                                                                OdataTask odataTask = new OdataTask("AProductQuantity?$select=MProID,ProductStatus,Quantity&$orderby=Quantity,MProID,ProductStatus&$skip=" + finalP * 1000 + "&$top=1000&$filter=Quantity gt 0 and OWarID eq " + fromWarehouseID + filterStatus);
                                                                JSONObject jsonObject = new JSONObject(odataTask.execute().get());
                                                                JSONArray jsonArray = jsonObject.getJSONArray("value");
                                                                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                                                    JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
                                                                    String producId = jsonObjectChild.getString("MProID");
                                                                    //获得商品对应的包装
                                                                    String sql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MPacID ,Package.Price\n" +
                                                                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                                                            "WHERE Package.Coefficient = 1 AND (Product.MProID = " + DatabaseUtils.sqlEscapeString(producId) + ");";
                                                                    // For each product it looks up the local package
                                                                    // with Coefficient 1, along with its unit and name.
                                                                    // An empty result makes get(0) throw, which counts
                                                                    // as a failure for the whole page.
                                                                    HashMap<String, String> hashMap = DatabaseHelper.getInstance().getListToAgency(sql).get(0);

                                                                    String productName = DatabaseHelper.getProductName(hashMap, "Product");
                                                                    String ProductUnitName = hashMap.get("UnitName");
                                                                    String packageID = hashMap.get("MPacID");

                                                                    // The server supplies status and quantity. The local
                                                                    // database supplies package, name and unit.
                                                                    TransferSwipeModel transferSwipeModel = new TransferSwipeModel(producId, productName, packageID, ProductUnitName, jsonObjectChild.getInt("ProductStatus"), jsonObjectChild.getDouble("Quantity"));
                                                                    readList.add(transferSwipeModel);
                                                                }
                                                            } catch (Exception e) {
                                                                // Any failure in a page (request, JSON or local
                                                                // lookup) only increments the counter here. The
                                                                // check after all workers finish turns it into one
                                                                // error.
                                                                errorI[0]++;
                                                            }
                                                        }
                                                    });
                                                }
                                                // No new tasks are accepted after this. Already
                                                // queued pages still run to completion.
                                                executorService.shutdown();
                                                // Always waits ten seconds first, then polls every
                                                // 100 ms until every page task has ended.
                                                SystemClock.sleep(10000);
                                                while (!executorService.isTerminated()) {
                                                    SystemClock.sleep(100);
                                                }
                                                // A single failed page throws away the whole read.
                                                // The readList rows are never added, and the outer
                                                // catch shows the read error.
                                                if (errorI[0] > 0) {
                                                    throw new Exception("更新错误");
                                                }

                                                // The rows are added to any existing rows rather
                                                // than replacing them, and the adapter is refreshed
                                                // on the UI thread.
                                                thisActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listAdapter.listData.addAll(readList);
                                                        listAdapter.notifyDataSetChanged(title, thisActivityTitle);
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            // This covers count parsing, request failures and the
                                            // page-failure exception alike.
                                            showMakeText("读取数据错误");
                                        } finally {
                                            // The progress dialog is closed on every path,
                                            // including an empty result (page 0) and errors.
                                            dismissProgressDialog();
                                        }
                                    }
                                }.start();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        // Lets the scan device helper adjust the device status for this dialog
                        // before it is shown.
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                        alertDialog.show();
                    } else {
                        showMakeText("网络连接失败");
                    }
                    break;
                case R.id.btSubmit:
                    // Submission stops early when either base-class check reports a lock or a time
                    // error.
                    if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)) {
                        return;
                    }
                    if (listAdapter.listData.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FromWarehouseID", fromWarehouseID);
                        bundle.putString("ToWarehouseID", toWarehouseID);
                        bundle.putString("FromWarehouseName", fromWarehouseName);
                        bundle.putString("ToWarehouseName", toWarehouseName);
                        // The confirm dialog shows both warehouses. Only its OK button builds and
                        // posts the order.
                        new TransferSubmitDialog(thisActivity, bundle, new TransferSubmitDialog.OnDialogClickListener() {
                            @Override
                            public void onOk() {
                                try {
                                    JSONArray jsonArray = new JSONArray();
                                    // Each row becomes one entry with the package ID as "MP", the
                                    // status as "PS" and the quantity as "Q", in list order.
                                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                                        TransferSwipeModel transferSwipeModel = listAdapter.listData.get(i);
                                        JSONObject jsonObject_m = new JSONObject();
                                        jsonObject_m.put("MP", transferSwipeModel.getPackageID());
                                        jsonObject_m.put("PS", transferSwipeModel.getProductStatus());
                                        jsonObject_m.put("Q", transferSwipeModel.getCount());
                                        jsonArray.put(jsonObject_m);
                                    }
                                    // The order carries its ID, code, both warehouse IDs and a
                                    // timestamp. The same "DT" value is read back later for the
                                    // local Transfer row.
                                    JSONObject jsonObject_sIO = new JSONObject();
                                    jsonObject_sIO.put("ID", orderID);
                                    jsonObject_sIO.put("CO", code);
                                    jsonObject_sIO.put("FOW", fromWarehouseID);
                                    jsonObject_sIO.put("TOW", toWarehouseID);
                                    jsonObject_sIO.put("DT", DateTimeHelper.getDateTimeString());
                                    jsonObject_sIO.put("SList", jsonArray);

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("model", jsonObject_sIO);

                                    // Posts {"model": order} with a progress message.
                                    PostTask postTask = new PostTask("InvTransfer/Edit", thisActivity, "上传中请稍候...");
                                    // With TASK_FINISHED_AFTER the progress dialog is closed
                                    // inside these callbacks (on error, on local-save failure and
                                    // before printing) rather than by the task itself.
                                    postTask.setDialogCloseTime(PostTask.TASK_FINISHED_AFTER);
                                    postTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject_return) {
                                            try {
                                                // Only a response whose "s" equals "1" is saved
                                                // locally. Any other value shows the save error and
                                                // returns, leaving the screen open.
                                                if (jsonObject_return.getString("s").equals("1")) {
                                                    List<String> productIDs = new ArrayList<String>();
                                                    List<String> sqlList = new ArrayList<String>();
                                                    // A returned "st" of 6 is stored as "6" in the IsDel
                                                    // column of the local Transfer row. Every other
                                                    // value is stored as "0".
                                                    Integer responsibilityStatus = Integer.valueOf(jsonObject_return.getJSONObject("v").getInt("st"));
                                                    String responsibility = responsibilityStatus == 6 ? "6" : "0";

                                                    // The header row goes first in the batch, so the
                                                    // TransferSub rows that follow share its order ID.
                                                    sqlList.add("insert into Transfer(ITrOID,Code,FromWarID,ToWarID,ED,IsUp,IsDel) values " +
                                                            "('" + orderID + "','" + code + "','" + fromWarehouseID + "','" + toWarehouseID + "','" + jsonObject_sIO.getString("DT") + "','" + "1" + "','" + responsibility + "')");
                                                    // Collects every row's product ID for the caller
                                                    // result or the update message, and builds one
                                                    // TransferSub insert per row.
                                                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                                                        TransferSwipeModel transferSwipeModel = listAdapter.listData.get(i);
                                                        productIDs.add(transferSwipeModel.getProductID());

                                                        //读取商品对应的包装
                                                        String sql = "SELECT MPacID,Price,Coefficient FROM Package WHERE Coefficient = 1 AND (MProID = " + DatabaseUtils.sqlEscapeString(transferSwipeModel.getProductID()) + ");";
                                                        // An empty package result makes get(0) throw. The
                                                        // catch below then closes the dialog and reports a
                                                        // local save error before anything is executed.
                                                        HashMap<String, String> hashMap = DatabaseHelper.getInstance().getListToAgency(sql).get(0);
                                                        String packageID = hashMap.get("MPacID");
                                                        double price = Double.parseDouble(hashMap.get("Price"));
                                                        int coefficient = Integer.parseInt(hashMap.get("Coefficient"));
                                                        // Stores the row's own package, status, count and
                                                        // minimum price. SortID is the list index, so the
                                                        // saved rows keep the on-screen order (0, 1, 2, …).
                                                        sqlList.add("insert into TransferSub(ITrOID,MPacID,ProductStatus,Quantity,UnitPrice,SortID) values " +
                                                                "('" + orderID + "','" + transferSwipeModel.getPackageID() + "'," + transferSwipeModel.getProductStatus() + "," + transferSwipeModel.getCount() + "," + transferSwipeModel.getMinPrice() + "," + i + ")");
                                                    }

                                                    // The header and all row inserts are passed together
                                                    // as one call.
                                                    DatabaseHelper.getInstance().execSqlToUser(true, sqlList.toArray(new String[sqlList.size()]));

                                                    // A quick transfer returns the transferred product
                                                    // IDs to the launching screen as a string list under
                                                    // "List". The line updates below are skipped.
                                                    if (isQickTransfer) {
                                                        Intent intent = new Intent();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putStringArrayList("List", (ArrayList<String>) productIDs);
                                                        intent.putExtras(bundle);
                                                        thisActivity.setResult(Activity.RESULT_OK, intent);
                                                    } else {
                                                        // A failure here is only logged. The order is
                                                        // already saved locally, so the code still goes on
                                                        // to print and finish.
                                                        try {
                                                            JSONArray jsonArray = new JSONArray();
                                                            for (String p : productIDs) {
                                                                jsonArray.put(p);
                                                            }
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("ids", jsonArray);

                                                            JSONObject jsonObject_value = new JSONObject();
                                                            jsonObject_value.put("Code", "165");
                                                            jsonObject_value.put("Data", jsonObject);

                                                            // Counts local Line rows with Status 1 that use the
                                                            // source warehouse as SellOWarID or SalesOWarID. An
                                                            // update is sent only if at least one exists.
                                                            int status1 = DatabaseHelper.getInstance().getCountToUser("Line", "Status=1 and (SellOWarID = '" + fromWarehouseID + "' or SalesOWarID = '" + fromWarehouseID + "')");
                                                            if (status1 > 0) {
                                                                // jsonObject_value holds a reference to jsonObject,
                                                                // and toString() runs at send time, so each send
                                                                // carries the warehouse ID put just before it.
                                                                jsonObject.put("warehouseID", fromWarehouseID);
                                                                LoadDataManager.getInstance().doUpdate(new JSONObject().put("Value", jsonObject_value.toString()));
                                                            }
                                                            // The same check runs for the target warehouse. If
                                                            // both warehouses match, two updates go out: the
                                                            // first with the source ID and the second with the
                                                            // target ID.
                                                            status1 = DatabaseHelper.getInstance().getCountToUser("Line", "Status=1 and (SellOWarID = '" + toWarehouseID + "' or SalesOWarID = '" + toWarehouseID + "')");
                                                            if (status1 > 0) {
                                                                jsonObject.put("warehouseID", toWarehouseID);
                                                                LoadDataManager.getInstance().doUpdate(new JSONObject().put("Value", jsonObject_value.toString()));
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } else {
                                                    // Shows the save error and returns without printing
                                                    // or finishing.
                                                    showMakeText("保存错误,请联系系统管理员");
                                                    return;
                                                }
                                            } catch (Exception e) {
                                                // Reached when response parsing or the local SQL
                                                // batch fails. Nothing after this is done, and the
                                                // screen stays open.
                                                e.printStackTrace();
                                                postTask.closeDialog();
                                                showMakeText("本地保存错误,请联系系统管理员");
                                                return;
                                            }

                                            try {
                                                // Closes the progress dialog before printing or
                                                // finishing, after the local save has succeeded.
                                                postTask.closeDialog();
                                                // An empty print address skips printing and finishes
                                                // straight away with a hint to set up the printer.
                                                if (getApp().getPrintAddress().length() != 0) {
                                                    // The number of copies comes from the setting
                                                    // PrintCount_HWZC, with 1 as the default. A
                                                    // non-numeric value throws and is caught below, and
                                                    // then the activity is not finished.
                                                    int printcount=Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_HWZC","1"));
                                                    // Prints from the current list and both warehouse
                                                    // IDs. Both callbacks finish the activity and differ
                                                    // only in their message.
                                                    PrintManager.getInstance().printTransferOrder(printcount,thisActivity, thisActivityTitle, code, fromWarehouseID,toWarehouseID, listAdapter.listData,new PrintManager.OnPrintListener(){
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
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        @Override
                                        public void onError(String result) {
                                            postTask.closeDialog();
                                            showMakeText(result);
                                        }
                                    });
                                    postTask.execute(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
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

    /**
     * Wraps the base chooser. The flag is true only on the first run, so the target chooser
     * follows straight away. A later tap on the source field only changes the source.
     */
    private void chooseFromWarehouse(final boolean ischooseToWarehouse) {//选择调出仓库
        chooseFromWarehouse(new BaseActivityForInventory.OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {//清空列表
                // Clears all rows before the new source applies, so no rows read or checked
                // against the old warehouse remain.
                listAdapter.listData.clear();
                listAdapter.notifyDataSetChanged(title, thisActivityTitle);
            }

            @Override
            public void onClickAfter(String id, final String lableName) {
                ((TextView) findViewById(R.id.tvFromWarehouse)).setText(lableName);
                if (ischooseToWarehouse) {
                    chooseToWarehouse();//选择调入仓库
                }
            }
        });
    }

    /**
     * Picking a target warehouse does not clear the list. Only the label is updated here, and the
     * ID is stored by the base chooser.
     */
    private void chooseToWarehouse() {//选择调入仓库
        chooseToWarehouse(new BaseActivityForInventory.OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {
            }

            @Override
            public void onClickAfter(String id, String lableName) {
                ((TextView) findViewById(R.id.tvToWarehouse)).setText(lableName);
            }
        });
    }

    /**
     * Handles two request codes. A camera scan leads into a product search, and a search result
     * feeds the product dialog chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Uses the scanned text as the search input. The warehouse rule is the same as for the
            // search button.
            case DefaultConstant.SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    String cotent = bundle.getString("result");
                    String serviceWarehouse=null;
                    // The same TransferReadProductQuantityNetInfo rule as the search button: with
                    // "1" the search gets the source warehouse, otherwise null.
                    if(DatabaseHelper.getInstance().getSettingValueToDefault("TransferReadProductQuantityNetInfo","1").equals("1")){
                        serviceWarehouse=fromWarehouseID;
                    }
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, cotent,serviceWarehouse);
                }
                break;
            // A single pick is wrapped in a one-item list, so single and bulk picks go through the
            // same chain.
            case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Intent intentTemp = null;
                    List<Intent> list = null;
                    boolean isBulk = intent.getBooleanExtra("MultiSelect", false);//判断是否批量
                    if (!isBulk) {
                        list = new ArrayList<Intent>();
                        intentTemp = intent;
                        list.add(intentTemp);
                    } else {
                        // In bulk mode every selected product arrives as its own Intent inside
                        // "IntentList".
                        list = (List<Intent>) intent.getSerializableExtra("IntentList");
                    }
                    // Starts the dialog chain at the first selected product.
                    choiceProduct(list, 0);
                }
        }
    }

    /**
     * Shows one TransferProductDialog per Intent, one after another. Each OK or Cancel calls this
     * again with the next index, and the chain ends once index reaches the list size. An empty
     * list shows nothing.
     */
    private void choiceProduct(final List<Intent> intentList, int index) {
        if (intentList.size() > index) {
            Intent intent = intentList.get(index);
            // The next index is captured before the dialog opens, so both callbacks move forward
            // by exactly one.
            final int new_index = index + 1;
            Bundle bundle = intent.getExtras();
            bundle.putString("FromWarehouseID", fromWarehouseID);
            // When the source is the near-expiry, expired or damaged warehouse (by name), the
            // status is preset to 1, 2 or 3. Any other name keeps whatever status the search
            // returned.
            switch (fromWarehouseName) {
                case "临期库":
                    bundle.putInt("ProductStatus", 1);
                    break;
                case "过期库":
                    bundle.putInt("ProductStatus", 2);
                    break;
                case "破损库":
                    bundle.putInt("ProductStatus", 3);
                    break;
            }
            // The dialog gets the search result extras plus the source warehouse and any preset
            // status.
            new TransferProductDialog(thisActivity, bundle, new TransferProductDialog.OnDialogClickListener() {
                @Override
                public void onOk(String ProductID, String ProductName, String PackageID, String ProductUnitName, int ProductStatus, double Count) {
                    TransferSwipeModel transferSwipeModel = new TransferSwipeModel(ProductID, ProductName, PackageID,ProductUnitName, ProductStatus, Count);
                    //删除原有包装id相同的数据,增加覆盖提示
                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                        TransferSwipeModel temp = listAdapter.listData.get(i);
                        // Replaces only a row with the same package and the same status. For
                        // example, with package P status 0 in the list, adding P status 0 removes
                        // the old row, while P status 1 would sit beside it. At most one old row
                        // is removed.
                        if (temp.getPackageID().equals(transferSwipeModel.getPackageID()) && temp.getProductStatus()==transferSwipeModel.getProductStatus()) {
                            listAdapter.listData.remove(i);
                            showMakeText("提示:[" + transferSwipeModel.getProductName() + "] 原存在的数据已被覆盖");
                            break;
                        }
                    }
                    // After the replacement, this only warns if another row still shares the
                    // model's ID. The new row is still added.
                    if (BaseSwipeModel.isListRepeat(listAdapter.listData, transferSwipeModel.getID())) {
                        showMakeText("提示:" + transferSwipeModel.getProductName() + "已存在");
                    }
                    // New rows go to the top of the list, so the latest pick shows first.
                    listAdapter.listData.add(0, transferSwipeModel);
                    listAdapter.notifyDataSetChanged(title, thisActivityTitle);

                    // Moves to the next selected product only after this one has been added and
                    // the list redrawn.
                    choiceProduct(intentList, new_index);//选择下一个选择
                }
                @Override
                public void onCancel() {
                    // Cancelling skips this product but still moves on to the rest.
                    choiceProduct(intentList, new_index);//选择下一个选择
                }
            });
        }
    }

    /**
     * A hardware scan goes straight to the product search with the scanned code, skipping the
     * camera screen. The warehouse rule is the same as for the search button.
     */
    @Override
    public void onScanBarcodeSuccess(String code) {
        String serviceWarehouse=null;
        if(DatabaseHelper.getInstance().getSettingValueToDefault("TransferReadProductQuantityNetInfo","1").equals("1")){
            serviceWarehouse=fromWarehouseID;
        }
        ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, code,serviceWarehouse);
    }
}
