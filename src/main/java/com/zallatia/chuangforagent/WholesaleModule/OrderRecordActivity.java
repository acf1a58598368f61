/*
 * Shows a paged, searchable list of recent order documents kept in the local database, merged from
 * several document tables and joined to their clients. getData fills in the SQL template, turns
 * each row into an OrderRecordSwipeModel with its client name and, for some codes, its amounts,
 * and appends the models to listAdapter.listData on the UI thread. pageIndex and listData are
 * shared by onCreate, the search text watcher and the scroll listener; the scroll listener loads
 * later pages on a worker thread. A right-item click uploads a row that is not yet uploaded, an
 * item click opens its details, and onActivityResult reloads that row's IsUp and IsDel.
 */
package com.zallatia.chuangforagent.WholesaleModule;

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
import com.zallatia.chuangforagent.Common.MyApplication;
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

/**
 * thisActivity, thisActivityTitle and the toast and progress dialog helpers used below are
 * inherited, not declared here.
 */
public class OrderRecordActivity extends SwipeBackActivity {

    private static final String SQL = "select T.*,Client.Name from\n" +
            "(select WSeOID as ID,(case(substr(Code,1,4)) when 'XSCH' then '销售出货' else '订货配送' end) as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from Sell where (ED >= '@orderLastDate' OR IsUp='0')\n" +
            "UNION\n" +
            "select WSaOID as ID,'销售订货' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from Sales where ED >= '@orderLastDate' and EntryOUseID = '"
            + "@userID' and Code LIKE '%-@orderLastCode'\n" +
            "UNION\n" +
            "select WExOID as ID,'销售换货' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from Exchange where ED >= '@orderLastDate'\n" +
            "UNION\n" +
            "select WReOID as ID,'销售退货' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from Return where ED >= '@orderLastDate'\n" +
            "UNION\n" +
            "select WPSOID as ID,'预订配送' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from DeliveryForPre where ED >= '@orderLastDate'\n" +
            "UNION\n" +
            "select WPROID as ID,'预退装车' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from ReturnForPre where ED >= '@orderLastDate'\n" +
            "UNION\n" +
            "select RCCOID as ID,'销售收款' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from Checkout where ED >= '@orderLastDate'\n" +
            "UNION\n" +
            "select RPaOID as ID,'客户费用' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from Payment where ED >= '@orderLastDate' and DCliID is not null\n" +
            "UNION\n" +
            "select WReOID as ID,'奖品兑换' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from Redeem where ED >='@orderLastDate'\n" +
            "UNION\n" +
            "select trFDID as ID,'订购会配送' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from TradeFairDelivery where ED >='@orderLastDate'\n" +
            "UNION\n" +
            "select RCPOID as ID,'销售预收' as Type,Code,DCliID,ED,IsUp,IsDel,WVisID from Prepay where ED >= '@orderLastDate')\n" +
            "as T inner join Client on Client.DCliID = T.DCliID @where order by T.ED desc limit 20*@pageIndex,20";

    /**
     * Must equal the 20 written twice in the template's LIMIT clause, because getData compares the
     * number of rows returned with it to detect the last page.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeListView listView;
    /**
     * listAdapter.listData is the list the click handlers and onActivityResult index by list
     * position.
     */
    private OrderRecordSwipeAdapter listAdapter;
    private EditText etSearch;

    /**
     * Index of the next page to fetch, where -1 means a short page has been seen. The text watcher
     * sets it back to 0.
     */
    private int pageIndex = 0;

    /**
     * This runs on the UI thread from onCreate and the text watcher, and on a worker thread from
     * the scroll listener. The synchronized keyword keeps the pageIndex read and increment from
     * interleaving, and listData is only changed on the UI thread.
     */
    protected synchronized void getData(String condition) {
        // Once the last page is reached, further scroll loads do nothing until a new search resets
        // the index.
        if (pageIndex == -1)
            return;
        final List<OrderRecordSwipeModel> models = new ArrayList<OrderRecordSwipeModel>();
        // The post-increment puts the current index into "limit 20*n,20" and moves on to the next
        // page. For example, the first call gives offset 0 and leaves pageIndex at 1, and a call
        // with 2 gives offset 40, which is rows 41 to 60.
        String sql = SQL.replace("@pageIndex", String.valueOf(pageIndex++))
                .replace("@orderLastDate", DefaultConstant.getOrderLastDate())
                .replace("@userID", String.valueOf(MyApplication.getInstance().getUserID()))
                .replace("@orderLastCode", String.valueOf(MyApplication.getInstance().getOrderLastCode()));
        // Blank or whitespace-only text means no filter. Other text is used untrimmed, so its
        // spaces take part in the LIKE match.
        if (condition != null && condition.trim().length() > 0) {
            // quotes are doubled so the search text stays a literal
            String escaped = condition.replace("'", "''");
            // The filter is applied to the joined result, so it matches the text anywhere in the
            // document code or the client name. For "ab", either column containing "ab" qualifies.
            sql = sql.replace("@where", " WHERE (T.Code like '%" + escaped + "%' OR " +
                    "Client.Name like '%" + escaped + "%')");
        } else {
            // @where has to be replaced in both branches, or the marker itself would stay in the
            // SQL.
            sql = sql.replace("@where", "");
        }
        // Each row arrives as a map from column name to string value, and the keys read below are
        // the aliases from the template.
        List<HashMap<String, String>> list = DatabaseHelper.getInstance().getListToUser(sql);
        if (list.size() > 0) {
            for (HashMap<String, String> map : list) {
                String id = map.get("ID");
                String code = map.get("Code");
                final OrderRecordSwipeModel model = new OrderRecordSwipeModel(map.get("ID"), map.get("Type"),
                        map.get("Code"), map.get("ED"), map.get("IsUp"),
                        map.get("IsDel"), map.get("WVisID"));
                //客户
                HashMap<String, String> clientMap = DatabaseHelper.getInstance().getListToUser("select Name from Client where " +
                        "DCliID = '" + map.get("DCliID") + "';").get(0);
                model.setClient(clientMap.get("Name"));

                //应收，现收
                if (code.startsWith("XSCH")) {
                    // For codes starting with XSCH, the amounts come from the Sell row. Paid is
                    // PayAmount plus FrontAmount, so 30 and 20 give 50. Double.parseDouble throws
                    // on a null or non-numeric value.
                    HashMap<String, String> sellMap = DatabaseHelper.getInstance().getListToUser("select * from Sell where " +
                            "WSeOID = '" + id + "';").get(0);
                    model.setShouldAmount(Double.parseDouble(sellMap.get("ShouldAmount")));
                    model.setPayAmount(Double.parseDouble(sellMap.get("PayAmount")) + Double.parseDouble(sellMap.get("FrontAmount")));
                    model.setPreferentialAmount(Double.parseDouble(sellMap.get("PreferentialAmount")));
                } else if (code.startsWith("XSTH")) {
                    // For XSTH codes the Return row is used, and paid is PayAmount alone. Rows
                    // with any other code get no amount setters called.
                    HashMap<String, String> returnMap = DatabaseHelper.getInstance().getListToUser("select * from Return where " +
                            "WReOID = '" + id + "';").get(0);
                    model.setShouldAmount(Double.parseDouble(returnMap.get("ShouldAmount")));
                    model.setPayAmount(Double.parseDouble(returnMap.get("PayAmount")));
                    model.setPreferentialAmount(Double.parseDouble(returnMap.get("PreferentialAmount")));
                }

                models.add(model);
            }
        }
        // getData may run on a worker thread, so the adapter is only changed and notified on the UI thread.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs the task at once when it is already on the UI thread. From
                // onCreate and the text watcher the rows are therefore appended before getData
                // returns, while from the scroll thread they are queued.
                listAdapter.listData.addAll(models);
                listAdapter.notifyDataSetChanged();
            }
        });

        // A page shorter than 20 rows marks the end. A final page of exactly 20 rows leaves
        // pageIndex positive, so one more query runs, returns nothing, and then sets -1.
        if (list.size() < PAGE_SIZE) {
            pageIndex = -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_order_record);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);

        listView = (SwipeListView) findViewById(R.id.listview);
        listAdapter = new OrderRecordSwipeAdapter(this, listView);
        // The right-item click uploads one row and marks it uploaded in memory if the local table
        // shows it as uploaded afterwards.
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                final OrderRecordSwipeModel model = listAdapter.listData.get(position);
                // "1" in IsUp means the row is already uploaded, so only a message with its code
                // is shown.
                if (model.getIsUp().equals("1"))
                    showMakeText("数据(" + model.getCode() + ")已上传");
                else {
                    showProgressDialog("上传中,请稍候");
                    // The upload calls and the database checks run on a new thread. List changes
                    // and messages are posted back with runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            // The visit record is sent first, from the model's value, before the
                            // document-specific upload.
                            UploadDataManager.getInstance().visitIn(
                                    model.getValue().toString()         //VisitIn
                            );
                            // Each branch calls the upload for its table and then counts rows with
                            // this ID and IsUp '1'. Success is judged only by that local count
                            // being exactly 1, not by any value returned from the upload call.
                            switch (model.getType()) {
                                case "销售出货":
                                // Both labels share sellAdd because the query builds both of them
                                // from the Sell table.
                                case "订货配送":
                                    UploadDataManager.getInstance().sellAdd(model.getID());     //Sell
                                    if (DatabaseHelper.getInstance().getCountToUser("Sell", "WSeOID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }
                                    break;
                                case "销售订货":
                                    UploadDataManager.getInstance().salesAdd(model.getID());    //Sales
                                    if (DatabaseHelper.getInstance().getCountToUser("Sales", "WSaOID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }
                                    break;
                                case "销售换货":
                                    UploadDataManager.getInstance().exchangeAdd(model.getID());     //Exchange
                                    if (DatabaseHelper.getInstance().getCountToUser("Exchange", "WExOID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }
                                    break;
                                case "销售退货":
                                    UploadDataManager.getInstance().returnAdd(model.getID());       //Return
                                    if (DatabaseHelper.getInstance().getCountToUser("Return", "WReOID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }
                                    break;
                                case "预订配送":
                                    UploadDataManager.getInstance().deliveryForPreAdd(model.getID());   //DeliveryForPre
                                    if (DatabaseHelper.getInstance().getCountToUser("DeliveryForPre", "WPSOID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }
                                    break;
                                case "预退装车":
                                    UploadDataManager.getInstance().returnForPreAdd(model.getID());     //ReturnForPre
                                    if (DatabaseHelper.getInstance().getCountToUser("ReturnForPre", "WPROID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }
                                    break;
                                case "销售收款":
                                    UploadDataManager.getInstance().checkoutAdd(model.getID());     //Checkout
                                    if (DatabaseHelper.getInstance().getCountToUser("Checkout", "RCCOID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }
                                    break;
                                case "销售预收":
                                    UploadDataManager.getInstance().prepayAdd(model.getID());       //Prepay
                                    if (DatabaseHelper.getInstance().getCountToUser("Prepay", "RCPOID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }
                                    break;
                                case "客户费用":
                                    UploadDataManager.getInstance().paymentAdd(model.getID());       //Payment
                                    if (DatabaseHelper.getInstance().getCountToUser("Payment", "RPaOID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }

                                    break;
                                case "奖品兑换":
                                    // A redemption is stored only once the server has it, so the
                                    // one left to upload is its void.
                                    UploadDataManager.getInstance().redeemDel(model.getID());       //Redeem
                                    if (DatabaseHelper.getInstance().getCountToUser("Redeem", "WReOID = '" + model.getID() + "' and IsUp = '1'") == 1) {
                                        model.setIsUp("1");
                                    }
                                // The Redeem branch has no break and falls into this one, which
                                // ends the switch. For 订购会配送 and unknown labels nothing is
                                // uploaded, so IsUp stays not "1" and the failure message is
                                // shown.
                                case "订购会配送":
                                default:
                                    break;
                            }
                            // The notify lets the adapter redraw the row with its new IsUp. The
                            // failure branch leaves the list untouched.
                            if (model.getIsUp().equals("1")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMakeText("上传失败");
                                    }
                                });
                            }
                            // The dialog is closed after either outcome.
                            dismissProgressDialog();
                        }
                    }.start();
                }
            }
        });
        // An item click opens the details screen with the row's ID, Code and Type. Its result
        // comes back to onActivityResult under DETAILS_GREQUEST_CODE.
        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                OrderRecordSwipeModel model = listAdapter.listData.get(position);
                Intent i = new Intent(thisActivity, OrderRecordDetailsActivity.class);
                i.putExtra("ID", model.getID());
                i.putExtra("Code", model.getCode());
                i.putExtra("Type", model.getType());

                startActivityForResult(i, DefaultConstant.DETAILS_GREQUEST_CODE);
            }
        });
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(onScrollListener);

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(textWatcher);

        getData(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the details request triggers a refresh. The returned ID and Type
        // select the row to reload.
        if (requestCode == DefaultConstant.DETAILS_GREQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String id = bundle.getString("ID");
            String type = bundle.getString("Type");
            // The label lets the loop stop at the first model whose ID matches. The Type is not
            // compared, so if two listed documents share an ID, only the earlier one is refreshed.
            thisWhile:
            for (OrderRecordSwipeModel model : listAdapter.listData) {
                if (model.getID().equals(id)) {
                    int index = -1;
                    // Turns the type label into an index for the table lookup below. A label not
                    // listed leaves -1, which queries nothing and leaves map null.
                    switch (type) {
                        case "销售出货":
                            index = 0;
                            break;
                        case "订货配送":
                            index = 1;
                            break;
                        case "销售订货":
                            index = 2;
                            break;
                        case "销售换货":
                            index = 3;
                            break;
                        case "销售退货":
                            index = 4;
                            break;
                        case "预订配送":
                            index = 5;
                            break;
                        case "预退装车":
                            index = 6;
                            break;
                        case "销售收款":
                            index = 7;
                            break;
                        case "销售预收":
                            index = 8;
                            break;
                        case "客户费用":
                            index = 9;
                            break;
                        case "奖品兑换":
                            index = 10;
                            break;
                        case "订购会配送":
                            index = 11;
                            break;
                    }
                    HashMap<String, String> map = null;
                    // Indexes 0 and 1 both read Sell, matching how the query builds those two
                    // labels. Each get(0) needs the row to still exist in its table.
                    switch (index) {
                        case 0:
                        case 1:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Sell where WSeOID = '" + id + "';").get(0);
                            break;
                        case 2:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Sales where WSaOID = '" + id + "';").get(0);
                            break;
                        case 3:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Exchange where WExOID = '" + id + "';").get(0);
                            break;
                        case 4:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Return where WReOID = '" + id + "';").get(0);
                            break;
                        case 5:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from DeliveryForPre where WPSOID = '" + id + "';").get(0);
                            break;
                        case 6:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from ReturnForPre where WPROID = '" + id + "';").get(0);
                            break;
                        case 7:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Checkout where RCCOID = '" + id + "';").get(0);
                            break;
                        case 8:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Prepay where RCPOID = '" + id + "';").get(0);
                            break;
                        case 9:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Payment where RPaOID = '" + id + "';").get(0);
                            break;
                        case 10:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from Redeem where WReOID = '" + id + "';").get(0);
                            break;
                        case 11:
                            map = DatabaseHelper.getInstance().getListToUser("select IsUp,IsDel from TradeFairDelivery where trFDID = '" + id + "';").get(0);
                            break;
                    }
                    // With no matching table the model keeps its old flags.
                    if (map != null) {
                        model.setIsUp(map.get("IsUp"));
                        model.setIsDel(map.get("IsDel"));
                    }
                    break thisWhile;
                }
            }
            // The adapter is notified even when no listed row matched the returned ID.
            listAdapter.notifyDataSetChanged();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Locks the same monitor as the synchronized getData, and that lock is reentrant, so
            // the nested call does not block. The lock keeps a scroll-thread getData from running
            // between the clear and reset and the first-page query.
            synchronized (OrderRecordActivity.this) {
                listAdapter.listData.clear();
                // Resetting from -1 lets a new search page again after an earlier one reached its
                // end.
                pageIndex = 0;
                getData(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads are only considered once scrolling has stopped.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int count = view.getCount();
                // The condition holds when the last adapter position is visible. For an empty list
                // both sides are -1, so a load is tried. pageIndex is read here without the lock,
                // and getData checks it again under the lock.
                if (view.getLastVisiblePosition() == (count - 1)
                        && pageIndex != -1) {
                    showProgressDialog("读取数据中,请稍候");
                    new Thread() {
                        @Override
                        public void run() {
                            // The current search text is passed so that later pages use the same
                            // filter as the first page.
                            getData(etSearch.getText().toString());
                            dismissProgressDialog();
                        }
                    }.start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };
}
