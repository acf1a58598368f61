/*
 * Builds an upload task that posts to the "ZipFile/Upload" path under the application's mobile
 * path. Each shorter constructor passes null for the context and message it omits.
 */
package com.zallatia.chuangforagent.Common;

import android.content.Context;

public class UploadZipFileTask extends UploadFileTask {
    public UploadZipFileTask(String fileName) {
        this(fileName, null, null);
    }

    public UploadZipFileTask(String fileName, Context mContext) {
        this(fileName, mContext, null);
    }

    public UploadZipFileTask(String fileName, Context mContext, String message) {
        super(MyApplication.getInstance().getMobilePath() + "ZipFile/Upload", fileName, mContext, message);
    }
}
