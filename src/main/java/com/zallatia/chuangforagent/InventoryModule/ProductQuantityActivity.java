/*
 * Lists the non-zero stock of a chosen warehouse, read page by page from an OData service and
 * completed with product name, unit and package from the local database. A warehouse is picked on
 * creation and can be changed by tapping its label, which also empties the list. The read button
 * first asks for a product status, then a background thread counts the matching rows and hands
 * 1000-row pages to a two-thread pool. Each page row is joined with local data and appended on the
 * UI thread, so rows from different pages can interleave. Any failed page ends in an error toast,
 * and the progress dialog is closed in every outcome.
 */
package com.zallatia.chuangforagent.InventoryModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.ArrayHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeModel;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on inherited state: listView, listAdapter, thisActivity, thisActivityTitle and the
 * warehouseID used in every query, which the warehouse dialog sets.
 */
public class ProductQuantityActivity extends BaseActivityForInventoryT<TransferSwipeAdapter> {
    private TextView title;
    private Button btRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_product_quantity);
        title = findViewById(R.id.title);
        btRead = findViewById(R.id.btRead);
        btRead.setOnClickListener(myOnClickListener);
        findViewById(R.id.tvWarehouse).setOnClickListener(myOnClickListener);
        listView.setRightViewWidth(0);
        listView.setAdapter(listAdapter);
        // Opening the warehouse dialog at once gives warehouseID a value before the read button
        // can use it.
        chooseWarehouse();
        title.setText(thisActivityTitle);
    }

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btRead:
                    if (MyApplication.isNetworkAvalible()) {
                        // The first entry is the "all" choice, and the status names follow in
                        // their array order, so the item index is one more than the status code.
                        String[] itemsThisTime = ArrayHelper.concat(new String[]{"全部"}, new String[][]{DefaultConstant.PRODUCT_STATUS_ARRARY});
                        AlertDialog.Builder thisTimeBuilder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        thisTimeBuilder.setTitle("请选择需要读取的商品状态");
                        thisTimeBuilder.setItems(itemsThisTime, new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                dialogInterface.cancel();
                                String dateStatus = "";
                                // Shifting the index maps the choice to a status code: tapping the
                                // first item gives -1 and no status filter, while tapping the
                                // third item (i = 2) adds "and ProductStatus eq 1".
                                i--;
                                if (i != -1) {
                                    dateStatus = " and ProductStatus eq " + i;
                                }
                                // The list is emptied before loading, so repeated reads replace
                                // rows instead of adding duplicates.
                                listAdapter.listData.clear();
                                listAdapter.notifyDataSetChanged();
                                showProgressDialog("读取数据中,请稍候");
                                // A separate copy is needed because dateStatus is reassigned above
                                // and so cannot be captured by the anonymous thread.
                                String finalDateStatus = dateStatus;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The count request uses the same filter as the page
                                            // requests, and get() blocks this background thread
                                            // until the result arrives.
                                            OdataTask odataTask = new OdataTask("AProductQuantity/$count?$filter=Quantity ne 0 and OWarID eq " + warehouseID + finalDateStatus);
                                            String jsonStr = odataTask.execute().get();
                                            // A response that is not a plain integer throws here
                                            // and is reported as a read error.
                                            int count = Integer.parseInt(jsonStr);
                                            int top = 1000;
                                            // Ceiling division: 2500 rows with top = 1000 give 2 +
                                            // 1 = 3 pages, skipping 0, 1000 and 2000. A count of 0
                                            // gives no pages, which leaves the list empty with no
                                            // toast.
                                            int pages = count / top + (count % top == 0 ? 0 : 1);
                                            if (pages > 0) {
                                                // One-element array so the anonymous tasks can
                                                // change the counter. Only whether it is above zero
                                                // matters.
                                                final int[] errorBySelect = {0};
                                                // Pages are fetched on two worker threads
                                                ExecutorService executorService = Executors.newFixedThreadPool(2);
                                                for (int index = 0; index < pages; index++) {
                                                    final int indexFinal = index;
                                                    // The Thread object serves only as a Runnable. The
                                                    // pool calls its run() and never starts it.
                                                    executorService.execute(new Thread() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // Page offset: the page with index 2 skips 2000
                                                                // rows.
                                                                String skip = "&$skip=" + indexFinal * top;
                                                                // Uses the same filter as the count query so the
                                                                // page total matches. The fixed ordering by status,
                                                                // then quantity, then product, keeps $skip/$top pages from
                                                                // overlapping or leaving gaps between requests.
                                                                OdataTask odataTask = new OdataTask("AProductQuantity?$select=MProID,ProductStatus,Quantity&$orderby=ProductStatus asc,Quantity desc,MProID asc" + skip + "&$top=" + top + "&$filter=Quantity ne 0 and OWarID eq " + warehouseID + finalDateStatus);
                                                                String dataString = odataTask.execute().get();
                                                                JSONObject jsonObject = new JSONObject(dataString);
                                                                JSONArray productQuantityList = jsonObject.getJSONArray("value");
                                                                for (int index = 0, size = productQuantityList.length(); index < size; index++) {
                                                                    jsonObject = productQuantityList.getJSONObject(index);
                                                                    String MProID = jsonObject.getString("MProID");
                                                                    String sql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MPacID, Package.Price\n" +
                                                                            "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                                                            "WHERE Package.Coefficient = 1 AND (Product.MProID = '" + MProID.replace("'", "''") + "');";
                                                                    // If no local package row matches, get(0) throws and
                                                                    // the rest of this page is abandoned, while rows
                                                                    // already shown stay in the list.
                                                                    HashMap<String, String> resultProductPackage = DatabaseHelper.getInstance().getListToAgency(sql).get(0);
                                                                    String productName = DatabaseHelper.getProductName(resultProductPackage, "Product");
                                                                    final String UnitName = resultProductPackage.get("UnitName");
                                                                    final String MPacID = resultProductPackage.get("MPacID");
                                                                    final TransferSwipeModel bill = new TransferSwipeModel(MProID, productName, MPacID, UnitName, jsonObject.getInt("ProductStatus"), jsonObject.getDouble("Quantity"));
                                                                    // The adapter's list is changed only on the UI
                                                                    // thread, one notify per row.
                                                                    thisActivity.runOnUiThread(() -> {
                                                                        listAdapter.listData.add(bill);
                                                                        listAdapter.notifyDataSetChanged();
                                                                    });
                                                                }
                                                            } catch (Exception exception) {
                                                                // Any error in a page, whether network, JSON or
                                                                // local lookup, counts once for that page.
                                                                errorBySelect[0]++;
                                                            }
                                                        }
                                                    });
                                                }
                                                // shutdown() lets queued pages run to the end but
                                                // accepts no new tasks, so isTerminated() below
                                                // becomes true once all pages finish.
                                                executorService.shutdown();
                                                // There is always a fixed ten-second wait, even if
                                                // all pages finish sooner. After that the loop polls
                                                // every 100 ms until the pool terminates.
                                                SystemClock.sleep(1000 * 10);
                                                while (!executorService.isTerminated()) {
                                                    SystemClock.sleep(100);
                                                }
                                                // A single failed page turns the whole read into an
                                                // error, even though the rows of successful pages
                                                // remain on screen.
                                                if (errorBySelect[0] > 0) {
                                                    throw new Exception("更新错误,请重试");
                                                }
                                                thisActivity.runOnUiThread(() -> listAdapter.notifyDataSetChanged());
                                            }
                                        } catch (Exception exception) {
                                            showMakeText("读取数据错误,请重试");
                                        } finally {
                                            // Runs after success, after zero pages and after any
                                            // failure, so the dialog never stays open.
                                            dismissProgressDialog();
                                        }
                                    }
                                }.start();
                            }
                        });
                        AlertDialog alertDialog = thisTimeBuilder.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                        alertDialog.show();
                    } else {
                        // Without a network nothing is cleared, and the current rows stay visible.
                        showMakeText("网络连接失败,请重试");
                    }
                    break;
                case R.id.tvWarehouse:
                    chooseWarehouse();
                    break;
            }
        }
    };

    private void chooseWarehouse() {
        // The list is cleared when a warehouse is picked, so rows from the previous warehouse are
        // not shown under the new name. The label is then updated with the chosen name.
        chooseWarehouse(new BaseActivityForInventory.OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {
                listAdapter.listData.clear();
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClickAfter(String MWarID, String name) {
                TextView tvWarehouse = findViewById(R.id.tvWarehouse);
                tvWarehouse.setText(name);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the activity, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
