/*
 * Takes photos for the current visit: it opens CameraActivity from onResume and stores each
 * returned image as a TackPicture row. Because the camera starts in onResume, coming back from it
 * opens the camera again, so in multi mode the user keeps shooting until cancelling. In single
 * mode, or on cancel, a background upload runs and the activity finishes with the camera's result
 * code.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.zallatia.chuangforagent.Common.AsyncHandler;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.OnAsyncHandlerListener;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.CameraActivity;

public class TackPictureActivity extends BaseActivityForWholesale {
    /**
     * True unless the caller passes a "mul" extra of false. In that case the first saved photo
     * ends the activity.
     */
    boolean isMul=true;

    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseActivityForWholesale.isFinish(thisActivity)) {
            return;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens only when there is a visit ID, because each photo row stores visitID.
        if (visitID != null && visitID.length() > 0) {
            Intent openCameraIntent = new Intent();
            openCameraIntent.setClass(thisActivity, CameraActivity.class);
            Bundle bs = getIntent().getExtras();
            if (bs != null && bs.containsKey("title")) {
                openCameraIntent.putExtra("title",bs.getString("title"));
            } else {
                openCameraIntent.putExtra("title", "陈列拍照,完成后点击返回");
            }
            if (bs != null && bs.containsKey("mul")) {
                isMul=bs.getBoolean("mul",true);
            }
            startActivityForResult(openCameraIntent, DefaultConstant.CAMERA_GREQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DefaultConstant.CAMERA_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                final String path = bundle.getString("path");
                final String name = FileHelper.getFileName(path);
                // The image is read into a string and the file is deleted right after, so the
                // database row carries the image content.
                final String value = FileHelper.getFileToString(path);
                FileHelper.deleteFile(path);

                String msg = null;
                // The message is the title plus 完成 with the trailing instruction removed. For
                // example, the default title becomes 陈列拍照完成.
                if (bundle.containsKey("title")) {
                    msg = bundle.getString("title") + "完成";
                    msg = msg.replace(",完成后点击返回", "");
                } else {
                    msg = "陈列拍照完成";
                }
                // 图片类型: 1 签到, 2 交易前, 3 交易后, 4 其他
                int type = 4;
                // The checks run in order and the last match wins: a title with both 签到 and 交易后
                // gives 3, and a title with none stays 4.
                if (msg.contains("签到")) {
                    type = 1;
                }
                if (msg.contains("交易前")) {
                    type = 2;
                }
                if (msg.contains("交易后")) {
                    type = 3;
                }
                final String id = GuidHelper.getNewGuid();
                // ImageType is written as a quoted string, and IsUp starts as '0'.
                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                        "insert into TackPicture(WTaPID,WVisID,ED,ImageName,ImageValue,IsUp,ImageType) values " +
                                "(" + quote(id) + "," + quote(visitID) + "," + quote(DateTimeHelper.getDateTimeString()) + "," + quote(name) + "," + quote(value) + ",'0','" + type + "')"
                });
                showMakeText(msg);
                if (!isMul) {
                    AsyncHandler.asyncDo(new OnAsyncHandlerListener() {
                        @Override
                        public void onAsyncDo() {
                            UploadDataManager.getInstance().tackPicture(id);
                        }
                    });
                    setResult(resultCode);
                    finish();
                }

            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, tackPicture is called with null instead of an ID, in the background,
                // before the activity finishes.
                AsyncHandler.asyncDo(new OnAsyncHandlerListener() {
                    @Override
                    public void onAsyncDo() {
                        UploadDataManager.getInstance().tackPicture(null);
                    }
                });
                setResult(resultCode);
                finish();
            }
        }
    }
}
