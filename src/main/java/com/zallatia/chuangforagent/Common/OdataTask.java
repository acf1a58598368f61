/*
 * Builds GET requests against the query base URL by appending a relative path to MyApplication's
 * stored query path.
 */
package com.zallatia.chuangforagent.Common;

import android.content.Context;

public class OdataTask extends HttpTask {

    public OdataTask(String path){
        this(path, null, null);
    }

    public OdataTask(String path, Context context, String message){
        super(MyApplication.getInstance().getQueryPath()+path, "GET", context, message);
    }

}
