package com.zallatia.chuangforagent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.EncryptionHelper;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.HttpTask;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.PermissionManager;
import com.zallatia.chuangforagent.Common.SystemBarManager;
import com.zallatia.chuangforagent.ServiceManager.BluetoothService;
import com.zallatia.chuangforagent.SettingModule.AboutActivity;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Starting this screen starts the Bluetooth service, caches the device code and may go straight to
 * MainActivity. On success, the login button fills MyApplication from the server reply.
 */
public class LoginActivity extends BaseActivity {

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        SystemBarManager.setBarBackground(this);
    }

    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.VIBRATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };
    private EditText etUserName, etPassword;
    private Button btLogin;
    private TextView txtCopyright;
    private Intent bluetoothServiceIntent;


    /**
     * Set in onCreate and cleared in onDestroy, so it is null while no login screen exists.
     */
    public static BaseActivity loginActivity;

    /**
     * Builds the device code from the Android id, the IMEI and the serial. Any part that throws or
     * is empty is skipped. If nothing was appended, a new GUID is used, so the code then differs
     * on every call. The result is characters 8 to 23 of the MD5 string, upper-cased. That string
     * must be at least 24 characters long, or substring throws.
     */
    public String getSN() {
        String myAndroidDeviceId = "";
        try {
            myAndroidDeviceId += Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager tm = (TelephonyManager) LoginActivity.this.thisActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = "";
            if (android.os.Build.VERSION.SDK_INT>=26){
                imei = tm.getImei();
            }else{
                imei = tm.getDeviceId();
            }
            if (!TextUtils.isEmpty(imei)) {
                myAndroidDeviceId += imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String serial = getSerialNumber();
                // A serial equal to 0123456789ABCDEF, in any letter case, is left out of the
                // device code.
                if (!TextUtils.isEmpty(serial) && ! serial.toUpperCase().equals("0123456789ABCDEF")) {
                    myAndroidDeviceId += serial;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(myAndroidDeviceId)) myAndroidDeviceId = GuidHelper.getNewGuid();
        String sn = EncryptionHelper.stringToMD5(myAndroidDeviceId).substring(8, 24).toUpperCase();
        return sn;
    }

    /**
     * Returns an empty string when the serial cannot be read. API 25 uses Build.SERIAL, and older
     * versions read the ro.serialno system property through reflection.
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    public String getSerialNumber() {
        String serialNumber = "";
        try {
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                serialNumber = Build.getSerial();
            } else if (android.os.Build.VERSION.SDK_INT >= 28) {
                serialNumber = Build.getSerial();
            } else if (android.os.Build.VERSION.SDK_INT > 24) {
                serialNumber = Build.SERIAL;
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialNumber = (String) get.invoke(c, "ro.serialno");
            }

        } catch (Exception e) {
            e.printStackTrace();
            serialNumber = "";
        }
        return serialNumber;
    }

    /**
     * Deletes update packages whose version compares lower than or equal to the current one. For
     * example, AiShangYun_v1.2.3.apk gives the version 1.2.3. A file whose version comparison
     * throws is deleted too.
     */
    public void clearOldApk() {
        File apkDirFile = new File(FileHelper.getDataPath() + "/files/");
        if(apkDirFile.exists() && apkDirFile.isDirectory())
        {
            File[] childFiles = apkDirFile.listFiles();
            String currentVersion = getApp().getAppVersion();
            for(File f: childFiles)
            {
                // Each part of the version has one or two digits, so AiShangYun_v1.10.2.apk
                // matches but a three-digit part does not.
                if (f.getName().matches("^(?i)AiShangYun_v\\d{1,2}\\.\\d{1,2}\\.\\d{1,2}\\.apk$")) {
                    String version = f.getName().replace("AiShangYun_v", "").replace(".apk", "");
                    try {
                        if (AboutActivity.compareVersion(version, currentVersion) <= 0) f.delete();
                    } catch (Exception e) {
                        f.delete();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loginActivity = thisActivity;
        { //启动蓝牙服务并等待完成
            try {
                // get() blocks the main thread until doInBackground has run. onDestroy uses the
                // bluetoothServiceIntent assigned there.
                new ServiceTask().execute().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        { //更新缓存的机器码
            // Refreshed on every launch. The tvSn label below shows this cached value.
            String sn = getSN();
            getApp().setPhoneSn(sn);
        }
        //设置主题
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //页面元素赋值
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btLogin = (Button) findViewById(R.id.btLogin);
        txtCopyright = (TextView) findViewById(R.id.txtCopyright);

        txtCopyright.setText("Copyright © " + DateTimeHelper.getDateString().substring(0, 4) + " appvendor.example");


        //页面元素事件赋值
        btLogin.setOnClickListener(myOnClickListener);

        //检查软件版本号
        String lastVersion = getApp().getAppVersion();
        // lastVersion was read before the stored version is overwritten here, so the auto-login
        // check below compares the previous run with this one.
        String currentVersion = getAppVersionName(thisActivity);
        getApp().setAppVersion(currentVersion);

        //显示基础信息
        TextView txtSn = findViewById(R.id.tvSn);
        txtSn.setText("设备标识:" + getApp().getPhoneSn());
        TextView txtVersion = findViewById(R.id.tvVersion);
        txtVersion.setText("当前版本:" + getApp().getAppVersion());

        //用户名加载上次记录
        etUserName.setText(getApp().getLastLoginUser());

        //清理之前老版本的APK文件
        clearOldApk();

        //检查系统时间
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // A device year before 2017 counts as a wrong clock, and auto-login is skipped. Otherwise,
        // auto-login needs the stored version to equal this one or be "0.0", and hasAndRequest
        // must return true.
        if (currentYear < 2017) {
            showMakeText("当前系统日期时间错误");
        //缓存版本为初次版本或当前版本且App存在必要的授权权限才启动自动登录
        }else if(((lastVersion.equals(currentVersion)) || (lastVersion.equals("0.0")))
                && PermissionManager.getInstance().hasAndRequest(thisActivity, permissions))
        {
            //上次登录时间在10天内才启动自动登录
            if(DateTimeHelper.getBetweenDayToNow(getApp().getLastLoginDate()) <= 10) {
                //时间在正负1小时之内
                int iBetweenHour = 0;
                // If the fetch throws, the difference stays 0 and passes the check below.
                try {iBetweenHour = DateTimeHelper.getBetweenHourToNow(DateTimeHelper.getWebsiteDatetime());} catch (Exception e) {e.printStackTrace();}
                // Both bounds are exclusive on an int, so only a difference of exactly 0 whole
                // hours passes.
                if (iBetweenHour < 1 && (iBetweenHour > -1)) startActivity(new Intent(getApplicationContext(), MainActivity.class));
                else showMakeText("当前系统日期时间错误");
            }
        }
    }

    /**
     * Returns true when the server's MinVersion compares higher than the stored version. It then
     * starts the update request and returns at once without waiting for it, and the caller stops
     * the login. Without a MinVersion key, no update is forced.
     */
    private boolean mustUpdateApp(JSONObject aTaskResult) throws Exception {
        if(aTaskResult.has("MinVersion"))
        {
            final String minVersion = aTaskResult.getString("MinVersion");
            final String oldVersion = getApp().getAppVersion();

            if (AboutActivity.compareVersion(minVersion, oldVersion) > 0) {
                String url = "https://web.appvendor.example/App/StableVersion?t=1";
                HttpTask dialogTask = new HttpTask(url, "POST");
                dialogTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                    @Override
                    public void onSuccess(JSONObject aTaskResult) {
                        try {
                            String newVersion = aTaskResult.getString("v");
                            AboutActivity.updateApp(LoginActivity.this.thisActivity,
                                    newVersion, oldVersion, "当前版本过低,请更新后使用");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(String aErrMsg) {
                    }
                });
                dialogTask.execute();
                return true;
            }
        }

        return false;
    }



    /**
     * UserID, UserName, AgencyCode, AgencyType (an int), QP, MP and PC are required. If one is
     * missing, the exception is caught after the earlier setters have run, and userLogin is never
     * called. UserPhone and CompanyPhone default to "", SP to null, CT to the current time and LT
     * to a fixed date.
     */
    public static void LoginDo(JSONObject aTaskResult) {
        try {
            MyApplication.getInstance().setUserID(aTaskResult.getString("UserID"));
            MyApplication.getInstance().setUserName(aTaskResult.getString("UserName"));
            MyApplication.getInstance().setUserPhone(aTaskResult.has("UserPhone") ? aTaskResult.getString("UserPhone") : "");
            MyApplication.getInstance().setCompanyPhone(aTaskResult.has("CompanyPhone") ? aTaskResult.getString("CompanyPhone") : "");
            MyApplication.getInstance().setAgencyCode(aTaskResult.getString("AgencyCode"));
            MyApplication.getInstance().setAgencyType(aTaskResult.getInt("AgencyType"));
            MyApplication.getInstance().setQueryPath(aTaskResult.getString("QP"));
            MyApplication.getInstance().setMobilePath(aTaskResult.getString("MP"));
            MyApplication.getInstance().setStocktakePath(aTaskResult.has("SP") ? aTaskResult.getString("SP") : null);
            MyApplication.getInstance().setUserFeaturesCode(aTaskResult.getString("PC"));
            MyApplication.getInstance().setLastLoginDate( aTaskResult.has("CT") ? DateTimeHelper.getDateTime(aTaskResult.getString("CT")) : new Date( System.currentTimeMillis()));
            MyApplication.getInstance().setLastLockTime(DateTimeHelper.getDateTime( aTaskResult.has("LT") ? aTaskResult.getString("LT") : "2015-06-29 00:00:00"));
            MyApplication.getInstance().userLogin();

            // The values are read back from MyApplication, so the defaults for CT and LT are what
            // get stored.
            DatabaseHelper.getInstance().setSettingValueToUser("LastCheckTime", DateTimeHelper.getDateTimeString(MyApplication.getInstance().getLastLoginDate()));
            DatabaseHelper.getInstance().setSettingValueToUser("LastLockTime", DateTimeHelper.getDateTimeString(MyApplication.getInstance().getLastLockTime()));

            // This only records the newest available version. Its failure is ignored and does not
            // affect the login.
            String url = "https://web.appvendor.example/App/StableVersion?t=1";
            HttpTask dialogTask = new HttpTask(url, "POST");
            dialogTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                @Override
                public void onSuccess(JSONObject aTaskResult) {
                    try {
                        String newVersion = aTaskResult.getString("v");
                        MyApplication.getInstance().setMaxAppVersion(newVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String aErrMsg) {
                }
            });
            dialogTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取当前程序的版本号
     */
    public static String getAppVersionName(Context context) {
        // Returns "" when the version name is missing or the package lookup fails.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }


    @Override
    protected void onDestroy() {
        // Closing the login screen also stops the Bluetooth service and the push service.
        stopService(bluetoothServiceIntent);
        PushManager.getInstance().stopService(thisActivity);

        loginActivity = null;
        super.onDestroy();
    }

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {

            switch (v.getId()) {
                case R.id.btLogin:
                    //检查动态权限,若没有授权则不让登录,并打开授权说明页面
                    if (PermissionManager.getInstance().has(thisActivity, permissions))
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }

                        //登录
                        final String userName = etUserName.getText().toString().trim();
                        // The name is saved before validation, so even an empty or failed attempt
                        // replaces the remembered user name.
                        getApp().setLastLoginUser(userName);
                        final String password = etPassword.getText().toString().trim();

                        // The value stays 0 when offline or when the fetch throws. The time check
                        // then passes, and the offline case is reported as a network failure
                        // instead.
                        int iBetweenHour = 0;
                        if (MyApplication.isNetworkAvalible())
                        {
                            try { iBetweenHour = DateTimeHelper.getBetweenHourToNow(DateTimeHelper.getWebsiteDatetime());} catch (Exception e) {e.printStackTrace();}
                        }

                        if (iBetweenHour < 1 && (iBetweenHour > -1))
                        {
                            if (!MyApplication.isNetworkAvalible()) {

                                showMakeText("网络连接失败");
                            }
                            else if (userName.equals("")) {

                                showMakeText("账号不能为空");
                            }
                            else if (password.equals("")) {

                                showMakeText("密码不能为空");
                            }
                            else {
                                String url = "https://web.appvendor.example/Verification/Login";
                                final HttpTask loginTask = new HttpTask(url, "POST", LoginActivity.this, "正在登录,请稍候");
                                loginTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                                    @Override
                                    public void onSuccess(JSONObject aTaskResult) {
                                        try {
                                            // A forced update ends here, before any session state
                                            // is written.
                                            if (mustUpdateApp(aTaskResult)) return;

                                            LoginDo(aTaskResult);

                                            getApp().setPassword(password);
                                            // 去除用户名中的"@企业简码"
                                            String agencyCode = aTaskResult.getString("AgencyCode");
                                            // For example, user01@A01 with AgencyCode A01 gives
                                            // user01.
                                            getApp().setUserCode(userName.replace("@" + agencyCode, ""));

                                            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(mainIntent);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(String aErrMsg) {
                                        // The progress dialog is closed before the error is shown.
                                        loginTask.closeDialog();
                                        showMakeText(aErrMsg);
                                    }
                                });
                                try {
                                    JSONObject lparams = new JSONObject();
                                    lparams.put("code", userName);
                                    lparams.put("psd", password);
                                    lparams.put("vc", getApp().getPhoneSn());
                                    lparams.put("from", 1);
                                    lparams.put("version", getApp().getAppVersion());
                                    loginTask.execute(lparams);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            showMakeText("当前系统日期时间错误");
                        }

                        // Runs after every attempt, whatever the outcome. The login request has
                        // already captured the password.
                        etPassword.setText("");
                    } else {
                        // Without all permissions, login is refused and the permission explanation
                        // page is opened with ACTION_VIEW.
                        showMakeText("缺少手机授权,请设置授权后再登录");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("https://web.appvendor.example/App/AuthorizeExplain");
                        intent.setData(content_url);
                        startActivity(intent);
                    }

                    break;
            }
        }
    };

    /**
     * Starts BluetoothService off the main thread, and onCreate waits for it with get().
     */
    private class ServiceTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            bluetoothServiceIntent = new Intent(thisActivity, BluetoothService.class);
            startService(bluetoothServiceIntent);
            return null;
        }
    }
}
