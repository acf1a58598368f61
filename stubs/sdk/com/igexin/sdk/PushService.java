// Stand-in for the push SDK's PushService (com.igexin.sdk, 2.x API). Not the real SDK: the app
// subclasses it and hands the class to PushManager.initialize; it does no work of its own.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
