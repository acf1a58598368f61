/*
 * Reads a TextView's text as a double rounded to two decimals. A null view or blank text gives 0.
 */
package com.zallatia.chuangforagent.Common;

import android.widget.TextView;

public class ViewHelper {
    public static double getDouble(TextView textView) {
        String text;
        if (textView != null) {
            text = textView.getText().toString().trim();
            if (text == null || text.length() == 0) {
                text = "0";
            }

            // A lone trailing dot is dropped, so "12." parses as 12. Text that is not a number
            // makes parseDouble throw NumberFormatException.
            if (text.indexOf(".") == text.length() - 1) {
                text = text.replace(".", "");
            }
        } else {
            return 0.0;
        }

        return MathHelper.round(Double.parseDouble(text), 2);
    }
}
