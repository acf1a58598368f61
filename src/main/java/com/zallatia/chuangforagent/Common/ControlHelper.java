/*
 * Makes an EditText look and act read-only: no keyboard, grey text, no cursor or focus, and no
 * background, minimum width or font padding. A null view is ignored.
 */
package com.zallatia.chuangforagent.Common;

import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;

public class ControlHelper {
    /**
     * @title 设置编辑框为只读
     */
    public static void setEditTextReadOnly(EditText editText) {
        if (editText!=null) {
            editText.setInputType(InputType.TYPE_NULL);//不弹出键盘
            editText.setTextColor(Color.parseColor("#808080"));
            editText.setCursorVisible(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);

            editText.setBackground(null);
            editText.setMinWidth(0);
            editText.setMinimumWidth(0);
            editText.setIncludeFontPadding(false);
        }
    }
}
