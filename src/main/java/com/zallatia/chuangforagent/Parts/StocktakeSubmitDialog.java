/*
 * Shows a non-cancelable confirmation dialog with a warehouse name and a count taken from the
 * Bundle, and reports the choice to a listener. OK calls onOk and dismisses only while tvError is
 * GONE; Cancel calls onCancel and dismisses. The text views are bound after show(), so the OK
 * handler reads tvError's visibility at click time.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

public class StocktakeSubmitDialog extends DialogBase {

    private Context _context;
    private String _warehouseName;
    private int _count;

    private TextView tvWarehouse;
    private TextView tvCount;
    private TextView tvError;

    protected AlertDialog alertDialog;

    public StocktakeSubmitDialog(Context context, Bundle bundle, final OnDialogClickListener onDialogClickListener) {
        _context = context;
        _warehouseName = bundle.getString("WarehouseName");
        // A missing Count falls back to Bundle.getInt's default of 0, which is then displayed as
        // "0".
        _count = bundle.getInt("Count");

        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle("盘点信息确认");
        builder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_stocktake_submit, null));
        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                AlertDialogHelper.preventDismissDialog(dialog);
                // While the error text is visible, this handler calls nothing and does not dismiss
                // the dialog itself.
                if (tvError.getVisibility() == View.GONE) {
                    onDialogClickListener.onOk();
                    AlertDialogHelper.dismissDialog(dialog);
                }
            }
        });
        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                onDialogClickListener.onCancel();
                AlertDialogHelper.dismissDialog(dialog);
            }
        });

        alertDialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
        alertDialog.show();

        // These lookups must follow show(), because the inflated layout's views are reached
        // through the live dialog.
        tvWarehouse = (TextView) alertDialog.findViewById(R.id.tvWarehouse);
        tvCount = (TextView) alertDialog.findViewById(R.id.tvCount);
        tvError = (TextView) alertDialog.findViewById(R.id.tvError);

        tvWarehouse.setText(_warehouseName);
        tvCount.setText(String.valueOf(_count));
    }

    public interface OnDialogClickListener {
        void onOk();

        void onCancel();
    }
}
