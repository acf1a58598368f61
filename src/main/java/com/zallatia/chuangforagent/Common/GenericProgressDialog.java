/*
 * Builds an AlertDialog whose whole content is a horizontal row holding an indeterminate spinner
 * and a message label, both created in the constructor.
 */
package com.zallatia.chuangforagent.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * @title 通用进度对话框
 * A spinner and a message, built in code. setMessage writes the message into its own TextView, so
 * a reused dialog shows each new text.
 */
public class GenericProgressDialog extends AlertDialog {
    private ProgressBar _progressBar;
    private TextView _tvMessage;

    public GenericProgressDialog(Context context) {
        super(context);

        // One pixel value, converted from 20dp, serves as the padding on all sides and as the gap
        // between spinner and text.
        int padding = DensityUtil.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        _progressBar = new ProgressBar(context);
        _progressBar.setIndeterminate(true);
        layout.addView(_progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        _tvMessage = new TextView(context);
        _tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        _tvMessage.setPadding(padding, 0, 0, 0);
        // Width 0 with weight 1 gives the text all the width left after the spinner, so long
        // messages wrap instead of pushing it away.
        layout.addView(_tvMessage, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        setView(layout);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Both views are made in the constructor, so this is safe to call any time after
        // construction.
        _tvMessage.setText(message);
    }

    /**
     * 设置进度圈是否显示
     */
    public void setProgressVisiable(boolean visible) {
        // GONE rather than INVISIBLE frees the spinner's space, so the text moves left to the
        // padding.
        _progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
