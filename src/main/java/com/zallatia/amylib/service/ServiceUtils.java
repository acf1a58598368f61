package com.zallatia.amylib.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

/**
 * 服务辅助类
 */
public class ServiceUtils {
    /**
     * On API 26 and above, a service started this way must call startForeground soon after it
     * starts. WakeLockService does this in onCreate.
     */
    public static void startService(Context context,
                                    Class<?> serviceClass) {
        Intent newIntent = new Intent(context, serviceClass);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(newIntent);
        }else {
            context.startService(newIntent);
        }
    }

    public static void stopService(Context context,
                                   Class<?> serviceClass) {
        Intent newIntent = new Intent(context, serviceClass);
        context.stopService(newIntent);
    }

    public static void bindService(Context context,
                                   Class<?> serviceClass,
                                   ServiceConnection serviceConnection){
        Intent newIntent = new Intent(context, serviceClass);
        // BIND_AUTO_CREATE creates the service if it is not running yet, so binding alone can
        // start it.
        context.bindService(newIntent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context,
                                     ServiceConnection serviceConnection){
        context.unbindService(serviceConnection);
    }


    /**
     * Returns false for a null or empty name. The full class name must match exactly, and at most
     * 1000 running services are checked.
     */
    public static boolean isServiceRunning(Context context,
                                           String serviceClassName) {

        boolean isRunning = false;

        if (serviceClassName != null && !"".equals(serviceClassName)) {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) manager
                    .getRunningServices(1000);

            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().toString().equals(serviceClassName)) {
                    isRunning = true;
                    break;
                }
            }
        }

        return isRunning;
    }
}
