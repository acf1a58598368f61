/*
 * Action run with the main activity for menu entries that name no activity class.
 */
package com.zallatia.chuangforagent.TabPage;

import android.app.Activity;

public interface OnMenuClickListener {
    public void onClick(Activity acvitiy);
}
