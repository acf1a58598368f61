/*
 * View click listener that calls onNoDoubleClick only when the inherited throttle accepts the
 * click; one instance set on several views throttles them together.
 */
package com.zallatia.chuangforagent.ClickListener;

import android.view.View;

/**
 * @title 禁止快速点击
 */
public abstract class NoDoubleClickListener_View extends NoDoubleClickListenerBase implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (!isDoubleClick()) {
            onNoDoubleClick(v);
        }
    }

    /**
     * @title 单击事件
     */
    public abstract void onNoDoubleClick(View v);
}
