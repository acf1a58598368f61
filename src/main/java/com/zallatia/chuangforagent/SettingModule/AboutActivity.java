/*
 * Shows the installed app version and offers three actions: checking the server for a newer
 * version, opening the update-notes screen, and zipping the app's data directory for upload. A
 * version check POSTs to the server, reads field "v" and compares it with the installed version
 * through compareVersion. A newer version leads through the static chain updateApp, downloadApp
 * and installApp. In that chain each dialog's button or task callback starts the next step. Those
 * three methods are static and take the BaseActivity to show their dialogs on. They share the
 * static isUpdate flag and newVersionCode.
 */
package com.zallatia.chuangforagent.SettingModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DownloadLatestAppTask;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.HttpTask;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.UploadZipFileTask;
import com.zallatia.chuangforagent.Common.ZipHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends SwipeBackActivity {
    /**
     * Version last read from the server by a check on this screen. onRequestPermissionsResult
     * downloads this value, so until a check succeeds it still holds the initial literal.
     */
    private static String newVersionCode = "2.9.18";
    /**
     * While true, updateApp shows nothing. It is set just before the installer starts and cleared
     * when a download ends, the prompt is cancelled or a check from this screen finds a newer version.
     */
    private static boolean isUpdate = false;
    /**
     * Request code that onRequestPermissionsResult answers either by downloading on a grant or by
     * opening the unknown-sources settings on a denial.
     */
    private static final int INSTALL_APK_REQUESTCODE = 992;
    private TextView tvVersion;
    private Button btUpdate;
    private Button btUpdateInfo;
    private Button btUploadFile;
    /**
     * Installed version taken from the application object. It is compared against the server value
     * and passed to updateApp, so a cancel can record it through setMaxAppVersion.
     */
    private String oldVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        tvVersion = findViewById(R.id.tvVersion);
        btUpdate = findViewById(R.id.btUpdate);
        btUpdateInfo = findViewById(R.id.btUpdateInfo);
        btUploadFile = findViewById(R.id.btUploadFile);
        oldVersion = getApp().getAppVersion();
        tvVersion.setText(oldVersion);
        btUpdate.setOnClickListener(myOnClickListener);
        btUpdateInfo.setOnClickListener(myOnClickListener);
        btUploadFile.setOnClickListener(myOnClickListener);
    }

    /**
     * One no-double-click listener serves all three buttons and dispatches on the view id.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.btUpdate:
                    // POST version check. The response's "v" field holds the latest version
                    // string, which also replaces the static newVersionCode.
                    HttpTask task = new HttpTask("https://web.app-vendor.example/App/Version?t=1", "POST", thisActivity, "检查更新中,请稍候");
                    task.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                        @Override
                        public void onSuccess(JSONObject respObject) {
                            try {
                                newVersionCode = respObject.getString("v");
                                // Only a strictly greater server version prompts, while an equal
                                // or older one shows the up-to-date toast. A missing "v" field
                                // lands in the catch blocks, and then nothing is shown.
                                if (compareVersion(newVersionCode, oldVersion) > 0) {
                                    // Clearing the flag here means an explicit check from this
                                    // screen always shows the prompt, even after an earlier
                                    // installer launch left isUpdate true.
                                    isUpdate = false;
                                    updateApp(thisActivity, newVersionCode, oldVersion);
                                } else {
                                    showMakeText("当前版本已经是最新的!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errText) {
                            showMakeText(errText);
                        }
                    });
                    task.execute();
                    break;
                case R.id.btUpdateInfo:
                    Intent updateInfoIntent = new Intent(getApplicationContext(), UpdateInfoActivity.class);
                    startActivity(updateInfoIntent);
                    break;
                case R.id.btUploadFile:
                    TextView tv = new TextView(thisActivity);
                    tv.setTextColor(getResources().getColor(R.color.colorGray));
                    tv.setText("\n确定上传当前软件操作数据文件到服务器?\n\n建议wifi环境下上传"+"\n");
                    tv.setPadding(10, 10, 10, 10);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(16);
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setCancelable(false);
                    builder.setOnCancelListener(null);
                    builder.setTitle("上传文件");
                    builder.setView(tv);
                    builder.setPositiveButton("上传", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int id) {
                            // 先删除日志文件
                            try {
                                // Old log files are pruned by time before zipping. A failure here
                                // is only logged, and zipping still goes ahead.
                                FileHelper.removeFileByTime(FileHelper.getDataPath() + "/logs/");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // 压缩文件
                            String zipFilePath = MyApplication.getInstance().getUserCode()
                                    + "_" + DateTimeHelper.getCodeDateFormat().format(new Date(System.currentTimeMillis()))
                                    + ".zip";
                            // The archive name is the user code, an underscore, the formatted
                            // current time and ".zip", placed in the data path's files folder.
                            zipFilePath = FileHelper.getDataPath() + "/files/" + zipFilePath;
                            try {
                                // The whole data path is zipped. On failure the path is blanked,
                                // so the emptiness check below skips the upload.
                                ZipHelper.zip(FileHelper.getDataPath(), zipFilePath);
                            } catch (Exception ex) {
                                showMakeText("压缩失败");
                                ex.printStackTrace();
                                zipFilePath = "";
                            }
                            if (!zipFilePath.equals("")) {
                                UploadZipFileTask uploadZipFileTask = new UploadZipFileTask(zipFilePath, thisActivity, "正在上传软件操作数据文件");
                                // Effectively final copy so the anonymous callbacks can capture
                                // the path.
                                String finalFilePath = zipFilePath;
                                uploadZipFileTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                                    @Override
                                    public void onSuccess(JSONObject respObject) {
                                        showMakeText("上传成功");
                                        // The local zip is deleted after the upload whether it
                                        // succeeds or fails, so archives do not pile up in the
                                        // files folder.
                                        try {
                                            File tempFile = new File(finalFilePath);
                                            if (tempFile.exists()) {
                                                tempFile.delete();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(String errText) {
                                        showMakeText(errText);
                                        try {
                                            File tempFile = new File(finalFilePath);
                                            if (tempFile.exists()) {
                                                tempFile.delete();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                uploadZipFileTask.execute();
                            }
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity,alertDialog);
                    alertDialog.show();
                    break;
            }
        }
    };


    /**
     * 比较两个变量的值大小
     * 只要有一项>,则结果为>
     * 只要有一项<,则结果为<
     * 全部=,则为=
     *
     * @param version1 需要比较的值
     * @param version2 需要比较的值
     * @return >0 version1>version2
     *       =0 version1=version2
     *       <0 version1<version2
     * @throws Exception 输入的数值不合法
     */
    public static int compareVersion(String version1, String version2) throws Exception {
        // Either null throws. An empty string splits into one empty segment and is compared like
        // any other segment.
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }
        String[] versionArray1 = version1.split("\\.");//注意此处为正则匹配，不能用"."；
        String[] versionArray2 = version2.split("\\.");
        int idx = 0;
        // Segments are compared as text. A longer segment counts as larger, and equal-length
        // segments are compared by character order; for plain digits without leading zeros this
        // matches numeric order. diff is assigned inside the loop condition, so the loop exits
        // holding the first nonzero difference. Example: for 2.10.1 against 2.9.18, "2" matches,
        // then "10" against "9" gives a length difference of 1, so 2.10.1 is newer.
        int minLength = Math.min(versionArray1.length, versionArray2.length);//取最小长度值
        int diff = 0;
        while (idx < minLength
                && (diff = versionArray1[idx].length() - versionArray2[idx].length()) == 0//先比较长度
                && (diff = versionArray1[idx].compareTo(versionArray2[idx])) == 0) {//再比较字符
            ++idx;
        }
        //如果已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；
        diff = (diff != 0) ? diff : versionArray1.length - versionArray2.length;
        // Only the sign matters, because the magnitude is a raw length or character difference.
        // Example: 2.9 against 2.9.1 matches on both shared segments, so the result is 2 - 3 = -1.
        return diff;
    }

    /**
     * 获取是否开启未授权的渠道权限
     */
    public static boolean getUnknownSource(Activity context) {
        // Reads the legacy install-from-unknown-sources setting from whichever settings table
        // holds it on this API level. An absent value defaults to 0, which counts as off.
        if (Build.VERSION.SDK_INT < 3) {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.INSTALL_NON_MARKET_APPS, 0) == 1;
        } else if (Build.VERSION.SDK_INT < 17) {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0) == 1;
        }
    }


    /**
     * Shorthand for the four-argument form with no extra message text.
     */
    public static void updateApp(final BaseActivity activity, final String newVersionCode, final String oldVersionCode) {
        updateApp(activity, newVersionCode, oldVersionCode, null);
    }

    public static void updateApp(final BaseActivity activity, final String newVersionCode, final String oldVersionCode, String text) {
        if (!isUpdate) {
            TextView tv = new TextView(activity);
            // Optional caller text comes first, followed by a blank line. Null or empty text adds
            // nothing.
            String messageText = text != null && text.length() > 0 ? text + "\n\n" : "";
            messageText += "发现新版本 V" + newVersionCode + " ,是否更新?";
            messageText += "\n\n建议wifi环境下更新";
            tv.setTextColor(activity.getResources().getColor(R.color.colorGray));
            tv.setText("\n" + messageText + "\n");
            tv.setPadding(10, 10, 10, 10);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            // Not cancelable, so a back press or an outside tap cannot dismiss the dialog; only
            // its two buttons close it.
            builder.setCancelable(false);
            builder.setOnCancelListener(null);
            builder.setTitle("软件更新");
            builder.setView(tv);
            builder.setPositiveButton("更新", new NoDoubleClickListener_DialogInterface() {
                @Override
                public void onNoDoubleClick(DialogInterface dialog, int id) {
                    // The legacy-setting check only toasts and opens the security settings. It
                    // does not stop the steps below, so on API levels under 26 the download still
                    // starts.
                    if (!getUnknownSource((Activity) activity)) {
                        activity.showMakeText("需要打开未知来源选项后才可安装新版本!");
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        activity.startActivity(intent);
                    }
                    // From API 26 the per-app install permission decides instead. Without it the
                    // user is sent to this package's unknown-sources page, and this tap starts no
                    // download.
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (!activity.getPackageManager().canRequestPackageInstalls()) {
                            activity.showMakeText("需要打开未知来源选项后才可安装新版本!");
                            Uri packageURI = Uri.parse("package:" + MyApplication.getContext().getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            activity.startActivity(intent);
                        } else {
                            downloadApp(activity, newVersionCode);
                        }
                    } else {
                        downloadApp(activity, newVersionCode);
                    }


                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                @Override
                public void onNoDoubleClick(DialogInterface dialog, int id) {
                    // Cancelling clears the flag and records the installed version through
                    // setMaxAppVersion.
                    isUpdate = false;
                    activity.getApp().setMaxAppVersion(oldVersionCode);
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            ScanDeviceHelper.alertDialogSetDeviceStatus(activity, alertDialog);
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant under this request code the static newVersionCode is downloaded. An empty
        // result array, as when the request is interrupted, is treated like a denial and opens the
        // unknown-sources page.
        if (requestCode == INSTALL_APK_REQUESTCODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadApp(thisActivity, newVersionCode);
            } else {
                //缺少权限,跳转页面设置
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivity(intent);
            }
        }
    }

    public static void downloadApp(final BaseActivity activity, String newVersionCode) {
        // The task's success JSON carries the downloaded APK path under "result", which is handed
        // to installApp. A missing key or a failure inside installApp shows the install-failed
        // toast.
        DownloadLatestAppTask task = new DownloadLatestAppTask(newVersionCode, activity, "正在下载新版本 V" + newVersionCode);
        task.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
            @Override
            public void onSuccess(JSONObject respObject) {
                try {
                    String apkFile = respObject.getString("result");
                    installApp(activity, apkFile);
                } catch (Exception ex) {
                    activity.showMakeText("安装失败");
                    ex.printStackTrace();
                }
                // isUpdate is cleared after either outcome. installApp only shows its dialog here;
                // the flag is set again only when that dialog's install button launches the
                // installer.
                isUpdate = false;
            }

            @Override
            public void onError(String errText) {
                isUpdate = false;
                activity.showMakeText(errText);
            }
        });
        task.execute();
    }

    public static void installApp(final BaseActivity activity, final String apkFile) {
        TextView tv = new TextView(activity);
        tv.setTextColor(activity.getResources().getColor(R.color.colorGray));
        tv.setText("\n下载完成,点击安装新版本" + "\n");
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle("软件安装");
        builder.setView(tv);
        builder.setPositiveButton("安装", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int id) {
                File file = new File(apkFile);
                // A missing file only toasts its path, and the dialog closes either way.
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the package installer start in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                        Uri providerURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.setDataAndType(providerURI, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    // Set before the installer starts, so updateApp stays silent from then on
                    // until a download ends, the prompt is cancelled or a new check finds a newer
                    // version.
                    isUpdate = true;
                    activity.startActivity(intent);

                } else {
                    activity.showMakeText("安装失败,无法找到" + apkFile);
                }
                dialog.dismiss();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(activity, alertDialog);
        alertDialog.show();
    }
}
