/*
 * Shows the soft keyboard for a view, unless a scan device class is present. It first posts
 * message WHAT with the view to the optional handler, then retries showing the keyboard in the
 * background.
 */
package com.zallatia.chuangforagent.Common;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zallatia.chuangforagent.ScanDevice.ScanDeviceManager;

/**
 * 软键盘助手
 */
public class SoftInputHelper {
    public final static int WHAT = 99;

    public static void show(final View view, Handler localMessageHandler) {
        if (ScanDeviceManager.getDeviceClass() != null)
            return;

        if (localMessageHandler != null)
            localMessageHandler.sendMessage(localMessageHandler.obtainMessage(WHAT, view));

        //输入法
        final InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput can fail until the view is ready, so it is retried every 50 ms: at most
        // 101 attempts, about 5 seconds, before giving up.
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (true) {
                    if (inputManager.showSoftInput(view, 0))
                        break;

                    if (i++ < 100)
                        SystemClock.sleep(50);
                    else
                        break;
                }
            }
        }.start();
    }
}
