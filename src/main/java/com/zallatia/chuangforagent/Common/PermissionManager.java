package com.zallatia.chuangforagent.Common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 动态权限管理
 * Only dangerous permissions that this API level still grants at run time are checked. Normal
 * ones, and ones that are unknown or obsolete here, count as granted.
 */
public class PermissionManager {
    private static PermissionManager _instance = null;

    public static synchronized PermissionManager getInstance() {
        if (_instance == null) {
            _instance = new PermissionManager();
        }
        return _instance;
    }

    private PermissionManager() {
    }

    /**
     * @title 是否已有全部权限
     */
    public boolean has(Activity activity, String[] permissions) {
        return getMissing(activity, permissions).size() == 0;
    }

    /**
     * @title 是否已有全部权限,没有则申请
     * Asks for the missing ones with ActivityCompat.requestPermissions and returns false; the
     * answer is not waited for.
     */
    public boolean hasAndRequest(Activity activity, String[] permissions) {
        List<String> missing = getMissing(activity, permissions);
        if (missing.size() == 0) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), DefaultConstant.PERMISSION_REQUEST);
        return false;
    }

    private List<String> getMissing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (isRuntime(activity, permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * True when the permission is dangerous and can still be granted to this app on this device.
     */
    private boolean isRuntime(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;//安装时已授予
        }
        int targetSdk = activity.getApplicationInfo().targetSdkVersion;
        // Storage: write has no effect from API 30 on, and neither is granted from API 33 on,
        // once the target reaches that level.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= 30 && targetSdk >= 30) {
            return false;
        }
        if ((Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
                && Build.VERSION.SDK_INT >= 33 && targetSdk >= 33) {
            return false;
        }
        try {
            PermissionInfo info = activity.getPackageManager().getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
