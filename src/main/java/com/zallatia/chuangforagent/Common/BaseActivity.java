/*
 * Base for the app's activities. Each activity registers with ActivityManager on creation and
 * leaves it after destruction, and reads its title from the ActivityTitle extra. If it implements
 * OnScanBarcodeListener, the base drives a scan device through the activity's lifecycle and key
 * events. It also works around the Android 8.0 orientation check for translucent or floating
 * windows, and offers one reusable toast and progress dialog. Static checks cover a daily lock
 * date and a system clock that went back.
 */
package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zallatia.chuangforagent.ScanDevice.IScanDevice;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * @title 窗口基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    public BaseActivity thisActivity = this;//获取自身的引用
    public String thisActivityTitle = null;

    private IScanDevice _scanDevice = null;
    private String _activityName = null;
    private MyApplication _app = null;
    private Toast _toast = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate, so ActivityManager holds the activity for the whole of
        // its creation.
        ActivityManager.getInstance().add(thisActivity);//将当前窗口加入到窗口集合

        //取出Activity标题
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            this.thisActivityTitle = bundle.getString("ActivityTitle");
        }

        // Only activities that implement OnScanBarcodeListener get a scan device; for all others
        // _scanDevice stays null, and every scan-device call below is skipped.
        if (this instanceof OnScanBarcodeListener) {
            _scanDevice = ScanDeviceManager.getNewInstance();
            if (_scanDevice!=null) {
                _scanDevice.onCreate(this);
            }
        }

        //Only fullscreen opaque activities can request orientation
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
    }

    //Only fullscreen opaque activities can request orientation
    private void fixOrientation() {
        try {
            // Sets the private mActivityInfo orientation to unspecified by reflection; a failure
            // is only printed and leaves the orientation unchanged.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        TypedArray ta = null;
        try {
            // Reads the internal Window styleable array and calls the hidden static
            // ActivityInfo.isTranslucentOrFloating on it. Any reflection failure gives false, and
            // the TypedArray is recycled in every case.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        return isTranslucentOrFloating;
    }

    //Only fullscreen opaque activities can request orientation
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26, translucent or floating activities drop orientation requests instead of
        // passing them on.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    public void scanDeviceOpen() {
        if (_scanDevice!=null) _scanDevice.onResume();
    }

    public void scanDeviceClose() {
        if (_scanDevice!=null) _scanDevice.onPause();
    }

    @Override
    protected void onResume() {
        // The scanner opens before super.onResume and closes before super.onPause, so it runs only
        // while the activity is in the foreground.
        this.scanDeviceOpen();

        super.onResume();
    }

    @Override
    protected void onPause() {
        this.scanDeviceClose();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The scan device is released before super.onDestroy. The activity leaves ActivityManager
        // last, and delete there also calls finish.
        if (_scanDevice != null)
            _scanDevice.onDestroy();

        super.onDestroy();

        ActivityManager.getInstance().delete(thisActivity);//从窗口集合中删除
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The scan device sees each key event first; if it consumes the event, normal dispatch is
        // skipped and true is returned.
        if (_scanDevice==null || !this._scanDevice.dispatchKeyEvent(event)) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    protected String getActivityName() {
        if (_activityName == null) {
            String activityName = thisActivity.toString();
            // Takes the text between the last dot and the @ of Object.toString; for example,
            // a.b.MainActivity@1a2b gives MainActivity, which is then cached.
            _activityName = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.indexOf("@"));
        }
        return _activityName;
    }

    public MyApplication getApp() {
        if (_app == null) {
            _app = MyApplication.getInstance();
        }
        return _app;
    }

    public void showMakeText(String text) {
        // The previous toast is cancelled first, so at most one toast from this activity is
        // visible; if creating or showing fails, the reference is cleared.
        hideMakeText();
        try {
            _toast = Toast.makeText(thisActivity, text, Toast.LENGTH_LONG);
            _toast.show();
        } catch (Exception e) {
            hideMakeText();
        }
    }

    public void hideMakeText() {
        if (_toast != null) {
            _toast.cancel();
            _toast = null;
        }
    }

    /**
     * One progress dialog per activity, created on demand and set to null after dismissal, so the
     * next show builds a new one.
     */
    private AlertDialog alertDialog;

    public void dismissProgressDialog() {
        // Posted to the UI thread so it can be called from background work; nothing is dismissed
        // while the activity is finishing.
        thisActivity.runOnUiThread(() -> {
            if (alertDialog != null && alertDialog.isShowing() && !thisActivity.isFinishing()) {
                alertDialog.dismiss();
                alertDialog.cancel();
                alertDialog = null;
            }
        });
    }

    public void showProgressDialog(final String text) {
        // Reuses a live dialog and only updates its message, so repeated calls don't stack
        // dialogs; the dialog can't be cancelled by back or by touching outside it.
        thisActivity.runOnUiThread(() -> {
            if (alertDialog == null) {
                alertDialog = new GenericProgressDialog(thisActivity);
            }

            alertDialog.setMessage(text);
            ((GenericProgressDialog) alertDialog).setProgressVisiable(true);
            alertDialog.setCancelable(false);
            ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);//通过设备辅助类设置按键状态
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
        });
    }

    public static boolean isLock(BaseActivity activity) {
        boolean isLock = false;
        try {
            //锁定日期
            String lastLockTime = DatabaseHelper.getInstance().getSettingValueToUser("LastLockTime", "2015-06-29 00:00:00");
            // The literal string null, in any case, turns the lock off. Otherwise the activity is
            // locked when getBetweenDayToNow for the stored date is zero or less; a null activity
            // is never locked.
            if (!lastLockTime.toLowerCase().equals("null") && DateTimeHelper.getBetweenDayToNow(DateTimeHelper.getDate(lastLockTime)) <= 0 && activity!=null) {
                isLock = true;
            }
            if (isLock) {
                activity.showMakeText("今日已锁定,如需操作,请联系管理员!");
                // The message is shown and the activity finished here, so callers only need the
                // returned flag to stop further work.
                activity.finish();
            }
        } catch (Exception e) {
            // Any exception leaves the result false.
            e.printStackTrace();
        }
        return isLock;
    }

    //检查系统时间是否比上次检查时间早10分钟以上
    public static boolean isTimeError(BaseActivity activity) {
        boolean isBack = false;
        try {
            Date lastCheckTime = DateTimeHelper.getDateTime(DatabaseHelper.getInstance().getSettingValueToUser("LastCheckTime", "2015-06-29 00:00:00"));
            Date nowTime = DateTimeHelper.getDateTime();
            // Trips when getBetweenMinute(nowTime, lastCheckTime) is -10 or less; any other result
            // counts as a good check.
            if (DateTimeHelper.getBetweenMinute(nowTime, lastCheckTime) <= -10) {
                isBack = true;
            }
            if (isBack) {
                activity.showMakeText("当前系统日期时间错误,请注销后重新登录!");
                activity.finish();
            } else {
                // Only a good check stores the current time, so after an error later calls still
                // compare against the old stored time.
                DatabaseHelper.getInstance().setSettingValueToUser("LastCheckTime", DateTimeHelper.getDateTimeString(nowTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBack;
    }

    public static String getNullStringToEmpty(String text) {
        return (text == null) ? "" : text;
    }
}
