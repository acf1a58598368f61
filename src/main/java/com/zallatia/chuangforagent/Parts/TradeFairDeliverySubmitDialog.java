/*
 * Shows a confirmation dialog that names the client of a trade fair delivery and reports the
 * user's choice to an OnDialogClickListener. The constructor looks up the client's name in the
 * local Client table by the bundle's ClientID. It then builds and shows the dialog, and only after
 * show() finds its views and fills in the name. Confirm calls onOk and cancel calls onCancel, and
 * each then closes the dialog.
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
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;
import java.util.List;

/**订货会配送提交确认弹框
 */

public class TradeFairDeliverySubmitDialog extends DialogBase {

    private Context _context;

    protected AlertDialog alertDialog;

    private TextView tvClient;
    private TextView tvError;

    private String _clientName;
    private String _clientID;

    /**
     * 对话框单击事件监听器
     */
    public interface OnDialogClickListener {
        void onOk();

        void onCancel();
    }

    public TradeFairDeliverySubmitDialog(Context context, Bundle bundle, final OnDialogClickListener onDialogClickListener) {

        _context = context;
        _clientID = bundle.getString("ClientID");
        // When no Client row has this ID, a fixed error text stands in as the name; the count
        // check keeps get(0) from running on an empty list.
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + _clientID + "'") == 0) {
            _clientName = "客户名称查询错误";
        } else {
            List<HashMap<String, String>> listInfo = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + _clientID + "';");
            _clientName = listInfo.get(0).get("Name");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // the buttons close it.
        builder
                .setCancelable(false)
                .setOnCancelListener(null)
                .setTitle("订货会配送信息确认")
                .setView(LayoutInflater.from(_context).inflate(R.layout.dialog_tradefair_delivery_submit, null))
                .setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {

                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int position) {
                        // Stops the button from closing the dialog by itself, so it closes through
                        // dismissDialog after onOk.
                        AlertDialogHelper.preventDismissDialog(dialog);

                        tvError.setVisibility(View.GONE);

                        if (tvError.getVisibility() == View.GONE) {
                            onDialogClickListener.onOk();

                            AlertDialogHelper.dismissDialog(dialog);
                        }
                    }
                })
                .setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {

                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int position) {
                        onDialogClickListener.onCancel();

                        AlertDialogHelper.dismissDialog(dialog);
                    }
                });

        alertDialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
        alertDialog.show();

        // The views belong to the inflated layout and resolve only after show().
        tvClient = alertDialog.findViewById(R.id.tvClient);
        tvError = alertDialog.findViewById(R.id.tvError);
        tvClient.setText(_clientName);
    }
}
