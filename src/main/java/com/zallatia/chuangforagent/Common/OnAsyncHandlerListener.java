package com.zallatia.chuangforagent.Common;

/**
 * Callback with a single hook, invoked to run deferred work.
 */
public interface OnAsyncHandlerListener {
    public abstract void onAsyncDo();
}
