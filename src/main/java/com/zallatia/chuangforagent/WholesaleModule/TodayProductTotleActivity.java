/*
 * Shows today's product totals for the wholesale module and can print them. onCreate wires the
 * views and calls getData(null). Each change to the search text, whether typed or scanned, clears
 * the list and calls getData again. getOrderyQuerySQL builds a query for the MPacID package IDs on
 * today's non-deleted document lines, narrowed by the keyword and by the shared field orderType.
 * Those IDs are then joined to Product to get one row per product. The print dialog first sets
 * orderType from the chosen item and then reuses the same query path, so later list refreshes also
 * keep the last chosen type.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.ArrayHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;
import com.zallatia.chuangforagent.SwipeList.TodayProductSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.TodayProductSwipeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnScanBarcodeListener so that a hardware scanner can fill the search field, just as
 * the camera scan screen does through onActivityResult.
 */
public class TodayProductTotleActivity extends SwipeBackActivity implements OnScanBarcodeListener {

    private TextView tvtitle;
    private Button btScan;
    private EditText etSearch;
    private Button btPrint;

    private TodayProductSwipeAdapter listAdapter;
    private SwipeListView listView;
    /**
     * Buffer of text lines sent to the printer. It lives as a field and is cleared before each
     * print run, so lines from an earlier printout never carry over.
     */
    private List<String> _printList = new ArrayList<>();

    /**
     * "全部" is put before the configured order types so that dialog index 0 means every type. The
     * index given by the dialog is one more than orderType, so which=0 gives -1 and which=3 gives
     * 2.
     */
    final String[] newOrderTypeArray  = ArrayHelper.concat(new String[]{"全部"}, DefaultConstant.ORDER_TYPE);

    /**
     * -1 selects the all-types query in getOrderyQuerySQL, and 0 to 7 each select one
     * document-source branch. The value stays set after a print choice, so getData uses it too.
     */
    int orderType = -1;

    /**
     * Shared click handler for the scan and print buttons. It tells them apart by view id.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btScan:
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    // The scanned code comes back through onActivityResult with this same request
                    // code.
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.btPrint:
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builderSingle.setTitle("请选择需要打印的单据类型");
                    // Picking an item rebuilds the print data and starts printing at once.
                    builderSingle.setItems(newOrderTypeArray, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            String keyword = etSearch.getText().toString();
                            // Converts the dialog position to the orderType scale, where position
                            // 0 is "全部" and maps to -1.
                            orderType = which - 1;
                            // Uses the current search text, so the printout covers the same
                            // keyword filter as the list on screen.
                            String query = getOrderyQuerySQL(keyword);
                            List<HashMap<String, String>> dataListForPackageID = DatabaseHelper.getInstance().getListToUser(query);

                            // When no package matches, nothing is printed and no message is shown.
                            if(dataListForPackageID.size() >0){
                                //循环读取出所有的PackageID,组成数组
                                String[] packageIDs = new String[dataListForPackageID.size()];
                                for (int i=0;i<dataListForPackageID.size();i++) {
                                    // Each ID is wrapped in single quotes so the joined array
                                    // forms a valid SQL IN list, for example 'A','B'.
                                    packageIDs[i] = "'"+dataListForPackageID.get(i).get("MPacID")+"'";
                                }

                                // Grouping by product folds several packages of the same product
                                // into one row, so each product is printed once.
                                String productQuery = "select Product.MProID,Name from Product INNER JOIN Package ON Package.MProID = Product.MProID " +
                                        "where MPacID in ("+ TextUtils.join(",", packageIDs) +") group by Product.MProID,Name;";

                                List<HashMap<String, String>> dataListForProduct = DatabaseHelper.getInstance().getListToAgency(productQuery);

                                _printList.clear();

                                for(HashMap<String, String> dic : dataListForProduct) {
                                    TodayProductSwipeModel model = new TodayProductSwipeModel(dic.get("MProID"), dic.get("Name"));

                                    // -1 calls the setTitle overload that takes no argument, and 0
                                    // to 7 pass the type to setTitle. Any other value adds no
                                    // product-name line, though its total lines may still follow.
                                    switch (orderType) {
                                        case -1:
                                            model.setTitle();
                                            _printList.add("商品名称："+model.getTitle());
                                            break;
                                        case 0:
                                            model.setTitle(orderType);
                                            _printList.add("商品名称："+model.getTitle());
                                            break;
                                        case 1:
                                            model.setTitle(orderType);
                                            _printList.add("商品名称："+model.getTitle());
                                            break;
                                        case 2:
                                            model.setTitle(orderType);
                                            _printList.add("商品名称："+model.getTitle());
                                            break;
                                        case 3:
                                            model.setTitle(orderType);
                                            _printList.add("商品名称："+model.getTitle());
                                            break;
                                        case 4:
                                            model.setTitle(orderType);
                                            _printList.add("商品名称："+model.getTitle());
                                            break;
                                        case 5:
                                            model.setTitle(orderType);
                                            _printList.add("商品名称："+model.getTitle());
                                            break;
                                        case 6:
                                            model.setTitle(orderType);
                                            _printList.add("商品名称："+model.getTitle());
                                            break;
                                        case 7:
                                            model.setTitle(orderType);
                                            _printList.add("商品名称："+model.getTitle());
                                            break;
                                    }

                                    // Each total line below is added only when its getter returns
                                    // a non-null value whose text is not empty. A product may
                                    // therefore print a name with only some of the totals, or
                                    // none.
                                    if(model.getXSCH() != null && model.getXSCH().toString().length() > 0){
                                        _printList.add("销售出货："+model.getXSCH().toString());
                                    }

                                    if(model.getXSHC() != null && model.getXSHC().toString().length() > 0){
                                        _printList.add("销售换出："+model.getXSHC().toString());
                                    }

                                    if(model.getXSHR() != null && model.getXSHR().toString().length() > 0){
                                        _printList.add("销售换入："+model.getXSHR().toString());
                                    }

                                    if(model.getCGDH() != null && model.getCGDH().toString().length() >0){
                                        _printList.add("采购到货："+model.getCGDH().toString());
                                    }

                                    if(model.getCGTH() != null && model.getCGTH().toString().length() >0){
                                        _printList.add("采购退货："+model.getCGTH().toString());
                                    }

                                    if(model.getXSDH() != null && model.getXSDH().toString().length() >0){
                                        _printList.add("销售订货："+model.getXSDH().toString());
                                    }

                                    if(model.getDHPS() != null && model.getDHPS().toString().length() >0){
                                        _printList.add("订货配送："+model.getDHPS().toString());
                                    }

                                    if(model.getXSTH() != null && model.getXSTH().toString().length() > 0){
                                        _printList.add("销售退货："+model.getXSTH().toString());
                                    }

                                    if(model.getKHFY() != null && model.getKHFY().toString().length() > 0){
                                        _printList.add("客户费用："+model.getKHFY().toString());
                                    }

                                    if(model.getDGHPS() != null && model.getDGHPS().toString().length() > 0){
                                        _printList.add("订购会配送:"+model.getDGHPS().toString());
                                    }

                                }

                                // Printing is attempted only when the app holds a non-empty print
                                // address. Otherwise the user is told no printer is connected.
                                if(getApp().getPrintAddress().length() != 0) {
                                    PrintManager.getInstance().printTotle(1, thisActivity, "今日商品合计", _printList, new PrintManager.OnPrintListener() {
                                        @Override
                                        public void onSuccess() {
                                            showMakeText("打印完成");
                                        }

                                        @Override
                                        public void onError() {
                                            showMakeText("打印失败,请确保打印机连接正确后再次打印");
                                        }
                                    });
                                }else{
                                    showMakeText("未连接打印机");
                                }
                            }
                        }
                    });
                    AlertDialog dialog = builderSingle.create();
                    // Applies ScanDeviceHelper's device-status handling to the dialog before it is
                    // shown.
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every text change, including setText from a scan, clears the adapter's data and runs the
     * full query again, so the list always matches the current text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            listAdapter.listData.clear();
            getData(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Fills listAdapter.listData in two steps. First it gets package IDs from getListToUser using
     * the filtered query, then it gets the distinct products for those IDs from getListToAgency.
     * It only appends, so callers that need a fresh list clear it first, as textWatcher does. It
     * is synchronized so that two calls on the same activity do not interleave their appends.
     */
    protected synchronized void getData(String keyword) {
        String query = getOrderyQuerySQL(keyword);
        List<HashMap<String, String>> dataListForPackageID = DatabaseHelper.getInstance().getListToUser(query);

        // With no matching packages the list stays empty, but it is still refreshed below so that
        // cleared rows disappear.
        if(dataListForPackageID.size() > 0){
            //循环读取出所有的PackageID,组成数组
            String[] packageIDs = new String[dataListForPackageID.size()];
            for (int i=0;i<dataListForPackageID.size();i++) {
                packageIDs[i] = "'"+dataListForPackageID.get(i).get("MPacID")+"'";
            }

            String productQuery = "select Product.MProID,Name from Product INNER JOIN Package ON Package.MProID = Product.MProID " +
                    "where MPacID in ("+ TextUtils.join(",", packageIDs) +") group by Product.MProID,Name;";

            List<HashMap<String, String>> dataListForProduct = DatabaseHelper.getInstance().getListToAgency(productQuery);

            for(HashMap<String, String> dic : dataListForProduct) {
                TodayProductSwipeModel model = new TodayProductSwipeModel(dic.get("MProID"), dic.get("Name"));
                // The list always uses the setTitle overload that takes no argument, whatever
                // orderType is. Only the print path passes the type.
                model.setTitle();
                listAdapter.listData.add(model);
            }
        }

        // The refresh is posted to the UI thread, so the adapter is notified correctly whichever
        // thread ran the query.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If BaseActivityForWholesale.isFinish reports true, setup stops before the layout is set,
        // and no views or adapter are created.
        if (BaseActivityForWholesale.isFinish(thisActivity)) {
            return;
        }

        setContentView(R.layout.activity_wholesale_today_product_totle);

        tvtitle = (TextView) findViewById(R.id.title);
        tvtitle.setText("今日商品合计");

        btScan = (Button) findViewById(R.id.btScan);
        btScan.setOnClickListener(myOnClickListener);
        etSearch = (EditText) findViewById(R.id.etSearch);
        // Registered after etSearch is found but before listAdapter exists. The watcher relies on
        // listAdapter only once text actually changes.
        etSearch.addTextChangedListener(textWatcher);

        listView = (SwipeListView)findViewById(R.id.listview);
        listAdapter = new TodayProductSwipeAdapter(this,listView);
        listView.setAdapter(listAdapter);

        btPrint = (Button) findViewById(R.id.btPrint);
        btPrint.setOnClickListener(myOnClickListener);

        // A null keyword skips the keyword filter, so the first load shows every product with
        // activity today.
        getData(null);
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

        // Only a successful result from the camera scan screen is used. Its "result" extra becomes
        // the search text, which starts a requery through textWatcher.
        if (requestCode == DefaultConstant.SCANNIN_GREQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String code = bundle.getString("result");
            etSearch.setText(code);
        }
    }

    //按照搜索文字返回MPacID的SQL语句
    private String getOrderyQuerySQL(String keyword){
        // Builds the package-ID query. An empty andQuery means no keyword filter. Otherwise the
        // keyword is turned into an IN list of matching MPacIDs, and that list is added to every
        // document-source SELECT.
        String andQuery = "";
        // Null or whitespace-only keywords are treated as no filter at all.
        if (keyword != null && keyword.trim().length() > 0) {

            keyword = keyword.trim();

            String querySQL = "SELECT DISTINCT Package.MPacID\n" +
                    "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID\n" +
                    "WHERE ((Product.Name LIKE '%@VALUE%')\n" +
                    "OR (Product.Mnemonic LIKE '%@VALUE%')\n" +
                    "OR (Product.CustomCode LIKE '%@VALUE%')\n" +
                    "OR (Product.CustomName LIKE '%@VALUE%')\n";

            //条形码
            if (keyword.length() >= 6) {
                // The number of characters decides the extra columns. Six or more, such as
                // "690123", also searches both barcode columns. Four or five, such as "1234", also
                // searches Product.Code. Fewer than four searches only the name, mnemonic and
                // custom columns.
                querySQL += "OR (Package.Barcode LIKE '%@VALUE%')\n" +
                        "OR (Package.CustomBarcode LIKE '%@VALUE%')\n";
            }
            else if (keyword.length() >= 4) {
                querySQL += "OR (Product.Code LIKE '%@VALUE%')";
            }
           // Closes the parenthesis that was opened before the first LIKE, whichever optional
           // clauses were added.
           querySQL += ");";
           // Every @VALUE placeholder becomes the trimmed keyword, with single quotes doubled so
           // the keyword stays inside the SQL string literal. For example O'K becomes O''K.
           querySQL = querySQL.replace("@VALUE", keyword.replace("'", "''"));

           // The keyword search runs right away against getListToAgency. Its MPacIDs become a
           // literal list for the document query, which runs against getListToUser.
           List<HashMap<String, String>> resultList = DatabaseHelper.getInstance().getListToAgency(querySQL);

           String[] keywords = new String[resultList.size()];

           for (int i = 0; i < resultList.size(); i++) {
               keywords[i] = "'" + resultList.get(i).get("MPacID") + "'";
           }

           // If nothing matched, the keywords array is empty and the condition becomes "MPacID in
           // ()".
           String conditionQuery = "MPacID in (" + TextUtils.join(",", keywords) + ")";

           andQuery = " and (" + conditionQuery + ")";

           // Moves the cursor to the end of the search text and shows the soft keyboard through
           // requestFocusHandler, so typing can continue after each refresh.
           etSearch.setSelection(etSearch.getText().length());
           SoftInputHelper.show(etSearch, requestFocusHandler);
        }

        // Limits rows to ED on or after today's date string and before tomorrow's, which covers
        // exactly the current calendar day.
        String date = "ED >= '" + DateTimeHelper.getDateString() + "' and ED < '" + DateTimeHelper.getDateString(DateTimeHelper.getDateAfter(DateTimeHelper.getDateTime(),1)) + "'";
        String query = "";

        // The all-types case joins nine sources with UNION. Sell, Return, PurDelivery, PurReturn
        // and Sales lines count if either Quantity or GiftQuantity is non-zero. The other sources
        // need a non-zero Quantity. Sales lines also need a Code ending in "-" plus
        // getOrderLastCode().
        if(orderType == -1){
            query = "select MPacID from SellSub INNER JOIN Sell ON SellSub.WSeOID = Sell.WSeOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                    "and IsDel = '0' and "+date+andQuery +
                    "\nUNION\nselect MPacID from ReturnSub INNER JOIN Return ON ReturnSub.WReOID = Return.WReOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                    "and IsDel = '0' and "+date+andQuery +
                    "\nUNION\nselect MPacID from ExchangeSub INNER JOIN Exchange ON ExchangeSub.WExOID = Exchange.WExOID where (Quantity <> 0) " +
                    "and IsDel = '0' and "+date+ andQuery+
                    "\nUNION\nselect MPacID from TransferSub INNER JOIN Transfer ON TransferSub.ITrOID = Transfer.ITrOID where (Quantity <> 0) " +
                    "and IsDel = '0' and "+date+ andQuery +
                    "\nUNION\nselect MPacID from PurDeliverySub INNER JOIN PurDelivery ON PurDeliverySub.PDeOID = PurDelivery.PDeOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                    "and IsDel = '0' and "+date+ andQuery +
                    "\nUNION\nselect MPacID from PurReturnSub INNER JOIN PurReturn ON PurReturnSub.PReOID = PurReturn.PReOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                    "and IsDel = '0' and "+date+andQuery +
                    "\nUNION\nselect MPacID from PaymentSub INNER JOIN Payment ON PaymentSub.RPaOID = Payment.RPaOID where (Quantity <> 0) " +
                    "and IsDel = '0' and "+date+andQuery +
                    "\nUNION\nselect a.MPacID from TradeFairDeliverySub a INNer JOIN TradeFairDelivery b ON a.trFDID = b.trFDID where (Quantity<>0 and IsDel ='0' and "+date+andQuery+")"+
                    "UNION\nselect MPacID from SalesSub INNER JOIN Sales ON SalesSub.WSaOID = Sales.WSaOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                    "and IsDel = '0' and "+date+andQuery + " and Code LIKE '%-"+ getApp().getOrderLastCode()+ "'";
            // Returns early with its own GROUP BY wrapper, so the type-specific branches below
            // never run for -1.
            query = "select MPacID from ("+query+") as T Group by MPacID";
            return query;
        }

        // Type 0 covers both Sell and Sales lines. It applies the same Code-suffix rule to Sales
        // as the all-types case does.
        if(orderType == 0)
        {
            query = "select MPacID from SellSub INNER JOIN Sell ON SellSub.WSeOID = Sell.WSeOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                    "and IsDel = '0' and "+date+andQuery+"\n";

            query = query+"UNION\nselect MPacID from SalesSub INNER JOIN Sales ON SalesSub.WSaOID = Sales.WSaOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                    "and IsDel = '0' and "+date+andQuery + " and Code LIKE '%-"+ getApp().getOrderLastCode()+ "'";
        }

        // orderType holds one value, so only one of these branches runs. For types 1 to 7 query is
        // still empty here, and each branch's else part builds it.
        if(orderType == 1)
        {
            if(query.length() > 0){
                query = query+"UNION\nselect MPacID from ReturnSub INNER JOIN Return ON ReturnSub.WReOID = Return.WReOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }else{
                query = "select MPacID from ReturnSub INNER JOIN Return ON ReturnSub.WReOID = Return.WReOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }

        }

        if(orderType == 2)
        {
            if(query.length() > 0){
                query = query+"UNION\nselect MPacID from ExchangeSub INNER JOIN Exchange ON ExchangeSub.WExOID = Exchange.WExOID where (Quantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }else{
                query = "select MPacID from ExchangeSub INNER JOIN Exchange ON ExchangeSub.WExOID = Exchange.WExOID where (Quantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }
        }

        if(orderType == 3)
        {
            if(query.length() > 0){
                query = query+"UNION\nselect MPacID from TransferSub INNER JOIN Transfer ON TransferSub.ITrOID = Transfer.ITrOID where (Quantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }else{
                query = "select MPacID from TransferSub INNER JOIN Transfer ON TransferSub.ITrOID = Transfer.ITrOID where (Quantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }
        }

        if(orderType == 4)
        {
            if(query.length() > 0){
                query = query+"UNION\nselect MPacID from PurDeliverySub INNER JOIN PurDelivery ON PurDeliverySub.PDeOID = PurDelivery.PDeOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }else{
                query = "select MPacID from PurDeliverySub INNER JOIN PurDelivery ON PurDeliverySub.PDeOID = PurDelivery.PDeOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }

        }

        if(orderType == 5)
        {
            if(query.length() > 0){
                query = query+"UNION\nselect MPacID from PurReturnSub INNER JOIN PurReturn ON PurReturnSub.PReOID = PurReturn.PReOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }else{
                query = "select MPacID from PurReturnSub INNER JOIN PurReturn ON PurReturnSub.PReOID = PurReturn.PReOID where (Quantity <> 0 or GiftQuantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }

        }

        if(orderType == 6)
        {
            if(query.length() > 0){
                query = query+"UNION\nselect MPacID from PaymentSub INNER JOIN Payment ON PaymentSub.RPaOID = Payment.RPaOID where (Quantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }else{
                query = "select MPacID from PaymentSub INNER JOIN Payment ON PaymentSub.RPaOID = Payment.RPaOID where (Quantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }

        }

        if(orderType == 7)
        {
            if(query.length() > 0){
                // Quantity is qualified with alias a here, because this source is joined with
                // table aliases.
                query = query+"UNION\nselect a.MPacID from TradeFairDeliverySub a INNER JOIN TradeFairDelivery b ON a.trFDID = b.trFDID where (a.Quantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }else{
                query = "select a.MPacID from TradeFairDeliverySub a INNER JOIN TradeFairDelivery b ON a.trFDID = b.trFDID where (a.Quantity <> 0) " +
                        "and IsDel = '0' and "+date+andQuery+"\n";
            }

        }


        //语句整理去重
        query = "select MPacID from ("+query+") as T Group by MPacID";

        // The SELECT built above is wrapped and grouped by MPacID, so each package ID is returned
        // only once whichever branch ran.
        return query;
    }


    @Override
    public void onScanBarcodeSuccess(String result) {
        etSearch.setText(result);
    }
}
