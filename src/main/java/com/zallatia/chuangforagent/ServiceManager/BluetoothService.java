package com.zallatia.chuangforagent.ServiceManager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * 蓝牙服务. LoginActivity starts it when the login screen opens and stops it when that screen is
 * destroyed. The printer link itself is opened per job by PrintManager, so this service only lives
 * alongside the login screen and holds no state.
 */
public class BluetoothService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
