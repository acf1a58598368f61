/*
 * Lets the user pick one redeem activity that is active today, lists its voucher rows and
 * exchange-item rows, scales their counts and the cash amount by a batch quantity, and uploads the
 * result. onResumeOk shows the activity picker, which sets prizeProofID and extraAmount and then
 * loads the rows on a background thread. The quantity watcher, both loaders and submit all read
 * the shared prizeProofID, quantity and extraAmount fields, so an activity must be chosen before
 * rows can be rescaled. Submit confirms through RedeemSubmitDialog, posts the record to the
 * server, and only after the server accepts it writes the same record to the local user database
 * and optionally prints it.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.PostTask;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.ViewHelper;
import com.zallatia.chuangforagent.Parts.RedeemSubmitDialog;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.RedeemAdapter;
import com.zallatia.chuangforagent.SwipeList.RedeemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批发模块_兑奖活动
 */
public class RedeemActivity extends BaseActivityForWholesaleT<RedeemAdapter> {
    private String prizeProofID, redeemID;//兑奖活动ID,兑奖ID
    /**
     * quantity starts at 1 and is the multiplier for every row count and for the total. For
     * example, a base count of 2 with quantity 3 shows 6, and an extraAmount of 5.0 with quantity
     * 3 shows 15.0.
     */
    private double quantity = 1, extraAmount, payAmount;//批量数量,兑奖活动单份对应现金金额,兑奖活动总兑换金额
    private TextView tvPayAmount;//文本框放置兑奖活动总兑换金额
    private EditText etQuantity;//批量数量编辑框
    private TextView tvName, title;//文本框放置兑奖活动信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinish(thisActivity)) return;
        setContentView(R.layout.activity_wholesale_redeem);
        title = findViewById(R.id.title);
        title.setText(thisActivityTitle);
        tvName = (TextView) findViewById(R.id.tvName);
        // code and redeemID are made once per screen, so a retry after a failed upload sends the
        // same ID and code again.
        code = CodeHelper.getCode("DJHD");
        redeemID = GuidHelper.getNewGuid();
        etQuantity = (EditText) findViewById(R.id.etQuantity);
        // The watcher runs on every change to the quantity box, including the setText call in the
        // activity picker, and rescales every row already in the list.
        etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {//当批量数量编辑框为空时设置为1
                    quantity = 1;
                } else {
                    // Decimal input is kept as typed, so "2.5" makes each row 2.5 times its base
                    // count.
                    quantity = Double.parseDouble(s.toString());
                }
                // Each row's base count is read again from the database rather than divided out of
                // its current count. Rows are told apart by the "凭证" marker that
                // getPrizeProofBindList appends to voucher names: voucher rows look up
                // PrizeProofSub by product ID, and all other rows look up PrizeProofProduct by
                // package ID.
                int i, count;
                count = listAdapter.getCount();
                for (i = 0; i < count; i++) {//刷新所有条目数据
                    RedeemModel model = (RedeemModel) listAdapter.getItem(i);
                    double itemQuantity = model.getProductName().contains("凭证")
                            ? GetPrizeProof(model.getProductID())
                            : GetPrizeProofPackage(model.getPackageID());//转换指定条目的兑奖数量
                    // setParams rewrites the row with the same ID, name, package, unit and status,
                    // so only the count changes.
                    model.setParams(model.getProductID(), model.getProductName(), model.getPackageID(),
                            model.getUnitName(), model.getProductStatus(), itemQuantity);
                    // The adapter is notified once per row, not once after the loop.
                    listAdapter.notifyDataSetChanged();
                }
                tvPayAmount.setText(Double.toString(extraAmount * quantity));//更新兑奖活动总兑换金额
            }
        });
        // tvPayAmount is looked up after the watcher is registered. The watcher only fires on
        // later text changes, which happen after onCreate has finished.
        tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);
        // A right view width of 0 keeps the swipe list from opening a side panel on these rows.
        listView.setRightViewWidth(0);//设置右侧划出宽度为0
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onResumeOk() {
        super.onResume();
        // Today's date at midnight is compared as a string against BeginDate and EndDate. Only
        // activities with Status 1 whose window contains that moment are offered.
        String dateString = DateTimeHelper.getDateString() + " 00:00:00";
        final List<HashMap<String, String>> prizeProofList = DatabaseHelper.getInstance().getListToAgency("select * from PrizeProof where Status = 1 and BeginDate <= '" + dateString + "' AND EndDate >= '" + dateString + "'");
        // With no active activity there is nothing to redeem, so the screen closes at once.
        if (prizeProofList.size() == 0) {//当获取到的兑奖活动0条时返回
            showMakeText("未获取到兑奖活动信息");
            finish();
        } else {
            // Labels are built in the same order as prizeProofList, so the index passed to the
            // click handler picks the matching map.
            String[] s = new String[prizeProofList.size()];
            for (int i = 0; i < prizeProofList.size(); i++) {//循环生成兑奖活动名称数组
                s[i] = prizeProofList.get(i).get("Name") + "(" + prizeProofList.get(i).get("Code") + ")";
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
            alert.setTitle("请选择兑奖活动");
            // The picker cannot be dismissed by back or outside touch. The user must either choose
            // an activity or press cancel, which closes the screen.
            alert.setCancelable(false);
            alert.setOnCancelListener(null);
            alert.setItems(s, new NoDoubleClickListener_DialogInterface() {
                @Override
                public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                    // Writing the current quantity back through setText runs the watcher
                    // synchronously. The box shows the integer part, so 2.5 becomes "2", and the
                    // watcher then parses it back, leaving quantity at 2.0.
                    etQuantity.setText(Integer.toString((int) quantity));
                    HashMap<String, String> prizeProof = prizeProofList.get(i);//获取点击的兑奖活动信息
                    prizeProofID = prizeProof.get("APrPID");//赋值兑奖活动ID
                    extraAmount = Double.parseDouble(prizeProof.get("ExtraAmount"));//赋值兑奖活动单份对应现金金额
                    String name = prizeProof.get("Name") + "(" + prizeProof.get("Code") + ")";
                    tvName.setText(name);//赋值兑奖活动名称编码
                    // The total is shown straight away with the new extraAmount, before the rows
                    // have loaded.
                    tvPayAmount.setText(Double.toString(extraAmount * quantity));//赋值兑奖活动总兑换金额
                    dialogInterface.dismiss();
                    dialogInterface.cancel();
                    showProgressDialog("读取兑奖活动数据中...");
                    // The database reads run off the UI thread. getPrizeProofBindList posts its
                    // own list swap before this runnable is posted, so the rows are replaced
                    // before the progress dialog is dismissed.
                    new Thread() {
                        @Override
                        public void run() {
                            // The items replace listData on the UI thread once they have been read.
                            getPrizeProofBindList();//获取填充所选兑奖活动对应商品列表
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyDataSetChanged();
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }.start();
                }
            });
            alert.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                @Override
                public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    dialogInterface.cancel();
                    finish();
                }
            });
            AlertDialog alertDialog = alert.create();
            ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
            alertDialog.show();
        }
    }

    /**
     * The amounts sent are re-read from the two views, so the submitted values are whatever the
     * screen shows at that moment, not the fields as last computed.
     */
    private void submit() {
        payAmount = ViewHelper.getDouble(tvPayAmount);//获取兑奖活动总共兑换金额
        quantity = ViewHelper.getDouble(etQuantity);//获取数量
        final Bundle bundle = new Bundle();
        // The bundle only feeds the confirmation dialog. The upload itself happens in onOk.
        bundle.putString("ClientID", clientID);
        bundle.putDouble("Quantity", quantity);
        bundle.putDouble("PayAmount", payAmount);
        bundle.putString("Code", code);
        bundle.putString("PrizeProofID", prizeProofID);
        new RedeemSubmitDialog(thisActivity, bundle, new RedeemSubmitDialog.OnDialogClickListener() {
            @Override
            public void onOk() {
                try {
                    // A record with the same code already stored locally means this screen's
                    // record was saved before. In that case nothing is uploaded and no message is
                    // shown.
                    int count = DatabaseHelper.getInstance().getCountToUser("Redeem", "Code = '" + code + "'");//查询本地是否已存在相同编码的单据
                    if (count == 0) {//当本地无重复编号时
                        JSONArray goods = new JSONArray();//凭证数组
                        JSONArray prizeProofProduct = new JSONArray();//兑换品数组
                        JSONObject model;
                        RedeemModel redeemModel;
                        // Rows are split by the same "凭证" name marker. Voucher rows go into goods
                        // keyed by product ID ("MPr"), and exchange rows go into prizeProofProduct
                        // keyed by package ID ("MPa"). Both carry status and count.
                        for (int i = 0; i < listAdapter.listData.size(); i++) {//循环获取数据装入指定数组中
                            redeemModel = listAdapter.listData.get(i);
                            if (redeemModel.getProductName().contains("凭证")) {
                                model = new JSONObject();
                                model.put("MPr", redeemModel.getProductID());
                                model.put("PS", redeemModel.getProductStatus());
                                model.put("Q", redeemModel.getCount());
                                goods.put(model);
                            } else {
                                model = new JSONObject();
                                model.put("MPa", redeemModel.getPackageID());
                                model.put("PS", redeemModel.getProductStatus());
                                model.put("Q", redeemModel.getCount());
                                prizeProofProduct.put(model);
                            }
                        }
                        // The record uses the short keys that the server endpoint reads. It is
                        // wrapped with the visit ID under "vID" and "model" before posting.
                        JSONObject expr = new JSONObject();
                        expr.put("ID", redeemID);
                        expr.put("CO", code);
                        expr.put("APrP", prizeProofID);
                        expr.put("PA", payAmount);
                        expr.put("DC", clientID);
                        expr.put("OW", sellWarehouseID);
                        expr.put("Q", quantity);
                        expr.put("DT", DateTimeHelper.getDateTimeString());
                        expr.put("SPrList", goods);
                        expr.put("SPaList", prizeProofProduct);
                        model = new JSONObject();
                        model.put("vID", visitID);
                        model.put("model", expr);
                        final PostTask postTask = new PostTask("WhoRedeem/Edit", thisActivity, "上传中请稍候...");
                        postTask.setDialogCloseTime(PostTask.TASK_FINISHED_AFTER);
                        postTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // Only a reply whose "s" field is "1" counts as saved. Any
                                    // other value shows an error and leaves the screen open with
                                    // nothing written locally.
                                    if (response.getString("s").equals("1")) {//当服务器执行成功并回传数据时
                                        List<String> sql = new ArrayList<>();
                                        // The header row is stored with IsUp 1 because the server
                                        // already holds it, and IsDel 0. ED takes a fresh
                                        // timestamp here rather than the one sent as DT.
                                        sql.add("insert into Redeem(WReOID,Code,DCliID,OWarID,APrPID,ED,PayAmount,Quantity,WVisID,IsUp,IsDel) " +
                                                "values ('" + redeemID + "','" + code + "','" + clientID + "','" + sellWarehouseID + "','" + prizeProofID + "','" + DateTimeHelper.getDateTimeString() + "'," + payAmount + "," + quantity + ",'" + visitID + "',1,0)");
                                        // Detail rows go to RedeemProduct (voucher rows, by
                                        // product ID) or RedeemSub (exchange rows, by package ID).
                                        // SortID is the list position, so the screen order can be
                                        // rebuilt; voucher rows come first because they are loaded
                                        // first.
                                        for (int i = 0; i < listAdapter.listData.size(); i++) {
                                            RedeemModel item = listAdapter.listData.get(i);
                                            if (item.getProductName().contains("凭证")) {
                                                sql.add("insert into RedeemProduct(WReOID,MProID,ProductStatus,Quantity,SortID) " +
                                                        "values ('" + redeemID + "','" + item.getProductID() + "'," + item.getProductStatus() + "," + item.getCount() + "," + i + ")");
                                            } else {
                                                sql.add("insert into RedeemSub(WReOID,MPacID,ProductStatus,Quantity,SortID) " +
                                                        "values ('" + redeemID + "','" + item.getPackageID() + "'," + item.getProductStatus() + "," + item.getCount() + "," + i + ")");
                                            }
                                        }
                                        // All header and detail statements are handed over in one
                                        // call, as a single batch.
                                        DatabaseHelper.getInstance().execSqlToUser(true, sql.toArray(new String[sql.size()]));
                                        postTask.closeDialog();
                                        // The print copy count comes from the PrintCount_XSJY
                                        // setting, defaulting to "1". Printing success and failure
                                        // both finish the screen, since the record is already
                                        // saved.
                                        if (getApp().getPrintAddress().length() != 0) {//判断是否设定了打印机地址，而不是判断是否成功连接了打印机
                                            PrintManager.getInstance().printRedeemOrder(Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSJY", "1")),
                                                    thisActivity, thisActivityTitle, code, clientID, prizeProofID, quantity, payAmount, listAdapter.listData, new PrintManager.OnPrintListener() {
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
                                        } else {
                                            showMakeText("单据操作完成,如需打印请设置连接打印");
                                            finish();
                                        }
                                    } else {
                                        showMakeText("保存错误,请联系系统管理员");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String message) {
                                postTask.closeDialog();
                                showMakeText(message);
                            }
                        });
                        postTask.execute(model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //region 获取兑奖活动对应的商品信息
    private void getPrizeProofBindList() {
        // Runs on the background thread started from the picker. Voucher rows come from
        // PrizeProofSub, joined to the product's package with Coefficient 1, and the product's
        // custom name and unit name are added. Each row's count is its stored Quantity times the
        // current batch quantity, so a Quantity of "2" with batch 3 gives 6.
        String sql = "select a.*,b.MPacID,b.Coefficient,c.CustomName,Unit.Name as UnitName from PrizeProofSub a " +
                "inner join Package b on a.MProID = b.MProID and b.Coefficient = 1 " +
                "inner join Product c on b.MProID = c.MProid " +
                "inner join Unit on b.MUniID = Unit.MUniID " +
                " where APrPID = '" + prizeProofID + "'";
        List<HashMap<String, String>> listProof = DatabaseHelper.getInstance().getListToAgency(sql);
        String productID;
        String name;
        String packageID, unitName;
        int productStatus;
        double itemQuantity;
        RedeemModel redeemModel;
        final List<RedeemModel> items = new ArrayList<>();
        for (HashMap<String, String> proof : listProof) {
            productID = proof.get("MProID");//获取商品ID
            // The "(凭证)" suffix is the marker that the quantity watcher, submit and the local save
            // use to treat a row as a voucher.
            name = proof.get("CustomName") + "(凭证)";//获取商品名称
            packageID = proof.get("MPacID");//获取商品包装id
            unitName = proof.get("UnitName");//获取商品单位名称
            productStatus = Integer.parseInt(proof.get("ProductStatus"));
            itemQuantity = Double.parseDouble(proof.get("Quantity")) * quantity;//获取商品兑奖数
            redeemModel = new RedeemModel(productID, name, packageID, unitName, productStatus, itemQuantity);//创建条目对象
            items.add(redeemModel);//添加到临时列表中
        }

        // Exchange-item rows come from PrizeProofProduct, joined through their own package, so
        // their unit is that package's unit rather than the base unit.
        String sql2 = "select a.*,Package.MProID,Product.CustomName,Unit.Name as UnitName from PrizeProofProduct a  " +
                "inner join Package on a.MPacID = Package.MPacID " +
                "inner join Unit on Package.MUniID = Unit.MUniID " +
                "inner join Product on Package.MProID = Product.MProID " +
                "where a.APrPID = '" + prizeProofID + "'";
        List<HashMap<String, String>> listProduct = DatabaseHelper.getInstance().getListToAgency(sql2);
        for (HashMap<String, String> proof : listProduct) {
            productID = proof.get("MProID");//获取商品ID
            // The "(兑换品)" suffix does not contain "凭证", so these rows take the package-ID path
            // everywhere.
            name = proof.get("CustomName") + "(兑换品)";//获取商品名称
            packageID = proof.get("MPacID");//获取商品包装id
            unitName = proof.get("UnitName");//获取商品单位名称
            productStatus = Integer.parseInt(proof.get("ProductStatus"));
            itemQuantity = Double.parseDouble(proof.get("Quantity")) * quantity;//获取商品兑奖数
            redeemModel = new RedeemModel(productID, name, packageID, unitName, productStatus, itemQuantity);//创建条目对象
            items.add(redeemModel);//添加到临时列表中
        }
        // Rows are collected in a local list and swapped into the adapter only on the UI thread.
        // The adapter's data is cleared first, so a second choice of activity replaces the rows
        // instead of adding to them.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.listData.clear();
                listAdapter.listData.addAll(items);//添加到适配器数据源中
                listAdapter.notifyDataSetChanged();
            }
        });
    }
    //endregion

    //region 获取填充指定的兑奖商品请求数量
    private double GetPrizeProof(String productID) {//获取条目中指定的兑奖商品所需数量
        // Expects at least one PrizeProofSub row for the current activity and this product; only
        // the first match is used. The result is that row's Quantity times the batch quantity.
        String sql = "select * from PrizeProofSub where APrPID = '" + prizeProofID + "' and MProID  = '" + productID + "'";
        List<HashMap<String, String>> val = DatabaseHelper.getInstance().getListToAgency(sql);
        double itemQuantity = Double.parseDouble(val.get(0).get("Quantity")) * quantity;//获取商品兑奖数
        return itemQuantity;
    }

    private double GetPrizeProofPackage(String packageID) {//获取条目中指定的兑换品赠送数量
        // Same lookup for exchange items, matched by package ID in PrizeProofProduct and scaled
        // the same way.
        String sql = "select * from PrizeProofProduct where APrPID = '" + prizeProofID + "' and  MPacID= '" + packageID + "'";
        List<HashMap<String, String>> val = DatabaseHelper.getInstance().getListToAgency(sql);
        double itemQuantity = Double.parseDouble(val.get(0).get("Quantity")) * quantity;//获取商品兑奖数
        return itemQuantity;
    }
    //endregion

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btSubmit:
                    // Submit runs only when both base-class checks return false, that is when the
                    // screen is not locked and the device time check passes.
                    if (!isLock(thisActivity) && !isTimeError(thisActivity)) {//当机器时间校验通过时执行
                        submit();//执行兑奖
                    }
                    break;
            }
        }
    };
}
