/*
 * Lists transfer records and uploaded stocktake records from the user database, newest first, 20
 * per page, with a search by code. getData fills the SQL template, turns rows into models, looks
 * up warehouse names in the agency database, and appends the models on the UI thread. It sets
 * pageIndex to -1 once no pages are left. Typing resets paging and reloads; scrolling to the last
 * row loads the next page on a background thread. Returning OK from the details screen refreshes
 * IsUp and IsDel of the matching row in place.
 */
package com.zallatia.chuangforagent.InventoryModule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Parts.OrderRecordDetailsActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.OrderRecordSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 单据记录列表(货物转仓和已上传的货物盘点)
public class OrderRecordActivity extends SwipeBackActivity {

    private static final String SQL = "select * from\n" +
            "(select ITrOID as ID,'货物转仓' as Type,Code,FromWarID as WarID,ToWarID,ED,IsUp,IsDel from Transfer where ED >= '@orderLastDate'\nUNION\n" +
            "select IStOID as ID,'货物盘点' as Type,Code,OWarID as WarID,null as ToWarID,ED,IsUp,IsDel from Stocktake where ED >= '@orderLastDate' and IsUp = '1' and IsDel = '0')\nas T where 1=1@where order by ED desc limit 20*@pageIndex,20";
    /**
     * This must match the 20 used in the LIMIT clause, or the end-of-data check will be wrong.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeListView listView;
    private EditText etSearch;
    private OrderRecordSwipeAdapter listAdapter;
    /**
     * The next page to load; -1 means the last page has been read.
     */
    private int pageIndex = 0;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the same monitor as the synchronized getData, so clearing and reloading cannot
            // interleave with a page load from a scroll.
            synchronized (OrderRecordActivity.this) {
                listAdapter.listData.clear();
                // Going back to page 0 makes the search start from the first page. Because this
                // runs on the UI thread, the UI update inside getData runs at once.
                pageIndex = 0;

                getData(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                int lastVisableIndex = view.getCount();
                int lastIndex = view.getLastVisiblePosition();
                // Loads more when the last adapter position is visible after scrolling stops. For
                // example, with 20 rows, last visible position 19 triggers a load unless paging
                // has ended.
                if(lastIndex == lastVisableIndex-1 && pageIndex != -1) {
                    showProgressDialog("读取数据中,请稍候");
                    // The query runs off the UI thread; getData sends its list update back to the
                    // UI thread itself.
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

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };


    // 按单号分页读取单据,searchWord为null或空时不过滤
    protected synchronized void getData(String searchWord){
        if (pageIndex == -1)
            return;
        // Post-increment uses the current page and then moves forward, so the first call reads
        // offset 0 and leaves pageIndex at 1.
        String sql = SQL.replace("@pageIndex",String.valueOf(pageIndex++)).replace("@orderLastDate", DefaultConstant.getOrderLastDate());
        if(searchWord != null && searchWord.trim().length() > 0){
            // Doubling single quotes keeps the term inside the SQL literal, so a'b becomes a''b.
            // LIKE with % on both sides matches the term anywhere in Code.
            sql = sql.replace("@where"," and Code like '%" + searchWord.replace("'", "''") + "%'");
        }
        else {
            sql = sql.replace("@where","");
        }

        List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToUser(sql);
        final List<OrderRecordSwipeModel> models = new ArrayList<OrderRecordSwipeModel>();
        if(list.size() > 0){
            OrderRecordSwipeModel model;
            for (HashMap<String, String> hashMap : list) {
                model = new OrderRecordSwipeModel(hashMap.get("ID"),
                        hashMap.get("Type"),
                        hashMap.get("Code"),
                        hashMap.get("ED"),
                        hashMap.get("IsUp"),
                        hashMap.get("IsDel"),
                        null);

                // 查询仓库名称
                String name;
                List<HashMap<String, String>> temp;
                name = hashMap.get("WarID");
                // Warehouse names live in the agency database, so each row makes its own lookup
                // there. The first matching row is used.
                temp = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + name + "';");
                model.setFromWarehouse(temp.get(0).get("Name"));
                name = hashMap.get("ToWarID");
                // Stocktake rows select null as ToWarID, so only transfer rows get a target
                // warehouse name.
                if(!TextUtils.isEmpty(name)){
                    temp = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + name + "';");
                    model.setToWarehouse(temp.get(0).get("Name"));
                }

                models.add(model);
            }
        }

        // getData can run on a background thread, so the adapter is updated and notified on the UI thread.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.listData.addAll(models);
                listAdapter.notifyDataSetChanged();
            }
        });

        // A short page means no more rows. When the last page has exactly 20 rows, the next call
        // returns 0 rows and sets -1 then.
        if (list.size() < PAGE_SIZE)
            pageIndex = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_order_record);

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(thisActivityTitle);

        listView = (SwipeListView) findViewById(R.id.listview);
        listAdapter = new OrderRecordSwipeAdapter(this,listView);
        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listData directly, which matches because the adapter shows
                // listData in order.
                OrderRecordSwipeModel model = listAdapter.listData.get(position);
                Intent intent = new Intent(thisActivity,OrderRecordDetailsActivity.class);
                intent.putExtra("ID",model.getID());
                intent.putExtra("Code",model.getCode());
                intent.putExtra("Type",model.getType());
                // The result comes back to onActivityResult with this request code.
                startActivityForResult(intent,DefaultConstant.DETAILS_GREQUEST_CODE);
            }
        });
        listView.setAdapter(listAdapter);

        listView.setOnScrollListener(onScrollListener);

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(textWatcher);

        // 初始化数据,加载所有单据
        getData(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == DefaultConstant.DETAILS_GREQUEST_CODE){
            // 优化,根据结果修改数据列表,不需要重新读取界面
            if(resultCode == Activity.RESULT_OK){
                // A RESULT_OK reply must carry extras with the ID and the Type text shown in the
                // list.
                Bundle bundle = data.getExtras();
                String id = bundle.getString("ID");
                String type = bundle.getString("Type");
                for (OrderRecordSwipeModel model : listAdapter.listData) {
                    if(model.getID().equals(id)){
                        HashMap<String, String> item = null;
                        // The case labels must match the Type literals in SQL; any other type
                        // leaves item null and the model unchanged.
                        switch (type){
                            case "货物转仓":
                                item = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Transfer where ITrOID = '" + id + "';").get(0);
                                break;
                            case "货物盘点":
                                item = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Stocktake where IStOID = '" + id + "';").get(0);
                                break;
                        }

                        if(item != null){
                            model.setIsUp(item.get("IsUp"));
                            model.setIsDel(item.get("IsDel"));
                        }
                        // IDs are taken as unique, so the loop stops at the first match.
                        break;
                    }
                }
                // The adapter is notified even when no row matched, which only redraws the list.
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
