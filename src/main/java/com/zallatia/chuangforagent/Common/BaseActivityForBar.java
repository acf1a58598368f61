/*
 * Activity base that applies SystemBarManager's status bar background each time a layout resource
 * is set, once the layout is in place.
 */
package com.zallatia.chuangforagent.Common;

import android.support.annotation.LayoutRes;

//设置状态栏背景的窗口基类
public class BaseActivityForBar extends BaseActivity {
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        SystemBarManager.setBarBackground(this);
    }
}
