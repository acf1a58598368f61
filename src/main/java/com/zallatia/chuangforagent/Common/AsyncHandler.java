/*
 * Runs a listener's onAsyncDo once on a new background HandlerThread, named by a fresh GUID unless
 * one is passed in, and quits that thread's looper once the callback returns.
 */
package com.zallatia.chuangforagent.Common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class AsyncHandler {

    public static void asyncDo(OnAsyncHandlerListener listener) {
        String asyncGuid = GuidHelper.getNewGuid();
        asyncDo(listener, asyncGuid);
    }

    public static void asyncDo(final OnAsyncHandlerListener listener, String asyncGuid) {
        HandlerThread handlerThread = new HandlerThread(asyncGuid);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    listener.onAsyncDo();
                    handlerThread.quit();
                }
            }
        };
        // Only this single message 0 is sent; quitting after handling it ends the thread, so each
        // call uses its own short-lived thread.
        handler.sendEmptyMessage(0);
    }
}
