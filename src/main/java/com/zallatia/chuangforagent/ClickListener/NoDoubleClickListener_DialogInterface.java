/*
 * Dialog button listener that passes a click, with its button index, to onNoDoubleClick only when
 * the inherited one-second throttle accepts it; faster repeats are dropped without notice.
 */
package com.zallatia.chuangforagent.ClickListener;

import android.content.DialogInterface;

/**
 * @title 禁止快速点击
 */
public abstract class NoDoubleClickListener_DialogInterface extends NoDoubleClickListenerBase implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!isDoubleClick()) {
            onNoDoubleClick(dialog, which);
        }
    }

    /**
     * @title 单击事件
     */
    public abstract void onNoDoubleClick(DialogInterface dialog, int which);
}
