/*
 * Lists active clients from the local database in pages of 50, ordered by name and filtered by a
 * search box. It also lets the user flip every client's IsPrintBarcode flag at once. getData
 * builds the query from the search text and the pageIndex cursor, reads one page and appends it to
 * the adapter on the UI thread. Typing restarts the list at page 0, and scrolling to the bottom
 * loads the next page on a worker thread. getData and the text-change reset lock the activity's
 * monitor, and dataGeneration lets a page read for old text be dropped.
 */
package com.zallatia.chuangforagent.SettingModule;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.CLientPrintBarcodeAdapter;
import com.zallatia.chuangforagent.SwipeList.CLientPrintBarcodeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientPrintBarcodeActivity extends SwipeBackActivity {
    private CLientPrintBarcodeAdapter listAdapter;
    private static final int PAGE_SIZE = 50;
    /**
     * Next page to read, advanced by each getData call. A value of -1 means the last read came
     * back short, so scrolling loads nothing more.
     */
    private int pageIndex = 0;
    /**
     * Bumped on every text change. getData captures it, so rows read before the change are not
     * appended after the list was cleared.
     */
    private int dataGeneration = 0;
    private EditText etSearch;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Locks the same monitor as the synchronized getData, so a page read on a worker
            // thread cannot interleave with this reset.
            synchronized (ClientPrintBarcodeActivity.this) {
                listAdapter.listData.clear();
                pageIndex = 0;
                dataGeneration++;
            }
            getData(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private SwipeListView listView;
    /**
     * Evaluated when the activity object is built. True when no client is unflagged (a synced
     * client's flag is NULL, shown unchecked), and also when the table is empty, so the first tap
     * then clears every flag.
     */
    private boolean isSelectAll = DatabaseHelper.getInstance().getCountToUser("Client", "ifnull(IsPrintBarcode, '0') = '0'") == 0;
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btSelectAll:
                    isSelectAll = !isSelectAll;
                    // The update sets the flag on every Client row, regardless of the current
                    // filter or status. The list then reloads from page 0 with the current search
                    // text.
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set IsPrintBarcode = '" + (isSelectAll ? "1" : "0") + "';"});
                    listAdapter.listData.clear();
                    pageIndex = 0;
                    getData(etSearch.getText().toString());
                    break;
                default:
                    break;
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int itemsLastIndex = view.getCount() - 1;//数据集最后一项的索引
                int lastIndex = itemsLastIndex + 1;
                // Loads more only when scrolling stops with the final row visible (its position
                // equals count - 1) and pages remain.
                if (view.getLastVisiblePosition() == lastIndex-1 && pageIndex != -1) {
                    showProgressDialog("读取数据中,请稍候");
                    // The read runs off the UI thread, and getData posts its rows back itself.
                    new Thread() {
                        public void run() {
                            getData(etSearch.getText().toString());
                            dismissProgressDialog();
                        }
                    }.start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_client_print_barcode);
        thisActivityTitle = "指定客户打印小票条码";
        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle);
        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(textWatcher);
        findViewById(R.id.btSelectAll).setOnClickListener(myOnClickListener);
        listView = findViewById(R.id.listview);
        listAdapter = new CLientPrintBarcodeAdapter(this, listView);
        listView.setAdapter(listAdapter);//给ListView设置适配器
        listView.setOnScrollListener(onScrollListener);
        // Initial load with no filter.
        getData(null);
    }

    protected synchronized void getData(String seatchString) {
        String selection = "";
        // Null or blank text leaves the filter empty, so all active clients are listed.
        if (seatchString != null && seatchString.trim().length() > 0) {
            seatchString = seatchString.trim();
            selection = " and ("
                    + "(Name LIKE '%@VALUE%')\n"
                    + "OR (Mnemonic LIKE '%@VALUE%')\n"
                    + "OR (Barcode LIKE '%@VALUE%')\n"
                    + "OR (CustomCode LIKE '%@VALUE%')\n"
                    + ")";
            // 转义单引号,避免破坏SQL语句
            selection = selection.replace("@VALUE", seatchString.replace("'", "''"));
            // Keeps the cursor at the end of the search box and the keyboard up after each
            // filtered read. This is posted to the UI thread because getData may run on a worker.
            thisActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            etSearch.setSelection(etSearch.getText().length());
                            SoftInputHelper.show(etSearch, requestFocusHandler);
                        }
                    });
        }
        // pageIndex is spliced into the SQL and then incremented, and SQLite evaluates the offset
        // expression. Example: pageIndex 2 gives "limit 50*2,50", which reads rows 100 to 149, and
        // pageIndex becomes 3.
        String selectSql = "select DCliID,Name,IsPrintBarcode from Client where Status = 1" + selection + " order by Name limit " + String.valueOf(PAGE_SIZE) + "*" + String.valueOf(pageIndex++) + "," + String.valueOf(PAGE_SIZE);
        List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToUser(selectSql);
        final int generation = dataGeneration;
        final List<CLientPrintBarcodeModel> items = new ArrayList<>();
        if (list.size() > 0) {
            for (HashMap<String, String> hashMap : list) {
                String isPrintBarcode = hashMap.get("IsPrintBarcode");
                // Only the text "1" counts as checked; NULL or "0" shows unchecked.
                CLientPrintBarcodeModel clientItem = new CLientPrintBarcodeModel(
                        hashMap.get("DCliID"),
                        hashMap.get("Name"),
                        isPrintBarcode != null && isPrintBarcode.equals("1"));
                items.add(clientItem);
            }
        }
        // The rows may have been read on a worker thread; they are added and the adapter is
        // notified on the UI thread.
        thisActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Rows from a stale generation are dropped. notifyDataSetChanged still
                        // runs, so the cleared list is redrawn.
                        if (generation == dataGeneration) {
                            listAdapter.listData.addAll(items);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                });
        // A short page ends paging. If the last page has exactly 50 rows, one more empty read is
        // needed before pageIndex becomes -1.
        if (list.size() < PAGE_SIZE) {
            pageIndex = -1;
        }
    }
}
