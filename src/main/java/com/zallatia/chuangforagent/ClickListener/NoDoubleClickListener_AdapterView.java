/*
 * Item-click listener that passes an item click to onItemNoDoubleClick only when the inherited
 * throttle accepts it. The state belongs to the listener, so a click on any item within a second
 * of the last accepted one is dropped.
 */
package com.zallatia.chuangforagent.ClickListener;

import android.view.View;
import android.widget.AdapterView;

/**
 * @title 禁止快速点击
 */
public abstract class NoDoubleClickListener_AdapterView extends NoDoubleClickListenerBase implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isDoubleClick()) {
            onItemNoDoubleClick(parent, view, position, id);
        }
    }

    /**
     * @title 单击事件
     */
    public abstract void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id);
}
