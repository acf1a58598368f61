package com.zallatia.chuangforagent;

import android.os.Environment;

import com.zallatia.chuangforagent.Common.ActivityManager;
import com.zallatia.chuangforagent.Common.DownloadFileTask;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.MyApplication;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * The app's own application as the host starts it (robolectric.properties names it): external
 * storage is mounted, as on a phone, and what the app's singletons kept from an earlier test (a
 * storage path whose files Robolectric has removed, that test's screens) is forgotten or made
 * again, as a new process would.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            for (String name : new String[]{"_sdPath", "_dataPath"}) forget(FileHelper.class, name);
            forget(ActivityManager.class, "_instance");
            renewDownloadPath();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * DownloadFileTask.FILE_PATH is taken from the data path once, when the class loads: it is made
     * again from this test's storage. It is final, so it is written through Unsafe.
     */
    private static void renewDownloadPath() throws ReflectiveOperationException {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Field path = DownloadFileTask.class.getField("FILE_PATH");
        unsafe.putObject(unsafe.staticFieldBase(path), unsafe.staticFieldOffset(path), FileHelper.getDataPath() + "/files/");
    }

    private static void forget(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
