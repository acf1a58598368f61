/*
 * Builds POST requests against the mobile base URL by appending a relative path to MyApplication's
 * stored mobile path.
 */
package com.zallatia.chuangforagent.Common;

import android.content.Context;

public class PostTask extends HttpTask {
    public PostTask(String path){
        this(path, null, null);
    }

    public PostTask(String path, Context context, String message){
        super(MyApplication.getInstance().getMobilePath()+path, "POST", context, message);
    }
}
