/*
 * Records a client expense document made of product rows: the user picks an expense type, adds
 * products by camera scan, a hardware scanner or search, and confirms to save. Scan and search
 * results come back through onActivityResult into choiceProduct, which opens one
 * OrderProductDialog per selected product and appends OrderSwipeModel rows to
 * listAdapter.listData. Every add, edit or removal asks the adapter for a new total, which is kept
 * in shouldAmount. On submit the code validates the input, optionally checks stock, and asks for
 * confirmation. It then writes one Payment row plus one PaymentSub row per product, queues an
 * upload, prints if a printer is set, and finishes. The static helpers resolve a product's selling
 * price for a client, falling back from the client price to the client-type price and then the
 * package default, then applying status discounts and last-sale rules.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.ProductManager;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.OrderProductDialog;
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientPaymentProductActivity extends BaseActivityForWholesaleT<OrderSwipeAdapter> implements OnScanBarcodeListener {

    /**
     * Passed with thisActivityTitle to notifyDataSetChangedAndGetTotleAmount on every list change,
     * so the adapter can refresh the heading alongside the total.
     */
    private TextView title;
    /**
     * Hidden in onCreate; the amount saved on submit is shouldAmount, the product list total, not
     * anything typed here.
     */
    private View llETAmount;
    private TextView etAmount;
    private Button btSubmit;
    private EditText etRemark;
    /**
     * Running total returned by the adapter after each add, edit or removal and recomputed once
     * more on submit; that last value is shown in the confirmation dialog, stored as SellAmount
     * and sent to the printer.
     */
    private double shouldAmount = 0;
    private TextView tvClient;
    private TextView tvPaymentType;
    /**
     * Generated once per activity instance; it is the key of the Payment row, the link on every
     * PaymentSub row and the id passed to the upload queue.
     */
    private String paymentID;
    /**
     * Changed only through setPaymentType; it stays null when no active expense type exists, and
     * submit refuses to continue while it is null or empty.
     */
    private String paymentTypeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops all setup when isFinish reports true for this activity, so no layout or listeners
        // are installed in that case.
        if (isFinish(thisActivity)) return;
        setContentView(R.layout.activity_wholesale_client_payment_product);
        // Document code from CodeHelper; submit checks that no Payment row already carries it
        // before inserting, and it also goes to the printout.
        code = CodeHelper.getCode("KHFY");
        paymentID = GuidHelper.getNewGuid();

        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle);
        tvClient = (TextView) findViewById(R.id.tvClient);

        llETAmount = findViewById(R.id.llETAmount);
        // Hides the amount row, so the only amount the user sees is the total the adapter reports.
        findViewById(R.id.llETAmount).setVisibility(View.GONE);
        etAmount = (TextView) findViewById(R.id.etAmount);

        tvPaymentType = (TextView) findViewById(R.id.tvPaymentType);
        tvPaymentType.setOnClickListener(myOnClickListener);

        btSubmit = (Button) findViewById(R.id.btSubmit);
        btSubmit.setOnClickListener(myOnClickListener);

        etRemark = (EditText) findViewById(R.id.etRemark);

        // Preselects the first active expense type by name. The callOnClick below then opens the
        // type picker at once so the user confirms or changes it; it only works because the
        // listener was attached on the previous line.
        setPaymentType(null);//设置默认的费用类型
        tvPaymentType.callOnClick();

        // Looks up the same views again and attaches the shared click handler; the search and scan
        // buttons receive it only here.
        title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);
        tvPaymentType = (TextView) findViewById(R.id.tvPaymentType);
        tvPaymentType.setOnClickListener(myOnClickListener);
        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);

        // Swipe-delete: closes the revealed right pane, drops the row at that position and
        // recomputes shouldAmount so the total never includes a removed row.
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                listView.hiddenRight();
                listAdapter.listData.remove(position);
                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
            }
        });
        // Tapping a row reopens OrderProductDialog prefilled from that row, with buy-gift disabled
        // and GiftCount -1 as in choiceProduct. On OK the existing model is changed in place with
        // setParams, so the row keeps its position; cancel leaves it untouched.
        this.listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> adapterView, View view, int position, long id) {
                final OrderSwipeModel oldModel = listAdapter.listData.get(position);
                Bundle bundle = new Bundle();
                bundle.putBoolean("BuyGiftEnable", false);
                bundle.putString("ProductID", oldModel.getProductID());
                bundle.putString("ProductName", oldModel.getProductName());
                bundle.putString("PackageID", oldModel.getPackageID());
                bundle.putInt("ProductStatus", oldModel.getProductStatus());
                bundle.putDouble("Price", oldModel.getPrice());
                bundle.putDouble("Count", oldModel.getCount());
                bundle.putDouble("GiftCount", -1);
                bundle.putString("ClientID", clientID);
                bundle.putString("WarehouseID", sellWarehouseID);
                new OrderProductDialog(thisActivity, bundle, new OrderProductDialog.OnDialogClickListener() {
                    @Override
                    public void onOk(String productID, String productName, String packageID, String unit, int productStatus, double price, double count, double giftCount, List<BuyGiftProductModel> buyGiftProductList) {
                        oldModel.setParams(productID, productName, packageID, unit, productStatus, price, count, giftCount);
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // The adapter is attached after both row listeners are installed.
        listView.setAdapter(listAdapter);
    }

    /**
     * One handler for scan, search, submit and the type label, dispatched by view id.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {

        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.btScan://扫码
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    // The scanned barcode comes back in onActivityResult under
                    // SCANNIN_GREQUEST_CODE, which then opens the product search with it.
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.btSearch://搜索
                    // Opens the search with no barcode; selected products return in
                    // onActivityResult under PRODUCT_SEARCH_GREQUEST_CODE.
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, null, sellWarehouseID, null);
                    break;
                case R.id.btSubmit: {
                    // Submit does nothing further when isLock or isTimeError reports true; no
                    // message is shown here for those cases.
                    if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)) break;
                    // The remark is spliced into the Payment insert inside single quotes, so
                    // quotes and commas are stripped after trimming. Example: input " a'b, c"
                    // becomes "ab c". A remark made only of quotes becomes empty and is then
                    // rejected.
                    final String remark = etRemark.getText().toString().trim().replace("'", "").replace(",", "");
                    if (remark.equals("")) {
                        showMakeText("备注不能为空");
                        break;
                    }
                    if (paymentTypeID == null || paymentTypeID.length() == 0) {
                        showMakeText("费用类型不能为空");
                        break;
                    }
                    if (listAdapter.listData.size() <= 0) {//判断商品列表是否为空
                        showMakeText("商品列表不能为空");
                        break;
                    }
                    String noEnoughNames = "";
                    boolean isShortage = false;

                    // Stock is checked only when the agency setting AllowNegInvSell is exactly
                    // "0"; the default "1" and any other value skip the check.
                    final String allowNegInvSell = DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1");
                    if (allowNegInvSell.equals("0")) {//判断库存数量
                        for (int index = 0; index < listAdapter.listData.size(); index++) {
                            OrderSwipeModel model = listAdapter.listData.get(index);
                            boolean result = ProductManager.hasEnoughQuantity(model.getPackageID(), model.getProductStatus(), sellWarehouseID, model.getCount());
                            if (!result) {
                                isShortage = true;
                                // Each short row adds a newline, the product name and the first
                                // character of its status label in parentheses. Two short rows
                                // give "\nA(x)\nB(y)", and the substring(1) when the message is
                                // shown drops the leading newline.
                                noEnoughNames += "\n" + model.getProductName() + "(" + DefaultConstant.PRODUCT_STATUS_ARRARY[model.getProductStatus()].substring(0, 1) + ")";
                            }
                        }
                    }
                    // Any shortage ends the submit after showing the list of short products;
                    // nothing is saved, and the user must change the rows and submit again.
                    if (isShortage) {
                        View view1 = LayoutInflater.from(thisActivity).inflate(R.layout.dialog_message, null);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
                        builder.setTitle("库存不足");
                        builder.setView(view1);
                        builder.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        //创建AlertDialog对象
                        AlertDialog dialog = builder.create();
                        ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                        dialog.show();
                        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(noEnoughNames.substring(1));
                        break;
                    }
                    // Recomputed right before confirming so the dialog text, the inserted
                    // SellAmount and the printout all use the same figure.
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    TextView textView = new TextView(thisActivity);
                    textView.setTextColor(getResources().getColor(R.color.colorGray));
                    textView.setText(String.format("\n客户:%s\n\n类型:%s\n\n费用:%s元\n", tvClient.getText(), tvPaymentType.getText(), ConvertHelper.removeZeroValue(shouldAmount)));
                    textView.setPadding(10, 10, 10, 10);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(16);
                    //创建AlertDialog.Builder对象
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
                    builder.setTitle("信息确认");
                    builder.setView(textView);
                    builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                            // Guards against saving twice: if a Payment row with this code already
                            // exists, the handler returns silently without inserting or printing.
                            int count = DatabaseHelper.getInstance().getCountToUser("Payment", "Code = '" + code + "'");
                            if (count != 0) return;

                            // Never changed below, so IsUp is always stored as '0'; sending the
                            // data is left to the upload call after the insert.
                            boolean isUp = false;

                            List<String> sqlListGroup = new ArrayList<>();

                            // Header row: ED is the current date-time string, PayType is the fixed
                            // value 255, SellAmount is the list total, Amount is 0, IsDel is '0'
                            // and the remark is the stripped text.
                            sqlListGroup.add("insert into Payment(RPaOID,Code,DCliID,OWarID,DPaTID,ED,PayType,SellAmount,Amount,WVisID,IsUp,IsDel,Remarks)"
                                    + " values"
                                    + " ('" + paymentID
                                    + "','" + code
                                    + "','" + clientID
                                    + "','" + sellWarehouseID
                                    + "','" + paymentTypeID
                                    + "','" + DateTimeHelper.getDateTimeString()
                                    + "',255" + ""
                                    + "," + (shouldAmount)
                                    + ",0"
                                    + ",'" + visitID
                                    + "','" + (isUp ? "1" : "0")
                                    + "','" + 0
                                    + "','" + remark
                                    + "')");

                            // One detail row per list entry in on-screen order; SortID is the list
                            // index, so the first product gets 0.
                            for (int sortID = 0; sortID < listAdapter.listData.size(); sortID++) {
                                OrderSwipeModel model = listAdapter.listData.get(sortID);
                                sqlListGroup.add("insert into PaymentSub(RPaOID,MPacID,ProductStatus,Quantity,UnitPrice,SortID)"
                                        + " values"
                                        + " ('" + paymentID
                                        + "','" + model.getPackageID()
                                        + "'," + model.getProductStatus()
                                        + "," + model.getCount()
                                        + "," + model.getPrice()
                                        + "," + sortID
                                        + ")");
                            }

                            // The header statement is first in the array, followed by all detail
                            // rows, and everything is passed in a single execSqlToUser call.
                            DatabaseHelper.getInstance().execSqlToUser(true, sqlListGroup.toArray(new String[sqlListGroup.size()]));

                            // Queued only after the local insert, under the key "paymentAdd" with
                            // this document's paymentID.
                            UploadDataManager.getInstance().asyncUploadInfo("paymentAdd", paymentID);

                            // Reads the type name again by id for the printout instead of taking
                            // the label text.
                            List<HashMap<String, String>> paymentList2 = DatabaseHelper.getInstance().getListToAgency("select Name from PaymentType where DPaTID = '" + paymentTypeID + "';");
                            final String paymentTypeName = paymentList2.get(0).get("Name");

                            // Prints only when a print address is configured; the copy count is
                            // PrintCount_KHFY parsed as an int, default 1. The success callback,
                            // the error callback and the no-printer branch all finish the
                            // activity, so every path past the save closes the screen.
                            if (getApp().getPrintAddress().length() != 0)
                                PrintManager.getInstance().printPaymentOrder(Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_KHFY", "1"))
                                        , thisActivity, thisActivityTitle, code, clientID, paymentTypeName, shouldAmount
                                        , remark, listAdapter.listData, new PrintManager.OnPrintListener() {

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
                            else {
                                showMakeText("单据操作完成,如需打印请设置连接打印");
                                finish();
                            }
                        }
                    });
                    // Cancelling the confirmation writes nothing and keeps the list, so the user
                    // can edit and submit again.
                    builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    //创建AlertDialog对象
                    AlertDialog dialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                    dialog.show();
                    break; }
                case R.id.tvPaymentType: {
                    // Lists active category-0 types ordered by name. Names and ids go into
                    // parallel arrays so the tapped index "which" maps straight to the id handed
                    // to setPaymentType.
                    List<HashMap<String, String>> paymentList = DatabaseHelper.getInstance().getListToAgency("select DPaTID,Name from PaymentType where Status == 1 and Category = 0 order by Name;");
                    int productTypeArrary_length = paymentList.size();
                    final String[] productTypeArrary = new String[productTypeArrary_length];
                    final String[] productTypeID = new String[productTypeArrary_length];
                    for (int i = 0; i < productTypeArrary_length; i++) {
                        productTypeArrary[i] = paymentList.get(i).get("Name");
                        productTypeID[i] = paymentList.get(i).get("DPaTID");
                    }

                    //创建AlertDialog.Builder对象
                    final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
                    builder.setTitle("请选择费用类型");
                    builder.setItems(productTypeArrary, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setPaymentType(productTypeID[which]);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    //创建AlertDialog对象
                    final AlertDialog dialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                    dialog.show();
                    break;
                }
            }
        }
    };

    @Override
    protected void onResumeOk() {
        super.onResumeOk();
        // When the client is not allowed to trade, a message is shown and finish is requested; the
        // client label lookup below still runs in the same call.
        if (!allowTransaction(clientID)) {
            showMakeText(donotAllowTransactionText());
            finish();
        }
        // A missing client row shows an error text in the label; otherwise the Name from the first
        // matching row is shown.
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID + "'") == 0) {
            tvClient.setText("客户名称查询错误");
        } else {
            List<HashMap<String, String>> clientList = DatabaseHelper.getInstance().getListToUser("select Name,Arrears,Prepay from Client where DCliID = '" + clientID + "';");
            HashMap<String, String> hashMap = clientList.get(0);
            tvClient.setText(hashMap.get("Name"));
        }
    }

    /**
     * Sets the field and the label together so they cannot disagree. A non-empty id only looks up
     * that type's name. Null or empty picks the first active category-0 type by name: with types
     * "A" and "B" it selects "A". With no such type the id becomes null and the label empty, which
     * submit then rejects.
     */
    private void setPaymentType(String paymentTypeID) {
        List<HashMap<String, String>> paymentList = null;
        String paymentTypeName;

        if (paymentTypeID != null && paymentTypeID.length()>0) {
            paymentList = DatabaseHelper.getInstance().getListToAgency("select Name from PaymentType where DPaTID = '" + paymentTypeID + "';");
            paymentTypeName = paymentList.get(0).get("Name");
        } else {
            paymentList = DatabaseHelper.getInstance().getListToAgency("select DPaTID,Name from PaymentType where Status = 1 and Category = 0 order by Name limit 0,1;");
            if (paymentList != null && paymentList.size() > 0) {
                HashMap<String, String> hashMap = paymentList.get(0);
                paymentTypeID = hashMap.get("DPaTID");
                paymentTypeName = hashMap.get("Name");
            } else {
                paymentTypeID = null;
                paymentTypeName = "";
            }
        }

        this.paymentTypeID = paymentTypeID;
        tvPaymentType.setText(paymentTypeName);
    }

    /**
     * 获取商品对当前客户的标准价格,优先客户价格,其次客户类型价格,最后商品默认价格
     *
     * @param clientID  客户ID
     * @param packageID 商品ID
     * @return 价格及价格调整日期
     */
    public static List<HashMap<String, String>> getPackageStandardPrice(String clientID, String packageID) {
        // Three-tier fallback, where a tier is accepted only when it returns exactly one row. Zero
        // or several client-price rows fall through to the client-type price, found through the
        // client's DClTID read from the user database, and then to the package's own price, which
        // is returned whatever its row count. Each row holds Price and PriceChangeDate as strings.
        String sqlString = "SELECT Price,PriceChangeDate "
                + "FROM PackageClientPrice "
                + "WHERE MPacID = '" + packageID + "' AND DCliID = '" + clientID + "';";
        List<HashMap<String, String>> resultList = DatabaseHelper.getInstance().getListToAgency(sqlString);
        if (resultList == null || resultList.size() != 1) {
            sqlString = "select DClTID from Client where DCliID = '" + clientID + "';";
            List<HashMap<String, String>> mlList = DatabaseHelper.getInstance().getListToUser(sqlString);
            String clientTypeID = mlList.get(0).get("DClTID");
            sqlString = "SELECT Price,PriceChangeDate FROM PackageClientTypePrice WHERE MPacID = '" + packageID + "' AND DClTID = '" + clientTypeID + "';";
            resultList = DatabaseHelper.getInstance().getListToAgency(sqlString);
            if (resultList == null || resultList.size() != 1) {
                //获取商品默认单价
                sqlString = "SELECT Price,PriceChangeDate FROM Package WHERE MPacID= '" + packageID + "';";
                resultList = DatabaseHelper.getInstance().getListToAgency(sqlString);
            }
        }
        return resultList;
    }

    /**
     * 获取开单弹层商品列表项单价
     *
     * @param clientID      客户ID
     * @param packageID     商品ID
     * @param productStatus 商品状态
     * @return 商品标准价
     */
    public static List<HashMap<String, String>> getSellPackageStandardPrice(String clientID, String packageID, int productStatus) {
        // Discount settings are stored in tenths: "8" becomes 0.8. Status 1 reads
        // AppProductStatus1Discount, status 3 reads AppProductStatus2Discount, and every other
        // status uses 1, which means no change.
        List<HashMap<String, String>> sqlList = getPackageStandardPrice(clientID, packageID);//原价
        double discount = 0;
        switch (productStatus) {
            case 1:
                String discountString1 = DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus1Discount", "10");
                discount = MathHelper.div(Double.parseDouble(discountString1), 10);
                break;
            case 3:
                String discountString3 = DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus2Discount", "10");
                discount = MathHelper.div(Double.parseDouble(discountString3), 10);
                break;
            default:
                discount = 1;
                break;
        }
        // Only a factor from 0 up to but not including 1 rewrites the price, so settings of "10",
        // "12" or negative values leave it unchanged. Example: price 12.5 with setting "8" gives
        // 12.5×0.8 = 10.0, rounded to 2 places and stored as "10". Grouping is turned off so
        // 1234.5 is written as "1234.5", not "1,234.5". The first row's map is updated in place.
        if (discount >= 0 && discount < 1) {
            Double resultDouble = new Double(MathHelper.round(MathHelper.mul(Double.parseDouble(sqlList.get(0).get("Price")), discount), 2));
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            sqlList.get(0).put("Price", nf.format(resultDouble));
        }
        return sqlList;
    }

    /**
     * 获取商品的价格，逻辑与开单列表一致
     *
     * @param clientID      客户ID
     * @param packageID     商品ID
     * @param productStatus 商品状态
     * @return 价格
     */
    public static double getSellPrice(String clientID, String packageID, int productStatus) {
        List<HashMap<String, String>> sqlList = null;
        List<HashMap<String, String>> standardList = null;
        // Default "0", and any unmatched value, skips the last-sale lookup, so the standard price
        // below is used.
        String lastWholesaleSellPriceType = DatabaseHelper.getInstance().getSettingValueToDefault("LastWholesaleSellPriceType", "0");
        switch (lastWholesaleSellPriceType) {
            case "0"://默认
                break;
            case "1"://最后一次售价,必须有记录才采用
                // Latest unit price sold to this client for the same package and status with a
                // positive quantity, ordered newest sale first and then by highest SortID within
                // that sale.
                String sqlString = "select UnitPrice from SellSub INNER JOIN Sell ON Sell.WSeOID = SellSub.WSeOID where Sell.DCliID = '" + clientID + "' and SellSub.MPacID = '" + packageID + "' and SellSub.ProductStatus = " + productStatus + " and SellSub.Quantity > 0 order by Sell.ED desc,SellSub.SortID desc limit 0,1;";
                sqlList = DatabaseHelper.getInstance().getListToUser(sqlString);
                break;
            case "2"://价格调整日期之后的最后一次售价
                standardList = getSellPackageStandardPrice(clientID, packageID, productStatus);
                // Same lookup, but only for sales dated after the standard price's
                // PriceChangeDate, compared as text. The standard list fetched here is reused
                // below, so it is not queried twice.
                sqlString = "select UnitPrice from SellSub INNER JOIN Sell ON Sell.WSeOID = SellSub.WSeOID where Sell.DCliID = '" + clientID + "' and SellSub.MPacID = '" + packageID + "' and SellSub.ProductStatus = " + productStatus + " and SellSub.Quantity > 0 and Sell.ED > '" + standardList.get(0).get("PriceChangeDate") + "' order by Sell.ED desc,SellSub.SortID desc limit 0,1;";
                sqlList = DatabaseHelper.getInstance().getListToUser(sqlString);
                break;
        }
        String priceString;
        // A last-sale price is used only when exactly one row came back; otherwise the discounted
        // standard price applies. Example: type "2" with no sale after the change date falls back
        // to the standard price.
        if (sqlList != null && sqlList.size() == 1) {
            priceString = sqlList.get(0).get("UnitPrice");
        } else {
            if (standardList == null)
                standardList = getSellPackageStandardPrice(clientID, packageID, productStatus);
            priceString = standardList.get(0).get("Price");
        }
        priceString = ConvertHelper.removeZeroValue(priceString);
        return Double.parseDouble(priceString);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera scan results go to the product search with the barcode; search results are turned
        // into a list of intents and handed to choiceProduct.
        switch (requestCode) {
            case DefaultConstant.SCANNIN_GREQUEST_CODE://扫码结果
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    String barcode = bundle.getString("result");
                    String productID = null;
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, barcode, sellWarehouseID, productID);
                }
                break;
            case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE://商品选择结果
                if (resultCode == RESULT_OK) {
                    List<Intent> intentList;
                    // A single pick is wrapped in a one-element list, and a multi-select supplies
                    // its own IntentList, so choiceProduct handles both the same way.
                    if (!intent.getBooleanExtra("MultiSelect", false)) {//单选
                        intentList = new ArrayList<>();
                        intentList.add(intent);
                    } else {
                        intentList = (List<Intent>) intent.getSerializableExtra("IntentList");
                    }
                    choiceProduct(intentList, 0);
                }
                break;
        }
    }

    /**
     * Shows one product dialog at a time; OK and cancel both call this again with the next index,
     * and it stops once the index reaches the list size. Example: with three products picked and
     * the second cancelled, the first and third are added, one after the other.
     */
    private void choiceProduct(final List<Intent> intentList, final int index) {
        if (intentList.size() > index) {
            Intent intent = intentList.get(index);
            final int nextIndex = index + 1;

            Bundle bundle = intent.getExtras();
            bundle.putBoolean("BuyGiftEnable", false);
            bundle.putString("ClientID", clientID);
            bundle.putString("WarehouseID", sellWarehouseID);
            bundle.putDouble("GiftCount", -1);
            new OrderProductDialog(thisActivity, bundle, new OrderProductDialog.OnDialogClickListener() {
                @Override
                public void onOk(String productID, String productName, String packageID, String unit, int productStatus, double price, double count, double giftCount, List<BuyGiftProductModel> buyGiftProductList) {

                    OrderSwipeModel model = new OrderSwipeModel(productID, productName, packageID, unit, productStatus, price, count, giftCount);
                    for (int index = 0; index < listAdapter.listData.size(); index++) {
                        OrderSwipeModel tempModel = listAdapter.listData.get(index);
                        // A row with the same package, status and exactly the same price is
                        // replaced: the first match is removed and the new row is appended at the
                        // end. The same package at a different price is kept as a separate row.
                        if (tempModel.getPackageID().equals(model.getPackageID()) && tempModel.getProductStatus() == model.getProductStatus() && tempModel.getPrice() == model.getPrice()) {
                            listAdapter.listData.remove(index);
                            showMakeText("提示:[" + model.getProductName() + "] 原存在的数据已被覆盖");
                            break;
                        }
                    }

                    // isListRepeat only triggers a warning; the model is added in every case.
                    if (BaseSwipeModel.isListRepeat(listAdapter.listData, model.getID()))
                        showMakeText("提示:" + model.getProductName() + "已存在");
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
     * Barcodes from the hardware scanner take the same path as camera scans: a product search
     * filtered by the barcode.
     */
    @Override
    public void onScanBarcodeSuccess(String barcode) {
        String productID = null;
        ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, barcode, sellWarehouseID, productID);
    }
}
