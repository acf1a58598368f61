/*
 * Shows a paged, searchable list of purchase records merged from four local tables. From this list
 * the user can upload a record through a swipe action or open its details. getData builds one
 * UNION query per page from SQL, looks up each row's supplier name and appends the results to the
 * adapter on the UI thread. pageIndex is the shared page cursor; it becomes -1 once a short page
 * shows nothing is left. Typing in the search box resets the list and the cursor, scrolling to the
 * bottom loads the next page on a background thread, and returning from the details screen
 * refreshes the flags of the matching row.
 */
package com.zallatia.chuangforagent.PurchaseModule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.OrderRecordDetailsActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderRecordActivity extends SwipeBackActivity {
    private final static String SQL = "select * from\n" +
            "(select PDeOID as ID,'采购到货' as Type,Code,DSupID,ED,IsUp,IsDel from PurDelivery where ED >= '@orderLastDate'\n" +
            "UNION\n" +
            "select PReOID as ID,'采购退货' as Type,Code,DSupID,ED,IsUp,IsDel from PurReturn where ED >= '@orderLastDate'\n" +
            "UNION\n" +
            "select RSCOID as ID,'采购收款' as Type,Code,DSupID,ED,IsUp,IsDel from PurCheckout where ED >= '@orderLastDate'\n" +
            "UNION\n" +
            "select RSPOID as ID,'采购预收' as Type,Code,DSupID,ED,IsUp,IsDel from PurPrepay where ED >= '@orderLastDate')\n" +
            "as T where 1=1@where order by ED desc limit 20*@pageIndex,20";
    /**
     * Must match the 20 written into the limit clause of SQL, because getData compares the
     * returned row count against it to detect the last page.
     */
    private final static int PAGE_SIZE = 20;
    private SwipeListView listView;
    private OrderRecordSwipeAdapter listAdapter;
    private EditText etSearch;

    /**
     * Zero-based page to read next. getData post-increments it on every query, and -1 means the
     * last page has been read, which blocks further loads until a new search resets it to 0.
     */
    private int pageIndex = 0;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //先清空之前的数据
            synchronized (OrderRecordActivity.this) {
                // Runs on the UI thread on every keystroke and holds the activity's monitor, the
                // same lock that getData takes. A background page load therefore cannot interleave
                // with the reset, and the reload with the new word runs synchronously.
                listAdapter.listData.clear();
                pageIndex = 0;
                getData(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads more only when scrolling stops with the last row visible. For example, with 40
            // rows getCount is 40, so the last visible position must be 39.
            if(scrollState == SCROLL_STATE_IDLE) {
                int lastVisibleIndex = view.getCount();// 所有的条目总数
                int lastVisiblePosition = view.getLastVisiblePosition();// 表示当前可见的最后一个条目的索引值

                if (lastVisiblePosition == lastVisibleIndex - 1) {
                    if (pageIndex != -1) {
                        showProgressDialog("读取数据中,请稍候");
                        // The query runs off the UI thread, and getData posts its list changes
                        // back through runOnUiThread. The pageIndex check here only avoids showing
                        // the progress dialog when nothing is left to load.
                        new Thread() {
                            @Override
                            public void run() {
                                getData(etSearch.getText().toString());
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

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal: O'Neil becomes
     * O''Neil. A null value is returned as null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    protected synchronized void getData(String searchWord) {
        if (pageIndex == -1)
            return;
        // Post-increment: the current page goes into the query and the cursor advances before any
        // result is known.
        String strSQL = SQL.replace("@pageIndex", String.valueOf(pageIndex++))
                .replace("@orderLastDate", String.valueOf(sqlText(DefaultConstant.getOrderLastDate())));
        // A blank or whitespace-only search drops the filter; otherwise Code must contain the word
        // somewhere.
        strSQL = (searchWord != null && searchWord.trim().length() > 0)
                ? strSQL.replace("@where", " and Code like '%" + sqlText(searchWord) + "%'") : strSQL.replace("@where", "");

        List<HashMap<String, String>> orderRecordTypes = DatabaseHelper.getInstance().getListToUser(strSQL);
        final List<OrderRecordSwipeModel> models = new ArrayList<>();

        if (orderRecordTypes.size() > 0) {
            for (HashMap hashMap : orderRecordTypes) {
                OrderRecordSwipeModel model = new OrderRecordSwipeModel((String) hashMap.get("ID"), (String) hashMap.get("Type"),
                        (String) hashMap.get("Code"), (String) hashMap.get("ED"), (String) hashMap.get("IsUp"), (String) hashMap.get("IsDel"), null);
                String supplierCode = (String) hashMap.get("DSupID");
                // Supplier names come from a separate agency database, one query per row, so a
                // full page of 20 rows costs up to 21 queries.
                List<HashMap<String, String>> supplier = DatabaseHelper.getInstance().
                        getListToAgency("select Name from Supplier where DSupID = '" + sqlText(supplierCode) + "';");
                // Takes the first Name found for DSupID. An empty result leaves the supplier null.
                model.setSupplier(supplier.size() > 0 ? supplier.get(0).get("Name") : null);
                models.add(model);
            }
        }

        // Only the local list models crosses to the UI thread; the adapter's listData is changed
        // there and nowhere else in this method.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.listData.addAll(models);
                listAdapter.notifyDataSetChanged();
            }
        });
        //因为每次只有20条数据，，所以如果数据条数小于PAGE_SIZE说明没有更多数据了，如果刚好是PAGE_SIZE的倍数，还会多读取一次
        if (orderRecordTypes.size() < PAGE_SIZE)
            pageIndex = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_record);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);

        listView = (SwipeListView) findViewById(R.id.listview);
        listAdapter = new OrderRecordSwipeAdapter(this, listView);
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, final int position) {
                final OrderRecordSwipeModel model = listAdapter.listData.get(position);

                // Swipe action: a record already flagged IsUp "1" is not sent again, and the user
                // is told so.
                if (model.getIsUp().equals("1"))
                    showMakeText("数据(" + model.getCode() + ")已上传");
                else {
                    showProgressDialog("上传中,请稍候");
                    // Each type uploads through its own UploadDataManager method and then re-reads
                    // its table. The model is flagged uploaded only if exactly one row with that
                    // key now has IsUp '1', and that count is the only test of upload success
                    // here.
                    new Thread() {
                        @Override
                        public void run() {
                            int count;
                            switch (model.getType()) {
                                case "采购到货":
                                    UploadDataManager.getInstance().purDeliveryAdd(model.getID());
                                    count = DatabaseHelper.getInstance().getCountToUser("PurDelivery",
                                            "PDeOID = '" + sqlText(model.getID()) + "' and IsUp = '1'");
                                    if (count == 1)
                                        model.setIsUp("1");
                                    break;
                                case "采购退货":
                                    UploadDataManager.getInstance().purReturnAdd(model.getID());
                                    count = DatabaseHelper.getInstance().getCountToUser("PurReturn",
                                            "PReOID = '" + sqlText(model.getID()) + "' and IsUp = '1'");
                                    if (count == 1)
                                        model.setIsUp("1");
                                    break;
                                case "采购收款":
                                    UploadDataManager.getInstance().purCheckoutAdd(model.getID());
                                    count = DatabaseHelper.getInstance().getCountToUser("PurCheckout",
                                            "RSCOID = '" + sqlText(model.getID()) + "' and IsUp = '1'");
                                    if (count == 1)
                                        model.setIsUp("1");
                                    break;
                                case "采购预收":
                                    UploadDataManager.getInstance().purPrepayAdd(model.getID());
                                    count = DatabaseHelper.getInstance().getCountToUser("PurPrepay",
                                            "RSPOID = '" + sqlText(model.getID()) + "' and IsUp = '1'");
                                    if (count == 1)
                                        model.setIsUp("1");
                                    break;
                            }
                            // A Type outside the four labels skips every case, so IsUp stays
                            // unchanged and the user sees the failure message.
                            if (model.getIsUp().equals("1"))
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listAdapter.notifyDataSetChanged();
                                    }
                                });
                            else
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMakeText("上传失败");
                                    }
                                });
                            // Dismissed on every path after the result has been posted, so the
                            // dialog never outlives the upload attempt.
                            dismissProgressDialog();
                        }
                    }.start();
                }
            }
        });
        // Opens the details screen with the row's key, code and type. The answer comes back in
        // onActivityResult under the same request code.
        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                OrderRecordSwipeModel model = listAdapter.listData.get(position);

                Intent intent = new Intent(thisActivity, OrderRecordDetailsActivity.class);
                intent.putExtra("ID", model.getID());
                intent.putExtra("Code", model.getCode());
                intent.putExtra("Type", model.getType());
                startActivityForResult(intent, DefaultConstant.DETAILS_GREQUEST_CODE);
            }
        });
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(onScrollListener);

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(textWatcher);

        // Loads the first page with no filter, on the UI thread during creation, before any scroll
        // or search can start a load.
        getData(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DefaultConstant.DETAILS_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String id = extras.getString("ID");
                    String type = extras.getString("Type");
                    // Rows from different tables are told apart only by Type, so the flags are
                    // re-read from the table chosen by the returned Type. The loop stops at the
                    // first ID match.
                    for (OrderRecordSwipeModel model : listAdapter.listData) {
                        HashMap hashMap = null;
                        if (model.getID().equals(id)) {
                            switch (type) {
                                case "采购到货":
                                    hashMap = DatabaseHelper.getInstance().getListToUser(
                                            "select IsUp,IsDel from PurDelivery where PDeOID = '" + sqlText(id) + "';").get(0);
                                    break;
                                case "采购退货":
                                    hashMap = DatabaseHelper.getInstance().getListToUser(
                                            "select IsUp,IsDel from PurReturn where PReOID = '" + sqlText(id) + "';").get(0);
                                    break;
                                case "采购收款":
                                    hashMap = DatabaseHelper.getInstance().getListToUser(
                                            "select IsUp,IsDel from PurCheckout where RSCOID = '" + sqlText(id) + "';").get(0);
                                    break;
                                case "采购预收":
                                    hashMap = DatabaseHelper.getInstance().getListToUser(
                                            "select IsUp,IsDel from PurPrepay where RSPOID = '" + sqlText(id) + "';").get(0);
                                    break;
                            }
                            // hashMap stays null for an unknown Type, which leaves the model as it
                            // was.
                            if (hashMap != null) {
                                model.setIsUp((String) hashMap.get("IsUp"));
                                model.setIsDel((String) hashMap.get("IsDel"));
                            }
                            break;
                        }
                    }
                    // Redraws even when no row matched the returned ID.
                    listAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
