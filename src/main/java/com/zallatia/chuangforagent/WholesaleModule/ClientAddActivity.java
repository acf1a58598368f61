/*
 * Collects a new wholesale client's name, contact, mobile and landline numbers and address,
 * validates them, and stores the client locally before starting an upload. On creation it assigns
 * a fresh GUID as the client ID and reverse-geocodes the last location fix into the address field
 * when online. It also preselects a line through setLine and a client type from a stored setting,
 * or from the picker dialog when there is no usable setting. One click listener handles submit and
 * both pickers; setLine and setClientType write the chosen IDs into fields that submit later
 * inserts. Submit rejects a name already counted by the remote OData service or by the local
 * Client table.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.HttpTask;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.ServiceManager.GpsService;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ClientAddActivity extends SwipeBackActivity {

    private Button btSubmit;
    private TextView tvLine,tvCLientType;
    private EditText etAddress,etTel,etPhone,etContact,etName;

    /**
     * lineID and cLientTypeID hold the current selections, set by setLine, setClientType or the
     * default-type branch in onCreate. clientID is generated once in onCreate, so the Client row
     * and the LineClient row of one submit share it.
     */
    private String lineID,cLientTypeID,clientID;
    /**
     * Captured once in onCreate; its coordinates go into the insert, with 0 used when there is no
     * fix, and they also drive the address lookup.
     */
    Location _lastLocation;

    /**
     * Mobile numbers are exactly 11 digits: a 1, then a digit from 3 to 9, then 9 more. For
     * example "13812345678" matches, while "12812345678" fails on its second digit.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^(13[0-9]|14[0-9]|15[0-9]|16[0-9]|17[0-9]|18[0-9]|19[0-9])\\d{8}$");
    /**
     * Landline numbers take an optional 3–4 digit area code, with or without a hyphen, followed by
     * 7–8 digits. "010-12345678" and "12345678" match; "010 12345678" fails on the space.
     */
    public static final Pattern TEL_PATTERN = Pattern.compile("^(\\d{3,4}|\\d{3,4}-)?\\d{7,8}$");

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btSubmit: //提交
                    // The lock and time checks run before anything is read, so nothing is
                    // validated or written while BaseActivity reports either condition.
                    if(BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)){ return; }

                    //获取输入数据
                    String name = etName.getText().toString().trim(); //客户名称
                    String contact = etContact.getText().toString().trim(); //联系人
                    String phone = etPhone.getText().toString().trim(); //手机
                    String tel = etTel.getText().toString().trim(); //固话

                    // Checks stop at the first failure, each with its own toast: name, then
                    // contact, then at least one of mobile and landline, then the format of each
                    // number entered. An empty number field is never format-checked.
                    if (name.equals("")) {
                        showMakeText("\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                        return;
                    }else if (contact.equals("")) {
                        showMakeText("\u8054\u7cfb\u4eba\u4e0d\u80fd\u4e3a\u7a7a");
                        return;
                    }else if (phone.equals("") && tel.equals("")) {
                        showMakeText("\u624b\u673a\u548c\u56fa\u8bdd\u4e0d\u80fd\u90fd\u4e3a\u7a7a");
                        return;
                    }else if (!phone.equals("") && !PHONE_PATTERN.matcher(phone).matches()) { //匹配手机电话的正则表达式
                        showMakeText("\u624b\u673a\u683c\u5f0f\u9519\u8bef");
                        return;
                    }else if (!tel.equals("") && !TEL_PATTERN.matcher(tel).matches()) { //匹配固定电话的正则表达式
                        showMakeText("\u56fa\u8bdd\u683c\u5f0f\u9519\u8bef");
                        return;
                    }

                    // The remote count runs only when a network is available. Offline, or on any
                    // failure such as a timeout or a non-numeric reply, countOdata stays 0 and
                    // only the local table decides.
                    int countOdata = 0;
                    try {
                        if(MyApplication.isNetworkAvalible()){
                            //OData字符串中的单引号需要双写转义
                            String urlStr = "AClient/$count?$filter=Name eq '" + name.replace("'", "''") + "'";
                            OdataTask odataTask = new OdataTask(urlStr);
                            // execute().get() makes this click handler wait for the count before
                            // it continues.
                            String resultStr = odataTask.execute().get();
                            countOdata = Integer.parseInt(resultStr);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        countOdata = 0;
                    }

                    // The client is added only when both the server count and the local Client
                    // count for the same name are zero. Otherwise the duplicate-name toast shows
                    // and the form stays open.
                    if(countOdata == 0 && DatabaseHelper.getInstance().getCountToUser("Client", "Name = " + DatabaseHelper.getSqliteString(name)) == 0){
                        //SQL集合
                        List<String> sqlList = new ArrayList<String>();

                        //生成SQL
                        String address = etAddress.getText().toString().trim(); //地址

                        // The row gets the current timestamp for ED, Status 1, and 0 for Integral,
                        // Credit, Prepay and Arrears. Barcode and Remarks are empty, IsUp is '0',
                        // and EntryOUseID is the current user's ID.
                        String sql = "insert into Client(DCliID,DClTID,Name,ED,Status,Integral,Credit,Prepay,Arrears,Barcode,Longitude,Latitude,"
                                + "Contact,Phone,Tel,Address,Remarks,LineID,IsUp,EntryOUseID) values ("
                                + DatabaseHelper.getSqliteString(clientID) + ","
                                + DatabaseHelper.getSqliteString(cLientTypeID) + ","
                                + DatabaseHelper.getSqliteString(name) + ",'"
                                + DateTimeHelper.getDateTimeString() + "',1,0,0,0,0,"
                                + DatabaseHelper.getSqliteString("") + "," //Barcode
                                + DatabaseHelper.getSqliteString(String.valueOf(_lastLocation != null ? _lastLocation.getLongitude() : 0)) + ","
                                + DatabaseHelper.getSqliteString(String.valueOf(_lastLocation != null ? _lastLocation.getLatitude() : 0)) + ","
                                + DatabaseHelper.getSqliteString(contact) + ","
                                + DatabaseHelper.getSqliteString(phone) + ","
                                + DatabaseHelper.getSqliteString(tel) + ","
                                + DatabaseHelper.getSqliteString(address) + ","
                                + DatabaseHelper.getSqliteString("") + "," //Remarks
                                + DatabaseHelper.getSqliteString(lineID) + "," //线路
                                + "'0'," //IsUp
                                + "'" + getApp().getUserID() + "');"; //EntryOUseID

                        // The Client row and the LineClient link row are collected in one list and
                        // passed together to a single execSqlToUser call.
                        sqlList.add(sql);

                        //生成SQL
                        sql = "insert into LineClient(DCliID,DLinID) values ('" + clientID + "','" + lineID + "');";
                        // The link row ties the new clientID to the line selected at the moment of
                        // submit.
                        sqlList.add(sql);

                        //执行SQL列表
                        DatabaseHelper.getInstance().execSqlToUser(true, sqlList.toArray(new String[sqlList.size()]));

                        //异步提交数据
                        UploadDataManager.getInstance().asyncUploadInfo("clientAdd", clientID);

                        // The upload was only started asynchronously, so the success toast and
                        // finish() happen without waiting for the server.
                        ClientAddActivity.this.showMakeText("\u65b0\u589e\u6210\u529f");
                        ClientAddActivity.this.thisActivity.finish();
                    }
                    else{
                        ClientAddActivity.this.showMakeText("\u5df2\u5b58\u5728\u76f8\u540c\u5ba2\u6237\u540d\u79f0");
                    }
                    break;

                case R.id.tvLine: //线路
                    // Offers only active lines that have a name and whose DaysOfWeek contains
                    // today's day value, sorted by name. The dialog shows the names, and a
                    // parallel ID array maps the tapped index back to its DLinID.
                    String lineWhere = "select DLinID,Name from Line where Status == 1 and Name is not Null and DaysOfWeek like '%"
                            + DateTimeHelper.getDayOfWeek() + "%' order by Name;";
                    List<HashMap<String,String>> lineList = DatabaseHelper.getInstance().getListToUser(lineWhere);
                    int lineSize = lineList.size();
                    String[] lineName = new String[lineSize];
                    // This local array shadows the lineID field; the dialog callback passes the
                    // chosen element to setLine, which then updates the field.
                    final String[] lineID = new String[lineSize];

                    for (int i = 0; i < lineSize; i++) {
                        lineName[i] = lineList.get(i).get("Name");
                        lineID[i] = lineList.get(i).get("DLinID");
                    }

                    AlertDialog.Builder lineBuilder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    lineBuilder.setTitle("\u8bf7\u9009\u62e9\u7ebf\u8def");
                    lineBuilder.setItems(lineName, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setLine(lineID[which]);
                        }
                    });

                    //生成提示框
                    AlertDialog lineDlg = lineBuilder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, lineDlg);
                    lineDlg.show();
                    break;

                case R.id.tvCLientType: //客户类型
                    //获取分类条件
                    String type_where = "";
                    // Types linked in UserClientType narrow the list through an IN clause of
                    // quoted IDs. For example, rows A and B give " and DClTID in ('A','B')"; with
                    // no rows, every active named type is offered.
                    List<HashMap<String,String>> user_list = DatabaseHelper.getInstance().getListToUser("SELECT DClTID from UserClientType");
                    if (user_list != null && user_list.size() > 0) {
                        String[] user_list_str = new String[user_list.size()];
                        for (int i = 0; i < user_list.size(); i++) {
                            user_list_str[i] = "'" + user_list.get(i).get("DClTID") + "'";
                        }
                        type_where = " and DClTID in (" + TextUtils.join(",", user_list_str) + ")";
                    }

                    String clientTypeWhere = "select DClTID,Name from ClientType where Status == 1" +
                            (type_where == null || type_where.length() <= 0 ? "" : type_where)
                            + " and Name is not Null order by Name;";
                    // Client types come from getListToAgency, while the user's type links above
                    // came from getListToUser.
                    List<HashMap<String,String>> clientTypeList = DatabaseHelper.getInstance().getListToAgency(clientTypeWhere);
                    int clientTypeSize = clientTypeList.size();
                    String[] clientTypeName = new String[clientTypeSize];
                    final String[] clientTypeID = new String[clientTypeSize];

                    for (int i = 0; i < clientTypeSize; i++) {
                        clientTypeName[i] = clientTypeList.get(i).get("Name");
                        clientTypeID[i] = clientTypeList.get(i).get("DClTID");
                    }

                    AlertDialog.Builder clientTypeBuilder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    clientTypeBuilder.setTitle("\u8bf7\u9009\u62e9\u5ba2\u6237\u7c7b\u578b");
                    clientTypeBuilder.setItems(clientTypeName, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setClientType(clientTypeID[which]);
                        }
                    });

                    // While no type has been chosen, the picker cannot be cancelled. Besides
                    // picking an item, its only exit is the negative button, which finishes the
                    // whole activity.
                    if (cLientTypeID == null) {
                        clientTypeBuilder.setCancelable(false);
                        clientTypeBuilder.setOnCancelListener(null);
                        clientTypeBuilder.setNegativeButton("\u8fd4\u56de\u4e0a\u7ea7\u9875\u9762", new NoDoubleClickListener_DialogInterface() {
                            @Override
                            public void onNoDoubleClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                                ClientAddActivity.this.finish();
                            }
                        });
                    }

                    //生成提示框
                    AlertDialog clientTypeDlg = clientTypeBuilder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, clientTypeDlg);
                    clientTypeDlg.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //检测程序是否锁定
        if(BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)){ return; }

        // Either early return leaves the layout unset, so none of the views or listeners below are
        // initialised.
        if (BaseActivityForWholesale.isFinish(thisActivity)) {
            return;
        }

        setContentView(R.layout.activity_wholesale_client_add);

        //生成UUID
        clientID = GuidHelper.getNewGuid();

        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle); //标题

        btSubmit = (Button) findViewById(R.id.btSubmit);
        btSubmit.setOnClickListener(myOnClickListener);

        tvLine = (TextView) findViewById(R.id.tvLine);
        tvLine.setOnClickListener(myOnClickListener);

        tvCLientType = (TextView )findViewById(R.id.tvCLientType);
        tvCLientType.setOnClickListener(myOnClickListener);

        etAddress = (EditText) findViewById(R.id.etAddress);
        etTel = (EditText) findViewById(R.id.etTel);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etContact = (EditText) findViewById(R.id.etContact);
        etName = (EditText) findViewById(R.id.etName);

        //获取最新的GPS/BDS定位信息
        _lastLocation = GpsService.getLastLocation();

        //如果有网络，则请求百度地址转换接口
        if (MyApplication.isNetworkAvalible() &&
                _lastLocation != null) {
            // Reverse-geocodes the fix, sent as WGS-84 coordinates with latitude before longitude.
            // The request runs asynchronously and the callback only fills etAddress, so the user
            // may already have typed there.
            HttpTask httpTask = new HttpTask("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location="
                    + _lastLocation.getLatitude() +
                    "," + _lastLocation.getLongitude() +
                    "&output=json&coordtype=wgs84ll", "GET");

            //设置回调操作
            httpTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Only a status of "0" is used. Any other status, or a missing key, leaves
                        // the address field unchanged, because the exception is only printed.
                        if ("0".equals(jsonObject.getString("status"))) {
                            JSONObject resultObject = jsonObject.getJSONObject("result");

                            JSONObject addressComponentObject = resultObject.getJSONObject("addressComponent");
                            String province = addressComponentObject.getString("province");
                            String city = addressComponentObject.getString("city");
                            String district = addressComponentObject.getString("district");
                            String street = addressComponentObject.getString("street");
                            String streetNumber = addressComponentObject.getString("street_number");

                            String sematic_description = resultObject.getString("sematic_description");

                            // Joins province, then city unless it equals the province, then
                            // district, street, and the street number, or the descriptive text
                            // when the number is empty. For example, province and city both "P",
                            // district "D", street "S", empty number and description "near X" give
                            // "PDSnear X".
                            String address = province + (province.equals(city) ? "" : city) + district +
                                    street + ("".equals(streetNumber) ? sematic_description : streetNumber);

                            etAddress.setText(address);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(String ex) {

                }
            });

            //发送网络请求
            httpTask.execute();
        }

        // When the app's line ID is empty, setLine falls back to the first of today's active lines
        // by name.
        setLine(getApp().getLineID()); //设置所属线路

        //从系统参数表里获取默认的客户类型,id=AppSetDefaultClientType,默认值：00000000-0000-0000-0000-000000000000
        String defaultClientType = DatabaseHelper.getInstance().getSettingValueToAgency("AppSetDefaultClientType", "00000000-0000-0000-0000-000000000000");
        // When the setting names a type that is still active (matched ignoring case), it is
        // preselected directly. Otherwise the picker opens through callOnClick, in its
        // non-cancellable form because cLientTypeID is still null.
        if(!defaultClientType.equals("00000000-0000-0000-0000-000000000000")){
            List<HashMap<String,String>> clientTypeList = DatabaseHelper.getInstance().getListToAgency("select Name,DClTID from ClientType WHERE DClTID = '"+defaultClientType+"' COLLATE NOCASE AND Status = 1;");//查询sqlit客户类型,顺便过滤已停用的类型
            if(clientTypeList.size() > 0){
                HashMap<String,String> clientTypeMap = clientTypeList.get(0);
                //默认的客户类型
                cLientTypeID = clientTypeMap.get("DClTID");
                tvCLientType.setText(clientTypeMap.get("Name"));
            }else{
                tvCLientType.callOnClick();
            }
        }else {
            tvCLientType.callOnClick();
        }

        //请求焦点
        SoftInputHelper.show(etName, requestFocusHandler);
    }

    //设置所属线路
    private void setLine(String lineID) {
        // With an ID, only the line's name is looked up. With a null or empty ID, the first active
        // line for today by name supplies both ID and name. Both branches read the first row, so
        // the query must return one; the result is stored in the field and shown in tvLine.
        String name = "";
        if (lineID != null && lineID.length() > 0) {
            String lineStr = "select Name from Line where DLinID = '"  + lineID + "';";
            List<HashMap<String,String>> lineList = DatabaseHelper.getInstance().getListToUser(lineStr);
            HashMap<String,String> lineMap = lineList.get(0);
            name = lineMap.get("Name");
        } else {
            String lineStr = "select DLinID,Name from Line where Status = 1 and DaysOfWeek like '%" + DateTimeHelper.getDayOfWeek() + "%' order by Name limit 0,1;";
            List<HashMap<String,String>> lineList = DatabaseHelper.getInstance().getListToUser(lineStr);
            HashMap<String,String> lineMap = lineList.get(0);
            lineID = lineMap.get("DLinID");
            name = lineMap.get("Name");
        }
        this.lineID = lineID;
        tvLine.setText(name);
    }

    //设置所客户类型
    private void setClientType(String cLientTypeID) {
        String name = "";
        // Works like setLine. The fallback branch picks the first active type by name without
        // applying the UserClientType filter that the picker uses, and it likewise reads the first
        // row of its query.
        if (cLientTypeID != null && cLientTypeID.length() > 0) {
            String cLientTypeStr = "select Name from ClientType where DClTID = '"  + cLientTypeID + "';";
            List<HashMap<String,String>> cLientTypeList = DatabaseHelper.getInstance().getListToAgency(cLientTypeStr);
            HashMap<String,String> cLientTypeMap = cLientTypeList.get(0);
            name = cLientTypeMap.get("Name");
        } else {
            String cLientTypeStr = "select DClTID,Name from ClientType where Status = 1 order by Name limit 0,1;";
            List<HashMap<String,String>> cLientTypeList = DatabaseHelper.getInstance().getListToAgency(cLientTypeStr);
            HashMap<String,String> cLientTypeMap = cLientTypeList.get(0);
            cLientTypeID = cLientTypeMap.get("DClTID");
            name = cLientTypeMap.get("Name");
        }
        this.cLientTypeID = cLientTypeID;
        tvCLientType.setText(name);
    }
}
