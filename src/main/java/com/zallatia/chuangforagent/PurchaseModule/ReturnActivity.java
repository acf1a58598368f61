/*
 * Builds a purchase return document: on creation it takes a new code and GUID, asks the user for a
 * supplier and then a warehouse, and fills a swipe list with return lines from product search,
 * camera scan or a scan device. Each chosen product passes through PurchaseProductDialog before it
 * is added, and every add, edit, swipe deletion and submit recomputes shouldAmount and the title
 * through the adapter. Submitting opens PurchaseSubmitDialog, writes one PurReturn header and one
 * PurReturnSub row per line in a single batch, queues an upload keyed by the return ID, then
 * prints with negated amounts when a printer address is set, and finishes.
 */
package com.zallatia.chuangforagent.PurchaseModule;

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
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.Parts.PurchaseProductDialog;
import com.zallatia.chuangforagent.Parts.PurchaseSubmitDialog;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields such as code, supplierID, warehouseID, listAdapter, listView, thisActivity and
 * thisActivityTitle are inherited from the base class, since this class does not declare them.
 */
public class ReturnActivity extends BaseActivityForPurchaseT<OrderSwipeAdapter> implements OnScanBarcodeListener {
    /**
     * Total from notifyDataSetChangedAndGetTotleAmount, refreshed after every list change and
     * again just before submit so the submit dialog always gets the current sum.
     */
    private double shouldAmount = 0;
    private TextView title;
    /**
     * Generated once per activity instance, so the header row, every line row and the upload call
     * of this document share the same ID.
     */
    private String returnID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_return);

        // Fetched once here and reused for both the header row and the printout.
        code = CodeHelper.getCode("CGTH");
        returnID = GuidHelper.getNewGuid();

        title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);

        // Both header fields share myOnClickListener, which reopens the matching picker so the
        // user can change the choice later.
        findViewById(R.id.tvSupplier).setOnClickListener(myOnClickListener);
        findViewById(R.id.tvWarehouse).setOnClickListener(myOnClickListener);

        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);

        // Hides the revealed right area before removing the row by position, then recomputes the
        // total so title and shouldAmount match the shorter list.
        this.listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                listView.hiddenRight();
                listAdapter.listData.remove(position);
                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
            }
        });

        // Tapping a row opens the product dialog prefilled with that row's values; on OK the model
        // is changed in place, so the row keeps its list position.
        this.listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                final OrderSwipeModel model = listAdapter.listData.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("SupplierID", supplierID);
                bundle.putString("ProductID", model.getProductID());
                bundle.putString("ProductName", model.getProductName());
                bundle.putString("PackageID", model.getPackageID());
                bundle.putInt("ProductStatus", model.getProductStatus());
                bundle.putDouble("Price", model.getPrice());
                bundle.putDouble("Count", model.getCount());
                bundle.putDouble("GiftCount", model.getGiftCount());

                new PurchaseProductDialog(thisActivity, bundle, new PurchaseProductDialog.OnDialogClickListener() {
                    @Override
                    public void onOk(String productID, String productName, String packageID, String productCode, int productStatus, double price, double count, double giftCount) {
                        model.setParams(productID, productName, packageID, productCode, productStatus, price, count, giftCount);
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        // Set after the listeners are attached; the constructor then starts the
        // supplier-then-warehouse selection chain.
        this.listView.setAdapter(this.listAdapter);

        //选择供应商
        chooseSupplier(true);
    }

    /**
     * Wraps the base supplier chooser and shows the picked name; passing true chains straight into
     * warehouse selection, as at startup, while a later tap passes false so the chosen warehouse
     * stays.
     */
    private void chooseSupplier(final boolean isChooseWarehouse) {
        chooseSupplier(new BaseActivityForPurchase.OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {

            }

            @Override
            public void onClickAfter(String itemID, String itemName) {
                TextView tvSupplier = (TextView) findViewById(R.id.tvSupplier);
                tvSupplier.setText(itemName);

                if (isChooseWarehouse)
                    chooseWarehouse();
            }
        });
    }

    /**
     * Wraps the base warehouse chooser and only shows the picked name here.
     */
    private void chooseWarehouse() {
        //选择仓库
        chooseWarehouse(new BaseActivityForPurchase.OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {

            }

            @Override
            public void onClickAfter(String itemID, String itemName) {
                TextView tvWarehouse = (TextView) findViewById(R.id.tvWarehouse);
                tvWarehouse.setText(itemName);
            }
        });
    }

    /**
     * Dispatches by view ID; the no-double-click wrapper keeps a fast double tap from opening two
     * dialogs or screens.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tvSupplier:
                    chooseSupplier(false);
                    break;

                case R.id.tvWarehouse:
                    chooseWarehouse();
                    break;

                case R.id.btSearch:
                    //商品搜索
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, null);
                    break;

                // The scanned text comes back in onActivityResult under SCANNIN_GREQUEST_CODE and
                // is then fed to product search.
                case R.id.btScan:
                    //条码扫描
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;

                case R.id.btSubmit:
                    //提交订单
                    if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)) return;

                    // An empty list only shows a message; nothing is written or printed.
                    if (listAdapter.listData.size() > 0) {
                        // Recomputed here so the amount handed to the dialog matches the list
                        // exactly as it stands.
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);

                        Bundle bundle = new Bundle();
                        bundle.putString("SupplierID", supplierID);
                        bundle.putDouble("ShouldAmount", shouldAmount);

                        // The dialog's onOk parameters supplierID and shouldAmount shadow the
                        // fields, so the header uses the dialog's values, while warehouseID still
                        // comes from the field; otherAmount is printed but not stored.
                        new PurchaseSubmitDialog(thisActivity, bundle, new PurchaseSubmitDialog.OnDialogClickListener() {
                            @Override
                            public void onOk(String supplierID, int payType, double shouldAmount, double otherAmount, double payAmount, double preferentialAmount) {
                                List<String> sqlList = new ArrayList<>();
                                // String values go through sqlText to be quoted and escaped,
                                // numbers are concatenated as is, ED is the current time string
                                // and IsUp and IsDel start as '0'.
                                String sql = "insert into PurReturn(PReOID,Code,DSupID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,IsUp,IsDel) " +
                                        "values (" + sqlText(returnID) + "," + sqlText(code) + "," + sqlText(supplierID) + "," + sqlText(warehouseID) + "," + sqlText(DateTimeHelper.getDateTimeString()) + "," + payType + "," + shouldAmount + "," + payAmount + "," + preferentialAmount + ",'0','0')";
                                sqlList.add(sql);

                                // SortID takes the loop index, so the stored lines keep the
                                // on-screen order, starting at 0.
                                for (int i = 0; i < listAdapter.listData.size(); i++) {
                                    OrderSwipeModel model = listAdapter.listData.get(i);
                                    sql = "insert into PurReturnSub(PReOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) " +
                                            "values (" + sqlText(returnID) + "," + sqlText(model.getPackageID()) + "," + model.getProductStatus() + "," + model.getCount() + "," + model.getGiftCount() + "," + model.getPrice() + "," + i + ")";
                                    sqlList.add(sql);
                                }
                                // Header and lines are passed together in one call, with the
                                // header first in the array.
                                DatabaseHelper.getInstance().execSqlToUser(true, sqlList.toArray(new String[sqlList.size()]));
                                // Started only after the local write, keyed by the same returnID
                                // as the rows.
                                UploadDataManager.getInstance().asyncUploadInfo("purReturnAdd", returnID);

                                //打印
                                if (getApp().getPrintAddress().length() != 0) {
                                    // The copy count comes from setting PrintCount_CGTH with
                                    // default "1"; a non-numeric value would throw
                                    // NumberFormatException from parseInt.
                                    int printCount = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_CGTH", "1"));
                                    // Amounts are multiplied by -1 because this is a return, so a
                                    // shouldAmount of 120 prints as -120; the list is passed as
                                    // the printed lines.
                                    PrintManager.getInstance().printOrder(printCount, thisActivity, thisActivityTitle, code, null, supplierID, payType, shouldAmount * -1, otherAmount * -1, payAmount * -1, preferentialAmount * -1, 0, listAdapter.listData, new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("单据操作完成");
                                            finish();
                                        }

                                        @Override
                                        public void onError() {
                                            // Both print callbacks call finish, so the activity
                                            // closes whether or not printing worked, since the
                                            // data is already saved.
                                            showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
                                            finish();
                                        }
                                    });
                                } else {
                                    showMakeText("单据操作完成,如需打印请设置连接打印");
                                    finish();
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
     * String.valueOf turns null into the text "null", and sqlEscapeString wraps the value in
     * single quotes, doubling any inside, so O'Brien becomes 'O''Brien'.
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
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
     * Both request codes lead to the same product path: a scan result is sent into product search,
     * whose result returns here under PRODUCT_SEARCH_GREQUEST_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    List<Intent> intentList;

                    // A single selection is the result Intent itself, wrapped in a one-item list;
                    // a multi-selection carries its Intents in the serializable IntentList extra.
                    if (!data.getBooleanExtra("MultiSelect", false)) {
                        intentList = new ArrayList<>();
                        intentList.add(data);
                    } else {
                        intentList = (List<Intent>) data.getSerializableExtra("IntentList");
                    }
                    // Starts the dialog sequence at the first selected product.
                    choiceProduct(intentList, 0);
                }
                break;

            case DefaultConstant.SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");

                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, result, null);
                }
                break;
        }
    }

    /**
     * Shows one dialog per selected product; the next dialog opens only from the current one's OK
     * or cancel callback, so dialogs never stack, and an index at or past the list size ends the
     * chain (an empty list opens nothing).
     */
    private void choiceProduct(final List<Intent> intentList, final int index) {
        if (intentList.size() > index) {
            Intent data = intentList.get(index);
            final int nextIndex = index + 1;

            Bundle bundle = data.getExtras();
            bundle.putString("SupplierID", supplierID);
            // Each product starts with the status from setting ReturnProductStatus, default "1",
            // which the dialog can change.
            bundle.putInt("ProductStatus", Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("ReturnProductStatus", "1")));

            new PurchaseProductDialog(thisActivity, bundle, new PurchaseProductDialog.OnDialogClickListener() {
                @Override
                public void onOk(String productID, String productName, String packageID, String productCode, int productStatus, double price, double count, double giftCount) {
                    OrderSwipeModel model = new OrderSwipeModel(productID, productName, packageID, productCode, productStatus, price, count, giftCount);
                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                        OrderSwipeModel tm = listAdapter.listData.get(i);

                        // A row counts as the same only if package, status and price all match:
                        // the first match is removed and the new model appended at the end, so a
                        // package at price 5 is replaced while the same package at price 6 stays
                        // as a separate row.
                        if (tm.getPackageID().equals(model.getPackageID()) && tm.getProductStatus() == model.getProductStatus() && tm.getPrice() == model.getPrice()) {
                            listAdapter.listData.remove(i);
                            showMakeText("提示:[" + model.getProductName() + "] 原存在的数据已被覆盖");
                            break;
                        }
                    }

                    // This only warns when the ID is already in the list; the model is still
                    // added.
                    if (BaseSwipeModel.isListRepeat(listAdapter.listData, model.getID())) {
                        showMakeText("提示:" + model.getProductName() + "已存在");
                    }
                    listAdapter.listData.add(model);
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);

                    choiceProduct(intentList, nextIndex);
                }

                @Override
                public void onCancel() {
                    choiceProduct(intentList, nextIndex);
                }
            });
        }
    }

    /**
     * A scan device reading skips the camera screen and goes straight to product search with the
     * barcode.
     */
    @Override
    public void onScanBarcodeSuccess(String barcode) {
        //商品搜索
        ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, barcode, null);
    }
}
