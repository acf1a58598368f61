package com.zallatia.chuangforagent.Common;

import org.json.JSONObject;

/**
 * Callback for a finished request, receiving either a JSON result or an error code.
 */
public interface OnAsyncTaskFinishedListener {
    public abstract void onSuccess(JSONObject data);
    public abstract void onError(String code);
}
