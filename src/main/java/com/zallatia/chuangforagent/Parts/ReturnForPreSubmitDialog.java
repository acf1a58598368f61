/*
 * Shows the settlement summary for a return, with no input fields. It looks up the client's name
 * in the user database from the Bundle's ClientID and passes the amount due through
 * MathHelper.round with 2, then displays both. Confirm hands the client ID and amount to the
 * listener's onOk and closes; Cancel calls onCancel and closes.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;

public class ReturnForPreSubmitDialog extends DialogBase {
    private Context _context;
    private String _clientID;
    private String _clientName;
    private double _shouldAmount;

    protected AlertDialog alertDialog;
    private TextView tvClient;
    private TextView tvShouldAmount;

    /**
     * The callback type is DeliveryForPreSubmitDialog.OnDialogClickListener, whose onOk here
     * receives the client ID and the amount due.
     */
    public ReturnForPreSubmitDialog(Context context, Bundle bundle, final DeliveryForPreSubmitDialog.OnDialogClickListener onDialogClickListener) {
        _context = context;
        _clientID = bundle.getString("ClientID");
        // Escape single quotes for use inside an SQL string literal
        String clientID = _clientID == null ? null : _clientID.replace("'", "''");
        // The count guards get(0), so an unknown client shows a placeholder name instead of
        // failing on an empty result.
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID + "'") == 0) {
            _clientName = "客户名称查询错误";
        } else {
            String sql = "select Name,Prepay from Client where DCliID = '" + clientID + "';";
            HashMap<String, String> map = DatabaseHelper.getInstance().getListToUser(sql).get(0);
            _clientName = map.get("Name");
        }
        // Bundle.getDouble yields 0.0 when ShouldAmount is absent.
        _shouldAmount = MathHelper.round(bundle.getDouble("ShouldAmount"),2);
        bundle.getString("Code");

        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        // Only the buttons close the dialog.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);

        builder.setTitle("结算信息");
        builder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_return_for_pre_submit, null));

        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                // Nothing is validated here, so the dialog is dismissed right after onOk.
                AlertDialogHelper.preventDismissDialog(dialog);

                onDialogClickListener.onOk(_clientID, _shouldAmount);
                AlertDialogHelper.dismissDialog(dialog);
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

        // Views are found after show(), once the content view exists.
        tvClient = (TextView) alertDialog.findViewById(R.id.tvClient);
        tvShouldAmount = (TextView) alertDialog.findViewById(R.id.tvShouldAmount);

        tvClient.setText(_clientName);
        tvShouldAmount.setText(ConvertHelper.removeZeroValue(_shouldAmount));
    }

    public interface OnDialogClickListener {
        void onOk(String clientID, double shouldAmount);
        void onCancel();
    }
}
