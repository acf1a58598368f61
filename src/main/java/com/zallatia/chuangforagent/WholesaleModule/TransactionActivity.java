/*
 * Runs a wholesale counter screen where one list holds, per row, up to three sections for a
 * product: a sale, an exchange and a return. Products come in through search, camera scan or a
 * hardware scanner, pass through TransactionProductDialog, and are merged into the list by
 * InsertAndUpdateProduct, which moves sections between rows of the same product. The shared list
 * and the running total in shouldAmount are rebuilt after every change, and _lockChoiceProduct
 * blocks the buttons while a chain of selected products is being confirmed. On submit the list is
 * checked for stock, for a consistent total and for the customer's asset quantity on returns. It
 * is then written as Sell, Exchange and Return documents with their sub rows, queued for upload
 * and printed.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.ProductManager;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.Parts.TransactionProductDialog;
import com.zallatia.chuangforagent.Parts.TransactionSubmitDialog;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeModel;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;
import com.zallatia.chuangforagent.SwipeList.TransactionSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.TransactionSwipeModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing OnScanBarcodeListener lets a hardware scanner send a barcode straight into product
 * search, without the camera activity started by the scan button.
 */
public class TransactionActivity extends BaseActivityForWholesaleT<TransactionSwipeAdapter> implements OnScanBarcodeListener {
    private TextView title;
    /**
     * All three document codes use the one code generated in onCreate and differ only in prefix,
     * so the documents of one transaction share the same suffix.
     */
    private String sellCode, exchangeCode, returnCode;
    /**
     * GUIDs for the header rows, also written into every sub row as the parent key. submit sets
     * each one to an empty string when that document is not written, and the print step tests for
     * exactly that.
     */
    private String sellID, exchangeID, returnID;
    /**
     * Total of the whole list as last returned by notifyDataSetChangedAndGetTotleAmount. It is
     * refreshed after every change to the list and handed to the submit dialog as ShouldAmount.
     */
    private double shouldAmount = 0;

    /**
     * True while choiceProduct is walking through a list of chosen products. While it is set, the
     * buttons do nothing, so no second chain can start and the list cannot be cleared or submitted
     * halfway through a chain.
     */
    private boolean _lockChoiceProduct = false;

    /**
     * Turns any value into a quoted SQL literal through String.valueOf and sqlEscapeString. For
     * example, O'Neil becomes 'O''Neil', and a null reference becomes the text 'null'. Every
     * string value spliced into the SQL in this class goes through here.
     */
    private static String sqlText(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When BaseActivityForWholesale.isFinish is true, the method returns before the layout,
        // the codes and any listener are set up.
        if (BaseActivityForWholesale.isFinish(thisActivity)) {
            return;
        }

        setContentView(R.layout.activity_wholesale_transaction);

        // The codes and GUIDs are made once per screen instance. Because submit refuses to insert
        // a document whose Code already exists, each document can be written at most once from
        // this screen.
        code = CodeHelper.getCode("");
        sellCode = "XSCH" + code;
        exchangeCode = "XSHH" + code;
        returnCode = "XSTH" + code;//销售退货

        sellID = GuidHelper.getNewGuid();
        returnID = GuidHelper.getNewGuid();
        exchangeID = GuidHelper.getNewGuid();

        title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);

        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);
        findViewById(R.id.btClear).setOnClickListener(myOnClickListener);

        // The swipe action closes the open swipe menu before removing the row, then recomputes the
        // total so the title and shouldAmount match the shorter list.
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                listView.hiddenRight();
                listAdapter.listData.remove(position);
                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
            }
        });
        // Tapping a row reopens the product dialog, pre-filled only with the sections that row
        // actually has, so an absent section opens empty.
        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                // final, so that the dialog callback below writes the result back into this same
                // row object.
                final TransactionSwipeModel model = listAdapter.listData.get(position);
                Bundle b = new Bundle();
                b.putString("ProductID", model.getProductID());
                b.putString("ProductName", model.getProductName());
                b.putString("WarehouseID", sellWarehouseID);
                b.putString("ClientID", clientID);
                if (model.getHasSell()) {
                    b.putString("SellPackageID", model.getSellPackageID());
                    b.putInt("SellProductStatus", model.getSellProductStatus());
                    b.putDouble("SellPrice", model.getSellPrice());
                    b.putDouble("SellCount", model.getSellCount());
                    b.putDouble("SellGiftCount", model.getSellGiftCount());
                    b.putString("ProductionDate", model.getProductionDate());
                }
                if (model.getHasExchange()) {
                    b.putString("ExchangePackageID", model.getExchangePackageID());
                    b.putInt("ExchangeOutProductStatus", model.getExchangeOutProductStatus());
                    b.putInt("ExchangeInProductStatus", model.getExchangeInProductStatus());
                    b.putDouble("ExchangeCount", model.getExchangeCount());
                }
                if (model.getHasReturn()) {
                    b.putString("ReturnPackageID", model.getReturnPackageID());
                    b.putInt("ReturnProductStatus", model.getReturnProductStatus());
                    b.putDouble("ReturnPrice", model.getReturnPrice());
                    b.putDouble("ReturnCount", model.getReturnCount());
                    b.putDouble("ReturnGiftCount", model.getReturnGiftCount());
                    b.putString("ReturnProductionDate", model.getReturnProductionDate());
                }

                new TransactionProductDialog(thisActivity, b, new TransactionProductDialog.OnDialogClickListener() {
                    @Override
                    public void onOk(TransactionSwipeModel selectedProduct) {
                        // All three sections and both buy-gift lists are copied from the dialog
                        // result. Passing position to InsertAndUpdateProduct keeps this row out of
                        // its search, so it is not merged with itself.
                        model.setSellParams(selectedProduct);
                        model.setBuyGift(selectedProduct.getBuyGift());
                        model.setExchangeParams(selectedProduct);
                        model.setReturnParams(selectedProduct);
                        model.setBuyGiftReturn(selectedProduct.getBuyGiftReturn());
                        InsertAndUpdateProduct(model, position);
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    }

                    @Override
                    public void onNext() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        listView.setAdapter(listAdapter);
    }

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            // Any button press is ignored while a product chain is still open in choiceProduct.
            if (_lockChoiceProduct == true) return;

            switch (v.getId()) {
                case R.id.btSearch:
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, null, sellWarehouseID, null);
                    break;
                case R.id.btScan:
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.btSubmit:
                    // isLock and isTimeError are checked first, and either one stops the
                    // submission before the list is looked at.
                    if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)) return;

                    if (listAdapter.listData.size() > 0) {
                        submit();
                    } else {
                        showMakeText("商品列表不能为空");
                    }
                    break;
                case R.id.btClear:
                    // Clearing needs confirmation and is only offered when there is at least one
                    // row; otherwise a toast explains that there is nothing to clear.
                    if (listAdapter.listData.size() > 0) {
                        TextView tv = new TextView(thisActivity);
                        tv.setTextColor(getResources().getColor(R.color.colorGray));
                        tv.setText("\n确定要清空当前列表的商品数据吗?\n");
                        tv.setPadding(10, 10, 10, 10);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(16);

                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setOnCancelListener(null);
                        builder.setTitle("系统信息");
                        builder.setView(tv);
                        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                // After clearing, the total is recomputed, which sets shouldAmount
                                // back to the empty-list value.
                                listAdapter.listData.clear();
                                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        AlertDialog dlg = builder.create();
                        // Every dialog in this class passes through
                        // ScanDeviceHelper.alertDialogSetDeviceStatus before show.
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dlg);
                        dlg.show();
                    } else {
                        showMakeText("商品列表没有可清空的商品");
                    }

                    break;
            }
        }
    };

    @Override
    protected void onResumeOk() {
        super.onResumeOk();

        // The repeat-trade prompt appears only when a client is set, exactly one Client row
        // matches it, and this visit already has at least one Sell or Return document. Exchange
        // documents are not counted. Every other path goes straight to onResumeOkDo.
        if (clientID != null && !clientID.equals("")) {
            boolean allowed = DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = " + sqlText(clientID)) == 1;
            if (allowed) {
                // get(0) relies on the count check just above having found exactly one row.
                String name = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = " + sqlText(clientID) + ";").get(0).get("Name");
                showMakeText("当前客户:" + name);

                // The lookup is by visit ID, so the prompt is about documents of the current
                // visit, not all documents of the client.
                if (DatabaseHelper.getInstance().getCountToUser("Sell", "WVisID = " + sqlText(visitID)) > 0 || DatabaseHelper.getInstance().getCountToUser("Return", "WVisID = " + sqlText(visitID)) > 0) {
                    TextView tv = new TextView(thisActivity);
                    tv.setTextColor(getResources().getColor(R.color.colorGray));
                    tv.setText("\n本次签到已存在客户(" + name + ")交易\n是否再次交易?\n");
                    tv.setPadding(10, 10, 10, 10);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(16);

                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setOnCancelListener(null);
                    builder.setTitle("系统信息");
                    builder.setView(tv);
                    builder.setPositiveButton("再次交易", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();

                            // Choosing to trade again continues into the same setup that runs when
                            // there is no earlier document.
                            onResumeOkDo();
                        }
                    });
                    builder.setNegativeButton("取消交易", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                            // Declining closes the screen without touching the list or the
                            // database.
                            finish();
                        }
                    });
                    AlertDialog dlg = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dlg);
                    dlg.show();
                } else {
                    onResumeOkDo();
                }
            } else {
                onResumeOkDo();
            }
        } else {
            onResumeOkDo();
        }
    }

    /**
     * Runs after the client checks. A progress dialog is shown, and allowTransaction decides
     * whether this client may trade. If so, a display photo may be requested and the list may be
     * pre-filled from the last sale and return. If not, the screen closes with the refusal text.
     */
    private void onResumeOkDo() {
        showProgressDialog("");
        boolean allow = allowTransaction(clientID);
        if (allow) {
            // The photo is required only when the agency setting is "1" and the user flag is still
            // "0". onActivityResult sets the flag to "1" after a successful photo, so it is asked
            // once. The photo activity is started, but this method goes on pre-filling the list in
            // the same call.
            if (DatabaseHelper.getInstance().getSettingValueToAgency("AppTransactionBeforeTackPicture", "0").equals("1")
                    && DatabaseHelper.getInstance().getSettingValueToUser("HasTransactionPicture", "0").equals("0")) {
                Intent intent = new Intent(getApplicationContext(), TackPictureActivity.class);
                intent.putExtra("title", "交易前陈列拍照");
                intent.putExtra("mul", false);
                startActivityForResult(intent, DefaultConstant.CAMERA_GREQUEST_CODE);
            }

            List<OrderSwipeModel> sellList = null;
            // Each kind of pre-fill is switched on by its own default setting. When a setting is
            // off, its list stays null and that kind is skipped.
            if (DatabaseHelper.getInstance().getSettingValueToDefault("ChooseLastWholesaleSellInfo", "0").equals("1")) {
                sellList = SellActivity.getLastInfo(clientID);
            }
            List<OrderSwipeModel> returnList = null;
            if (DatabaseHelper.getInstance().getSettingValueToDefault("ChooseLastWholesaleReturnInfo", "0").equals("1")) {
                returnList = ReturnActivity.getLastInfo(clientID);
            }

            if (sellList != null || returnList != null) {
                if (sellList != null) {
                    // Every earlier sale line becomes its own new row, even when two lines share a
                    // product.
                    for (OrderSwipeModel item :
                            sellList) {
                        TransactionSwipeModel model = new TransactionSwipeModel(item.getProductID(), item.getProductName());
                        model.setSellParams(item.getPackageID(), item.getUnitName(), item.getProductStatus(), item.getPrice(), item.getCount(), item.getGiftCount());
                        model.setProductionDate(item.getProductionDate());
                        model.setBuyGift(item.getBuyGift());

                        listAdapter.listData.add(model);
                    }
                }
                if (returnList != null) {
                    for (OrderSwipeModel item :
                            returnList) {
                        TransactionSwipeModel model = null;

                        // Each earlier return line is attached to the first row of the same
                        // product that has no return yet; otherwise it gets a new row. For
                        // example, a sale of A and two returns of A give one row with the sale and
                        // the first return, plus a second row holding only the other return.
                        for (TransactionSwipeModel m :
                                listAdapter.listData) {
                            if (item.getProductID().equals(m.getProductID()) && m.getHasReturn() == false) {
                                model = m;
                                break;
                            }
                        }

                        if (model == null) {
                            model = new TransactionSwipeModel(item.getProductID(), item.getProductName());
                            listAdapter.listData.add(model);
                        }
                        model.setReturnParams(item.getPackageID(), item.getUnitName(), item.getProductStatus(), item.getPrice(), item.getCount(), item.getGiftCount());
                        model.setBuyGiftReturn(item.getBuyGiftReturn());
                    }
                }

                // The total is recomputed only when something was pre-filled, and only then does
                // the toast say the last data was loaded.
                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);

                showMakeText("已读取上次操作数据为参考(买赠已重算)");
            }

            dismissProgressDialog();
        } else {
            dismissProgressDialog();

            // When trading is refused, the progress dialog is dismissed first, then the refusal
            // text is shown and the screen closes.
            showMakeText(donotAllowTransactionText());
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The current client's name is shown again as a toast on each resume, before
        // super.onResume runs, but only when exactly one Client row matches the ID.
        if (clientID != null && !clientID.equals("")) {
            boolean allowed = DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = " + sqlText(clientID)) == 1;
            if (allowed) {
                String name = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = " + sqlText(clientID) + ";").get(0).get("Name");
                showMakeText("当前客户:" + name);
            }
        }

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
            case DefaultConstant.SCANNIN_GREQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera scan returns its text under "result", and that text becomes the
                    // search term of the product search.
                    Bundle bundle = data.getExtras();
                    String code = bundle.getString("result");

                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, code, sellWarehouseID, null);
                }
                break;
            case DefaultConstant.CAMERA_GREQUEST_CODE:
                // Backing out of the required photo closes the transaction screen too.
                if (resultCode == Activity.RESULT_CANCELED) {
                    thisActivity.finish();
                } else if (resultCode == Activity.RESULT_OK) {
                    // Recording the photo here is what stops onResumeOkDo from asking for it
                    // again.
                    DatabaseHelper.getInstance().setSettingValueToUser("HasTransactionPicture", "1");
                }
                break;
            case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE://选择的商品
                if (resultCode == Activity.RESULT_OK) {
                    List<Intent> list;
                    // A single selection arrives as the result intent itself. A multi-selection
                    // carries a list of intents under IntentList, one per product. Either way,
                    // choiceProduct receives a list.
                    if (data.getBooleanExtra("MultiSelect", false) == false) {
                        list = new ArrayList<>();
                        list.add(data);
                    } else {
                        Serializable s = data.getSerializableExtra("IntentList");
                        list = (List<Intent>) s;
                    }
                    choiceProduct(list, 0);
                }
                break;
        }
    }

    @Override
    public void onScanBarcodeSuccess(String code) {
        // Hardware-scanner results go straight into product search for the sell warehouse, with no
        // camera step.
        ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, code, sellWarehouseID, null);
    }

    /**
     * Confirms the chosen products one at a time. Each dialog callback calls this method again
     * with the next index, so dialogs never overlap. For example, with three products, onOk or
     * onNext after the first opens the second, and onCancel on any of them ends the chain.
     */
    private void choiceProduct(final List<Intent> list, final int i)
    {
        // Past the last intent, the chain is over and the buttons are unlocked. An empty list
        // unlocks at once.
        if (list.size() <= i)
        {
            _lockChoiceProduct = false;
            return;
        }

        _lockChoiceProduct = true;
        Intent data = list.get(i);

        final int next = i + 1;

        Bundle b = data.getExtras();
        // The product dialog also needs the client and warehouse, which are added to the search
        // result's extras. Its gift count starts at 0.
        b.putString("ClientID", clientID);
        b.putString("WarehouseID", sellWarehouseID);
        b.putDouble("GiftCount", 0);

        final TransactionProductDialog.OnDialogClickListener listener = new TransactionProductDialog.OnDialogClickListener() {
            @Override
            public void onOk(TransactionSwipeModel model) {
                // The new row is merged with -1 as the excluded index, so every existing row of
                // the product is a candidate. The duplicate toast is only a notice, and the row is
                // added either way.
                InsertAndUpdateProduct(model, -1);
                if (BaseSwipeModel.isListRepeat(listAdapter.listData, model.getID()))
                {
                    showMakeText("提示:"+model.getProductName()+"已存在");
                }
                listAdapter.listData.add(model);
                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);

                choiceProduct(list,next);
            }

            @Override
            public void onNext() {
                // Skipping a product goes on to the next index without adding anything.
                choiceProduct(list,next);
            }

            @Override
            public void onCancel() {
                // Cancelling ends the whole chain, including any products not yet shown, and
                // releases the lock.
                _lockChoiceProduct = false;
            }
        };

        // The ChoiceProductType setting, defaulting to "1", decides the last argument passed to
        // the dialog.
        boolean multiSelect = DatabaseHelper.getInstance().getSettingValueToDefault("ChoiceProductType", "1").equals("1");
        new TransactionProductDialog(thisActivity, b, listener,multiSelect);
    }

    /**
     * Merges model with the other rows of the same product, so each section has one owner. A
     * section the model has replaces the matching section of another row. A section the model
     * lacks is pulled in from a row that holds only that section. The index p is excluded, and an
     * emptied row is removed at the end.
     */
    private void InsertAndUpdateProduct(TransactionSwipeModel model, int p) {
        // Indices are collected before any change, so they stay valid through every step, since
        // only one row is removed, as the very last step.
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < listAdapter.listData.size(); i++) {
            if (listAdapter.listData.get(i).getProductID().equals(model.getProductID()) && i != p) {
                indexList.add(i);
            }
        }

        // Example: row 0 holds only a sale of A (package P, price 5), and the new model holds only
        // a return of A. The else branch finds row 0, copies its sale and buy-gift into the model
        // and strips row 0. The final loop then removes the now empty row 0.
        if (model.getHasSell()) {
            for (Integer i :
                    indexList) {
                TransactionSwipeModel m = listAdapter.listData.get(i);
                // A sale matches on package, status and exact double price, and only the first
                // match loses its sale section.
                if (m.getHasSell() && m.getSellPackageID().equals(model.getSellPackageID()) && m.getSellProductStatus() == model.getSellProductStatus() && m.getSellPrice() == model.getSellPrice()) {
                    m.removeSell();
                    break;
                }
            }
        } else {
            for (Integer i :
                    indexList) {
                TransactionSwipeModel m = listAdapter.listData.get(i);
                // Only a row holding nothing but a sale can give its sale away, so a combined row
                // is never split.
                if (m.getHasSell() && !m.getHasExchange() && !m.getHasReturn()) {
                    model.setSellParams(m);
                    if (m.getHasBuyGift()) {
                        model.setBuyGift(m.getBuyGift());
                    }
                    m.removeSell();

                    break;
                }
            }
        }

        if (model.getHasExchange()) {
            for (Integer i :
                    indexList) {
                TransactionSwipeModel m = listAdapter.listData.get(i);
                // Exchanges match on package plus both in and out statuses. Price plays no part
                // here.
                if (m.getHasExchange() && m.getExchangePackageID().equals(model.getExchangePackageID()) && m.getExchangeInProductStatus() == model.getExchangeInProductStatus() && m.getExchangeOutProductStatus() == model.getExchangeOutProductStatus()) {
                    m.removeExchange();
                    break;
                }
            }
        } else {
            for (Integer i :
                    indexList) {
                TransactionSwipeModel m = listAdapter.listData.get(i);
                if (!m.getHasSell() && m.getHasExchange() && !m.getHasReturn()) {
                    model.setExchangeParams(m);
                    m.removeExchange();

                    break;
                }
            }
        }

        if (model.getHasReturn()) {
            for (Integer i :
                    indexList) {
                TransactionSwipeModel m = listAdapter.listData.get(i);
                // Returns match like sales, on package, status and exact price.
                if (m.getHasReturn() && m.getReturnPackageID().equals(model.getReturnPackageID()) && m.getReturnProductStatus() == model.getReturnProductStatus() && m.getReturnPrice() == model.getReturnPrice()) {
                    m.removeReturn();
                    break;
                }
            }
        } else {
            for (Integer i :
                    indexList) {
                TransactionSwipeModel m = listAdapter.listData.get(i);
                // A return is taken only from a return-only row, together with its buy-gift list
                // when it has one.
                if (!m.getHasSell() && !m.getHasExchange() && m.getHasReturn()) {
                    model.setReturnParams(m);
                    if (m.getHasBuyGiftReturn()) {
                        model.setBuyGiftReturn(m.getBuyGiftReturn());
                    }
                    m.removeReturn();

                    break;
                }
            }
        }

        // Removes the first row left without any section and stops. The int cast picks
        // List.remove(int index) over remove(Object), which would look for an equal Integer
        // element.
        for (Integer i :
                indexList) {
            TransactionSwipeModel m = listAdapter.listData.get(i);
            if (!m.getHasSell() && !m.getHasExchange() && !m.getHasReturn()) {
                listAdapter.listData.remove((int) i);
                break;
            }
        }
    }

    /**
     * Validation comes in three stages, each of which can stop the submission: stock, total
     * consistency and customer assets. Only after all three pass does the payment dialog open, and
     * its onOk writes the documents. API 24 is needed for the streams used in the asset check.
     */
    @TargetApi(24)
    private void submit() {
        List<TransactionSwipeModel> listData = listAdapter.listData;
        boolean hasReturn = false, hasSell = false, hasExchange = false;
        String productNames = "";

        // Stock is checked only when the agency setting AllowNegInvSell is "0". Sale rows are
        // first summed per product and status in base units, each count multiplied by its package
        // Coefficient.
        if (DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1").equals("0")) {
            List<TransactionSwipeModel> list = new ArrayList<>();
            for (int i = 0; i < listData.size(); i++) {
                TransactionSwipeModel tm = listData.get(i);

                if (tm.getHasSell()) {
                    boolean hasUpdate = false;
                    for (int j = 0; j < list.size(); j++) {
                        TransactionSwipeModel m = list.get(j);
                        if (tm.getProductID().equals(m.getProductID()) && tm.getSellProductStatus() == m.getSellProductStatus()) {
                            // Example: a first row of A sells 2 of a package with Coefficient 12,
                            // and a second row of A with the same status sells 3 of a package with
                            // Coefficient 1. The first creates an entry of 24, and this branch
                            // adds 3 to make 27.
                            List<HashMap<String, String>> productList = DatabaseHelper.getInstance().getListToAgency("SELECT Package.MPacID,Package.Coefficient FROM Package inner join Product on Package.MProID = Product.MProID and Package.Status = 1 WHERE Product.MProID = " + sqlText(tm.getProductID()) + " and Package.MPacID =" + sqlText(tm.getSellPackageID()) + " ;");
                            HashMap<String, String> map = productList.get(0);

                            int tempCoefficient = 0;
                            if (map != null) {
                                tempCoefficient = Integer.parseInt(map.get("Coefficient"));
                            }

                            m.setSellGiftCount(m.getSellGiftCount() + tm.getSellGiftCount() * tempCoefficient);
                            m.setSellCount(m.getSellCount() + tm.getSellCount() * tempCoefficient);
                            hasUpdate = true;
                            break;
                        }
                    }

                    if (hasUpdate == false) {
                        TransactionSwipeModel m = new TransactionSwipeModel(tm.getProductID(), tm.getProductName());
                        m.setSellProductStatus(tm.getSellProductStatus());

                        // Packages are ordered by Coefficient, so the new entry is filed under the
                        // smallest package. Its count comes from the coefficient of the row's own
                        // package.
                        List<HashMap<String, String>> productList = DatabaseHelper.getInstance().getListToAgency("SELECT Package.MPacID,Package.Coefficient FROM Package inner join Product on Package.MProID = Product.MProID and Package.Status = 1 WHERE Product.MProID = " + sqlText(tm.getProductID()) + " order by Package.Coefficient;");
                        if (productList != null && productList.size() > 0) {
                            m.setSellPackageID(productList.get(0).get("MPacID"));
                            for (HashMap<String, String> map :
                                    productList) {
                                if (tm.getSellPackageID().equals(map.get("MPacID"))) {
                                    int tempCoefficient = Integer.parseInt(map.get("Coefficient"));

                                    m.setSellCount(tm.getSellCount() * tempCoefficient);
                                    m.setSellGiftCount(tm.getSellGiftCount() * tempCoefficient);
                                    break;
                                }
                            }
                        }
                        list.add(m);
                    }
                }
            }

            boolean allowed = true;
            for (int i = 0; i < list.size(); i++) {
                TransactionSwipeModel tm = list.get(i);

                if (tm.getHasSell()) {
                    if (tm.getSellCount() + tm.getSellGiftCount() > 0) {
                        // Stock is asked for per aggregated entry, using count plus gift count
                        // together, in the sell warehouse.
                        boolean isHas = ProductManager.hasEnoughQuantity(tm.getSellPackageID(), tm.getSellProductStatus(), sellWarehouseID, tm.getSellCount() + tm.getSellGiftCount());
                        if (isHas == false) {
                            allowed = false;
                            // Every short product gets its name and the first character of its
                            // status label, prefixed by a newline. substring(1) later drops the
                            // first newline.
                            productNames += "\n" + tm.getProductName() + "(" + DefaultConstant.PRODUCT_STATUS_ARRARY[tm.getSellProductStatus()].substring(0, 1) + ")";
                        }
                    }
                }
            }

            if (allowed == false) {
                View layout = LayoutInflater.from(thisActivity).inflate(R.layout.dialog_message, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("库存不足");
                builder.setView(layout);
                builder.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                AlertDialog dlg = builder.create();
                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dlg);
                dlg.show();

                TextView tv = dlg.findViewById(R.id.tvMessage);
                tv.setText(productNames.substring(1));

                return;
            }
        }

        // The total is recomputed right before the amounts are taken, so the dialog gets figures
        // matching the list as it now stands.
        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);

        // Two totals are built for sale and for return: the sum of each row's own amount, and the
        // sum of price times count, each rounded to 4 places. Both are rounded to 2 places, and
        // any difference stops the submission.
        double sellShouldAmount = 0;
        double returnShouldAmount = 0;
        double sellShouldAmount2 = 0;
        double returnShouldAmount2 = 0;
        List<String> assetProductList = new ArrayList<>();
        for (TransactionSwipeModel m :
                listData) {
            sellShouldAmount += m.getSellAmount();
            returnShouldAmount += m.getReturnAmount();

            if (m.getHasSell()) hasSell = true;
            if (m.getHasExchange()) hasExchange = true;
            if (m.getHasReturn()) {
                assetProductList.add(sqlText(m.getProductID()));
                hasReturn = true;
            }
            sellShouldAmount2 += MathHelper.round(m.getSellPrice() * m.getSellCount(), 4);
            returnShouldAmount2 += MathHelper.round(m.getReturnPrice() * m.getReturnCount(), 4);
        }
        sellShouldAmount = MathHelper.round(sellShouldAmount, 2);
        returnShouldAmount = MathHelper.round(returnShouldAmount, 2);
        sellShouldAmount2 = MathHelper.round(sellShouldAmount2, 2);
        returnShouldAmount2 = MathHelper.round(returnShouldAmount2, 2);
        if (sellShouldAmount != sellShouldAmount2 || returnShouldAmount != returnShouldAmount2) {
            // %g prints the four figures in general notation.
            showMakeText(String.format("总金额（销售{%g}/退货{%g}）与商品累计结果不一致 %n 销售商品{%g},退货商品{%g}，请联系开发商", sellShouldAmount, returnShouldAmount, sellShouldAmount2, returnShouldAmount2));
            View layout = LayoutInflater.from(thisActivity).inflate(R.layout.dialog_message, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("总金额与商品合计累计不一致，请清空商品重做");
            builder.setView(layout);
            builder.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
                @Override
                public void onNoDoubleClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            AlertDialog dlg = builder.create();
            ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dlg);
            dlg.show();

            TextView tv = dlg.findViewById(R.id.tvMessage);
            tv.setText(productNames.length() > 0 ? productNames.substring(1) : productNames);

            return;
        }

        // Returned products are collected so the ones flagged IsAssets = 1 can be checked against
        // the customer's recorded quantity.
        boolean isAssetCheck = false;
        if(assetProductList.size()>0)
        {
            try
            {
                List<HashMap<String,String>> assetList = DatabaseHelper.getInstance().getListToAgency("SELECT MProID FROM Product "+" WHERE MProID in ("+TextUtils.join(",",assetProductList)+") and IsAssets = 1;");
                if(assetList.size()>0) {
                    for (HashMap<String, String> hm :
                            assetList) {

                        // Any return row of the asset product supplies the status. All return rows
                        // of that product and status are summed, count plus gift count. For
                        // example, returns of 2 and 3 with the same status give 5.
                        TransactionSwipeModel tm = listData.stream()
                                .filter(p -> p.getHasReturn() && hm.get("MProID").equals(p.getProductID()))
                                .findAny()
                                .orElse(null);
                        double returnTotal = listData.stream()
                                .filter(p -> p.getHasReturn() && tm.getProductID().equals(p.getProductID()) && p.getReturnProductStatus() == tm.getReturnProductStatus())
                                .mapToDouble(p -> p.getReturnCount() + p.getReturnGiftCount())
                                .sum();

                        // Asks the remote OData service for the client's single largest Quantity
                        // record for this product and status, and waits on get() for the reply
                        // before continuing.
                        OdataTask task = new OdataTask("AClientProductQuantity?$orderby=Quantity desc&$top=1&$count=false&$filter=(DCliID eq " + clientID + " and MProID eq " + tm.getProductID() + " and ProductStatus eq " + tm.getReturnProductStatus() + ")&$select=Quantity,MProID,DCliID,ProductStatus");
                        JSONObject obj = new JSONObject(task.execute().get());
                        JSONArray assetArray = obj.getJSONArray("value");
                        if (assetArray != null && assetArray.length()>0) {
                            JSONObject asset = assetArray.getJSONObject(0);
                            // The summed return count plus return gift count of all rows of this
                            // product and status is compared against the single highest Quantity
                            // record. The first product that fails stops the loop and blocks
                            // submission.
                            if (returnTotal > asset.getInt("Quantity")) {
                                isAssetCheck = true;
                                showMakeText("客户[" + tm.getProductName() + "("+tm.getReturnUnitName()+" "+ DefaultConstant.PRODUCT_STATUS_ARRARY[tm.getReturnProductStatus()]+")]资产数量不足,当前库存:" + asset.getInt("Quantity")+tm.getReturnUnitName());
                                break;
                            }
                        }
                        else
                        {
                            // No record at all counts as a quantity of zero, so any return of this
                            // asset blocks the submission.
                            isAssetCheck = true;
                            showMakeText("客户[" + tm.getProductName() + "("+tm.getReturnUnitName()+" "+ DefaultConstant.PRODUCT_STATUS_ARRARY[tm.getReturnProductStatus()]+")]资产数量不足,当前库存:0"+tm.getReturnUnitName());
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // An exception is only printed. isAssetCheck keeps whatever it held when the
                // exception happened, so a failure before any product is flagged lets the
                // submission go on.
                e.printStackTrace();
            }
        }
        if(isAssetCheck) return;

        Bundle b = new Bundle();
        b.putString("ClientID", clientID);
        // The dialog gets the list total together with the rounded sale and return totals checked
        // above.
        b.putDouble("ShouldAmount", shouldAmount);
        b.putDouble("SellShouldAmount", sellShouldAmount);
        b.putDouble("ReturnShouldAmount", returnShouldAmount);

        // Copies into final locals so the anonymous dialog listener can read them.
        boolean finalHasSell = hasSell;
        boolean finalHasExchange = hasExchange;
        boolean finalHasReturn = hasReturn;
        new TransactionSubmitDialog(thisActivity, b, new TransactionSubmitDialog.OnDialogClickListener() {
            @Override
            public void onOk(String order_DCliID
                    , int payType, double paidInAmount, double changeAmount1, double changeAmount2, double preferentialAmount
                    , double sellShouldAmount, double returnShouldAmount) {
                double sellPayAmount = 0;
                double returnPayAmount = 0;
                double sellPreferentialAmount = 0;
                double returnPreferentialAmount = 0;
                // Splits payment between the two documents. Example with changeAmount2 of 5, sale
                // 100, return 30, paid 60: sellPayAmount = 100 - 60 + 5 = 45, the return pays its
                // full 30, and the preferential amount goes to the sale. When changeAmount2 is 0
                // and the sale is larger, both pay amounts stay 0.
                if (changeAmount2 != 0)
                {
                    if (sellShouldAmount > returnShouldAmount) {//销售金额大于退货金额
                        sellPayAmount = sellShouldAmount;
                        sellPayAmount = MathHelper.round(sellPayAmount - paidInAmount + changeAmount2, 2);
                        sellPreferentialAmount = preferentialAmount;
                        returnPayAmount = returnShouldAmount;
                    } else if (sellShouldAmount == returnShouldAmount){//销售金额等于退货金额
                        sellPayAmount = sellShouldAmount;
                        returnPayAmount = returnShouldAmount;
                    } else {//销售金额小于退货金额
                        sellPayAmount = sellShouldAmount;
                        returnPayAmount = returnShouldAmount;
                        returnPayAmount = MathHelper.round(returnPayAmount + paidInAmount - changeAmount2, 2);
                        // When returns exceed sales, the preferential amount is stored on the
                        // return as a negative number.
                        returnPreferentialAmount = MathHelper.mul(preferentialAmount, -1);//优惠金额为负
                    }
                } else {
                    if (sellShouldAmount > returnShouldAmount) {//销售金额大于退货金额
                        sellPayAmount = 0;
                        sellPreferentialAmount = preferentialAmount;
                    } else if (sellShouldAmount == returnShouldAmount){//销售金额等于退货金额
                        sellPayAmount = sellShouldAmount;
                        returnPayAmount = returnShouldAmount;
                    } else {//销售金额小于退货金额
                        returnPayAmount = 0;
                        returnPreferentialAmount = MathHelper.mul(preferentialAmount, -1);//优惠金额为负
                    }
                }

                // A sale document is written only if some row has a sale and no Sell row already
                // has this code. Otherwise sellID is cleared so printing leaves it out.
                if (finalHasSell && DatabaseHelper.getInstance().getCountToUser("Sell", "Code = " + sqlText(sellCode)) == 0) {
                    List<String> list = new ArrayList<>();
                    // FrontAmount is 0, IsUp and IsDel start at '0', and the First amounts repeat
                    // the pay and preferential amounts.
                    list.add("insert into Sell(WSeOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,FrontAmount,WVisID,IsUp,IsDel,FirstPayAmount,FirstPreferentialAmount) values " +
                            "(" + sqlText(sellID) + "," + sqlText(sellCode) + "," + sqlText(order_DCliID) + "," + sqlText(sellWarehouseID) + "," + sqlText(DateTimeHelper.
                            getDateTimeString()) + "," + payType + "," + sellShouldAmount + "," + sellPayAmount + "," + sellPreferentialAmount + ",0," + sqlText(visitID) + ",'0','0'," + sellPayAmount + "," + sellPreferentialAmount + ")");

                    for (int i = 0; i < listData.size(); i++) {
                        TransactionSwipeModel m = listData.get(i);
                        if (m.getHasSell()) {
                            if (m.getHasBuyGift()) {
                                // A row with buy-gifts gets its own sub ID. Each gift line points
                                // back to it through PWSOSID, has Quantity 0, carries the gift
                                // count, and has SortID i+100 to keep it apart from normal lines.
                                // A missing production date is written as NULL.
                                String WSOSID = GuidHelper.getNewGuid();
                                list.add("insert into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID,Extend1) values (" + sqlText(sellID) + "," + sqlText(m.getSellPackageID()) + "," + m.getSellProductStatus() + "," + m.getSellCount() + "," + m.getSellGiftCount() + "," + m.getSellPrice() + "," + i + "," + sqlText(WSOSID) + "," + ((m.getProductionDate() != null && m.getProductionDate().length() > 0) ? sqlText(m.getProductionDate()) : "NULL") + ")");

                                for (BuyGiftProductModel g :
                                        m.getBuyGift()) {
                                    list.add("insert into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,PWSOSID,Extend1) values (" + sqlText(sellID) + "," + sqlText(g.getPackageID()) + "," + g.getProductStatus() + ",0," + g.getGiftCount() + "," + m.getSellPrice() + "," + (i + 100) + "," + sqlText(WSOSID) + "," + ((m.getProductionDate() != null && m.getProductionDate().length() > 0) ? sqlText(m.getProductionDate()) : "NULL") + ")");
                                }
                            } else {
                                list.add("insert into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,Extend1) values (" + sqlText(sellID) + "," + sqlText(m.getSellPackageID()) + "," + m.getSellProductStatus() + "," + m.getSellCount() + "," + m.getSellGiftCount() + "," + m.getSellPrice() + "," + i + "," + ((m.getProductionDate() != null && m.getProductionDate().length() > 0) ? sqlText(m.getProductionDate()) : "NULL") + ")");
                            }

                        }
                    }

                    // The header and all its sub rows go into a single execSqlToUser call. The
                    // upload is queued only afterwards, by sell ID.
                    DatabaseHelper.getInstance().execSqlToUser(true, list.toArray(new String[list.size()]));

                    UploadDataManager.getInstance().asyncUploadInfo("sellAdd", sellID);
                } else {
                    sellID = "";
                }

                // Exchanges follow the same guard as sales but have no amounts and no buy-gift
                // lines. SortID is the list index.
                if (finalHasExchange && DatabaseHelper.getInstance().getCountToUser("Exchange", "Code = " + sqlText(exchangeCode)) == 0) {
                    List<String> list = new ArrayList<>();
                    list.add("insert into Exchange(WExOID,Code,DCliID,OWarID,ED,WVisID,IsUp,IsDel) values " +
                            "(" + sqlText(exchangeID) + "," + sqlText(exchangeCode) + "," + sqlText(order_DCliID) + "," + sqlText(sellWarehouseID) + "," + sqlText(DateTimeHelper.
                            getDateTimeString()) + "," + sqlText(visitID) + ",'0','0')");

                    for (int i = 0; i < listData.size(); i++) {
                        TransactionSwipeModel m = listData.get(i);
                        if (m.getHasExchange()) {
                            list.add("insert into ExchangeSub(WExOID,MPacID,OutProductStatus,InProductStatus,Quantity,SortID) values (" + sqlText(exchangeID) + "," + sqlText(m.getExchangePackageID()) + "," + m.getExchangeOutProductStatus() + "," + m.getExchangeInProductStatus() + "," + m.getExchangeCount() + "," + i + ")");
                        }
                    }

                    DatabaseHelper.getInstance().execSqlToUser(true, list.toArray(new String[list.size()]));

                    UploadDataManager.getInstance().asyncUploadInfo("exchangeAdd", exchangeID);
                } else {
                    exchangeID = "";
                }

                if (finalHasReturn && DatabaseHelper.getInstance().getCountToUser("Return", "Code = " + sqlText(returnCode)) == 0) {
                    List<String> list = new ArrayList<>();
                    // The return header mirrors the sale header without FrontAmount, using the
                    // return pay and preferential amounts worked out above.
                    list.add("insert into Return(WReOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,WVisID,IsUp,IsDel,FirstPayAmount,FirstPreferentialAmount) values " +
                            "(" + sqlText(returnID) + "," + sqlText(returnCode) + "," + sqlText(order_DCliID) + "," + sqlText(sellWarehouseID) + "," + sqlText(DateTimeHelper.
                            getDateTimeString()) + "," + payType + "," + returnShouldAmount + "," + returnPayAmount + "," + returnPreferentialAmount + "," + sqlText(visitID) + ",'0','0'," + returnPayAmount + "," + returnPreferentialAmount + ")");

                    for (int i = 0; i < listData.size(); i++) {
                        TransactionSwipeModel m = listData.get(i);
                        if (m.getHasReturn()) {
                            if (m.getHasBuyGiftReturn()) {
                                String WROSID = GuidHelper.getNewGuid();
                                // Return buy-gifts link to their parent through PWROSID, the same
                                // way sales do.
                                list.add("insert into ReturnSub(WReOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WROSID,Extend1) values (" + sqlText(returnID) + "," + sqlText(m.getReturnPackageID()) + "," + m.getReturnProductStatus() + "," + m.getReturnCount() + "," + m.getReturnGiftCount() + "," + m.getReturnPrice() + "," + i + "," + sqlText(WROSID) + "," + ((m.getReturnProductionDate() != null && m.getReturnProductionDate().length() > 0) ? sqlText(m.getReturnProductionDate()) : "NULL") + ")");

                                for (BuyGiftProductModel g :
                                        m.getBuyGiftReturn()) {
                                    list.add("insert into ReturnSub(WReOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,PWROSID,Extend1) values (" + sqlText(returnID) + "," + sqlText(g.getPackageID()) + "," + g.getProductStatus() + ",0," + g.getGiftCount() + "," + m.getReturnPrice() + "," + (i + 100) + "," + sqlText(WROSID) + "," + ((m.getReturnProductionDate() != null && m.getReturnProductionDate().length() > 0) ? sqlText(m.getReturnProductionDate()) : "NULL") + ")");
                                }
                            } else {
                                list.add("insert into ReturnSub(WReOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,Extend1) values (" + sqlText(returnID) + "," + sqlText(m.getReturnPackageID()) + "," + m.getReturnProductStatus() + "," + m.getReturnCount() + "," + m.getReturnGiftCount() + "," + m.getReturnPrice() + "," + i + "," + ((m.getReturnProductionDate() != null && m.getReturnProductionDate().length() > 0) ? sqlText(m.getReturnProductionDate()) : "NULL") + ")");
                            }
                        }
                    }

                    DatabaseHelper.getInstance().execSqlToUser(true, list.toArray(new String[list.size()]));

                    UploadDataManager.getInstance().asyncUploadInfo("returnAdd", returnID);
                } else {
                    returnID = "";
                }

                // Nothing happens after the writes unless at least one document was written. If
                // none was, the dialog closes and the screen stays open.
                if (sellID.equals("") == false || exchangeID.equals("") == false || returnID.equals("") == false) {
                    if (getApp().getPrintAddress().length() != 0) {
                        // The copy count comes from the PrintCount_XSJY setting, default "1", and
                        // is parsed as an int. All three IDs are passed, with an empty string for
                        // any document not written.
                        PrintManager.getInstance().printTransaction(Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSJY", "1")), thisActivity, DatabaseHelper.getInstance().getSettingValueToDefault("PrintTitle_XSJY", "销售交易"), order_DCliID, sellID, exchangeID, returnID, new PrintManager.OnPrintListener() {
                            @Override
                            public void onSuccess() {
                                showMakeText("单据操作完成");

                                Intent intent = new Intent();
                                // Every completion path returns RESULT_OK with "showVisitOut" as
                                // the result before closing, whether printing worked, failed or
                                // was skipped.
                                intent.putExtra("result", "showVisitOut");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onError() {
                                showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");

                                Intent intent = new Intent();
                                intent.putExtra("result", "showVisitOut");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                    } else {
                        showMakeText("单据操作完成,如需打印请设置连接打印");

                        Intent intent = new Intent();
                        intent.putExtra("result", "showVisitOut");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }

            // Cancelling the payment dialog writes nothing, and the list stays as it was so it can
            // be submitted again.
            @Override
            public void onCancel() {

            }
        });
    }
}
