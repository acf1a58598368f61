/*
 * Drops repeated clicks per listener instance: a click is accepted only if more than
 * MIN_CLICK_DELAY_TIME milliseconds have passed since the last accepted one.
 */
package com.zallatia.chuangforagent.ClickListener;

/**
 * @title 防止快速点击
 */
public class NoDoubleClickListenerBase {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    /**
     * @title 是否快速点击
     */
    public synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        // Rejected clicks don't move lastClickTime, so the window counts from the last accepted
        // click: after one accepted at 0 ms, a click at 600 ms is blocked and one at 1200 ms
        // passes.
        if (currentTime - lastClickTime > NoDoubleClickListenerBase.MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            return false;
        } else {
            return true;
        }
    }
}
