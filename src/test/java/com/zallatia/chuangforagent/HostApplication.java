package com.zallatia.chuangforagent;

import android.os.Environment;

import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.MyApplication;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * The app's own application as the host starts it (robolectric.properties names it): external
 * storage is mounted, as on a phone, and a storage path that FileHelper cached in an earlier test
 * (whose files Robolectric has removed) is forgotten.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            for (String name : new String[]{"_sdPath", "_dataPath"}) {
                Field field = FileHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
