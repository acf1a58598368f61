/*
 * Shows, a page at a time, the products one client holds in positive quantity, fetched from an
 * OData service. onResumeOk checks the client in the local Client table, clears the list, resets
 * pageIndex and loads the first page on a background thread. Scrolling to the bottom loads the
 * next page the same way until getData marks the end with pageIndex -1. The submit button opens
 * the transaction screen with request code 6.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientAssetsActivity extends BaseActivityForWholesale {

    private Button btSubmit;
    private SwipeListView listView;

    private TextView tvClient;

    private DefaultSwipeAdapter listAdapter;
    /**
     * Zero-based index of the next 40-row page to fetch; -1 means the last page has already been
     * requested.
     */
    private int pageIndex = 0;

    private NoDoubleClickListener_View OnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btSubmit: //销售交易
                    if(BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)){ return; }

                    //跳转页面
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, TransactionActivity.class);
                    intent.putExtra("ActivityTitle", "\u9500\u552e\u4ea4\u6613");
                    startActivityForResult(intent, 6);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wholesale_client_assets);

        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle); //标题

        tvClient = (TextView) findViewById(R.id.tvClient);

        btSubmit = (Button) findViewById(R.id.btSubmit);
        btSubmit.setOnClickListener(OnClickListener);

        listView = (SwipeListView) findViewById(R.id.listview);

        listAdapter = new DefaultSwipeAdapter(this, listView);
        listView.setAdapter(listAdapter);

        listView.setOnScrollListener(onScrollListener);
    }

    @Override
    protected void onResumeOk() {
        // If no local Client row has this ID, an error text replaces the name and nothing is
        // loaded. Each resume restarts from page 0 and discards rows already shown.
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID + "'") == 0) {
            tvClient.setText("\u5ba2\u6237\u540d\u79f0\u67e5\u8be2\u9519\u8bef");
            return;
        } else {
            HashMap<String,String> clientDic = DatabaseHelper.getInstance().getListToUser("select Name,Prepay from Client where DCliID = '" + clientID + "';").get(0);
            tvClient.setText(clientDic.get("Name"));

            listAdapter.listData.clear();
            listAdapter.notifyDataSetChanged();
            pageIndex = 0;

            //显示正在读取数据的消息
            showProgressDialog("\u8bfb\u53d6\u6570\u636e\u4e2d,\u8bf7\u7a0d\u5019");

            //后台读取数据
            new Thread() {
                public void run() {
                    getData();

                    //隐藏正在读取数据的消息
                    dismissProgressDialog();

                }
            }.start();
        }
    }

    //获取数据
    protected synchronized void getData() {
        // Because getData is synchronized, overlapping loads from resume and scroll run one after
        // another and never read and advance pageIndex at the same time.
        try {
            // Requests 40 rows ordered by quantity descending, skipping pageIndex*40, with
            // $count=true for the total and expanded product, type, brand and package data. For
            // example, pageIndex 2 gives $skip=80. The clientID goes into the filter without
            // quotes.
            String urlStr = "AClientProductQuantity?$orderby=Quantity desc&$skip=" + (pageIndex * 40) + "&$top=40&$count=true&" +
                    "$filter=(DCliID eq " + clientID + ")&" +
                    "$expand=A_Dic_Client($select=Name),A_Mer_Product($select=Name,CostPrice,CustomCode,CustomName,Code,CustomMark,MCPTID,MBraID,Packages;" +
                    "$expand=A_Mer_CustomProductType($select=Name),A_Mer_Brand($select=Name)," +
                    "A_Mer_Package($select=MPacID,Coefficient,Price,Barcode,Specification;$orderby=Coefficient;$expand=A_Mer_Unit($select=Name)))&" +
                    "$select=Quantity,QuantityStr,MProID,DCliID,ProductStatus";
            OdataTask odataTask = new OdataTask(urlStr);
            String resultStr = odataTask.execute().get();

            JSONObject resultObject = new JSONObject(resultStr);
            Object tempObj = resultObject.get("value");

            int countObj = Integer.parseInt(resultObject.get("@odata.count").toString());
            //设置页序号
            if (countObj <= (pageIndex + 1) * 40) {
                pageIndex = -1;
            }
            else {
                pageIndex += 1;
            }

            //获取数据列表
            JSONArray valuesArray = (tempObj instanceof JSONArray) ? ((JSONArray) tempObj) : null;

            JSONObject productObject;
            JSONObject assetsRecordObject;
            String productID, title, detailTitle, rightTitle;
            final List<DefaultSwipeModel> newRows = new ArrayList<DefaultSwipeModel>();

            for(int i = 0; i < valuesArray.length(); i++){
                assetsRecordObject = valuesArray.getJSONObject(i);

                // Rows with zero or negative quantity are dropped, so a page can add fewer than 40
                // items, or none.
                if (Integer.parseInt(assetsRecordObject.get("Quantity").toString()) > 0) {
                    productObject = (JSONObject) assetsRecordObject.get("A_Mer_Product");

                    productID = assetsRecordObject.get("MProID").toString();
                    title = assetsRecordObject.get("QuantityStr").toString();

                    //获取商品名称
                    if(!productObject.isNull("CustomName")){
                        detailTitle = productObject.get("CustomName").toString();
                    }else{
                        detailTitle = productObject.get("Name").toString();
                    }

                    // ProductStatus is used as an index into PRODUCT_STATUS_ARRARY. A value
                    // outside its range throws, and the catch drops the whole page.
                    rightTitle = DefaultConstant.PRODUCT_STATUS_ARRARY[Integer.parseInt(assetsRecordObject.get("ProductStatus").toString())];

                    //listview子项实体类
                    List<DefaultSwipeModel> personList = newRows;
                    // The product name and the quantity text are passed in that order, with the
                    // product ID first.
                    DefaultSwipeModel model = new DefaultSwipeModel(productID, detailTitle, title, null);
                    model.setRightTitle(rightTitle);
                    personList.add(model);
                }
            }

            // Rows are collected off-thread and appended on the UI thread, so the adapter's list
            // changes only where the ListView reads it.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listAdapter.listData.addAll(newRows);
                    // 通知listView刷新数据
                    listAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            // Any failure while fetching or parsing is only printed, and none of that page's rows
            // are added.
            ex.printStackTrace();
        }
    }

    /**
     * ListView滚动监听
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // 屏幕（即view）中可见的最后一项
                int visibleLastIndex = view.getLastVisiblePosition();

                // 适配器中数据项的总数（按照索引来说，其实比总数值小1）
                int itemsLastIndex = view.getCount() - 1;

                // 表明滚动到底部
                if (visibleLastIndex == itemsLastIndex && pageIndex != -1) {
                    //显示正在读取数据的消息
                    showProgressDialog("\u8bfb\u53d6\u6570\u636e\u4e2d,\u8bf7\u7a0d\u5019");

                    new Thread() {
                        public void run() {
                            getData();

                            //隐藏正在读取数据的消息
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
}
