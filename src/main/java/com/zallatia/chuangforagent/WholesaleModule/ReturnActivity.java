/*
 * Builds a wholesale return document for one client and saves it to the local user database. Lines
 * are added through product search, camera scan or a scan device, one dialog at a time, and can be
 * edited by tapping or removed by swiping. Submitting opens a dialog whose result writes a Return
 * header and ReturnSub rows, queues an upload and, when a printer is set, prints negative amounts.
 * onCreate creates the document code and ID, and every list change recalculates shouldAmount
 * through the adapter. The static helpers work out return prices and rebuild the client's previous
 * return as a starting list.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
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
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.OrderProductDialog;
import com.zallatia.chuangforagent.Parts.OrderSubmitDialog;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeModel;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReturnActivity extends BaseActivityForWholesaleT<OrderSwipeAdapter> implements OnScanBarcodeListener
{
    /**
     * GUID made once in onCreate; it is the WReOID of the header and of every sub row, and the key
     * passed to the upload.
     */
    private String returnID;
    private TextView title;
    /**
     * List total returned by notifyDataSetChangedAndGetTotleAmount, which also refreshes the
     * title; it is recalculated after each add, edit or removal and again just before submitting.
     */
    private double shouldAmount = 0;

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View()
    {
        @Override
        public void onNoDoubleClick(View v)
        {
            switch(v.getId())
            {
                case R.id.btSearch:
                    // Opens product search without a keyword, limited to the sell warehouse; the
                    // chosen products come back in onActivityResult under
                    // PRODUCT_SEARCH_GREQUEST_CODE.
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, null, sellWarehouseID, null);
                    break;
                case R.id.btScan:
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    // The camera scan result is not used directly: onActivityResult passes the
                    // scanned text to the product search as its keyword.
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.btSubmit:
                    // Submission stops here when either isLock or isTimeError returns true, before
                    // the list is even checked.
                    if(isLock(thisActivity) || isTimeError(thisActivity)) return;
                    if(listAdapter.listData.size() > 0)
                    {
                        // Recalculated right before building the bundle so the dialog gets the
                        // total of the list as it is now.
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);

                        Bundle bundle = new Bundle();
                        bundle.putString("ClientID", clientID);
                        bundle.putDouble("ShouldAmount", shouldAmount); //应付金额
                        bundle.putString("Code", code);

                        new OrderSubmitDialog(thisActivity, bundle, new OrderSubmitDialog.OnDialogClickListener()
                        {
                            @Override
                            public void onOk(final String customerID, final int payType, final double shouldAmount, final double orderAmount, final double payAmount, final double preferentialAmount)
                            {
                                // The rows are written only when no Return with this code exists
                                // yet, so a repeated OK with the same code writes nothing and
                                // leaves the screen open.
                                if(DatabaseHelper.getInstance().getCountToUser("Return", "Code = '" + code + "'") == 0)
                                {
                                    List<String> list = new ArrayList<>();
                                    // Header row: ED is stamped with the current time, IsUp and
                                    // IsDel start at '0', and FirstPayAmount and
                                    // FirstPreferentialAmount repeat the pay and preferential
                                    // amounts entered now.
                                    list.add("insert into Return(WReOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,WVisID,IsUp,IsDel,FirstPayAmount,FirstPreferentialAmount) " +
                                            "values ('" + returnID + "','" + code + "','" + customerID + "','" + sellWarehouseID + "','" + DateTimeHelper.getDateTimeString() + "'," +
                                            payType + "," + shouldAmount + "," + payAmount + "," + preferentialAmount + ",'" + visitID + "','0','0'," + payAmount + "," + preferentialAmount + ")");

                                    // One ReturnSub row per list line in list order, with SortID
                                    // set to the index; getReturnPrice and getLastInfo later use
                                    // SortID to pick the newest line and to restore the order.
                                    for(int i = 0; i < listAdapter.listData.size(); i++)
                                    {
                                        OrderSwipeModel model = listAdapter.listData.get(i);
                                        list.add("insert into ReturnSub(WReOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) " +
                                                "values ('" + returnID + "','" + model.getPackageID() + "'," + model.getProductStatus() + "," + model.getCount() + "," +
                                                model.getGiftCount() + "," + model.getPrice() + "," + i + ")");
                                    }

                                    // All statements go to the database in a single call, header
                                    // first, and the upload of this return is queued only after
                                    // that call.
                                    DatabaseHelper.getInstance().execSqlToUser(true, list.toArray(new String[list.size()]));
                                    UploadDataManager.getInstance().asyncUploadInfo("returnAdd", returnID);

                                    // The screen finishes in every branch; printing is tried only
                                    // when a printer address is set.
                                    if(getApp().getPrintAddress().length() != 0)
                                    {
                                        // Copy count comes from the PrintCount_XSTH setting,
                                        // default "1"; a non-numeric value makes parseInt throw.
                                        int count = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSTH", "1"));

                                        // Amounts are negated for the printout because goods flow
                                        // back, e.g. a total of 120.5 prints as -120.5; the line
                                        // list is passed as it is.
                                        PrintManager.getInstance().printOrder(count, thisActivity, thisActivityTitle, code, customerID, null, payType, shouldAmount * -1, orderAmount * -1, payAmount * -1, preferentialAmount * -1, 0, listAdapter.listData, new PrintManager.OnPrintListener()
                                        {
                                            @Override
                                            public void onSuccess()
                                            {
                                                showMakeText("单据操作完成");
                                                finish();
                                            }

                                            @Override
                                            public void onError()
                                            {
                                                showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
                                                finish();
                                            }
                                        });
                                    }
                                    else
                                    {
                                        showMakeText("单据操作完成,如需打印请设置连接打印");
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onCancel()
                            {
                            }
                        });
                    }
                    else
                    {
                        showMakeText("商品列表不能为空");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Setup stops here when isFinish returns true, so no layout or listeners are attached.
        if(isFinish(thisActivity)) return;

        setContentView(R.layout.activity_wholesale_return);

        // Code and ID are made once per screen instance, so every submit attempt from this screen
        // uses the same pair.
        code = CodeHelper.getCode("XSTH");
        returnID = GuidHelper.getNewGuid(); //单据ID

        title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);

        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);

        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener()
        {
            @Override
            public void onRightItemClick(View v, int position)
            {
                // The swipe menu is hidden before the row is removed, and the total is refreshed
                // straight after the removal.
                listView.hiddenRight();
                listAdapter.listData.remove(position);
                shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
            }
        });

        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView()
        {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The model is captured final so the dialog's OK updates that same list object in
                // place, keeping its position.
                final OrderSwipeModel model = listAdapter.listData.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("ProductID", model.getProductID()); //产品ID
                bundle.putString("ProductName", model.getProductName()); //产品名称
                bundle.putString("PackageID", model.getPackageID()); //规格ID
                bundle.putInt("ProductStatus", model.getProductStatus());//商品状态
                bundle.putDouble("Price", model.getPrice()); //产品价格
                bundle.putDouble("Count", model.getCount()); //数量
                bundle.putDouble("GiftCount", model.getGiftCount()); //赠送数量
                bundle.putString("ClientID", clientID); //客户ID
                bundle.putString("WarehouseID", sellWarehouseID); //仓库ID

                new OrderProductDialog(thisActivity, bundle, new OrderProductDialog.OnDialogClickListener()
                {
                    @Override
                    public void onOk(String productID, String productName, String packageID, String unitName, int productStatus, double price, double count, double giftCount, List<BuyGiftProductModel> buyGiftProductModelList)
                    {
                        model.setParams(productID, productName, packageID, unitName, productStatus, price, count, giftCount);
                        shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
            }
        });

        // Adapter is attached after its listeners are set.
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onResumeOk()
    {
        super.onResumeOk();

        // A client that may not trade gets a message and the screen closes; otherwise, when the
        // ChooseLastWholesaleReturnInfo setting is "1", the lines of the client's previous return
        // are appended to the list.
        if(allowTransaction(clientID))
        {
            if(DatabaseHelper.getInstance().getSettingValueToDefault("ChooseLastWholesaleReturnInfo", "0").equals("1"))
            {
                List<OrderSwipeModel> list = getLastInfo(clientID);
                if(list != null)
                {
                    listAdapter.listData.addAll(list);
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
                    showMakeText("已读取上次操作数据为参考");
                }
            }
        }
        else
        {
            showMakeText(donotAllowTransactionText());
            finish();
        }
    }

    /**
     * Standard package price lowered by a return discount for product status 1 or 3. The setting
     * is read as tenths: "8" gives 8/10 = 0.8, so a price of 25.00 becomes 20.00. The default "10"
     * gives 1, and any other status keeps 1, so the price is left as is. Only the first row is
     * changed, so the list from getPackageStandardPrice must not be empty.
     */
    public static List<HashMap<String, String>> getReturnPackageStandardPrice(String userID, String packageID, int productStatus)
    {
        List<HashMap<String, String>> list = SellActivity.getPackageStandardPrice(userID, packageID);

        double discount = 1;

        if(productStatus == 1)
        {
            discount = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus1ReturnDiscount", "10")), 10);
        }
        else if(productStatus == 3)
        {
            discount = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus2ReturnDiscount", "10")), 10);
        }

        // Only a discount from 0 up to below 1 is applied; 0 gives a price of 0, and a value of 1
        // or more or below 0 is ignored.
        if(discount >= 0 && discount < 1)
        {
            // Product rounded to two decimals, e.g. 25.00 * 0.85 = 21.25.
            Double price = new Double(MathHelper.round(MathHelper.mul(Double.parseDouble(list.get(0).get("Price")), discount), 2));
            NumberFormat nf = NumberFormat.getInstance();
            // Without grouping, 1234.5 is written as "1234.5" rather than "1,234.5", so
            // Double.parseDouble in getReturnPrice can read it back.
            nf.setGroupingUsed(false); //去掉千位分隔符
            list.get(0).put("Price", nf.format(price));
        }

        return list;
    }

    /**
     * Return price for a client, package and status, chosen by the LastWholesaleReturnPriceType
     * setting. "1" takes the unit price of the client's newest matching return line. "2" does the
     * same but only for returns after the standard price's PriceChangeDate. "0", or any other
     * value, leaves list null and falls back to the discounted standard price. The standard price
     * is also used when no past line matches.
     */
    public static double getReturnPrice(String userID, String packageID, int productStatus)
    {
        double result = 0;
        List<HashMap<String, String>> values = null;
        List<HashMap<String, String>> list = null;

        String mode = DatabaseHelper.getInstance().getSettingValueToDefault("LastWholesaleReturnPriceType", "0");

        switch(mode)
        {
            case "0": //标准价格
                break;
            case "1": //最后操作
                // Sorting by ED then SortID descending with limit 0,1 picks the last line entered
                // on the newest return, so at most one row comes back.
                list = DatabaseHelper.getInstance().getListToUser("select UnitPrice from ReturnSub INNER JOIN Return ON Return.WReOID = ReturnSub.WReOID " +
                        "where Return.DCliID = '" + userID + "' and ReturnSub.MPacID = '" + packageID + "' and ReturnSub.ProductStatus = " + productStatus + " order by Return.ED desc,ReturnSub.SortID desc limit 0,1;");
                break;
            case "2": //标准变价后最后操作
                // Kept in values so the fallback below can reuse it without querying the standard
                // price twice.
                values = getReturnPackageStandardPrice(userID, packageID, productStatus);
                list = DatabaseHelper.getInstance().getListToUser("select UnitPrice from ReturnSub INNER JOIN Return ON Return.WReOID = ReturnSub.WReOID " +
                        "where Return.DCliID = '" + userID + "' and ReturnSub.MPacID = '" + packageID + "' and ReturnSub.ProductStatus = " + productStatus + " and Return.ED > '" +
                        values.get(0).get("PriceChangeDate") + "' order by Return.ED desc,ReturnSub.SortID desc limit 0,1;");
                break;
        }

        if(list != null && list.size() == 1)
        {
            HashMap<String, String> map = list.get(0);
            result = Double.parseDouble(ConvertHelper.removeZeroValue(map.get("UnitPrice")));
        }
        else
        {
            // The standard price is fetched here only for modes that have not already loaded it.
            if(values == null) values = getReturnPackageStandardPrice(userID, packageID, productStatus);
            HashMap<String, String> map = values.get(0);
            result = Double.parseDouble(ConvertHelper.removeZeroValue(map.get("Price")));
        }

        return result;
    }

    /**
     * Rebuilds the lines of the client's newest return. It returns null when the client has no
     * return, and otherwise a list that may be empty. Lines are grouped by package, status and
     * unit price with quantities summed, packages that no longer qualify are skipped, and each
     * price is worked out again through getReturnPrice instead of reusing the stored unit price.
     */
    public static List<OrderSwipeModel> getLastInfo(String userID)
    {
        List<OrderSwipeModel> list = null;
        List<HashMap<String, String>> temp = DatabaseHelper.getInstance().getListToUser("select WReOID from Return where DCliID = '" + userID + "' order by ED desc limit 0,1;");

        if(temp.size() == 1)
        {
            list = new ArrayList<>();
            // Groups come back by SortID descending and each one is inserted at index 0, so the
            // list ends in entry order: SortIDs 2 then 0 give [0, 2].
            List<HashMap<String, String>> listForUser = DatabaseHelper.getInstance().getListToUser(
                    "select MPacID,ProductStatus,UnitPrice,Sum(Quantity) as Quantity,Sum(GiftQuantity) as GiftQuantity,Min(SortID) as SortID from ReturnSub where WReOID = '" + temp.get(0).get("WReOID") + "' GROUP BY MPacID,ProductStatus,UnitPrice order by SortID desc");

            for(HashMap<String, String> item : listForUser)
            {
                String packageID = item.get("MPacID");

                //验证最后使用的规格是否存在，不存在则不允许选择
                String sql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                        "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                        "WHERE (Package.MPacID = '" + packageID + "') AND Package.MPacID NOT IN (SELECT Package.MPacID FROM Package INNER JOIN Product ON Package.MProID = Product.MProID WHERE (Package.Status = 0) OR (Product.Status = 0))";
                // Package details come from the agency database; a package or product with Status
                // 0 is excluded, and only an exact single match is used.
                List<HashMap<String, String>> data = DatabaseHelper.getInstance().getListToAgency(sql);

                if(data.size() == 1)
                {
                    HashMap<String, String> map = data.get(0);

                    String productID = map.get("MProID");
                    String productName = DatabaseHelper.getProductName(map, "Product");
                    String unitName = map.get("UnitName");
                    int productStatus = Integer.parseInt(item.get("ProductStatus"));
                    double price = getReturnPrice(userID, packageID, productStatus); //退货价格
                    double count = Double.parseDouble(item.get("Quantity"));
                    double giftCount = Double.parseDouble(item.get("GiftQuantity"));
                    list.add(0, new OrderSwipeModel(productID, productName, packageID, unitName, productStatus, price, count, giftCount));
                }
            }
        }

        return list;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * A scanned code goes on to product search as its keyword. A search result carries either one
     * product, when MultiSelect is false, or an IntentList of several, and both are walked from
     * index 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case DefaultConstant.SCANNIN_GREQUEST_CODE:
                if(resultCode == RESULT_OK)
                {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, result, sellWarehouseID, null);
                }
                break;
            case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE:
                if(resultCode == RESULT_OK)
                {
                    List<Intent> list;
                    if(!data.getBooleanExtra("MultiSelect", false))
                    {
                        list = new ArrayList<>();
                        list.add(data);
                    }
                    else
                    {
                        list = (List<Intent>) data.getSerializableExtra("IntentList");
                    }

                    choiceProduct(list, 0);
                }
                break;
        }
    }

    /**
     * Opens one product dialog per intent in order; OK and cancel each move on to position + 1, so
     * the next dialog opens only after the current one closes. The walk ends when position reaches
     * the list size, and an empty list does nothing.
     */
    private void choiceProduct(final List<Intent> list, final int position)
    {
        if(list.size() > position)
        {
            Intent intent = list.get(position);
            //绑定数据
            Bundle bundle = intent.getExtras();
            bundle.putString("ClientID", clientID); //客户ID
            bundle.putString("WarehouseID", sellWarehouseID); //仓库ID
            bundle.putDouble("GiftCount", 0);
            // New lines start with no gift quantity and with the status from the
            // ReturnProductStatus setting, default "1".
            bundle.putInt("ProductStatus", Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("ReturnProductStatus", "1"))); //商品状态
            new OrderProductDialog(thisActivity, bundle, new OrderProductDialog.OnDialogClickListener()
            {
                @Override
                public void onOk(String productID, String productName, String packageID, String unitName, int productStatus, double price, double count, double giftCount, List<BuyGiftProductModel> buyGiftProductModelList)
                {
                    OrderSwipeModel model = new OrderSwipeModel(productID, productName, packageID, unitName, productStatus, price, count, giftCount);

                    // A line with the same package, status and exactly equal price is replaced:
                    // the first match is removed and the new line is appended at the end. A
                    // different price keeps both lines.
                    for(int i = 0; i < listAdapter.listData.size(); i++)
                    {
                        OrderSwipeModel value = listAdapter.listData.get(i);

                        if(value.getPackageID().equals(model.getPackageID()) &&
                                value.getProductStatus() == model.getProductStatus() &&
                                value.getPrice() == model.getPrice())
                        {
                            listAdapter.listData.remove(i);
                            showMakeText("提示:[" + model.getProductName() + "] 原存在的数据已被覆盖");
                            break;
                        }
                    }

                    // After that removal, a line with the same ID only triggers a warning; the new
                    // model is still added.
                    if(BaseSwipeModel.isListRepeat(listAdapter.listData, model.getID()))
                    {
                        showMakeText("提示:" + model.getProductName() + "已存在");
                    }

                    listAdapter.listData.add(model);
                    shouldAmount = listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);

                    choiceProduct(list, position + 1);
                }

                @Override
                public void onCancel()
                {
                    choiceProduct(list, position + 1);
                }
            });
        }
    }

    /*
    * ScanDevice
    * */
    @Override
    public void onScanBarcodeSuccess(String barcode)
    {
        // A barcode from the scan device takes the same route as a camera scan: it opens product
        // search with the barcode as keyword.
        ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, barcode, sellWarehouseID, null);
    }
}
