/*
 * Runs a screen for composing one purchase delivery (supply) order. On creation the user picks a
 * supplier and then a warehouse, and products are added through search, a camera scan or a
 * hardware scanner. Each chosen product passes through a quantity and price dialog before it joins
 * the list. Every change to the list recomputes the payable total and the title. Submitting writes
 * one header row and one row per line item to the local database under a single generated ID,
 * queues that ID for upload, optionally prints the order, and closes the screen.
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
 * 采购管理>供货单
 *
 */
public class DeliveryActivity extends BaseActivityForPurchaseT<OrderSwipeAdapter> implements OnScanBarcodeListener {
    private TextView title;
    /**
     * Payable total, refreshed from the adapter after every add, edit or removal, so it matches
     * the list when submit opens the payment dialog.
     */
    private double shouldAmount=0;//应付金额
    /**
     * Generated once in onCreate and shared by the header row, every line-item row and the upload
     * request, which ties them together.
     */
    private String deliveryID;

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btSubmit://提交订单
                {
                    // Submission stops silently when the base activity reports a lock or time
                    // error, so neither the empty-list message nor the dialog appears.
                    if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)) {
                        return;
                    }
                    if (listAdapter.listData.size() <= 0) {
                        showMakeText("商品列表不能为空");
                        return;
                    }
                    // Recomputed here rather than trusted from the field, so the payment dialog
                    // always starts from the current list contents.
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);

                    //提交订单
                    Bundle bundle = new Bundle();
                    bundle.putString("SupplierID", supplierID);
                    bundle.putDouble("ShouldAmount", shouldAmount);
                    new PurchaseSubmitDialog(thisActivity, bundle, new PurchaseSubmitDialog.OnDialogClickListener() {
                        @Override
                        public void onOk(String supplierID, int payType, double shouldAmount, double alreadyPayAmount, double currentAlreadyPayAmount, double preferentialAmount) {
                            List<String> sqlList = new ArrayList<>();
                            // The header row is built by string concatenation; text values go
                            // through sqlText for quoting, while numbers are appended as-is; the
                            // PayAmount column receives currentAlreadyPayAmount, and the last two
                            // columns are inserted as the text '0'.
                            sqlList.add("insert into PurDelivery(PDeOID,Code,DSupID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,IsUp,IsDel) " +
                                    "values (" + sqlText(deliveryID) + "," + sqlText(code) + "," + sqlText(supplierID) + "," + sqlText(warehouseID) + "," + sqlText(DateTimeHelper.getDateTimeString()) + "," + payType + "," + shouldAmount + "," + currentAlreadyPayAmount + "," + preferentialAmount + ",'0','0')");
                            //添加商品
                            for (int i = 0; i < listAdapter.listData.size(); i++) {
                                OrderSwipeModel temp = listAdapter.listData.get(i);
                                sqlList.add("insert into PurDeliverySub(PDeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) " +
                                        "values (" + sqlText(deliveryID) + "," + sqlText(temp.getPackageID()) + "," + temp.getProductStatus() + "," + temp.getCount() + "," + temp.getGiftCount() + "," + temp.getPrice() + "," + i + ")");
                            }
                            // The header and all item statements are passed in one array, header
                            // first.
                            DatabaseHelper.getInstance().execSqlToUser(true, sqlList.toArray(new String[sqlList.size()]));

                            //同步到服务器
                            UploadDataManager.getInstance().asyncUploadInfo("purDeliveryAdd", deliveryID);
                            //打印
                            if (getApp().getPrintAddress().length() != 0) {
                                // The copy count comes from the PrintCount_CGDH setting,
                                // defaulting to "1"; it is parsed with Integer.parseInt, so it
                                // must hold an integer string.
                                PrintManager.getInstance().printOrder(Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_CGDH", "1")), thisActivity, thisActivityTitle, code, null, supplierID, payType, shouldAmount, alreadyPayAmount, currentAlreadyPayAmount, preferentialAmount, 0, listAdapter.listData, new PrintManager.OnPrintListener() {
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

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                break;
                case R.id.btScan://扫码
                {
                    // Opens the camera scanner; the barcode comes back through onActivityResult
                    // under SCANNIN_GREQUEST_CODE.
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                }
                break;
                case R.id.btSearch://搜索
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, null);
                    break;
                case R.id.tvSupplier://供货商
                    chooseSupplier(false);
                    break;
                case R.id.tvWarehouse://选择仓库
                    chooseWarehouse();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_delivery);

        // code and deliveryID are fixed for the lifetime of this screen, so each opened screen
        // produces at most one order.
        code = CodeHelper.getCode("CGDH");
        deliveryID = GuidHelper.getNewGuid();

        title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);

        findViewById(R.id.tvSupplier).setOnClickListener(myOnClickListener);
        findViewById(R.id.tvWarehouse).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);
        // The swipe menu is hidden before the row is removed, and the total is recomputed after
        // the removal.
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                listView.hiddenRight();
                listAdapter.listData.remove(position);

                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
            }
        });

        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                // The model is captured as final, so the dialog's onOk edits this same list entry
                // in place instead of adding a new one.
                final OrderSwipeModel model = listAdapter.listData.get(position);

                Bundle bundle = new Bundle();
                // The current supplierID is passed along with the item's existing values, so the
                // dialog opens prefilled.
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
                    public void onOk(String productID, String productName, String packGUID, String barcode, int productStatus, double price, double count, double giftCount) {
                        model.setParams(productID, productName, packGUID, barcode, productStatus, price, count, giftCount);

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

        //初始化时
        chooseSupplier(true);
    }

    /**
     * 选择供应商
     */
    private void chooseSupplier(final boolean isChooseWarehouse) {
        // Delegates to the inherited chooseSupplier overload, which presumably stores the
        // selection; this callback only updates the label and optionally continues to the
        // warehouse choice.
        chooseSupplier(new OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {

            }

            @Override
            public void onClickAfter(String seletedID, String selectedName) {
                ((TextView) findViewById(R.id.tvSupplier)).setText(selectedName);

                if (isChooseWarehouse) {
                    chooseWarehouse();
                }
            }
        });
    }

    /**
     * 选择仓库
     */
    private void chooseWarehouse() {
        // Same pattern as the supplier choice: the inherited overload runs the selection, and this
        // callback only shows the chosen name.
        chooseWarehouse(new OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {

            }

            @Override
            public void onClickAfter(String seletedID, String selectedName) {
                ((TextView) findViewById(R.id.tvWarehouse)).setText(selectedName);
            }
        });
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
        switch (requestCode) {
            case DefaultConstant.SCANNIN_GREQUEST_CODE://条形码返回
                if (resultCode == RESULT_OK) {
                    // A scanned barcode is not added directly; it is handed to product search,
                    // whose result returns under PRODUCT_SEARCH_GREQUEST_CODE.
                    Bundle bundle = data.getExtras();
                    //显示扫描到的内容
                    String barcode = bundle.getString("result");
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, barcode, null);
                }
                break;
            case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    List<Intent> listIntent;
                    // Single-select results are wrapped into a one-element list, so choiceProduct
                    // handles both modes the same way; multi-select results arrive as a serialized
                    // list under "IntentList".
                    if (!data.getBooleanExtra("MultiSelect", false)) {
                        listIntent = new ArrayList<>();
                        listIntent.add(data);
                    } else {
                        listIntent = (List<Intent>) data.getSerializableExtra("IntentList");
                    }

                    choiceProduct(listIntent, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Walks the chosen products one dialog at a time: each dialog's onOk or onCancel calls the
     * next index, and the chain ends when currentPosition reaches the list size. With three picks,
     * dialogs 0, 1 and 2 open in turn, and the call with index 3 does nothing. An empty list opens
     * no dialog.
     */
    private void choiceProduct(final List<Intent> listIntent, final int currentPosition) {
        if (listIntent.size() > currentPosition) {
            final Intent intent = listIntent.get(currentPosition);
            Bundle bundle = intent.getExtras();
            // The search result's extras are reused as the dialog's arguments, with the current
            // supplier added.
            bundle.putString("SupplierID", supplierID);
            new PurchaseProductDialog(thisActivity, bundle, new PurchaseProductDialog.OnDialogClickListener() {
                @Override
                public void onOk(String productID, String productName, String packGUID, String barcode, int productStatus, double price, double count, double giftCount) {
                    OrderSwipeModel orderModel = new OrderSwipeModel(productID, productName, packGUID, barcode, productStatus, price, count, giftCount);

                    //先判断是否存在,如果原来有,则直接覆盖
                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                        OrderSwipeModel temp = listAdapter.listData.get(i);
                        if (temp.getPackageID().equals(orderModel.getPackageID())
                                && temp.getProductStatus() == orderModel.getProductStatus()
                                && temp.getPrice() == orderModel.getPrice()) {
                            listAdapter.listData.remove(i);
                            showMakeText("提示:[" + orderModel.getProductName() + "] 原存在的数据已被覆盖");
                            break;
                        }
                    }
                    //再判断是否存在,如果还有证明是非赠品非普通商品的数据
                    if (BaseSwipeModel.isListRepeat(listAdapter.listData, orderModel.getID())) {
                        showMakeText("提示:" + orderModel.getProductName() + "已存在");
                    }

                    listAdapter.listData.add(orderModel);

                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);

                    //继续选择商品
                    choiceProduct(listIntent, currentPosition + 1);
                }

                @Override
                public void onCancel() {
                    //不加入继续选择商品
                    choiceProduct(listIntent, currentPosition + 1);
                }
            });
        }
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any inner quotes;
     * String.valueOf turns a null argument into the text null, so a null ID is stored as 'null'.
     */
    private static String sqlText(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    //扫描成功回调
    @Override
    public void onScanBarcodeSuccess(String data) {
        //条码搜索
        ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, data, null);
    }
}
