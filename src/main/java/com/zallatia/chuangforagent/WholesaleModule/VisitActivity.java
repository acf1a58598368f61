/*
 * Shows the client list of the agent's current route line and signs the agent in to and out of
 * client visits, writing Visit rows to the local user database and queuing them for upload.
 * bindClientItem rebuilds the list from a SQL query narrowed by search text, by line and, for one
 * caller, by an OData order query, then marks each row with its GPS distance and today's visit
 * state. A tap, a camera scan or a hardware scan resolves a client, runs the lock, clock and
 * GPS-distance checks, and ends in visitDo. visitDo either calls visitIn directly or goes through
 * CameraActivity and onActivityResult. The signed-in client and visit IDs are kept in
 * MyApplication: visitIn sets them, visitOut clears them, and visitDo, a line change and the
 * sign-out button each call visitOut before the state changes.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.SettingHelper;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.CameraActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.ServiceManager.GpsService;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnScanBarcodeListener so that codes from a device scanner reach scanCode by the same
 * route as codes from the camera scanner screen.
 */
public class VisitActivity extends SwipeBackActivity implements OnScanBarcodeListener {

    private Button btChangeLine;
    private Button btSignOut;
    private Button btScan;
    private EditText etSearch;
    private SwipeListView listView;
    /**
     * listAdapter.listData backs the list, and every click handler indexes it by position, so a
     * position means the row order that bindClientItem built.
     */
    private DefaultSwipeAdapter listAdapter;

    private static String appVisitOutTackPicture = "0";// 外部设置,是否启用离开拍照 1 是 0 否
    /**
     * Filled in onCreate from the AppSignInType setting. Each entry is parsed as an int and used
     * as an index into visitTypeNames, so only "0" and "1" map to a name.
     */
    private String[] visitIdTypes; // 快捷键签到类型ID:0普通,1拍照
    /**
     * Parallel to visitIdTypes, with the same length and order, so the which index of a dialog
     * selects the same position in both arrays.
     */
    private String[] visitTextTypes; // 快捷键签到类型文字
    private String[] visitTypeNames = { "普通签到", "拍照签到" }; // 下标对应上面的ID

    private boolean isShowVisitOkMsg = true; // 是否显示签到成功消息
    /**
     * Set to 0 by visitOut each time an active visit is signed out.
     */
    public static int leaveCount;

    /**
     * Read from the launching intent. bindClientItem compares it with one fixed label to switch on
     * the OData order filter.
     */
    private String thatActivity; // 来源界面标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so none of the views are looked up when the base check
        // ends the screen.
        if (BaseActivityForWholesale.isFinish(thisActivity)) {
            return;
        }
        // GpsVerification has already called finish when it fails. Returning here skips building
        // the layout.
        if (GpsVerification() == false) {
            return;
        }

        setContentView(R.layout.activity_wholesale_visit);

        btChangeLine = (Button) findViewById(R.id.btChangeLine);
        btChangeLine.setOnClickListener(myOnClickListener);
        btSignOut = (Button) findViewById(R.id.btSignOut);
        btSignOut.setOnClickListener(myOnClickListener);
        btScan = (Button) findViewById(R.id.btScan);
        btScan.setOnClickListener(myOnClickListener);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(textWatcher);

        listView = (SwipeListView) findViewById(R.id.listview);
        listAdapter = new DefaultSwipeAdapter(this, listView);
        // The long-press menu is built from the agency setting, the client's stored coordinates,
        // the map apps that are installed and the client's phone number. Each entry is added only
        // when its condition holds.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                final String clientID = listAdapter.listData.get(position).getID();
                // get(0) expects a matching Client row and throws IndexOutOfBoundsException if
                // none exists.
                final HashMap<String, String> client = DatabaseHelper.getInstance().getListToUser("select Name,Longitude,Latitude,Phone,Tel from Client where DCliID = '" + escapeSql(clientID) + "';").get(0);
                final String clientName = client.get("Name");
                final String longitude = client.get("Longitude");
                final String latitude = client.get("Latitude");
                String phone = client.get("Phone");
                // A null or empty Phone falls back to the Tel column.
                if (phone == null || phone.length() <= 0) {
                    phone = client.get("Tel");
                }

                final List<String> mapList = new ArrayList<>();
                String allowEditClientLine = DatabaseHelper.getInstance().getSettingValueToAgency("AppAllowEditClientLine", "0");
                if (allowEditClientLine.equals("1")) {
                    // 代理商参数: AppAllowEditClientLine = 1 手动改线开启
                    mapList.add("修改线路"); // 增加修改线路功能
                }
                // Coordinates count only when both are non-empty and neither starts with "0".
                // Values such as "0" or "0.0" are therefore treated as having no location, and the
                // navigation entries are left out.
                if (!getNullStringToEmpty(longitude).equals("") && !getNullStringToEmpty(latitude).equals("") && longitude.startsWith("0") == false && latitude.startsWith("0") == false) {
                    final boolean amapInstall = isAvilible(thisActivity, "com.autonavi.minimap");
                    if (amapInstall == true) {
                        mapList.add("使用高德地图导航");
                    }
                    boolean baiduInstall = isAvilible(thisActivity, "com.baidu.BaiduMap");
                    if (baiduInstall == true) {
                        mapList.add("使用百度地图导航");
                    }
                }

                if (!getNullStringToEmpty(phone).equals("")) {
                    mapList.add("拨打电话");
                }

                // With an empty menu only a toast is shown, and the dialog below is skipped.
                if (mapList.size() == 0) {
                    showMakeText("当前客户没有可导航的位置");
                }

                if (mapList.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择操作");
                    final String finalPhone = phone;
                    String[] str = mapList.toArray(new String[mapList.size()]);
                    builder.setItems(str, new NoDoubleClickListener_DialogInterface() {
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            // The chosen entry is dispatched by its text. The change-line entry
                            // passes the client ID and name through jumpNavigation's latitude and
                            // longitude parameters, and jumpNavigation forwards them as intent
                            // extras.
                            String string = mapList.get(which);
                            if ("修改线路".equals(string)) {
                                jumpNavigation(string, clientID, clientName);
                            } else if ("拨打电话".equals(string)) {
                                jumpCallPhone(finalPhone);
                            } else {
                                jumpNavigation(string, latitude, longitude);
                            }
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    // Dialog设备状态处理
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                    alert.show();
                }
                // Returning true consumes the long press, so the short-click listener does not
                // fire as well.
                return true;
            }
        });

        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (BaseActivity.isLock(thisActivity)) {
                    return;
                }
                if (BaseActivity.isTimeError(thisActivity)) {
                    return;
                }

                final String clientID = listAdapter.listData.get(position).getID();
                // Tapping the client already signed in stops here, before the GPS check runs.
                if (getApp().getClientID().length() > 0 && getApp().getClientID().equals(clientID)) {
                    showMakeText("当前选择客户已经处于签到状态");
                    return;
                }
                if (GpsDistanceVerification(clientID) == false) {
                    return;
                }

                // If the only configured type is photo, the camera opens without a dialog. For
                // example, AppSignInType "[1]" gives {"1"} and goes straight to the camera, while
                // "[0]" still shows a dialog with one entry.
                if (visitTextTypes.length == 1 && visitIdTypes.length == 1 && visitIdTypes[0].equals("1")) {
                    visitDo(clientID, Integer.parseInt(visitIdTypes[0]));
                } else {
                    // Reads the client name for the dialog title. get(0) expects the Client row to
                    // exist.
                    String clientName = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + escapeSql(clientID) + "';").get(0).get("Name");

                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择签到方式 [" + clientName + "]");

                    builder.setItems(visitTextTypes, new NoDoubleClickListener_DialogInterface() {
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            // which indexes visitIdTypes, because visitTextTypes was built in the
                            // same order.
                            int visitIdType = Integer.parseInt(visitIdTypes[which]);

                            VisitActivity.this.visitDo(clientID, visitIdType);
                        }
                    });
                    AlertDialog alert = builder.create();
                    // Dialog设备状态处理
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                    alert.show();
                }
            }
        });

        listView.setAdapter(listAdapter);

        // 启用离开拍照
        appVisitOutTackPicture = DatabaseHelper.getInstance().getSettingValueToAgency("AppVisitOutTackPicture", "0");

        // 签到方式类型ID
        String appSignInType = DatabaseHelper.getInstance().getSettingValueToAgency("AppSignInType", "[0,1]");
        // SettingHelper parses the setting text into ID strings. The default "[0,1]" offers both
        // plain and photo sign-in.
        visitIdTypes = SettingHelper.getSettingTexts(appSignInType);
        if (visitIdTypes.length > 0) {
            visitTextTypes = new String[visitIdTypes.length];
            for (int index = 0; index < visitIdTypes.length; index++) {
                // Maps each ID to its label. For example, IDs {"1","0"} give the labels photo then
                // plain, in that order.
                visitTextTypes[index] = visitTypeNames[Integer.parseInt(visitIdTypes[index])];
            }
        } else {
            // With no sign-in types configured, a tap does nothing. A scan can still sign in,
            // because scanCode falls back to plain sign-in.
            listView.setOnItemClickListener(null);
        }

        // 其他参数
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The sign-in success toast is shown unless the caller passes false.
            isShowVisitOkMsg = b.getBoolean("isShowVisitOkMsg", true);
            thatActivity = b.getString("thatActivity"); // 来源界面标识
        }

        // bindClient may pick a new line and sign out before it builds the list, so it runs before
        // setSignOutVisibility reads the visit state.
        bindClient();
        setSignOutVisibility();
    }

    /**
     * Maps the menu text to an index, then launches the matching screen or app. Text that matches
     * no case leaves i at -1, and nothing is started.
     */
    public void jumpNavigation(String item, String latitude, String longitude) {
        int i = -1;
        switch (item) {
            case "修改线路":
                i = 0;
                break;
            case "使用高德地图导航":
                i = 1;
                break;
            case "使用百度地图导航":
                i = 2;
                break;
            case "谷歌地图":
                i = 3;
                break;
        }
        switch (i) {
            case 0:
                Intent intent = new Intent();
                intent.setClass(thisActivity, ChangeLineActivity.class);
                // For the change-line case, the latitude and longitude parameters carry the client
                // ID and client name.
                intent.putExtra("clientID", latitude);
                intent.putExtra("clientName", longitude);
                startActivity(intent);
                break;
            case 1:
                // Only this launch is wrapped in try/catch. An exception here is printed and
                // nothing else happens.
                try {
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The Amap navigation URI takes lat and lon as separate query parameters. dev
                    // and style are fixed values.
                    intent.setData(Uri.parse("androidamap://navi?sourceApplication=com.zallatia.chuangforagent&lat=" + latitude + "&lon=" + longitude + "&dev=1&style=2"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                intent = new Intent();
                // coord_type=wgs84 tells the Baidu URI that the stored coordinates are WGS-84. The
                // location parameter takes latitude first, then longitude.
                intent.setData(Uri.parse("baidumap://map/navi?location=" + latitude + "," + longitude + "&coord_type=wgs84&src=com.zallatia.chuangforagent"));
                startActivity(intent);
                break;
            case 3:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("google.navigation:q=" + latitude + "," + longitude));
                startActivity(intent);
                break;
        }
    }

    public void jumpCallPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in. The user still places the call,
        // so no call permission is used.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName：应用包名
     */
    public static boolean isAvilible(Context context, String packageName) {
        // Fetches every installed package with flags 0 and tests the list for the name. A null
        // list counts as not installed.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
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

        // Dispatches the results coming back from the scanner screen, the camera screen and
        // request code 4.
        switch (requestCode) {
            case DefaultConstant.SCANNIN_GREQUEST_CODE: // 返回扫描数据
                if (resultCode == RESULT_OK) {
                    // Results other than RESULT_OK, such as cancel, are ignored.
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");

                    // Clearing the search text fires textWatcher, which rebuilds the unfiltered
                    // line list. scanCode then searches every client on the line, not only the
                    // rows a typed filter left.
                    etSearch.setText(null);
                    scanCode(scanResult);
                }
                break;
            case DefaultConstant.CAMERA_GREQUEST_CODE: // 从照相界面返回
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String fileName = bundle.getString("path");
                    // The photo is read into a string and its file deleted before the lock and
                    // clock checks. An early return therefore discards the picture and leaves the
                    // screen open.
                    String imageNameUrl = FileHelper.getFileName(fileName);
                    String imageValue = FileHelper.getFileToString(fileName);
                    FileHelper.deleteFile(fileName);
                    if (BaseActivity.isLock(thisActivity)) {
                        return;
                    }
                    if (BaseActivity.isTimeError(thisActivity)) {
                        return;
                    }
                    // The client ID comes from the returned extras, because visitDo passed it to
                    // CameraActivity.
                    visitIn(bundle.getString("clientID"), imageNameUrl, imageValue);
                    if (isShowVisitOkMsg) {
                        showMakeText("签到成功");
                    }
                    // The screen closes after a successful sign-in, the same as the plain sign-in
                    // path in visitDo.
                    thisActivity.finish();
                }
                break;

            case 4: // 修改线路返回
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String clientID = bundle.getString("ClientID");
                    // Finds the row whose ID equals the returned ClientID. The first match wins,
                    // and -1 means the client is not in the current list.
                    int position = -1;
                    for (int index = 0; index < listAdapter.listData.size(); index++) {
                        String id = listAdapter.listData.get(index).getID();
                        if (id != null && id.toString().equals(clientID)) {
                            position = index;
                            break;
                        }
                    }
                    if (position > -1) {
                        // chooseClient replays a tap on that row, so the normal sign-in checks and
                        // dialog follow.
                        chooseClient(position);
                    } else {
                        showMakeText("当前线路中没有名称(" + bundle.getString("ClientName") + ")对应的客户");
                    }
                }
                break;
        }
    }

    /*
     * GPS强制验证
     */
    private boolean GpsVerification() {
        // When AppVisitMustGps is "1" and GPS is off, a toast is shown and the screen is finished.
        // Callers must stop when this returns false.
        String appVisitMustGps = DatabaseHelper.getInstance().getSettingValueToAgency("AppVisitMustGps", "0"); // 外部设置参数,是否执行GPS检测(0否1是)
        if (appVisitMustGps.equals("1") && GpsService.getGpsEnabled() == false) {
            showMakeText("需要开启设备GPS功能后操作");
            finish();
            return false;
        }

        return true;
    }

    /*
     * GPS距离强制验证
     */
    private boolean GpsDistanceVerification(String clientID) {
        // Checked again at each tap or scan, so turning GPS off after opening the screen closes it
        // on the next sign-in attempt.
        if (GpsVerification() == false) {
            return false;
        }

        // AppVisitGpsDistance is the allowed radius in metres, and 0 turns the check off. A
        // non-numeric value makes parseInt throw.
        int blurScanDistance = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToAgency("AppVisitGpsDistance", "0"));
        if (blurScanDistance > 0) {
            Location location = GpsService.getLastLocation();
            // With no last location, no client row or no usable client coordinates, the check
            // passes.
            if (location != null) {
                List<HashMap<String, String>> clientList = DatabaseHelper.getInstance().getListToUser("select Longitude,Latitude from Client where DCliID = '" + escapeSql(clientID) + "';");
                if (clientList.size() > 0) {
                    String longitude = clientList.get(0).get("Longitude");
                    String latitude = clientList.get(0).get("Latitude");
                    if (getNullStringToEmpty(longitude).equals("") == false && getNullStringToEmpty(latitude).equals("") == false && longitude.startsWith("0") == false && latitude.startsWith("0") == false) {
                        float[] results = new float[1];
                        // Location.distanceBetween writes the distance in metres into results[0].
                        Location.distanceBetween(location.getLatitude(), location.getLongitude(), Double.valueOf(latitude), Double.valueOf(longitude), results);
                        // The cast truncates. With a limit of 200, a distance of 200.9 becomes 200
                        // and is allowed, while 350.7 becomes 350 and blocks the sign-in.
                        int distance = (int) results[0];
                        if (distance > blurScanDistance) {
                            showMakeText("当前位置距离所选客户超过" + blurScanDistance + "米,无法签到");
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Runs the sign-in for one chosen type: 0 signs in at once, and 1 opens the camera, which
     * finishes in onActivityResult. Any other value does nothing.
     */
    private void visitDo(String clientID, int visitIdType) {
        if (BaseActivity.isLock(thisActivity)) {
            return;
        }
        if (BaseActivity.isTimeError(thisActivity)) {
            return;
        }

        // Repeats the guards because visitDo is reached from the type dialog and from scanCode,
        // not only from the tap handler.
        if (getApp().getClientID().length() > 0 && getApp().getClientID().equals(clientID)) {
            showMakeText("当前选择客户已经处于签到状态");
            return;
        } else if (getApp().getClientID().length() > 0) {
            // Signing in to a different client first closes the open visit, so at most one visit
            // is active.
            VisitActivity.visitOut(); // 自动退出当前签到
        }

        switch (visitIdType) {
            case 0:
                // Passing null image values makes visitIn record a type-0 visit with no
                // TackPicture row.
                VisitActivity.visitIn(clientID, null, null);
                if (isShowVisitOkMsg) {
                    showMakeText("签到成功");
                }
                finish();
                break;

            case 1:
                Intent intent = new Intent();
                intent.setClass(thisActivity, CameraActivity.class);
                intent.putExtra("clientID", clientID);
                intent.putExtra("title", "签到拍照");
                // The client ID travels with the camera intent and comes back in the result extras
                // that onActivityResult reads.
                startActivityForResult(intent, DefaultConstant.CAMERA_GREQUEST_CODE);

                break;
        }
    }

    /**
     * Finds the first row whose stored value, which is the client's Barcode, contains the scanned
     * code. The value may list several codes.
     */
    private void scanCode(String scanResult) {
        // * 二维码/条码扫描功能 标记
        int position = -1;
        for (int index = 0; index < listAdapter.listData.size(); index++) {
            Object scanValue = listAdapter.listData.get(index).getValue();
            if (scanValue != null) {
                // The split uses ';', '|' or ','. For example, "111;222|333" yields three codes,
                // and a scan of "222" matches.
                String[] scanValueLst = scanValue.toString().split(";|\\||,");
                for (String s : scanValueLst) {
                    if (s.equals(scanResult)) {
                        position = index;
                        break;
                    }
                }
                if (position > -1) {
                    break;
                }
            }
        }
        if (position > -1) {
            // With more than one sign-in type, the row is selected through a simulated tap so the
            // type dialog appears.
            if (visitIdTypes.length > 1) {
                chooseClient(position);
            } else {
                String clientID = listAdapter.listData.get(position).getID();
                // This branch skips the lock, clock and current-client checks of the tap handler.
                // visitDo performs them itself.
                if (GpsDistanceVerification(clientID) == false) {
                    return;
                }

                if (visitIdTypes.length == 1) {
                    visitDo(clientID, Integer.parseInt(visitIdTypes[0]));
                } else {
                    // Zero configured types fall back to plain sign-in, which is the only path
                    // left once onCreate has removed the tap listener.
                    visitDo(clientID, 0); // 普通签到
                }
            }
        } else {
            showMakeText("当前线路中没有条码(" + scanResult + ")对应的客户");
        }
    }

    private void chooseClient(int position) {
        // Scrolls the row to the top, then fires the item-click listener for that position. The
        // listener does not use the view argument.
        listView.smoothScrollToPositionFromTop(position, 0, 0);
        listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
    }

    /**
     * Handles the change-line, sign-out and scan buttons.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btChangeLine:
                    String signSql = null;
                    // Line type 1 limits the choice to the single line bound to the account. Other
                    // types list every active line scheduled for today's weekday, sorted by name.
                    if (getApp().getLineType() == 1) {
                        String lineID = getApp().getLineID();
                        if (lineID != null) {
                            signSql = "select DLinID,Name from Line where Status == 1 and DLinID == '" + escapeSql(lineID) + "'";
                        } else {
                            showMakeText("当前账号没有绑定线路,无法操作,请到后台[员工信息]设置!");
                            finish();
                        }
                    } else {
                        // DaysOfWeek is matched as text containing the value returned by
                        // DateTimeHelper.getDayOfWeek.
                        signSql = "select DLinID,Name from Line where Status == 1 and DaysOfWeek like '%" + DateTimeHelper.getDayOfWeek() + "%' order by Name;";
                    }

                    List<HashMap<String, String>> lineList = DatabaseHelper.getInstance().getListToUser(signSql);
                    int lineCount = lineList.size();
                    String[] lineName = new String[lineCount];
                    final String[] lineIDs = new String[lineCount];
                    for (int index = 0; index < lineCount; index++) {
                        lineName[index] = lineList.get(index).get("Name");
                        lineIDs[index] = lineList.get(index).get("DLinID");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择线路");

                    builder.setItems(lineName, new NoDoubleClickListener_DialogInterface() {
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            // Picking the line already in use does nothing. A different line is
                            // stored first, then the current visit is closed and the list is
                            // rebuilt for the new line.
                            if (getApp().getLineID().equals(lineIDs[which]) == false) {
                                getApp().setLineID(lineIDs[which]);

                                VisitActivity.visitOut(); // 换线路时自动退出当前签到
                                setSignOutVisibility();
                                bindClient();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    // Dialog设备状态处理
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                    alert.show();

                    break;
                case R.id.btSignOut:
                    VisitActivity.visitOut();
                    setSignOutVisibility();
                    bindClient();
                    showMakeText("签退成功");
                    break;
                case R.id.btScan:
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, ScanCaptureActivity.class);
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
            }
        }
    };

    /**
     * Each text change rebuilds the whole list, running the client query again and recomputing
     * distances.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            bindClientItem(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Static, so it can be called without this screen. It records a new visit for clientID under a
     * fresh GUID, and the image arguments are either both present or both null.
     */
    public static void visitIn(String clientID, String imageNameUrl, String imageValue) {
        long nowTime = System.currentTimeMillis();
        String visitID = GuidHelper.getNewGuid();

        // The client and visit IDs are stored in MyApplication before any database writes. The
        // upload call at the end reads the visit ID back from there.
        MyApplication.getInstance().setClientID(clientID);
        MyApplication.getInstance().setVisitID(visitID);

        Location location = GpsService.getLastLocation();

        // Stamping LastVisitDate with the current time puts this client first in bindClientItem's
        // "order by LastVisitDate desc" query.
        DatabaseHelper.getInstance().execSqlToUser(
                new String[] { "update Client set LastVisitDate = '" + DateTimeHelper.getDateTimeString(nowTime) + "' where DCliID = '" + escapeSql(clientID) + "';" });

        // Looks for the latest Visit whose OutTime sorts after the current date string. If one
        // exists, TransitTime is the number of minutes between that sign-out and now.
        List<HashMap<String, String>> autoTransitList = DatabaseHelper.getInstance().getListToUser(
                "select OutTime from Visit where OutTime is not null and OutTime > '" + DateTimeHelper.getDateString() + "' order by OutTime desc limit 0,1;");
        if (autoTransitList.size() == 1) {
            Date autoOutTime = DateTimeHelper.getDateTime(autoTransitList.get(0).get("OutTime"));
            int autoTransitTime = DateTimeHelper.getBetweenMinuteToNow(autoOutTime);
            DatabaseHelper.getInstance().execSqlToUser(
                    new String[] { "insert into Visit(WVisID,DCliID,VisitType,ImageName,ImageValue,InTime,Longitude,Latitude,IsUpIn,IsUpOut,TransitTime) values ('" + visitID + "','" + escapeSql(clientID) + "',"
                            + (imageNameUrl == null ? 0 : 1) + "," + (imageNameUrl == null ? null : "'" + escapeSql(imageNameUrl) + "'") + "," + (imageValue == null ? null : "'" + escapeSql(imageValue) + "'") + ",'"
                            + DateTimeHelper.getDateTimeString() + "','" + (location != null ? location.getLongitude() : 0) + "','" + (location != null ? location.getLatitude() : 0) + "','0','-1','" + autoTransitTime
                            + "')" });
        } else {
            DatabaseHelper.getInstance().execSqlToUser(
                    new String[] { "insert into Visit(WVisID,DCliID,VisitType,ImageName,ImageValue,InTime,Longitude,Latitude,IsUpIn,IsUpOut) values ('" + visitID + "','" + escapeSql(clientID) + "',"
                            + (imageNameUrl == null ? 0 : 1) + "," + (imageNameUrl == null ? null : "'" + escapeSql(imageNameUrl) + "'") + "," + (imageValue == null ? null : "'" + escapeSql(imageValue) + "'") + ",'"
                            + DateTimeHelper.getDateTimeString() + "','" + (location != null ? location.getLongitude() : 0) + "','" + (location != null ? location.getLatitude() : 0) + "','0','-1')" });
        }

        // The picture row reuses visitID both as its own key and as the link to the visit.
        if (imageNameUrl != null && imageValue != null) {
            DatabaseHelper.getInstance().execSqlToUser(
                    new String[] { "insert into TackPicture(WTaPID,WVisID,ED,ImageName,ImageValue,IsUp) values ('" + visitID + "','" + visitID + "','" + DateTimeHelper.getDateTimeString() + "','" + escapeSql(imageNameUrl)
                            + "','" + escapeSql(imageValue) + "','1')" });
        }
        DatabaseHelper.getInstance().setSettingValueToUser("HasTransactionPicture", "0");

        // * 更新信息
        UploadDataManager.getInstance().asyncUploadInfo("visitIn", MyApplication.getInstance().getVisitID()); // 异步上传Visit
    }

    /**
     * Does nothing when no visit is active. Otherwise it stamps the visit's end and clears the
     * stored client and visit IDs.
     */
    public static void visitOut() {
        if (MyApplication.getInstance().getVisitID().length() > 0) {
            leaveCount = 0;
            List<HashMap<String, String>> OutTimeList = DatabaseHelper.getInstance().getListToUser("select InTime from Visit where WVisID='" + MyApplication.getInstance().getVisitID() + "';");
            // If the visit row is missing, no update or upload happens, but the IDs are still
            // cleared below.
            if (OutTimeList.size() == 1) {
                Date nowDate = DateTimeHelper.getDateTime();// 获取当前时间
                Date InDate = DateTimeHelper.getDateTime(OutTimeList.get(0).get("InTime"));// 获取签到进来时间
                // TransactionTime is the number of minutes from the stored InTime to now. OutTime
                // is written from the same nowDate, so the two agree.
                int TransactionTime = DateTimeHelper.getBetweenMinute(nowDate, InDate);
                String nowTime = DateTimeHelper.getDateTimeString(nowDate);
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"UPDATE Visit SET OutTime = '" + nowTime + "',IsUpOut='0',TransactionTime='" + TransactionTime + "' WHERE WVisID='" + MyApplication.getInstance().getVisitID() + "';"});
                // * 更新信息
                UploadDataManager.getInstance().asyncUploadInfo("visitOut", MyApplication.getInstance().getVisitID()); // 异步上传Visit
            }
            MyApplication.getInstance().setClientID("");
            MyApplication.getInstance().setVisitID("");
        }
    }

    /**
     * Returns the stored line if it is scheduled for today. Otherwise it picks the first active
     * line for today by name, or "" if there is none, and stores that choice in MyApplication.
     */
    public static String getLineID() {
        String lineID = MyApplication.getInstance().getLineID();
        // The check on the stored line tests only the weekday and not Status. The fallback query
        // requires Status = 1.
        if (lineID.length() == 0 || DatabaseHelper.getInstance().getCountToUser("Line", "DLinID = '" + escapeSql(lineID) + "' and DaysOfWeek like '%" + DateTimeHelper.getDayOfWeek() + "%'") == 0) {
            List<HashMap<String, String>> lineList = DatabaseHelper.getInstance().getListToUser("select DLinID from Line where Status = 1 and DaysOfWeek like '%" + DateTimeHelper.getDayOfWeek() + "%' order by Name limit 0,1;");
            if (lineList.size() == 1) {
                lineID = lineList.get(0).get("DLinID");
            } else {
                lineID = "";
            }
            MyApplication.getInstance().setLineID(lineID);
        }

        return lineID;
    }

    /**
     * getLineID may switch the stored line as a side effect. When no line is left, the open visit
     * is closed before the list is built.
     */
    private void bindClient() {
        if (getLineID().length() == 0) {
            VisitActivity.visitOut();
        }
        // *生成客户列表
        bindClientItem(null);

        List<HashMap<String, String>> lineList = DatabaseHelper.getInstance().getListToUser("select Name from Line where DLinID = '" + escapeSql(getApp().getLineID()) + "';");
        TextView title = (TextView) findViewById(R.id.title);
        // The title shows the line name only when a Line row is found for the stored ID.
        title.setText("客户列表" + (lineList.size() > 0 ? " [线路:" + lineList.get(0).get("Name") + "]" : ""));
    }

    /**
     * Rebuilds listAdapter.listData from the Client table. It applies the search text, the line
     * and the optional order filter, then adds distance labels and visit state and reverses the
     * order for display.
     */
    private void bindClientItem(String value) {
        String whereName = "";
        // Null, empty or whitespace-only text adds no filter and leaves the keyboard alone.
        if (value != null && value.trim().length() > 0) {
            value = value.trim();

            // 长度>=6时同时匹配条码
            if (value != null && value.length() >= 6) {
                whereName += " and ((Name like '%@VALUE%')\n" + "OR (Mnemonic LIKE '%@VALUE%')\n" + "OR (CustomCode LIKE '%@VALUE%')\n" + "OR (Code LIKE '%@VALUE%')\n" + "OR (Barcode LIKE '%@VALUE%')\n" + ")\n";
            } else {
                whereName += " and ((Name like '%@VALUE%')\n" + "OR (Mnemonic LIKE '%@VALUE%')\n" + "OR (CustomCode LIKE '%@VALUE%')\n" + "OR (Code LIKE '%@VALUE%')\n" + ")\n";
            }
            // Doubling apostrophes keeps the search text inside the SQL string literal. For
            // example, a'b becomes a''b.
            whereName = whereName.replace("@VALUE", value.replace("'", "''"));

            etSearch.setSelection(etSearch.getText().length());
            // Moves the cursor to the end and shows the soft keyboard, using the base class's
            // requestFocusHandler.
            SoftInputHelper.show(etSearch, requestFocusHandler);
        }

        if ("订购会配送".equals(thatActivity)) {
            // Today's date at midnight with a +08:00 offset. %2b is the URL-encoded '+'.
            String urlValue = DateTimeHelper.getDateString() + "T00:00:00%2b08:00";
            String url = "AActTradeFairOrder?$filter=((ExecutionDate le " + urlValue + " and Expiration ge " + urlValue + ") and A_Dic_Client/A_Dic_LineClient/any(x:x/DLinID eq " + getApp().getLineID() + ") and A_Act_TradeFairOrderSub/any(x:x/RemainQuantity gt 0))&$select=DCliID";
            try {
                // Waits for the OData result before building the list. On an exception the trace
                // is printed and the list is built without the client filter. An empty
                // result adds no client filter.
                JSONObject urlResult = new JSONObject(new OdataTask(url).execute().get());
                JSONArray items = urlResult.getJSONArray("value");
                String clientFilter = "";
                for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.getJSONObject(index);
                    if (index == 0) {
                        // Builds one OR group. For IDs A and B the result is " and (DCliID = 'A'
                        // or DCliID = 'B' )\n", and an empty array adds nothing.
                        clientFilter = clientFilter + " and (DCliID = '" + escapeSql(item.getString("DCliID")) + "' ";
                    } else {
                        clientFilter = clientFilter + " or DCliID = '" + escapeSql(item.getString("DCliID")) + "' ";
                    }
                    if (index == items.length() - 1) {
                        clientFilter = clientFilter + ")\n";
                    }
                }
                whereName = whereName + clientFilter;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The list is emptied before the query, so a search that finds nothing shows an empty
        // list.
        listAdapter.listData.clear();
        boolean query_line = DatabaseHelper.getInstance().getSettingValueToDefault("QueryLine", "0").equals("1") ? true : false;
        String sql = "select DCliID,DClTID,Name,LastVisitDate,Prepay,Arrears,Barcode,Longitude,Latitude from Client where Status = 1" + whereName;
        // Without any filter text, results always stay on the current line. Once a search or order
        // filter is present, they stay on it only when QueryLine is "1"; otherwise they span all
        // active clients.
        if ((whereName != null && whereName.length() > 0 && query_line) || (whereName == null || whereName.length() == 0)) {
            sql += " and DCliID in (select DCliID from LineClient where DLinID = '" + escapeSql(getApp().getLineID()) + "')";
        }
        // Most recently visited first, then by Code. The current client's row relies on this
        // order.
        sql += " order by LastVisitDate desc,Code;";

        // 获取所有数据
        List<HashMap<String, String>> clientAllList = DatabaseHelper.getInstance().getListToUser(sql);

        if (clientAllList.size() > 0) {
            Location location = GpsService.getLastLocation();
            if (location != null) {
                for (HashMap<String, String> map : clientAllList) {
                    String longitude = map.get("Longitude");
                    String latitude = map.get("Latitude");
                    // Uses the same coordinate rule as the long-press menu: both values present
                    // and neither starting with "0".
                    if (!getNullStringToEmpty(longitude).equals("") && !getNullStringToEmpty(latitude).equals("") && longitude.startsWith("0") == false && latitude.startsWith("0") == false) {
                        float[] results = new float[1];
                        Location.distanceBetween(location.getLatitude(), location.getLongitude(), Double.valueOf(latitude), Double.valueOf(longitude), results);
                        // Only distances from 0 up to, but not including, 2,000,000 metres get a
                        // Distance entry. Farther clients sort and display as having no distance.
                        if (results[0] >= 0 && results[0] < 2 * 1000 * 1000) { // 0 <= 距离 < 2*1000*1000
                            map.put("Distance", Integer.toString((int) results[0]));
                        }
                    }
                }
                // The toast runs on every rebuild, including each keystroke in the search box.
                showMakeText("长按可修改线路\n有位置信息的客户可跳转到导航");
            } else {
                showMakeText("无法获取当前位置");
            }

            String thisClientID = MyApplication.getInstance().getClientID();
            // Only the first row is checked. visitIn stamps the signed-in client's LastVisitDate
            // with the current time, so that client normally sorts first. With no active visit,
            // thisClientID is "" and no row matches.
            boolean thisClientExist = clientAllList.get(0).get("DCliID").equals(thisClientID);
            HashMap<String, String> thisClient = null;
            if (thisClientExist) {
                thisClient = clientAllList.get(0);
                // The current client is taken out before sorting and appended afterwards, so the
                // sort never moves it.
                clientAllList.remove(0);
            }

            // 按距离排序(当天已签到的客户不参与)
            if (location != null) {
                // Sorts by distance in descending order, farthest first, because the loop below
                // inserts each row at index 0 and so reverses the list. A client without a
                // distance compares as smaller and ends up at the bottom of the screen. Clients
                // visited today compare equal to each other and smaller than all others, so they
                // keep the order the query put them in.
                Collections.sort(clientAllList, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> map1, HashMap<String, String> map2) {
                        String strLastVisitDate1 = getNullStringToEmpty(map1.get("LastVisitDate"));
                        String strLastVisitDate2 = getNullStringToEmpty(map2.get("LastVisitDate"));
                        String strDistance1 = getNullStringToEmpty(map1.get("Distance"));
                        String strDistance2 = getNullStringToEmpty(map2.get("Distance"));
                        boolean today1 = !"".equals(strLastVisitDate1) && DateTimeHelper.getBetweenDayToNow(DateTimeHelper.getDate(strLastVisitDate1)) == 0;
                        boolean today2 = !"".equals(strLastVisitDate2) && DateTimeHelper.getBetweenDayToNow(DateTimeHelper.getDate(strLastVisitDate2)) == 0;
                        if (today1 || today2) { // 当天的客户不排序
                            return today1 == today2 ? 0 : (today1 ? -1 : 1);
                        } else if ("".equals(strDistance1) && "".equals(strDistance2)) {
                            return 0;
                        } else if ("".equals(strDistance1)) {
                            return -1;
                        } else if ("".equals(strDistance2)) {
                            return 1;
                        } else {
                            int distance1 = Integer.parseInt(strDistance1);
                            int distance2 = Integer.parseInt(strDistance2);
                            if (distance1 < distance2) {
                                return 1;
                            } else if (distance1 > distance2) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                });
            }
            if (thisClientExist) {
                // Appended last, the current client ends up at the top of the screen once the loop
                // below inserts each row at index 0.
                clientAllList.add(thisClient);
            }

            // * 获取客户类型数据
            String visibleClientType = "0";
            // The type names are loaded only when VisibleClientType is "1". Any exception leaves
            // the list null, and the titles then carry no type.
            List<HashMap<String, String>> clientTypeList = null;
            try {
                visibleClientType = DatabaseHelper.getInstance().getSettingValueToDefault("VisibleClientType", "0"); // 外部设置参数,是否列表显示客户类型(0否1是)
                if (visibleClientType.equals("1")) {
                    clientTypeList = DatabaseHelper.getInstance().getListToAgency("select DClTID,Name from ClientType;");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (HashMap<String, String> map : clientAllList) {
                String clientID = map.get("DCliID");
                String clientType = map.get("DClTID");
                String lastVisitDate = getNullStringToEmpty(map.get("LastVisitDate"));
                String distance = getNullStringToEmpty(map.get("Distance"));

                // Each row uses the client ID as its key and an HTML body showing prepayment in
                // green, arrears in red and the last visit time. The Barcode is stored as the
                // value that scanCode splits.
                DefaultSwipeModel listModel = new DefaultSwipeModel(clientID, "客户:" + map.get("Name"), "预付款:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(map.get("Prepay")), "#00FF00") + "元　　欠款:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(map.get("Arrears")), "red") + "元\n最近签到:" + lastVisitDate,
                        map.get("Barcode"));
                listModel.setIsHtml(true);

                try {
                    if (visibleClientType.equals("1") && clientTypeList != null && clientTypeList.size() > 0) {
                        for (HashMap<String, String> typeMap : clientTypeList) {
                            // A null DClTID makes equals throw. The catch below keeps the row's
                            // title without a type.
                            if (clientType.equals(typeMap.get("DClTID"))) {
                                listModel.setTitle(listModel.getTitle() + "(" + typeMap.get("Name") + ")");
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 30 metres shows "within 50 m", 420 shows "420 m", and 1500 is divided by 1000.0
                // through MathHelper.div and shown in kilometres.
                if (!"".equals(distance)) {
                    int distanceInt = Integer.parseInt(distance);
                    if (distanceInt <= 50) { // <=50
                        listModel.setRightTitle("50米以内");
                    } else if (distanceInt < 1000) {
                        listModel.setRightTitle(distance + "米");
                    } else {
                        listModel.setRightTitle(ConvertHelper.removeZeroValue(MathHelper.div(distanceInt, 1000.0)) + "公里"); // 这里需要使用浮点数处理
                    }
                }

                // The current client and any client visited today get a coloured tag. Blue means
                // today's transaction tables have a row for the client, and #FF4500 means they do
                // not.
                if (clientID.equals(thisClientID)) { // 当前客户
                    boolean clientTransaction = isClientTransaction(clientID);
                    listModel.setTitle(ConvertHelper.getColorString(listModel.getTitle() + " [当前签到" + (clientTransaction ? "已交易" : "未交易") + "]", clientTransaction ? "blue" : "#FF4500"));
                } else { // 非当前客户
                    if (!"".equals(lastVisitDate) && DateTimeHelper.getBetweenDayToNow(DateTimeHelper.getDate(lastVisitDate)) == 0) {
                        boolean clientTransaction = isClientTransaction(clientID);
                        listModel.setTitle(ConvertHelper.getColorString(listModel.getTitle() + " [今日已签到" + (clientTransaction ? "已交易" : "未交易") + "]", clientTransaction ? "blue" : "#FF4500"));
                    } else {
                        listModel.setTitle(listModel.getTitle() + " [今日未签到]");
                    }
                }

                // Inserting at index 0 reverses the order built above. The most recent visit from
                // the query ends up last, and the sorted client that is farthest away ends up
                // first.
                listAdapter.listData.add(0, listModel);
            }
        } else {
            showMakeText("没有查询到客户");
        }
        // Runs even when no client was found, so the cleared list is redrawn as empty.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Doubles each single quote for use inside a SQL string literal and passes null through
     * unchanged.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns true when any of eleven document tables holds a row for this client with ED from the
     * start of today up to, but not including, the start of tomorrow. The comparison is on date
     * text.
     */
    private boolean isClientTransaction(String clientID) {
        String where = " where DCliID = '" + escapeSql(clientID) + "' and ED >= '" + DateTimeHelper.getDateString() + "' and ED < '" + DateTimeHelper.getDateString(DateTimeHelper.getDateAfter(DateTimeHelper.getDateTime(), 1)) + "'";
        String sql = "select (select count(1) from Sell" + where + ")+(select count(1) from Sales" + where + ")+(select count(1) from Return" + where + ")+(select count(1) from Exchange" + where + ")+(select count(1) from Checkout" + where
                + ")+(select count(1) from Prepay" + where + ")+(select count(1) from Payment" + where + ")+(select count(1) from DeliveryForPre" + where + ")+(select count(1) from ReturnForPre" + where + ")+(select count(1) from Redeem "
                + where + ")+(select count(1) from TradeFairDelivery " + where + ") as sum_count";
        List<HashMap<String, String>> thisList = DatabaseHelper.getInstance().getListToUser(sql);
        // The summed count always comes back as one row, and any total above 0 means the client
        // traded today.
        return Integer.parseInt(thisList.get(0).get("sum_count")) > 0 ? true : false;
    }

    private void setSignOutVisibility() {
        if (getApp().getVisitID().length() > 0) {
            btSignOut.setVisibility(View.GONE);
        } else {
            btSignOut.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScanBarcodeSuccess(String scanResult) {
        etSearch.setText(null);
        scanCode(scanResult);
    }

}
