/*
 * Shows a non-cancellable confirmation of a warehouse transfer with the source and target
 * warehouse names read from the Bundle. OK calls onOk and closes only when the two warehouse IDs
 * differ; otherwise an error stays on screen. Cancel always reports onCancel and closes.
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

public class TransferSubmitDialog extends DialogBase {

    protected AlertDialog alertDialog;
    private TextView tvError, tvFromWarehouse, tvToWarehouse;
    private Context _context;
    private String _fromWarehouseID;
    private String _fromWarehouseName;
    private String _toWarehouseID;
    private String _toWarehouseName;

    public TransferSubmitDialog(Context context, Bundle data, final OnDialogClickListener onDialogClickListener) {
        _context = context;
        _fromWarehouseID = data.getString("FromWarehouseID");
        _toWarehouseID = data.getString("ToWarehouseID");
        _fromWarehouseName = data.getString("FromWarehouseName");
        _toWarehouseName = data.getString("ToWarehouseName");

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle("转仓信息确认");
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_transfer_submit, null);
        builder.setView(v);
        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                // tvError is the pass flag here too: hidden first, shown on a failed check, and
                // onOk runs only if it is still hidden.
                AlertDialogHelper.preventDismissDialog(dialog);
                tvError.setVisibility(View.GONE);
                // The IDs are compared as strings, so a null FromWarehouseID throws here.
                if (_fromWarehouseID.equals(_toWarehouseID)) {
                    tvError.setText("转出仓库与转入仓库不能相同");
                    tvError.setVisibility(View.VISIBLE);
                }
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

        // Views are bound after show(), and the names are filled in only then.
        this.alertDialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(context, alertDialog);
        this.alertDialog.show();

        this.tvFromWarehouse = (TextView) this.alertDialog.findViewById(R.id.tvFromWarehouse);
        this.tvToWarehouse = (TextView) this.alertDialog.findViewById(R.id.tvToWarehouse);
        this.tvError = (TextView) this.alertDialog.findViewById(R.id.tvError);

        this.tvFromWarehouse.setText(_fromWarehouseName);
        this.tvToWarehouse.setText(_toWarehouseName);
    }

    // 接口
    public interface OnDialogClickListener {
        public void onOk();

        public void onCancel();
    }
}
