/*
 * Base for the app's dialogs that supplies a shared Handler for moving focus to a view.
 */
package com.zallatia.chuangforagent.Parts;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class DialogBase {
    /**
     * msg.obj must be a View; anything else throws, and the exception is only printed.
     */
    protected Handler requestFocusHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            try {
                View v = (View) msg.obj;
                v.requestFocus();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
