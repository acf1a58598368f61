/*
 * Adds a clock check at creation to the visit checks of its base, made only while
 * BaseActivity.isLock reports the activity as unlocked.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.os.Bundle;

import com.zallatia.chuangforagent.Common.BaseActivity;

/**
 * 批发页面基类:未锁定时检查时间是否错误
 */

public abstract class BaseActivityForWholesale extends BaseActivityForWholesaleNoLock {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!BaseActivity.isLock(thisActivity)){
            if (BaseActivity.isTimeError(thisActivity)) {
                //时间错误
                return;
            }
        }
    }
}
