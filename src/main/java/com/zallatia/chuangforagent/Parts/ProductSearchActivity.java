/*
 * Lets the user pick one or several products from the local agency product table, filtered by
 * search text, by the brand chosen in the left list and, when order is 8, by the client's open
 * trade-fair products, then returns the choice to the calling activity as an activity result.
 * Every search goes through getData, which builds a SQLite query, reads one page of rows, may add
 * stock counts from the local user database or from an OData service, and posts the rows to the
 * list on the UI thread. Text edits, brand taps and scrolling to the bottom all lead into getData.
 * A volatile searchVersion counter and the activity's monitor keep a newer search from being mixed
 * with an older one's pages, and pageIndex holds the next page or -1 when there is none. Chosen
 * products stay in choiceList across searches, and each product picked or chosen gets its Priority
 * raised on a background thread.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.ChoiceWithProductCountSwipeModel;
import com.zallatia.chuangforagent.SwipeList.DefaultChoiceSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DefaultChoiceSwipeModel;
import com.zallatia.chuangforagent.SwipeList.DefaultLeftSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DefaultLeftSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSearchActivity extends SwipeBackActivity implements OnScanBarcodeListener {
    /**
     * Rows per page; getData uses it both for the SQL limit and to detect the last page when fewer
     * rows come back.
     */
    private static final int PAGE_SIZE = 50;
    private EditText etSearch;
    /**
     * Local warehouse whose stock is shown; a non-empty value turns on isShowProductCount, the
     * joined Quantity column and the stock-based ordering.
     */
    private String warehouseID = null;
    /**
     * Warehouse ID sent to the OData service when no local warehouse is given; its counts are
     * fetched only while the network is available.
     */
    private String netWarehouseID = null;
    private boolean multiSelect = false;
    private boolean isShowProductCount = false;
    private boolean isShowBaseProduct = false;
    /**
     * Products chosen in multi-select mode, in the order they were chosen. Each ID appears at most
     * once because every toggle removes all entries with that ID before re-adding. getData checks
     * this list so rows keep their chosen state across searches and pages.
     */
    private List<DefaultChoiceSwipeModel> choiceList = new ArrayList<>();

    /**
     * Request code the caller passed to show, returned to it through startActivityForResult; the
     * value 8 also makes getData and getBrandData limit rows to listTradeFairProduct.
     */
    private int order;
    private String clientID = null;
    private boolean isFromTradeFair = false;
    /**
     * Product IDs from the trade-fair service, each already wrapped in single quotes so they can
     * be joined straight into SQL.
     */
    List<String> listTradeFairProduct = new ArrayList<>();
    /**
     * Index of the next page getData will read; -1 means there is none, or a new search is
     * pending, and stops the scroll listener from loading more.
     */
    private int pageIndex = 0;
    /**
     * Raised once per new search; page loads and UI posts compare a captured value with it to drop
     * work from older searches. It is volatile because background threads read it.
     */
    private volatile int searchVersion = 0;
    private boolean isTransferReadProductQuantityNetInfo = false;
    private boolean isStocktakeReadProductQuantityNetInfo = false;

    /**
     * Search with no local warehouse, so rows get stock counts only from the server when
     * netWarehouseID is set; combined products are left out.
     */
    public static void show(Context context, int order, String netWarehouseID) {
        ProductSearchActivity.show(context, order, null, null, netWarehouseID, true, null,false);
    }

    /**
     * Same as above, with the search box prefilled and searched at once.
     */
    public static void show(Context context, int order, String lastInputText, String netWarehouseID) {
        ProductSearchActivity.show(context, order, lastInputText, null, netWarehouseID, true, null,false);
    }

    /**
     * Keeps combined products and shows local stock when warehouseID is non-empty.
     */
    public static void show(Context context, int order, String lastInputText, String warehouseID, String netWarehouseID) {
        ProductSearchActivity.show(context, order, lastInputText, warehouseID, netWarehouseID, false, null,false);
    }

    /**
     * Trade-fair variant: onCreate first loads the client's open trade-fair products.
     */
    public static void show(Context context, int order, String lastInputText, String warehouseID, String netWarehouseID, String clientID) {
        ProductSearchActivity.show(context, order, lastInputText, warehouseID, netWarehouseID, false, clientID,true);
    }

    /**
     * The context must be an Activity, since the result is requested through it with order as the
     * request code, which onActivityResult gets back. Multi-select follows the ChoiceProductType
     * setting and is on unless that setting holds something other than "1". Only non-empty text is
     * passed on.
     */
    public static void show(Context context, int order, String lastInputText, String warehouseID, String netWarehouseID, boolean isShowBaseProduct, String clientID,boolean isFromTradeFair) {
        Intent intent = new Intent();
        intent.setClass(context, ProductSearchActivity.class);
        if (lastInputText != null && !lastInputText.equals(""))
            intent.putExtra("value", lastInputText);
        boolean multiSelect =  DatabaseHelper.getInstance().getSettingValueToDefault("ChoiceProductType","1").equals("1");
        intent.putExtra("multiSelect", multiSelect);
        intent.putExtra("warehouseID", warehouseID);
        intent.putExtra("netWarehouseID", netWarehouseID);
        intent.putExtra("showBaseProduct", isShowBaseProduct);
        intent.putExtra("order", order);
        intent.putExtra("clientID", clientID);
        intent.putExtra("fromTradeFair",isFromTradeFair);
        ((Activity) context).startActivityForResult(intent, order);
    }

    private SwipeListView listView;
    private DefaultChoiceSwipeAdapter listAdapter;
    private SwipeListView listBrandView;
    private DefaultLeftSwipeAdapter listBrandAdapter;
    private String productSearchOrderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_product_search);

        // Chooses the ORDER BY used in getData; the default "2" sorts by Sort ascending.
        productSearchOrderType = DatabaseHelper.getInstance().getSettingValueToDefault("ProductSearchOrderType", "2");
        this.isTransferReadProductQuantityNetInfo = DatabaseHelper.getInstance().getSettingValueToDefault("TransferReadProductQuantityNetInfo", "0").equals("1");
        this.isStocktakeReadProductQuantityNetInfo = DatabaseHelper.getInstance().getSettingValueToDefault("StocktakeReadProductQuantityNetInfo", "0").equals("1");

        Bundle bundle = getIntent().getExtras();
        String value = null;
        if (bundle != null) {
            multiSelect = bundle.getBoolean("multiSelect", false);
            warehouseID = bundle.getString("warehouseID", null);
            netWarehouseID = bundle.getString("netWarehouseID", null);
            // Local stock counts are shown only for a non-empty warehouseID; getData then reads
            // Count0 and Count1 from ProductQuantity.
            isShowProductCount = warehouseID != null && !warehouseID.equals("");
            isShowBaseProduct = bundle.getBoolean("showBaseProduct", false);
            isFromTradeFair = bundle.getBoolean("fromTradeFair",false);
            // -1 when the extra is missing, which never matches the trade-fair value 8.
            order = bundle.getInt("order", -1);
            clientID = bundle.getString("clientID");
        }

        if (multiSelect) {
            // The confirm button exists only in multi-select mode, since single-select returns on
            // the first tap.
            Button btOk = findViewById(R.id.btOk);
            btOk.setVisibility(View.VISIBLE);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One Intent per chosen product, in choiceList order, with the same extras a
                    // single-select result carries; PackageID is the model's value, which getData
                    // fills with the product's comma-joined package IDs.
                    List<Intent> intentList = new ArrayList<>();
                    for (DefaultChoiceSwipeModel item : choiceList) {
                        Intent intent = new Intent();
                        intent.putExtra("ProductID", item.getID());
                        intent.putExtra("ProductName", item.getTitle());
                        intent.putExtra("PackageID", item.getValue().toString());
                        intentList.add(intent);
                    }

                    Intent historyIntent = new Intent();
                    historyIntent.putExtra("MultiSelect", multiSelect);
                    // The whole list travels as one Serializable extra; callers tell the two
                    // result shapes apart by the MultiSelect extra.
                    historyIntent.putExtra("IntentList", (Serializable) intentList);
                    setResult(RESULT_OK, historyIntent);
                    finish();
                }
            });
        }

        listView = findViewById(R.id.listview);
        listAdapter = new DefaultChoiceSwipeAdapter(this,listView,multiSelect);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DefaultChoiceSwipeModel model = listAdapter.listData.get(position);
                String productId = model.getID();
                // Rows without a product ID cannot be returned and are ignored.
                if (productId == null || productId.length() <= 0) {
                    return;
                }

                // Single-select returns the tapped product at once and raises its priority.
                if (!multiSelect) {
                    Intent intent = new Intent();
                    intent.putExtra("ProductID", productId);
                    intent.putExtra("ProductName", model.getTitle());
                    intent.putExtra("PackageID", model.getValue().toString());
                    setProductPriority(productId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Toggle: every existing entry with this ID is removed first, then the model
                    // is appended only when it is now chosen. Example: tapping an unchosen row
                    // adds it at the end; tapping it again leaves it removed, so choiceList never
                    // holds duplicates.
                    boolean isChoice = !model.getIsChoice();
                    model.setIsChoice(isChoice);
                    listAdapter.notifyDataSetChanged();
                    for (Iterator<DefaultChoiceSwipeModel> iterator = choiceList.iterator(); iterator.hasNext(); ) {
                        DefaultChoiceSwipeModel ms = iterator.next();
                        if (ms.getID().equals(model.getID())) {
                            iterator.remove();

                        }
                    }
                    if (isChoice) {
                        setProductPriority(productId);
                        choiceList.add(model);
                    }
                }
            }
        });
        listView.setAdapter(listAdapter);
        // Loads the next page when the list comes to rest on its last row.
        listView.setOnScrollListener(onScrollListener);


        listBrandView = findViewById(R.id.listbrandview);
        listBrandAdapter = new DefaultLeftSwipeAdapter(this,listBrandView);
        listBrandView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DefaultLeftSwipeModel model = listBrandAdapter.listData.get(position);

                // getData reads the chosen brand back through getCurrentModel, so it must be set
                // before the new search starts.
                listBrandAdapter.setCurrentModel(model);
                listBrandAdapter.notifyDataSetInvalidated();

                // Cleared here because searchInBackground starts again from page 0 and getData
                // only appends.
                listAdapter.listData.clear();
                listAdapter.notifyDataSetChanged();
                searchInBackground(etSearch.getText().toString());
            }
        });
        listBrandView.setAdapter(listBrandAdapter);
        // Trade-fair products must be loaded before getBrandData and the first search, since both
        // read listTradeFairProduct when order is 8; the OData result is awaited on this thread.
        if(this.isFromTradeFair){
            this.getTradeFairDelivery();
        }
        this.getBrandData();

        if (bundle != null) {
            value = bundle.getString("value", null);
            // The first search runs on this thread. getData posts its rows through runOnUiThread,
            // which an Activity runs at once when already on the UI thread, so listData is filled
            // before the single-row check below.
            getSelectData(value);
            multiSelect = bundle.getBoolean("multiSelect", false);

            // Exactly one match for the passed-in text is handled like a tap on that row:
            // single-select returns it and finishes, multi-select toggles it. The return skips
            // setting up the search box for an activity that is finishing.
            if (listAdapter.listData != null && listAdapter.listData.size() == 1) {
                DefaultChoiceSwipeModel model = listAdapter.listData.get(0);
                String productId = model.getID();
                if (!multiSelect) {
                    Intent intent = new Intent();
                    intent.putExtra("ProductID", productId);
                    intent.putExtra("ProductName", model.getTitle());
                    intent.putExtra("PackageID", model.getValue().toString());
                    setProductPriority(productId);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                } else {
                    boolean isChoice = !model.getIsChoice();
                    model.setIsChoice(isChoice);
                    listAdapter.notifyDataSetChanged();
                    for (Iterator<DefaultChoiceSwipeModel> iterator = choiceList.iterator(); iterator.hasNext(); ) {
                        DefaultChoiceSwipeModel ms = iterator.next();
                        if (ms.getID().equals(model.getID())) {
                            iterator.remove();

                        }
                    }
                    if (isChoice) {
                        setProductPriority(productId);
                        choiceList.add(model);
                    }
                }
            }
        } else {
            // Without extras the search runs with no text, listing the first page of all matching
            // products.
            getSelectData(null);
        }

        etSearch = findViewById(R.id.etSearch);
        // The initial text is set before the watcher is attached, so it does not start a second
        // search.
        if (value != null && value.length() > 0) {
            etSearch.setText(value);
        }
        etSearch.setSelection(etSearch.getText().length());
        etSearch.addTextChangedListener(textWatcher);

        // The keyboard helper is called only in single-select mode.
        if (!multiSelect) {
            SoftInputHelper.show(etSearch, requestFocusHandler);
        }
    }

    /**
     * Raises a product's Priority by one up to 4, then keeps the bands small. If more than one
     * product sits at 4 or above, all of them drop by one; then any band over its limit (15 at 3,
     * 35 at 2, 50 at 1) drops by one. Bands are checked from the top, so products pushed down
     * count in the next check. Example: picking a product at 3 while another is at 4 lifts it to
     * 4; both then fall to 3, and if 3 now holds more than 15, that whole band falls to 2.
     */
    private void setProductPriority(final String productID) {
        new Thread() {
            @Override
            public void run() {
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Product set Priority = Priority + 1 where MProID = '" + productID + "' and Priority < 4;"});
                if (DatabaseHelper.getInstance().getCountToAgency("Product", "Priority >= 4") > 1)
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Product set Priority = Priority - 1 where Priority >= 4;"});
                if (DatabaseHelper.getInstance().getCountToAgency("Product", "Priority = 3") > 15)
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Product set Priority = Priority - 1 where Priority = 3;"});
                if (DatabaseHelper.getInstance().getCountToAgency("Product", "Priority = 2") > 35)
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Product set Priority = Priority - 1 where Priority = 2;"});
                if (DatabaseHelper.getInstance().getCountToAgency("Product", "Priority = 1") > 50)
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Product set Priority = Priority - 1 where Priority = 1;"});
            }
        }.start();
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
     * Each edit empties the list and starts a new search; the version raised in searchInBackground
     * makes older searches' pending loads and posts skip their rows.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cleared on the UI thread before the new search begins, so its first page starts from
            // an empty list.
            listAdapter.listData.clear();
            searchInBackground(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 文本改变之后执行
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
    };
    /**
     * SQL fragments built from the user's brand list on first use; null means not built yet, an
     * empty string means no brand limit.
     */
    private String _productBrandWhere = null;
    private String _brandWhere = null;

    /**
     * Reads the next page of products for the search text and posts it to the list. It is
     * synchronized so searches and page loads from different threads run one at a time against
     * pageIndex.
     */
    protected synchronized void getData(String selectValue) {
        String where = "";
        if (selectValue != null && selectValue.trim().length() > 0) {
            selectValue = selectValue.trim();

            // The text is matched anywhere in name, mnemonic, custom code and custom name; longer
            // text also matches more columns.
            String whereTemplate = " AND ((Product.Name LIKE '%@VALUE%')\n"
                    + "OR (Product.Mnemonic LIKE '%@VALUE%')\n"
                    + "OR (Product.CustomCode LIKE '%@VALUE%')\n"
                    + "OR (Product.CustomName LIKE '%@VALUE%')\n";
            // Length picks extra columns: 6 or more characters adds barcode and custom barcode, 4
            // or 5 adds Code, fewer adds nothing. Example: "12345" adds Code only. The length is
            // taken before quotes, commas and equals signs are stripped, so "ab'c'd" counts as 6
            // and searches barcodes for "abcd".
            if (selectValue.length() >= 6)
                whereTemplate += "OR (Package.Barcode LIKE '%@VALUE%')\n"
                        + "OR (Package.CustomBarcode LIKE '%@VALUE%')\n";
            else if (selectValue.length() >= 4)
                whereTemplate += "OR (Product.Code LIKE '%@VALUE%')";
            // Closes the bracket opened at the start of the template, so all the OR terms stay
            // inside one AND.
            whereTemplate += ")\n";
            where = whereTemplate.replace("@VALUE", selectValue.replace("'", "").replace(",", "").replace("=", ""));
        }

        // Built once per activity from UserBrand, each ID quoted for the IN list.
        if (_productBrandWhere == null) {

            List<HashMap<String, String>> brandUserList = DatabaseHelper.getInstance().getListToUser("select MBraID from UserBrand");
            if (brandUserList.size() > 0) {
                String[] values = new String[brandUserList.size()];
                for (int i = 0; i < brandUserList.size(); i++) {
                    HashMap<String, String> brand = brandUserList.get(i);
                    values[i] = "'" + brand.get("MBraID") + "'";
                }
                _productBrandWhere = " and Product.MBraID in (" + TextUtils.join(",", values) + ")";
            } else {
                _productBrandWhere = "";
            }
        }
        where += _productBrandWhere;
        // The "all" brand entry has an empty ID and adds no brand condition.
        DefaultLeftSwipeModel swipeModel = listBrandAdapter.getCurrentModel();
        if (swipeModel != null && !swipeModel.getID().equals("")) {


            where += " and Product.MBraID = '" + swipeModel.getID() + "'";
        }

        // 按仓库查询库存单位
        String sql = "SELECT Product.MProID,Product.Name,Product.CustomName,Product.Code,Product.IsCombine,MAX(Priority) as Priority,MAX(Sort) as Sort";
        // With a local warehouse, that warehouse's non-zero status-0 stock is joined for the
        // quantity sort; products without such a row get NULL.
        if (warehouseID != null && !warehouseID.equals("")) {
            sql += ",Max(_UserDB.ProductQuantity.Quantity) as Quantity";
        }
        // GROUP_CONCAT gathers each product's package IDs into one comma-separated value, and the
        // MAX and GROUP BY collapse the per-package rows to one per product.
        sql += ",GROUP_CONCAT(Package.MPacID) AS MPacID FROM Package INNER JOIN Product ON Package.MProID = Product.MProID\n";
        if (warehouseID != null && !warehouseID.equals("")) {
            sql += " LEFT JOIN _UserDB.ProductQuantity ON _UserDB.ProductQuantity.MProID = Product.MProID AND _UserDB.ProductQuantity.ProductStatus = 0 and _UserDB.ProductQuantity.OWarID='" + warehouseID + "' AND _UserDB.ProductQuantity.Quantity <> 0 \n";
        }
        sql += "WHERE (Product.Status = 1) AND (Package.Status = 1) \n";
        // Leaves out products with IsCombine set when only base products are asked for.
        if (isShowBaseProduct)
            sql += " AND Product.IsCombine = 0 \n";
        sql += where;

        // When order is 8, only trade-fair products are allowed; with none loaded the method
        // returns before posting anything, so the list stays empty and no message is shown. The
        // IDs are already quoted, so each becomes Product.MProID = 'id', joined by OR and wrapped
        // in one bracket pair closed on the last item.
        if(this.order == 8){
            if (this.listTradeFairProduct.size() <= 0)
                return;
            String _tradeFairWhere = "";

            for (int i = 0; i < this.listTradeFairProduct.size(); i++) {
                if(i == 0)
                    _tradeFairWhere += " and ((Product.MProID = "+ this.listTradeFairProduct.get(i) +")\n";
                else
                    _tradeFairWhere += " or (Product.MProID = "+ this.listTradeFairProduct.get(i) +")\n";
                if(i == this.listTradeFairProduct.size() - 1)
                    _tradeFairWhere += ")\n";
            }
            if (_tradeFairWhere.length() != 0)
                sql += _tradeFairWhere;
        }

        sql += "GROUP BY Product.MProID,Product.Name,Product.Code,Product.IsCombine";
        // The outer query drops products with no active package, so every row carries a package
        // value.
        sql = "SELECT * FROM (" + sql + ") AS T WHERE MPacID IS NOT NULL AND MPacID <> '' Order BY ";

        // "3" sorts by stock only when a warehouse supplies the Quantity column, otherwise by
        // Priority, which is also used for unknown types.
        switch (productSearchOrderType) {
            case "1":
                sql += " Name desc";
                break;
            case "2":
                sql += " Sort asc";
                break;
            case "3":
                if (warehouseID != null && !warehouseID.equals(""))
                    sql += " Quantity desc,Name asc ";
                else
                    sql += " Priority desc ";
                break;
            default:
                sql += " Priority desc";
        }
        // The offset is PAGE_SIZE times the current page, evaluated by SQLite, and pageIndex moves
        // on afterwards. Example: at page 2 the clause is limit 50*2,50, rows 100 to 149, and
        // pageIndex becomes 3.
        sql += " limit "+ PAGE_SIZE +"*" + pageIndex++ + "," + PAGE_SIZE;
        List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToAgency(sql);
        boolean isGetOData = false;
        final List<DefaultChoiceSwipeModel> newData = new ArrayList<>();
        if (list.size()>0) {
            // 按仓库区分显示商品
            List<HashMap<String, String>> quantityList = null;
            // Local counts: one row per product of this page, Count0 from status-0 stock and
            // Count1 from status-1 stock; substring(1) drops the leading comma of the ID list.
            if (isShowProductCount) {
                String values = "";
                for (HashMap<String, String> product : list) {
                    values += ",'" + product.get("MProID") + "'";
                }
                quantityList = DatabaseHelper.getInstance().getListToUser("select MProID,max(case when ProductStatus='0' then AvailableQuantityStr else null end) as Count0,max(case when ProductStatus='1' then AvailableQuantityStr else null end) as Count1 from ProductQuantity where OWarID = '" + warehouseID + "' and MProID in (" + values.substring(1) + ") and (ProductStatus = 0 or ProductStatus = 1) group by MProID;");
            } else if (netWarehouseID != null && list.size() > 0 && MyApplication.isNetworkAvalible()) {

                // Server counts are asked only with the network available; the filter ORs every
                // product ID of the page, and substring(4) drops the leading " or ". Example: IDs
                // a and b give "MProID eq a or MProID eq b".
                String values = "";
                for (HashMap<String, String> product : list) {
                    String mProID = product.get("MProID");
                    values += " or MProID eq " + mProID;
                }
                String url = "AProductQuantity?$filter=(OWarID eq " + netWarehouseID + ") and (" + values.substring(4) + ") and (AvailableQuantity ne 0) and (ProductStatus eq 0 or ProductStatus eq 1)&$select=AvailableQuantityStr,MProID,ProductStatus";
                try {
                    // The task's result is awaited on the current thread; any failure, including a
                    // malformed response, leaves isGetOData false, so rows get no counts and the
                    // failure message appears.
                    JSONObject json = new JSONObject(new OdataTask(url).execute().get());
                    JSONArray array = json.getJSONArray("value");

                    // Each server row is flattened into MProID, Count and ProductStatus; one
                    // product can yield two rows, one per status.
                    quantityList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("MProID", o.getString("MProID"));
                        hashMap.put("Count", o.getString("AvailableQuantityStr"));
                        hashMap.put("ProductStatus", o.getString("ProductStatus"));
                        quantityList.add(hashMap);
                    }
                    isGetOData = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isGetOData = false;
                }
            }
            for (HashMap<String, String> product : list) {
                String mProID = product.get("MProID");
                // Chosen state is looked up in choiceList by ID so it survives new searches and
                // later pages.
                boolean isChoice = false;
                for (Iterator<DefaultChoiceSwipeModel> iterator = choiceList.iterator(); iterator.hasNext(); ) {
                    DefaultChoiceSwipeModel ms = iterator.next();
                    if (ms.getID().equals(mProID)) {
                        isChoice = true;
                        break;
                    }
                }
                DefaultChoiceSwipeModel model = null;
                if (isShowProductCount) {
                    model = new ChoiceWithProductCountSwipeModel(mProID, DatabaseHelper.getProductName(product), isChoice, product.get("MPacID"));
                    // Each matched count row is removed so later products scan a shorter list; the
                    // break right after remove ends the loop before the iterator is used again.
                    // Without a match the counts stay unset.
                    for (HashMap<String, String> bean : quantityList) {
                        if (bean.get("MProID").equals(mProID)) {
                            ((ChoiceWithProductCountSwipeModel) model).setCount0(bean.get("Count0"));
                            ((ChoiceWithProductCountSwipeModel) model).setCount1(bean.get("Count1"));

                            quantityList.remove(bean);
                            break;
                        }
                    }
                } else if (netWarehouseID != null && isGetOData) {
                    // Both counts start at "0", so a product missing from the response, which only
                    // returns non-zero stock, shows zero.
                    model = new ChoiceWithProductCountSwipeModel(mProID, DatabaseHelper.getProductName(product), isChoice, product.get("MPacID"));
                    ((ChoiceWithProductCountSwipeModel) model).setCount0("0");
                    ((ChoiceWithProductCountSwipeModel) model).setCount1("0");
                    // A status-0 row fills Count0 and a status-1 row fills Count1, each consumed
                    // once.
                    for (HashMap<String, String> bean : quantityList) {
                        if (bean.get("MProID").equals(mProID) &&
                                bean.get("ProductStatus").equals("0")) {
                            ((ChoiceWithProductCountSwipeModel) model).setCount0(bean.get("Count"));
                            quantityList.remove(bean);
                            break;
                        }
                    }
                    for (HashMap<String, String> bean : quantityList) {
                        if (bean.get("MProID").equals(mProID) &&
                                bean.get("ProductStatus").equals("1")) {
                            ((ChoiceWithProductCountSwipeModel) model).setCount1(bean.get("Count"));
                            quantityList.remove(bean);
                            break;
                        }
                    }
                } else {
                    // Without any stock source the row carries no counts.
                    model = new DefaultChoiceSwipeModel(mProID, DatabaseHelper.getProductName(product), isChoice, product.get("MPacID"));
                }
                newData.add(model);
            }
        }
        final boolean finalIsGetOdata = isGetOData;
        // The rows are added only if no newer search has begun by the time the runnable runs;
        // otherwise the page is dropped.
        final int version = searchVersion;
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (version != searchVersion)
                    return;
                listAdapter.listData.addAll(newData);
                listAdapter.notifyDataSetChanged();
                // The message reflects the whole list, not only this page: rows present hide it,
                // but a server warehouse whose counts could not be read shows the network failure
                // text.
                if (listAdapter.listData.size() > 0) {
                    hideMakeText();
                    if(netWarehouseID != null && !finalIsGetOdata)
                        showMakeText("网络连接失败, 无法读取库存");
                }
                else
                    showMakeText("没有查询到商品");
            }
        });

        // A short page marks the end, and the scroll listener then stops asking for more; a last
        // page of exactly PAGE_SIZE rows leaves one more read that may come back empty.
        if (list.size() < PAGE_SIZE)
            pageIndex = -1;
    }

    /**
     * Fills listTradeFairProduct with the products the client still has quantity left on, from
     * trade-fair orders in effect today. The date is today at midnight with a +08:00 offset, the
     * plus sign written as %2b so it survives the URL. Rows are grouped by product and status with
     * remaining quantity summed, so an ID can appear twice. Failures are logged and leave the list
     * as filled so far.
     */
    private void getTradeFairDelivery(){
        String date = DateTimeHelper.getDateString() + "T00:00:00%2b08:00";
        String url = "AActTradeFairOrderSub?$orderby=RemainQuantity desc&$apply=filter(RemainQuantity gt 0 and(A_Act_TradeFairOrder/DCliID eq "+clientID+") and (A_Act_TradeFairOrder/ExecutionDate le "+ date +" and A_Act_TradeFairOrder/Expiration ge "+ date +")and (A_Act_TradeFairOrder/Status eq 6))/groupby((MProID,ProductStatus),aggregate(RemainQuantity with sum as RemainQuantity))";
        try {
            JSONObject json = new JSONObject(new OdataTask(url).execute().get());
            JSONArray array = json.getJSONArray("value");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Quoted here so the IDs join straight into the IN list of getBrandData and the
                // equality terms of getData.
                listTradeFairProduct.add("'" + o.getString("MProID")+ "'");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single path for reading a page; the first search, new searches and page loads all go through
     * it to getData.
     */
    private void getSelectData(String selectValue) {
        getData(selectValue);
    }

    /**
     * Starts a new search from its first page off the UI thread, as the next page is loaded: a
     * network warehouse's stock is read from the server. A later search makes this one void.
     */
    private void searchInBackground(final String selectValue) {
        final int version = ++searchVersion;
        // No next page is loaded until this search has begun.
        pageIndex = -1;
        new Thread() {
            @Override
            public void run() {
                // Runs under the same monitor as the synchronized getData, so the page reset and
                // the query never interleave with a page load. A search overtaken while waiting
                // for the lock sees a newer version and does nothing. Example: typing "a" then
                // "ab" quickly gives versions 1 and 2; if thread 1 gets the lock after the second
                // edit, it skips and only "ab" is searched.
                synchronized (ProductSearchActivity.this) {
                    if (version == searchVersion) {
                        // Reset only after the version check, so a skipped search leaves the newer
                        // search's -1 in place.
                        pageIndex = 0;
                        getSelectData(selectValue);
                    }
                }
            }
        }.start();
    }

    /**
     * Reads one page of stock rows for netWarehouseID straight from the OData view and adds a row
     * for each product that has an active local package. The skip and top values come from
     * pageIndex, which then moves on; example: page 1 gives skip 50, top 50.
     */
    protected synchronized void getNetData(String selectValue) {
        String where = "&$filter=(OWarID eq " + netWarehouseID + " or OWarID eq 00000000-0000-0000-0000-000000000000)";
        String page = "&$skip=" + pageIndex++ * PAGE_SIZE + "&$top=" + PAGE_SIZE;
        String _where = "";
        if (selectValue != null && selectValue.trim().length() > 0) {
            selectValue = selectValue.trim();
            // %27 is the URL-encoded single quote around each contains() argument.
            String whereTemplate = " contains(Name,%27@VALUE%27) or contains(Mnemonic,%27@VALUE%27) or contains(CustomCode, %27@VALUE%27) or contains(CustomName,%27@VALUE%27)";
            if (selectValue.length() >= 6)
                _where += " and Package.Barcode LIKE '%@VALUE%' or Package.CustomBarcode like '%@VALUE%'";
            else if (selectValue.length() >= 4)
                whereTemplate += " or contains(Code,%27@VALUE%27)";
            if (!_where.isEmpty())
                _where = _where.replace("@VALUE", selectValue);

            // Quotes, commas and equals signs are removed before URL encoding; if encoding throws,
            // the stripped text is used as is.
            selectValue = selectValue.replace("'", "").replace(",", "").replace("=", "");
            try {
                selectValue = URLEncoder.encode(new String(selectValue.getBytes(), "UTF-8"), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            where += " and (" + whereTemplate.replace("@VALUE", selectValue) + ")" ;
        }

        if (_productBrandWhere == null) {

            List<HashMap<String, String>> brandUserList = DatabaseHelper.getInstance().getListToUser("select MBraID from UserBrand");
            if (brandUserList.size() > 0) {
                String[] values = new String[brandUserList.size()];
                for (int i = 0; i < brandUserList.size(); i++) {
                    HashMap<String, String> brand = brandUserList.get(i);
                    values[i] = brand.get("MBraID");
                }
                _productBrandWhere = " and MBraID in (" + TextUtils.join(",", values) + ")";
            } else {
                _productBrandWhere = "";
            }
            where += _productBrandWhere;
        }

        DefaultLeftSwipeModel swipeModel = listBrandAdapter.getCurrentModel();
        // The "all" entry's empty ID adds no brand condition.
        if (swipeModel != null && !swipeModel.getID().equals("")) {

            where += " and MBraID eq " + swipeModel.getID() + " ";
        }
        // Rows come sorted by available quantity, highest first.
        String url = "VAProductLeftQuantity?select=OWarID,MProID,ProductStatus,Name,CustomName,Mnemonic,Code,MBraID,Sort,AvailableQuantity,AvailableQuantityStr" + where + "&$orderby=AvailableQuantity desc" + page;
        boolean isGetOdata = true;
        JSONArray array = null;
        try {
            JSONObject json = new JSONObject(new OdataTask(url).execute().get());
            array = json.getJSONArray("value");
        } catch (Exception e) {
            e.printStackTrace();
            isGetOdata = false;
        }
        // A failure while reading the rows keeps the successful request state
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    String mProID = o.getString("MProID");
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("MProID", mProID);
                    hashMap.put("Quantity", o.getString("AvailableQuantity"));
                    hashMap.put("QuantityStr", o.getString("AvailableQuantityStr"));
                    hashMap.put("ProductStatus", o.getString("ProductStatus"));
                    hashMap.put("Name", o.getString("Name"));
                    hashMap.put("Code", o.getString("Code"));

                    // Each product's active package IDs are read from the local table and joined
                    // by commas, the same form GROUP_CONCAT gives in getData; _where adds the
                    // barcode condition for text of 6 or more characters.
                    List<HashMap<String, String>> packageList = DatabaseHelper.getInstance().getListToAgency("select Package.MPacID,Package.MProID from Package where Package.Status = 1 and Package.MProID ='" + mProID + "'" + _where);
                    String mPacID = "";
                    for (int j = 0; j < packageList.size(); j++) {
                        mPacID += packageList.get(j).get("MPacID");
                        if(j < packageList.size() - 1)
                            mPacID += ",";
                    }
                    boolean isChoice = false;
                    for (Iterator<DefaultChoiceSwipeModel> iterator = choiceList.iterator(); iterator.hasNext(); ) {
                        DefaultChoiceSwipeModel ms = iterator.next();
                        if (ms.getID().equals(mProID)) {
                            isChoice = true;
                            break;
                        }
                    }
                    // Products without an active local package are skipped.
                    if (!mPacID.isEmpty()) {
                        hashMap.put("MPacID", mPacID);
                        ChoiceWithProductCountSwipeModel model;
                        model = new ChoiceWithProductCountSwipeModel(mProID, DatabaseHelper.getProductName(hashMap), isChoice, mPacID);
                        // Only Count0 is set, from the row's available quantity text.
                        model.setCount0(o.getString("AvailableQuantityStr"));

                        listAdapter.listData.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final boolean finalIsGetOdata = isGetOdata;
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
                if (listAdapter.listData.size() > 0) {
                    hideMakeText();
                    if(netWarehouseID != null && !finalIsGetOdata)
                        showMakeText("网络连接失败, 无法读取库存");
                }
                else
                    showMakeText("没有查询到商品");
            }
        });

    }


    /**
     * Fills the brand column: an "all" entry with an empty ID first, then active brands sorted by
     * mnemonic. The brand limit comes from UserBrand and is built once; when order is 8 it is
     * replaced by the brands of the loaded trade-fair products.
     */
    protected synchronized void getBrandData() {
        String sql;
        if (_brandWhere == null) {

            List<HashMap<String, String>> brandUserList = DatabaseHelper.getInstance().getListToUser("select MBraID from UserBrand");
            if (brandUserList.size() > 0) {
                String[] values = new String[brandUserList.size()];
                for (int i = 0; i < brandUserList.size(); i++) {
                    HashMap<String, String> brand = brandUserList.get(i);
                    values[i] = "'" + brand.get("MBraID") + "'";
                }
                _brandWhere = " and Brand.MBraID in (" + TextUtils.join(",", values) + ")";
            } else {
                _brandWhere = "";
            }
            // With order 8 and no trade-fair products the method returns before adding any entry,
            // so the brand column stays empty.
            if (this.order == 8) {
                if (this.listTradeFairProduct.size() <= 0)
                    return;

                String tradeFairBrand = "select DISTINCT MBraID from Product where MProID in(" + TextUtils.join(",", listTradeFairProduct) + ")";
                List<HashMap<String, String>> tradeInfo = DatabaseHelper.getInstance().getListToAgency(tradeFairBrand);
                // If no local product matches the trade-fair IDs, the UserBrand limit built above
                // stays.
                if (tradeInfo.size() > 0) { //此处替换brand语句
                    String[] values = new String[tradeInfo.size()];
                    for (int i = 0; i < tradeInfo.size(); i++) {
                        HashMap<String, String> brand = tradeInfo.get(i);
                        values[i] = "'" + brand.get("MBraID") + "'";
                    }
                    _brandWhere = " and Brand.MBraID in (" + TextUtils.join(",", values) + ")";
                }
            }
        }
        sql = "SELECT Brand.MBraID,Brand.Name,Brand.Mnemonic FROM Brand WHERE Brand.Status = 1" + _brandWhere;
        List<HashMap<String, String>> brandList = DatabaseHelper.getInstance().getListToAgency(sql);
        Collections.sort(brandList, new Comparent());


        // The empty ID is what getData and getNetData treat as no brand filter.
        listBrandAdapter.listData.add(new DefaultLeftSwipeModel("", "全部", null, null));

        if (brandList.size() > 0) {
            for (HashMap<String, String> brand : brandList) {
                String mBraID = brand.get("MBraID");

                DefaultLeftSwipeModel model = new DefaultLeftSwipeModel(mBraID, brand.get("Name"), null, null);

                listBrandAdapter.listData.add(model);
            }
        }

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listBrandAdapter.notifyDataSetChanged();
                if (listBrandAdapter.listData.size() > 0)
                    hideMakeText();
            }
        });
    }


    /**
     * Orders brand rows by Mnemonic with a Chinese-locale Collator at PRIMARY strength, so
     * differences the collator ranks below primary, such as letter case, do not change the order.
     * Only the sign of the collator's result is kept, giving -1, 0 or 1.
     */
    public class Comparent implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            HashMap<String, String> group1 = (HashMap<String, String>) lhs;
            HashMap<String, String> group2 = (HashMap<String, String>) rhs;
            int result = 0;
            Collator c = Collator.getInstance(Locale.CHINA);
            c.setStrength(Collator.PRIMARY);
            if (c.compare(group1.get("Mnemonic"), group2.get("Mnemonic")) > 0) {
                result = 1;
            } else if (c.compare(
                    group1.get("Mnemonic"), group2.get("Mnemonic")) < 0) {
                result = -1;
            }
            return result;
        }

    }


    /**
     * Setting the box text fires the watcher, which starts a search for the scanned code. The
     * check below handles a single-row list like a tap: single-select returns that product and
     * finishes, multi-select toggles it in choiceList.
     */
    @Override
    public void onScanBarcodeSuccess(String scanResult) {
        etSearch.setText(scanResult);
        if (listAdapter.listData != null && listAdapter.listData.size() == 1) {
            DefaultChoiceSwipeModel model = listAdapter.listData.get(0);
            String productId = model.getID();
            if (!multiSelect) {
                Intent intent = new Intent();
                intent.putExtra("ProductID", productId);
                intent.putExtra("ProductName", model.getTitle());
                intent.putExtra("PackageID", model.getValue().toString());
                setProductPriority(productId);
                setResult(RESULT_OK, intent);
                finish();
                return;
            } else {
                boolean isChoice = !model.getIsChoice();
                model.setIsChoice(isChoice);
                listAdapter.notifyDataSetChanged();
                for (Iterator<DefaultChoiceSwipeModel> iterator = choiceList.iterator(); iterator.hasNext(); ) {
                    DefaultChoiceSwipeModel ms = iterator.next();
                    if (ms.getID().equals(model.getID())) {
                        iterator.remove();

                    }
                }
                if (isChoice) {
                    setProductPriority(productId);
                    choiceList.add(model);
                }
            }
        }

    }

    /**
     * Loads the next page when scrolling stops with the last row visible, unless pageIndex is -1.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 当不滚动时
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 判断是否滚动到底部
                int count = view.getCount();
                if (view.getLastVisiblePosition() == (count - 1)) {
                    // 加载更多功能的代码
                    if (pageIndex != -1) {

                        // The dialog is dismissed on the worker thread after the lock is released,
                        // so it closes even when the load is skipped.
                        showProgressDialog("读取数据中,请稍候");
                        final String text = etSearch.getText().toString();
                        // The version is taken before the thread starts; if a new search begins
                        // while this load waits for the lock, the load is skipped so an old page
                        // is not appended to the new results.
                        final int version = searchVersion;
                        new Thread() {
                            @Override
                            public void run() {
                                synchronized (ProductSearchActivity.this) {
                                    if (version == searchVersion)
                                        getSelectData(text);
                                }
                                dismissProgressDialog();
                            }
                        }.start();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

}
