/*
 * Shows a read-only confirmation for redeeming a prize. It takes the prize proof ID, client ID,
 * quantity and payment from the Bundle, looks up the client's name in the user database and the
 * prize activity name in the agency database, and displays them. Confirm checks only that the
 * quantity is positive, then calls onOk with no arguments and closes; Cancel calls onCancel and
 * closes.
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

public class RedeemSubmitDialog extends DialogBase {
    private Context _context;
    private String _prizeProofID;
    private String _clientID;
    /**
     * Number of sets redeemed; it must be above 0 to confirm and is displayed as a truncated whole
     * number.
     */
    private double _quantity;
    private double _payAmount;

    private String _clientName;
    private String _prizeProof;

    protected AlertDialog alertDialog;
    private TextView tvClient;
    private TextView tvPrizeProof;
    private TextView tvQuantity;
    private TextView tvPayAmount;
    private TextView tvError;

    public interface OnDialogClickListener {
        void onOk();

        void onCancel();
    }

    public RedeemSubmitDialog(Context context, Bundle bundle, final OnDialogClickListener onDialogClickListener) {
        _context = context;
        _prizeProofID = bundle.getString("PrizeProofID");
        _clientID = bundle.getString("ClientID");
        // A missing Quantity reads as 0.0 and so fails the confirm check.
        _quantity = bundle.getDouble("Quantity");
        _payAmount = bundle.getDouble("PayAmount");

        // Escape single quotes for use inside an SQL string literal
        String clientID = _clientID == null ? null : _clientID.replace("'", "''");
        String prizeProofID = _prizeProofID == null ? null : _prizeProofID.replace("'", "''");

        // The count guards get(0): a missing client leaves a placeholder name instead of an
        // empty-result lookup.
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID + "'") == 0) {
            _clientName = "客户名称查询错误";
        } else {
            String sql = "select Name from Client where DCliID = '" + clientID + "';";
            HashMap<String, String> map = DatabaseHelper.getInstance().getListToUser(sql).get(0);
            _clientName = map.get("Name");
        }

        // Same guard for the prize activity, which is looked up in the agency database rather than
        // the user database.
        if (DatabaseHelper.getInstance().getCountToAgency("PrizeProof", "APrPID = '" + prizeProofID + "'") == 0) {
            _prizeProof = "兑奖活动名称查询错误";
        } else {
            String sql = "select Name from PrizeProof where APrPID = '" + prizeProofID + "';";
            HashMap<String, String> map = DatabaseHelper.getInstance().getListToAgency(sql).get(0);
            _prizeProof = map.get("Name");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        // Only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);

        builder.setTitle("兑换奖品信息确认");
        builder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_redeem_submit, null));

        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                // Keeps the dialog open so the error text can appear; it is dismissed explicitly
                // only after the check passes.
                AlertDialogHelper.preventDismissDialog(dialog);

                // Clears an error left by an earlier press.
                tvError.setVisibility(View.GONE);

                if (_quantity <= 0) {
                    tvError.setText("兑奖套数不能小于等于0");
                    tvError.setVisibility(View.VISIBLE);
                }

                if (tvError.getVisibility() == View.GONE) {
                    // onOk takes no arguments, so nothing shown here is passed back; the dialog
                    // only confirms.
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
        // Views are looked up after show(), once the content view has been installed.
        alertDialog.show();

        tvClient = (TextView) alertDialog.findViewById(R.id.tvClient);
        tvPrizeProof = (TextView) alertDialog.findViewById(R.id.tvPrizeProof);
        tvQuantity = (TextView) alertDialog.findViewById(R.id.tvQuantity);
        tvPayAmount = (TextView) alertDialog.findViewById(R.id.tvPayAmount);
        tvError = (TextView) alertDialog.findViewById(R.id.tvError);

        tvClient.setText(_clientName);
        tvPrizeProof.setText(_prizeProof);
        // The cast drops any fraction, e.g. 2.7 is shown as 2.
        tvQuantity.setText(Integer.toString((int) _quantity));
        // Double.toString shows at least one decimal digit, e.g. 5 is shown as 5.0.
        tvPayAmount.setText(Double.toString(_payAmount));
    }
}
