/*
 * Shows the ProductQuantity stock rows for the warehouse tied to the current visit line, twenty at
 * a time, filtered by the search box, and lets the user print stock or start a quick warehouse
 * transfer. Typing, a camera scan or a scanner device all change the search text, and its watcher
 * resets paging and reloads through getData. Reaching the bottom of the list loads the next page
 * on a worker thread. getData shares a monitor with the watcher, and loadGeneration lets a reset
 * discard rows still queued for the UI thread. Print and transfer first run SyncProduct on a
 * worker thread, which blocks until server stock is pulled, then open a status choice dialog on
 * the UI thread.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.ArrayHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.LoadDataManager;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.SettingHelper;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.InventoryModule.TransferActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.ServiceManager.LoadDataService;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.ProductSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.ProductSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductQuantityActivity extends SwipeBackActivity implements OnScanBarcodeListener {
    /**
     * Holds the ProductQuantityOrderType setting read in onCreate; "1" sorts every query here by
     * product name, and any other value sorts by quantity descending.
     */
    private String productQuantityOrderType;

    private Button btPrint;
    private Button btScan;
    private Button btTransfer;
    private EditText etSearch;
    private SwipeListView listView;

    /**
     * ID of the current visit line from VisitActivity; used here only in onCreate to look up the
     * sell warehouse.
     */
    protected String lineID;
    /**
     * Filled in onCreate from the line's SellOWarID; it is the OWarID filter of every stock query
     * in this class and the source warehouse of a transfer.
     */
    protected String sellWarehouseID;
    protected String sellWarehouseName;

    private ProductSwipeAdapter listAdapter;
    /**
     * Zero-based number of the next page getData reads, incremented on each read; -1 marks that
     * the last page is loaded, so the scroll listener stops asking for more. A search change, a
     * sync or a finished transfer sets it back to 0.
     */
    private int pageIndex = 0;
    // Advanced when a search resets the list, so rows posted by an earlier load are not appended.
    private int loadGeneration = 0;
    /**
     * Rows per page; also the threshold getData uses to decide whether more pages exist.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Status codes allowed for quick transfer, parsed from the FastAdjustPS setting; each entry is
     * used as an integer index into DefaultConstant.PRODUCT_STATUS_ARRARY.
     */
    private String[] qickTransferProductStatusArray;

    /**
     * Print dialog labels: 全部 at index 0 followed by the status names, so choice n maps to status
     * n-1 and choice 0 to every status.
     */
    final String[] newProductStatusArray = ArrayHelper.concat(new String[]{"全部"}, DefaultConstant.PRODUCT_STATUS_ARRARY);

    /**
     * Handles the scan, print and transfer buttons; print and transfer need fresh stock, so each
     * starts a worker thread that runs the blocking SyncProduct before posting its dialog to the
     * UI thread.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                // The camera result comes back in onActivityResult under SCANNIN_GREQUEST_CODE and
                // is written into the search box.
                case R.id.btScan: {
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                }
                break;
                case R.id.btPrint: {
                    // SyncProduct joins its own worker thread, so it runs here off the UI thread;
                    // the dialog is then built back on the UI thread.
                    new Thread(() -> {
                    SyncProduct();
                    thisActivity.runOnUiThread(() -> {
                    AlertDialog.Builder build = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
                    build.setTitle("请选择需要打印的商品状态");
                    build.setItems(
                            newProductStatusArray,
                            new NoDoubleClickListener_DialogInterface() {
                                @Override
                                public void onNoDoubleClick(DialogInterface dialog, int which) {
                                    String searchValue = etSearch.getText().toString();
                                    String searchSql = "";
                                    // The search text narrows the printout to matching products
                                    // unless it is one of the four status keywords that getData
                                    // treats as a status filter; here the status comes from the
                                    // dialog choice, so such a keyword adds no product filter.
                                    if (searchValue != null && searchValue.trim().length() > 0 && !searchValue.equals("正品") && !searchValue.equals("临期") && !searchValue.equals("过期") && !searchValue.equals("破损")) {
                                        String[] glideWhere = new String[]{
                                                "SELECT DISTINCT Product.MProID\n",
                                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID\n",
                                                "WHERE ((Product.Name LIKE '%@VALUE%')\n",
                                                "OR (Product.Mnemonic LIKE '%@VALUE%')\n",
                                                "OR (Product.CustomCode LIKE '%@VALUE%')\n",
                                                "OR (Product.CustomName LIKE '%@VALUE%')\n",
                                        };
                                        searchValue = searchValue.trim();
                                        // Longer input also matches barcodes, and four or five
                                        // characters match the product code: "123456" adds both
                                        // barcode columns, "1234" adds only Code, and "123" adds
                                        // neither.
                                        if (searchValue.length() >= 6) {
                                            glideWhere = ArrayHelper.concat(glideWhere, new String[]{
                                                    "OR (Package.Barcode LIKE '%@VALUE%')\n",
                                                    "OR (Package.CustomBarcode LIKE '%@VALUE%')\n",
                                            });
                                        } else if (searchValue.length() >= 4) {
                                            glideWhere = ArrayHelper.concat(glideWhere, new String[]{
                                                    "OR (Product.Code LIKE '%@VALUE%')",
                                            });
                                        }
                                        // The closing parenthesis ends the WHERE group opened by
                                        // the first LIKE clause.
                                        String sql = TextUtils.join("", glideWhere) + ");";
                                        // quotes are doubled so the value stays inside the SQL string literal
                                        List<HashMap<String, String>> glideList = DatabaseHelper.getInstance().getListToAgency(sql.replace("@VALUE", searchValue.replace("'", "''")));
                                        String[] glideID = new String[glideList.size()];
                                        for (int n = 0; n < glideList.size(); n++) {
                                            glideID[n] = "'" + glideList.get(n).get("MProID") + "'";
                                        }
                                        // The matching IDs, read through getListToAgency, become
                                        // an IN list that filters the ProductQuantity query run
                                        // through getListToUser.
                                        String productIDWhere = "MProID in (" + TextUtils.join(",", glideID) + ")";
                                        searchSql = " and (" + productIDWhere + ")";
                                    }

                                    // Choice 0 is the 全部 entry, so choice 2 gives status 1 and
                                    // choice 0 gives -1, meaning no status filter.
                                    int productStatusIndex = which - 1;
                                    String sql = "";
                                    // A single status prints one row per product with that status,
                                    // keeping rows where any of the three quantities is nonzero.
                                    if (productStatusIndex != -1) {
                                        sql = "select MProID,NameForOrder,ProductStatus,QuantityStr from ProductQuantity where OWarID = '" + sellWarehouseID + "' and (Quantity<>0 or FreezeQuantity<>0 or AvailableQuantity<>0)";
                                        sql += " and ProductStatus = " + productStatusIndex;
                                        sql += searchSql;
                                        switch (productQuantityOrderType) {
                                            case "1":
                                                sql += " order by NameForOrder asc";
                                                break;
                                            default:
                                                sql += " order by Quantity desc";
                                                break;
                                        }
                                    } else {
                                        // For all statuses the rows are pivoted to one row per
                                        // product: each max(case ...) column picks that status's
                                        // QuantityStr, or 0 when the product has no row for it,
                                        // and Quantity0 carries the status-0 quantity used for
                                        // sorting. Only rows with a nonzero Quantity take part.
                                        sql = "select MProID,NameForOrder,max(case when ProductStatus='0' then Quantity else 0 end) as Quantity0\n" +
                                                ",max(case when ProductStatus='0' then QuantityStr else 0 end) as QuantityStr0\n" +
                                                ",max(case when ProductStatus='1' then QuantityStr else 0 end) as QuantityStr1\n" +
                                                ",max(case when ProductStatus='2' then QuantityStr else 0 end) as QuantityStr2\n" +
                                                ",max(case when ProductStatus='3' then QuantityStr else 0 end) as QuantityStr3\n" +
                                                " from ProductQuantity where OWarID = '" + sellWarehouseID + "' and (Quantity<>0) ";
                                        sql += searchSql;
                                        sql += " group by MProID,NameForOrder";
                                        switch (productQuantityOrderType) {
                                            case "1":
                                                sql += " order by NameForOrder asc";
                                                break;
                                            default:
                                                sql += " order by Quantity0 desc";
                                                break;
                                        }
                                    }
                                    // An empty result shows a message instead of printing.
                                    List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToUser(sql);
                                    if (list.size() > 0) {
                                        // An empty print address is taken as no printer; the
                                        // single-status and pivoted lists have different columns,
                                        // so each goes to its own PrintManager method.
                                        if (getApp().getPrintAddress().length() != 0) {
                                            if (productStatusIndex != -1) {
                                                PrintManager.getInstance().printProductCount(1, thisActivity, "车库" + newProductStatusArray[which] + "库存",
                                                        sellWarehouseID, list,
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
                                            } else {
                                                PrintManager.getInstance().printAllProductCount(1, thisActivity, "车库" + newProductStatusArray[which] + "库存",
                                                        sellWarehouseID, list,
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
                                        } else {
                                            showMakeText("未连接打印机");
                                        }
                                    } else {
                                        showMakeText("没有可打印的库存");
                                    }
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = build.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                    alertDialog.show();
                    });
                    }).start();
                }
                break;
                case R.id.btTransfer: {
                    // Same pattern as print: stock is synced off the UI thread, then the status
                    // dialog is posted back.
                    new Thread(() -> {
                    SyncProduct();
                    thisActivity.runOnUiThread(() -> {
                    List<String> productStatusList = new ArrayList<>();
                    for (String productStatus : qickTransferProductStatusArray) {
                        productStatusList.add(DefaultConstant.PRODUCT_STATUS_ARRARY[Integer.parseInt(productStatus)]);
                    }
                    // Only a list of four configured statuses gets 全部 in front, making five
                    // choices; shorter lists show just the configured labels.
                    if (productStatusList.size() == 4) {
                        productStatusList.add(0, "全部");
                    }
                    AlertDialog.Builder build = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
                    build.setTitle("请选择需要快速转仓的商品状态");
                    build.setItems(
                            productStatusList.toArray(new String[productStatusList.size()]),
                            new NoDoubleClickListener_DialogInterface() {
                                @Override
                                public void onNoDoubleClick(DialogInterface dialog, int which) {
                                    // Only stock with available quantity above zero is offered,
                                    // and that amount is renamed Quantity in the rows passed on.
                                    String sql = "select MProID,ProductStatus,AvailableQuantity as Quantity from ProductQuantity where OWarID = '" + sellWarehouseID + "' and AvailableQuantity > 0";
                                    int productStatusIndex;
                                    // With five choices, choice 0 is 全部 and choice n is taken as
                                    // status n-1, which lines up with the default order [0,1,2,3];
                                    // otherwise the choice indexes the configured codes, e.g. with
                                    // [1,3] choice 1 gives status 3.
                                    if (productStatusList.size() == 5) {
                                        productStatusIndex = which - 1;
                                    } else {
                                        productStatusIndex = Integer.parseInt(qickTransferProductStatusArray[which]);
                                    }
                                    // Status -1 leaves the query unfiltered, so every status with
                                    // available stock is included.
                                    if (productStatusIndex != -1) {
                                        sql += " and ProductStatus = " + productStatusIndex;
                                    }
                                    switch (productQuantityOrderType) {
                                        case "1":
                                            sql += " order by NameForOrder,ProductStatus;";
                                            break;
                                        default:
                                            sql += " order by Quantity desc;";
                                            break;
                                    }
                                    List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToUser(sql);
                                    for (HashMap<String, String> map : list) {
                                        // Each row is completed with the product name, custom
                                        // name, package ID, price and unit name of the product's
                                        // package whose Coefficient is 1, taken from the first
                                        // matching row.
                                        String sqlP = "SELECT Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MPacID, Package.Price, Unit.Name AS UnitName FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID WHERE (Package.Coefficient = 1) AND (Product.MProID = '" + map.get("MProID") + "');";
                                        List<HashMap<String, String>> listP = DatabaseHelper.getInstance().getListToAgency(sqlP);
                                        map.putAll(listP.get(0));
                                    }
                                    if (list.size() > 0) {
                                        Intent intent = new Intent();
                                        intent.setClass(thisActivity, TransferActivity.class);
                                        intent.putExtra("Title", "快速转仓");
                                        intent.putExtra("FromWarehouseID", sellWarehouseID);
                                        intent.putExtra("FromWarehouseName", sellWarehouseName);
                                        // The rows travel as a Serializable list; the outcome
                                        // comes back in onActivityResult under
                                        // TRANSFER_GREQUEST_CODE.
                                        intent.putExtra("List", (Serializable) list);
                                        startActivityForResult(intent, DefaultConstant.TRANSFER_GREQUEST_CODE);
                                    } else {
                                        showMakeText("没有可快速转仓的库存");
                                    }
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = build.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                    alertDialog.show();
                    });
                    }).start();
                }
                break;
            }
        }
    };

    /**
     * Every edit of the search box, including setText from a scan, restarts the list from page 0.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Locks the same monitor as the synchronized getData, so a reset waits for a load in
            // progress. A batch that load already queued runs after this method, sees its older
            // generation and is dropped. getData here runs on the UI thread, where runOnUiThread
            // runs its action at once, so the new first page is in the adapter before this
            // returns.
            synchronized (ProductQuantityActivity.this) {
                loadGeneration++;
                listAdapter.listData.clear();
                pageIndex = 0;
                getData(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Loads the next page once scrolling stops with the last row in view.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    int itemsLastIndex = view.getCount() - 1;
                    if (view.getLastVisiblePosition() == itemsLastIndex) {
                        // -1 means the previous page came back short, so there is nothing more to
                        // read.
                        if (pageIndex == -1) {
                            break;
                        }
                        showProgressDialog("读取数据中,请稍候");
                        // The page is read on a worker thread; getData posts its rows to the UI
                        // thread itself.
                        new Thread() {
                            @Override
                            public void run() {
                                getData(etSearch.getText().toString());
                                dismissProgressDialog();
                            }
                        }.start();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Reads page pageIndex of the stock rows for the sell warehouse and appends them to the
     * adapter on the UI thread. It runs on worker threads and, through the text watcher, on the UI
     * thread; being synchronized keeps the reads and increments of pageIndex in order. A null or
     * blank search applies no filter.
     */
    protected synchronized void getData(String searchValue) {
        String searchSql = "";
        // A non-blank search first collects matching product IDs from Product and Package, widened
        // to barcodes or codes by input length as in the print filter.
        if (searchValue != null && searchValue.trim().length() > 0) {
            String[] glideWhere = new String[]{
                    "SELECT DISTINCT Product.MProID\n",
                    "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID\n",
                    "WHERE ((Product.Name LIKE '%@VALUE%')\n",
                    "OR (Product.Mnemonic LIKE '%@VALUE%')\n",
                    "OR (Product.CustomCode LIKE '%@VALUE%')\n",
                    "OR (Product.CustomName LIKE '%@VALUE%')\n",
            };
            searchValue = searchValue.trim();
            if (searchValue.length() >= 6) {
                glideWhere = ArrayHelper.concat(glideWhere, new String[]{
                        "OR (Package.Barcode LIKE '%@VALUE%')\n",
                        "OR (Package.CustomBarcode LIKE '%@VALUE%')\n",
                });
            } else if (searchValue.length() >= 4) {
                glideWhere = ArrayHelper.concat(glideWhere, new String[]{
                        "OR (Product.Code LIKE '%@VALUE%')",
                });
            }
            String sql = TextUtils.join("", glideWhere) + ");";
            // quotes are doubled so the value stays inside the SQL string literal
            List<HashMap<String, String>> glideList = DatabaseHelper.getInstance().getListToAgency(sql.replace("@VALUE", searchValue.replace("'", "''")));
            String[] glideID = new String[glideList.size()];
            for (int i = 0; i < glideList.size(); i++) {
                glideID[i] = "'" + glideList.get(i).get("MProID") + "'";
            }
            String productIDWhere = "MProID in (" + TextUtils.join(",", glideID) + ")";
            // The four status keywords also match every row with that status: searching 临期 gives "
            // and (MProID in (...) OR ProductStatus = 1)", so products whose names match appear
            // along with all status-1 rows.
            int productStatus = -1;
            switch (searchValue) {
                case "正品":
                    productStatus = 0;
                    break;
                case "临期":
                    productStatus = 1;
                    break;
                case "过期":
                    productStatus = 2;
                    break;
                case "破损":
                    productStatus = 3;
                    break;
            }
            switch (productStatus) {
                case 0:
                    productIDWhere += " OR ProductStatus = 0";
                    break;
                case 1:
                    productIDWhere += " OR ProductStatus = 1";
                    break;
                case 2:
                    productIDWhere += " OR ProductStatus = 2";
                    break;
                case 3:
                    productIDWhere += " OR ProductStatus = 3";
                    break;
            }
            searchSql = " and (" + productIDWhere + ")";
            // Keeps the caret at the end of the search text and shows the soft keyboard, posted to
            // the UI thread because this may run on a worker.
            thisActivity.runOnUiThread(() -> {
                etSearch.setSelection(etSearch.getText().length());
                SoftInputHelper.show(etSearch,requestFocusHandler);
            });
        }
        // Rows where all three quantities are zero are left out.
        String sql = "select MProID,ProductStatus,QuantityStr,FreezeQuantityStr,AvailableQuantityStr from ProductQuantity where OWarID = '" + sellWarehouseID + "' and (Quantity<>0 or FreezeQuantity<>0 or AvailableQuantity<>0)";
        sql += searchSql;
        switch (productQuantityOrderType) {
            case "1":
                sql += " order by NameForOrder,ProductStatus";
                break;
            default:
                sql += " order by Quantity desc";
                break;
        }
        // The database evaluates the offset expression: with pageIndex 2 the clause is " limit
        // 20*2,20", rows 41 to 60, and pageIndex moves on to 3.
        sql += " limit " + PAGE_SIZE + "*" + (pageIndex++) + "," + PAGE_SIZE;
        List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToUser(sql);
        List<ProductSwipeModel> rows = new ArrayList<>();

        if (list.size() > 0) {
            for (HashMap<String, String> map : list) {
                String productID = map.get("MProID");
                String productStatus = map.get("ProductStatus");

                String quantityStr = map.get("QuantityStr");
                // A missing quantity string is shown as 0; the same holds for the frozen and
                // available strings below.
                if (quantityStr == null) {
                    quantityStr = "0";
                }
                String freezeQuantityStr = map.get("FreezeQuantityStr");
                if (freezeQuantityStr == null) {
                    freezeQuantityStr = "0";
                }
                String availableQuantityStr = map.get("AvailableQuantityStr");
                if (availableQuantityStr == null) {
                    availableQuantityStr = "0";
                }
                // ProductStatus is parsed to an integer for the list model.
                ProductSwipeModel item = new ProductSwipeModel(productID, Integer.parseInt(productStatus), quantityStr, freezeQuantityStr, availableQuantityStr);
                rows.add(item);
            }
        }
        // The rows are added and the adapter notified on the UI thread, since this method usually
        // runs on a worker thread (a list laid out between the two throws).
        final int generation = loadGeneration;
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (generation != loadGeneration) {
                    return;
                }
                listAdapter.listData.addAll(rows);
                listAdapter.notifyDataSetChanged();
            }
        });
        // A page shorter than PAGE_SIZE, an empty one included, is the last: pageIndex becomes -1
        // and scroll loads stop until a reset. A page of exactly 20 leaves paging open, and the
        // next read may come back empty.
        if (list.size() < PAGE_SIZE) {
            pageIndex = -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup stops here when BaseActivityForWholesale.isFinish reports true for this activity,
        // before any layout or database work.
        if (BaseActivityForWholesale.isFinish(thisActivity)) {
            return;
        }
        setContentView(R.layout.activity_wholesale_product_quantity);

        // "1", name order, is the default passed in for this setting.
        productQuantityOrderType = DatabaseHelper.getInstance().getSettingValueToDefault("ProductQuantityOrderType", "1");

        // The visit line gives the sell warehouse ID, and the Warehouse table gives its name for
        // the title; both lookups take the first row.
        lineID = VisitActivity.getLineID();
        List<HashMap<String, String>> listLine = DatabaseHelper.getInstance().getListToUser("select SellOWarID from Line where DLinID = '" + lineID + "';");
        sellWarehouseID = listLine.get(0).get("SellOWarID");
        List<HashMap<String, String>> listWarehouse = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + sellWarehouseID + "';");
        sellWarehouseName = listWarehouse.get(0).get("Name");
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(thisActivityTitle + "[" + sellWarehouseName + "]");
        // Rows without NameForOrder get the product's display name so that sorting by name works.
        // Quotes are doubled for the SQL literal, and all updates go to execSqlToUser as one
        // batch. Any exception is printed, and the screen still opens with the old names.
        try {
            List<HashMap<String, String>> sessionList = DatabaseHelper.getInstance().getListToUser("select MProID from ProductQuantity where (NameForOrder='' or NameForOrder IS NULL);");
            if (sessionList != null && sessionList.size() > 0) {
                List<String> sqlList = new ArrayList<>();
                for (HashMap<String, String> map : sessionList) {
                    String productID = map.get("MProID");
                    HashMap<String, String> dataHashMap = DatabaseHelper.getInstance().getListToAgency("select Name,CustomName from Product where MProID = '" + productID + "';").get(0);
                    String productName = String.valueOf(DatabaseHelper.getProductName(dataHashMap)).replace("'", "''");
                    sqlList.add("update ProductQuantity set NameForOrder = '" + productName + "' where MProID = '" + productID + "';");
                }
                DatabaseHelper.getInstance().execSqlToUser(true, sqlList.toArray(new String[sqlList.size()]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When online, an info update runs in the background on AsyncTask.SERIAL_EXECUTOR; nothing
        // here waits for it.
        if (MyApplication.isNetworkAvalible()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    LoadDataManager.getInstance().updateInfo(AsyncTask.SERIAL_EXECUTOR);
                }
            };
            thread.start();
        }

        btScan = (Button) findViewById(R.id.btScan);
        btScan.setOnClickListener(myOnClickListener);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(textWatcher);
        btPrint = (Button) findViewById(R.id.btPrint);
        btPrint.setOnClickListener(myOnClickListener);
        btTransfer = (Button) findViewById(R.id.btTransfer);
        btTransfer.setOnClickListener(myOnClickListener);
        listView = (SwipeListView) findViewById(R.id.listview);
        listAdapter = new ProductSwipeAdapter(ProductQuantityActivity.this, listView);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(onScrollListener);
        // The default "[0,1,2,3]" offers all four statuses; an empty setting hides the transfer
        // button.
        qickTransferProductStatusArray = SettingHelper.getSettingTexts(DatabaseHelper.getInstance().getSettingValueToAgency("FastAdjustPS", "[0,1,2,3]"));
        if (qickTransferProductStatusArray.length == 0) {
            btTransfer.setVisibility(View.GONE);
        }
        // The first page loads off the UI thread. A successful SyncProduct has already loaded it,
        // so getData(null) runs only without network and shows the local stock unfiltered.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (!SyncProduct()) {
                    getData(null);
                }
            }
        };
        thread.start();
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
     * Pulls current stock from the server and reloads the first page, blocking the caller until
     * both finish. Returns true when it ran, or false when there is no network, after posting a
     * warning. The callers here run it on worker threads; on the UI thread the join would stall
     * the list updates and dialogs the sync thread posts there.
     */
    private boolean SyncProduct() {
        if (MyApplication.isNetworkAvalible()) {
            showProgressDialog("数据更新,请稍候");
            // The adapter data is cleared on the UI thread, and paging restarts at 0 so the reload
            // after the sync begins at the first page.
            thisActivity.runOnUiThread(() -> listAdapter.listData.clear());
            pageIndex = 0;
            Thread syncProductThread = new Thread() {
                @Override
                public void run() {
                    LoadDataService.SyncProductCount();
                    getData(etSearch.getText().toString());
                    dismissProgressDialog();
                }
            };
            syncProductThread.start();
            try {
                // Waits for sync and reload so the print or transfer dialog shown next reflects
                // the updated stock.
                syncProductThread.join();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        } else {
            thisActivity.runOnUiThread(() -> showMakeText("网络不稳定,无法同步库存信息,当前数据与实际数据可能存在偏差"));
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DefaultConstant.SCANNIN_GREQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // Setting the text fires the text watcher, which resets the list and searches
                    // for the scanned code.
                    etSearch.setText(scanResult);
                }
                break;
            case DefaultConstant.TRANSFER_GREQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The list is cleared and paging reset on the UI thread before the worker
                    // reports the transferred IDs and reloads.
                    showProgressDialog("数据更新");
                    listAdapter.listData.clear();
                    pageIndex = 0;
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // TransferActivity returns the transferred IDs as a string list under
                            // "List".
                            List<String> list = data.getExtras().getStringArrayList("List");
                            try {
                                JSONArray ids = new JSONArray();
                                for (String item : list) {
                                    ids.put(item);
                                }
                                JSONObject obj = new JSONObject();
                                obj.put("warehouseID", sellWarehouseID);
                                obj.put("ids", ids);
                                // The request nests warehouseID and ids under Data with Code
                                // "165", and that object is sent as a string in the Value field of
                                // the object passed to doUpdate.
                                JSONObject object = new JSONObject();
                                object.put("Code", "165");
                                object.put("Data", obj);
                                JSONObject updateObj = new JSONObject();
                                updateObj.put("Value", object.toString());
                                LoadDataManager.getInstance().doUpdate(updateObj);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The reload runs after the update attempt, even when building or
                            // sending it threw.
                            getData(etSearch.getText().toString());
                            dismissProgressDialog();
                        }
                    };
                    thread.start();
                }
                break;
        }
    }

    @Override
    public void onScanBarcodeSuccess(String result) {
        // Scanner-device results take the same path as typed text: the watcher reloads the list
        // filtered by the code.
        etSearch.setText(result);
    }
}
