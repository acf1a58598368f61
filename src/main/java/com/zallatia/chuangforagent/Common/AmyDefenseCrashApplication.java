/*
 * Installs DefenseCrash with this application as its exception handler, so caught exceptions
 * arrive in onCaughtException. Each report holds a header with the logged-in user, device and
 * build details collected once per process, and the exception's cause chain. The report is written
 * to a text file through LogHelper, and the returned path is handed to UploadZipFileTask. The
 * black-screen and safe-mode callbacks do nothing.
 */
package com.zallatia.chuangforagent.Common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.zallatia.chuangforagent.CustomException.AmyException;
import com.android.tony.defenselib.DefenseCrash;
import com.android.tony.defenselib.handler.IExceptionHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AmyDefenseCrashApplication extends Application implements IExceptionHandler {
    public static final String TAG = AmyDefenseCrashApplication.class.getName();
    private String _deviceInfoString = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installed in attachBaseContext, which runs before onCreate, so exceptions raised during
        // the rest of app startup also reach this handler.
        DefenseCrash.initialize();
        DefenseCrash.install(this);
    }

    @Override
    public void onMayBeBlackScreen(Throwable e) {
    }

    @Override
    public void onEnterSafeMode() {
    }

    @Override
    public void onCaughtException(Thread thread, Throwable e, boolean isSilent) {
        //打印信息
        e.printStackTrace();
        //写入文件
        String file = saveErrorFile(e);
        // A null path means writing the file failed, so there is nothing to upload.
        if (file != null) {
            new UploadZipFileTask(file).execute();
        }
    }

    private String getDeviceInfoString() {
        // Built only once and kept in _deviceInfoString; if a lookup fails, the partial text is
        // cached and never retried.
        if (_deviceInfoString == null) {
            // LinkedHashMap keeps insertion order, so the app version and SDK lines come before
            // the Build fields in the output.
            LinkedHashMap<String, String> infos = new LinkedHashMap<String, String>();
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    String versionName = pi.versionName == null ? "null" : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    infos.put("APP_VERSION_NAME", versionName + "(2021-03-18)[1]");
                    infos.put("APP_VERSION_CODE", versionCode);

                    infos.put("ANDROID_VERSION_SDK", String.valueOf(Build.VERSION.SDK_INT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads every declared field of Build with get(null), which works for static fields; a
            // field that is null or can't be read throws, is only logged, and is left out.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    infos.put(field.getName(), field.get(null).toString());
                } catch (Exception e) {
                    Log.e(TAG, "an error occured when collect crash info", e);
                }
            }

            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                // Each entry becomes one line, such as [ANDROID_VERSION_SDK, 26].
                sb.append("[" + entry.getKey() + ", " + entry.getValue() + "]" + "\n");
            }
            _deviceInfoString = sb.toString();
        }

        return _deviceInfoString;
    }

    private String getStackTraceString(Throwable throwable) {
        String result = "";
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // If the thrown exception is itself an UnknownHostException, the loop never runs and
            // the result is empty.
            Throwable cause = throwable;
            // 遇到UnknownHostException时停止记录
            while (cause != null && !(cause instanceof UnknownHostException)) {
                pw.println();
                // Writes the full trace of the current cause; the loop then moves on through
                // getCause, and each cause is followed by a dashed separator.
                cause.printStackTrace(pw);

                if (cause instanceof AmyException) {
                    String[] parameters = ((AmyException) cause).getParameters();
                    if (parameters != null && parameters.length > 0) {
                        pw.println();
                        for (int i = 0; i < parameters.length; i++) {
                            // Parameters are numbered from 1, so {"a","b"} prints as 参数1: a and
                            // then 参数2: b.
                            pw.print(String.format("参数%1$s: %2$s", i + 1, parameters[i]));
                            pw.println();
                        }
                    }
                }

                pw.print("\n---------------------------------------------------------------------------------------\n");
                cause = cause.getCause();
            }
            result = sw.toString();
        }

        return result;
    }

    private String saveErrorFile(Throwable e) {
        StringBuffer sb = new StringBuffer();
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            // The header line holds the user code, the agency code and the user name; it is
            // skipped when no MyApplication instance exists.
            sb.append(String.format("[%1$s, %2$s@%3$s, %4$s]", "User_Code", app.getUserCode(), app.getAgencyCode(), app.getUserName())).append("\n");
        }
        sb.append(getDeviceInfoString())
                .append("\n")
                .append(getStackTraceString(e))
                .append("\n");
        try {
            // The file name embeds the log timestamp. writeLog returns the path that is passed on
            // for upload, and any exception yields null instead.
            String fileName = "Error_" + DateTimeHelper.getLogDateTimeString() + ".txt";
            String file = LogHelper.writeLog(fileName, sb.toString());
            return file;
        } catch (Exception ex) {
            Log.e(TAG, "an error occured while writing file...", ex);
            return null;
        }
    }
}
