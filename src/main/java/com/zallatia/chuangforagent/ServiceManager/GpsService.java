package com.zallatia.chuangforagent.ServiceManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zallatia.amylib.service.WakeLockService;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.R;

//后台定位服务
public class GpsService extends WakeLockService {
    /**
     * 60*1000 = 60,000 ms between fixes asked of each provider. UploadDataService sends the GPS
     * rows hourly, at most GPS_UPLOAD_MAX_COUNT (100) per post.
     */
    private static final int LOCATION_INTERVAL_TIME = 60 * 1000;//定位间隔（单位毫秒）

    /**
     * The newest fix from any provider, in WGS-84 as Android reports it. Null until the first fix
     * or a last known location exists.
     */
    private static Location _lastLocation = null;

    private LocationManager locationManager;

    /*
     * 获取最新的定位信息
     */
    public static Location getLastLocation() {
        return _lastLocation;
    }

    /*
     * 设备GPS是否开启
     */
    public static boolean getGpsEnabled() {
        LocationManager manager = (LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Logs a change made while the service was not running.
        saveGpsStatus();

        //添加注册GPS开关变化的监听器
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, filter);

        requestLocationUpdates(LocationManager.GPS_PROVIDER);
        requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public synchronized void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        try {
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /*
     * 注册定位监听. A provider the device lacks, or a location permission not granted, only skips
     * that provider.
     */
    private void requestLocationUpdates(String provider) {
        try {
            if (locationManager.getAllProviders().contains(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (_lastLocation == null && location != null) {
                    _lastLocation = location;
                }
                locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL_TIME, 0, locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 保存定位信息
     */
    private void saveLocation(Location location) {
        _lastLocation = location;
        String isLogin = MyApplication.getInstance().getUserID().equals("") ? "0" : "1";
        // ED is the primary key with second precision, so a second fix in the same second
        // replaces the first.
        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                "replace into GPS(ED,Longitude,Latitude,Accuracy,Speed,IsLogin,IsUp) values ("
                        + DatabaseHelper.getSqliteString(DateTimeHelper.getDateTimeString()) + ","
                        + DatabaseHelper.getSqliteString(String.valueOf(location.getLongitude())) + ","
                        + DatabaseHelper.getSqliteString(String.valueOf(location.getLatitude())) + ","
                        + DatabaseHelper.getSqliteString(String.valueOf(location.getAccuracy())) + ","
                        + DatabaseHelper.getSqliteString(String.valueOf(location.getSpeed())) + ","
                        + DatabaseHelper.getSqliteString(isLogin) + ",'0');"});
    }

    /*
     * 保存GPS开关记录. The last logged state is kept in MyApplication's GPS_ENABLED ("1" on, "0"
     * off), so a GPSLog row is written only when the GPS provider really changed.
     */
    private void saveGpsStatus() {
        String status = getGpsEnabled() ? "1" : "0";
        if (!status.equals(MyApplication.getInstance().getGpsEnabled())) {
            DatabaseHelper.getInstance().execSqlToUser(new String[]{
                    "replace into GPSLog(ED,Status,IsUp) values ("
                            + DatabaseHelper.getSqliteString(DateTimeHelper.getDateTimeString()) + ","
                            + status + ",'0');"});
            MyApplication.getInstance().setGpsEnabled(status);
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                saveLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                saveGpsStatus();
            }
        }
    };

    @Override
    protected String getNotificationID() {
        return "channelId_Gps";
    }

    @Override
    protected String getNotificationName() {
        return "channelName_Gps";
    }

    @Override
    protected int getNotificationSmallIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    protected String getContentTitle() {
        return "后台定位服务正在开启中";
    }

    @Override
    protected String getContentText() {
        return "后台定位通知";
    }
}
