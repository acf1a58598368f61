/*
 * Shows one salesperson's per-client receivable and received amounts for the user, day and name
 * passed in the intent extras. loadData, on a worker thread, resets the shared accumulator with
 * dataInit and then runs six grouped queries over different order types. addArray folds each
 * result into _array through getObject, which keeps one JSON entry per client ID and adds or
 * subtracts the named amount. The merged entries are sorted by PayAmount, turned into list rows
 * and summed into the header totals. dataInit must run before the queries, or amounts from an
 * earlier load would be added again.
 */
package com.zallatia.chuangforagent.ReportModule;

import android.os.Bundle;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.CustomException.AmyException;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayAccountSubActivity extends SwipeBackActivity {
    private String userID;
    private String dateStr;
    private SwipeListView listView;
    private DefaultSwipeAdapter listAdapter;
    /**
     * Holds one JSON object per client with the keys ID, Name, ShouldAmount and PayAmount;
     * getObject and addArray write it on the worker thread, and sortJsonArrayByDate replaces it.
     */
    private JSONArray _array = new JSONArray();
    /**
     * Sums of the per-client amounts, filled in the row loop and read by the UI runnable that sets
     * the header; dataInit resets them.
     */
    private double _shouldTotle = 0;
    private double _payTotle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_account_sub);
        listView = findViewById(R.id.listview);
        listAdapter = new DefaultSwipeAdapter(this, listView);
        listView.setAdapter(listAdapter);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to query, so the screen closes at once; without a
        // network it shows a toast and closes as well.
        if(bundle != null){
            if(MyApplication.isNetworkAvalible()) {
                userID = bundle.getString("UserID");
                dateStr = bundle.getString("DateStr");
                String userName = bundle.getString("UserName");
                TextView tvTitle = findViewById(R.id.title);
                tvTitle.setText("客户合计[" + userName + "]");
                loadData();
            }else{
                showMakeText("网络连接失败");
                finish();
            }
        }else{
            finish();
        }
    }

    private void dataInit(){
        _array = new JSONArray();
        _shouldTotle = 0;
        _payTotle = 0;
    }

    /**
     * Searches linearly by client ID. The first call for an ID creates an entry with both amounts
     * at 0.0 and appends it, so later rows for that ID update the same entry and keep the first
     * name seen. A client that appears only in payment queries therefore has ShouldAmount 0.0, and
     * every entry has both keys for getDouble and the comparator.
     */
    private JSONObject getObject(String id,String name) throws JSONException {
        JSONObject obj = null;
        for (int j = 0; j < _array.length(); j++) {
            JSONObject current = _array.getJSONObject(j);
            if(current.getString("ID").equals(id)){
                obj = current;
                break;
            }
        }

        if(obj == null){
            obj = new JSONObject();
            obj.put("ID",id);
            obj.put("Name",name);
            obj.put("ShouldAmount",0.0);
            obj.put("PayAmount",0.0);
            _array.put(obj);
        }

        return obj;
    }

    /**
     * Folds one query result into _array: each row's amount under valueName is added to its
     * client's entry, or subtracted when add is false. Example: a client with sell 100, return 30
     * and sales 50 ends with ShouldAmount 100 − 30 + 50 = 120.
     */
    private void addArray(JSONArray array,String valueName,boolean add) throws JSONException {
        if(array != null){
            for (int i = 0; i < array.length(); i++) {
                JSONObject current = array.getJSONObject(i);
                // Each result row must carry DCliID and the expanded A_Dic_Client name, as the
                // groupby clauses request; a missing field throws and aborts the whole load.
                JSONObject obj = getObject(current.getString("DCliID"),current.getJSONObject("A_Dic_Client").getString("Name"));
                if(add){
                    obj.put(valueName,obj.getDouble(valueName) + current.getDouble(valueName));
                }else{
                    obj.put(valueName,obj.getDouble(valueName) - current.getDouble(valueName));
                }
            }
        }
    }

    private void loadData(){
        if(MyApplication.isNetworkAvalible()) {
            showProgressDialog("读取数据中,请稍候");
            new Thread() {
                @Override
                public void run() {
                    final List<DefaultSwipeModel> rows = new ArrayList<DefaultSwipeModel>();
                    try {
                        dataInit();
                        // Shared tail of every filter: status 6 and ExecutionDate on or after
                        // midnight of the day at +08:00 (%2b encodes the plus sign). It also
                        // closes the parenthesis opened by "filter(".
                        String filterStr = " and Status eq 6 and ExecutionDate ge " + dateStr + "T00:00:00%2b08:00)";
                        OdataTask task;
                        JSONObject obj;
                        //零售单
                        task = new OdataTask("AWhoSellOrder?$apply=filter(SalesmanOUseID eq " + userID + filterStr + "/groupby((DCliID,A_Dic_Client/Name),aggregate(ShouldAmount sub FrontAmount sub FrontPreferentialAmount with sum as ShouldAmount))");
                        obj = new JSONObject(task.execute().get());
                        addArray(obj.getJSONArray("value"),"ShouldAmount",true);
                        //退货单
                        task = new OdataTask("AWhoReturnOrder?$apply=filter(SalesmanOUseID eq " + userID + filterStr + "/groupby((DCliID,A_Dic_Client/Name),aggregate(ShouldAmount with sum as ShouldAmount))");
                        obj = new JSONObject(task.execute().get());
                        addArray(obj.getJSONArray("value"),"ShouldAmount",false);
                        //销售单
                        task = new OdataTask("AWhoSalesOrder?$apply=filter(SalesmanOUseID eq " + userID + filterStr + "/groupby((DCliID,A_Dic_Client/Name),aggregate(PayAmount add PreferentialAmount with sum as ShouldAmount))");
                        obj = new JSONObject(task.execute().get());
                        addArray(obj.getJSONArray("value"),"ShouldAmount",true);
                        //客户预存费单
                        task = new OdataTask("AClientPrepayOrder?$apply=filter(SalesmanOUseID eq " + userID + filterStr + "/groupby((DCliID,A_Dic_Client/Name),aggregate(PayAmount add PreferentialAmount with sum as ShouldAmount))");
                        obj = new JSONObject(task.execute().get());
                        addArray(obj.getJSONArray("value"),"ShouldAmount",true);
                        //客户回款单
                        task = new OdataTask("AClientCheckoutOrder?$apply=filter(SalesmanOUseID eq " + userID + filterStr + "/groupby((DCliID,A_Dic_Client/Name),aggregate(PayAmount with sum as PayAmount))");
                        obj = new JSONObject(task.execute().get());
                        addArray(obj.getJSONArray("value"),"PayAmount",true);
                        //客户预存费单
                        task = new OdataTask("AClientPrepayOrder?$apply=filter(SalesmanOUseID eq " + userID + filterStr + "/groupby((DCliID,A_Dic_Client/Name),aggregate(PayAmount with sum as PayAmount))");
                        obj = new JSONObject(task.execute().get());
                        addArray(obj.getJSONArray("value"),"PayAmount",true);
                        // Sorts ascending by PayAmount, and the loop below prepends each row, so
                        // the list shows the highest PayAmount first. Example: amounts 5, 20 and
                        // 10 sort to 5, 10, 20 and display as 20, 10, 5.
                        sortJsonArrayByDate("PayAmount");

                        for (int i = 0; i < _array.length(); i++) {
                            JSONObject currentObj = _array.getJSONObject(i);
                            String clientID = currentObj.getString("ID");
                            String clientName = currentObj.getString("Name");
                            double shouldAmount = currentObj.getDouble("ShouldAmount");
                            double payAmount = currentObj.getDouble("PayAmount");
                            // Same HTML row format as the summary screen: blue for zero or
                            // positive, red for negative, with green instead of blue for the
                            // received amount.
                            DefaultSwipeModel dataModel = new DefaultSwipeModel(clientID,clientName,"应收金额:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(shouldAmount),shouldAmount >= 0 ? "#1199ED" : "red") + "元",clientName);
                            dataModel.setIsHtml(true);
                            dataModel.setRightSubTitle("实收金额:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(payAmount),payAmount >= 0 ? "#00FF00" : "red") + "元");
                            rows.add(0, dataModel);
                            _shouldTotle += shouldAmount;
                            _payTotle += payAmount;
                        }

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView tvShouldAmount = (TextView) findViewById(R.id.tvShouldAmount);
                                tvShouldAmount.setText(ConvertHelper.removeZeroValue(_shouldTotle));
                                TextView tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
                                tvPayAmount.setText(ConvertHelper.removeZeroValue(_payTotle));
                            }
                        });
                    } catch (Exception e) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView tvShouldAmount = (TextView) findViewById(R.id.tvShouldAmount);
                                tvShouldAmount.setText("-");

                                TextView tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
                                tvPayAmount.setText("-");
                                showMakeText("执行错误");
                            }
                        });
                        e.printStackTrace();
                        // The progress dialog is dismissed first. The rethrow leaves the run
                        // early, so the empty-list check below does not run after an error.
                        dismissProgressDialog();
                        throw new AmyException("TodayAccountSubActivity错误!!!",e);
                    }
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.listData.clear();
                            listAdapter.listData.addAll(rows);
                            // An empty result shows a toast and closes the screen instead of
                            // showing an empty list.
                            if(listAdapter.listData.size() > 0){
                                listAdapter.notifyDataSetChanged();
                            }else{
                                showMakeText("没有可显示的数据");
                                finish();
                            }
                        }
                    });
                    dismissProgressDialog();
                }
            }.start();
        }else{
            showMakeText("网络连接失败");
        }
    }

    /**
     * Rebuilds _array in ascending order of the numeric field whose key is passed in, using
     * JsonComparator. Collections.sort is stable, so entries with equal amounts keep their merge
     * order.
     */
    protected void sortJsonArrayByDate(String gson){
        // 创建一个list，并放入json数据
        List<JSONObject> jsonArrayList = new ArrayList<JSONObject>();
        for (int i = 0; i < _array.length(); i++) {
            jsonArrayList.add(_array.optJSONObject(i));
        }
        // 类Collections辅助排序
        Collections.sort(jsonArrayList, new JsonComparator(gson));
        // 按排序结果重建数组
        _array = new JSONArray();
        for (int i = 0; i < jsonArrayList.size(); i++) {
            JSONObject jsonObject = jsonArrayList.get(i);
            _array.put(jsonObject);
        }
    }

    // 按指定字段的数值升序比较
    public class JsonComparator implements Comparator<JSONObject> {
        String dateName = "";

        JsonComparator(String value) {
            dateName = value;
        }

        // 重写比较的规则
        @Override
        public int compare(JSONObject o1, JSONObject o2) {
            // optDouble returns NaN for a missing or non-numeric value. NaN fails both comparisons
            // below, so such an entry compares as equal to anything.
            double value1 = o1.optDouble(dateName);
            double value2 = o2.optDouble(dateName);
            if (value1 > value2) {
                return 1;
            } else if (value1 < value2) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
