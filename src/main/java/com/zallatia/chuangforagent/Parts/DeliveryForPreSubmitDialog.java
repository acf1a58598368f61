/*
 * Shows a settlement dialog, which cannot be cancelled, naming the client and the amount due. The
 * constructor looks up the client name in the Client table by the bundle's ClientID and rounds
 * ShouldAmount. It then builds and shows the dialog and fills its two text views. OK hands the
 * client ID and the rounded amount to the caller's listener, and Cancel calls onCancel. Everything
 * happens in the constructor, so creating the object displays the dialog.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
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

public class DeliveryForPreSubmitDialog extends DialogBase {
    
    private Context _context;
    
    private String _clientID;
    private String _clientName;
    private double _shouldAmount;
    
    protected AlertDialog alertDialog;
    
    private TextView tvClient;
    private TextView tvShouldAmount;
    
    public DeliveryForPreSubmitDialog(Context context, Bundle bundle, final OnDialogClickListener onDialogClickListener) {
        this._context = context;
        this._clientID = bundle.getString("ClientID");
        // A count of zero means there is no matching client row, so a fallback label stands in for
        // the name; the get(0) below is reached only when a row exists.
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = " + sqlLiteral(this._clientID)) == 0) {
            this._clientName = "客户名称查询错误";
        } else {
            HashMap<String, String> hmapClient = DatabaseHelper.getInstance().getListToUser("select Name,Prepay from Client where DCliID = " + sqlLiteral(this._clientID) + ";").get(0);
            this._clientName = hmapClient.get("Name");
        }
        // Rounded to two decimals once here, so the figure on screen and the value passed to onOk
        // are the same, for example 12.3456 becomes 12.35.
        this._shouldAmount = MathHelper.round(bundle.getDouble("ShouldAmount"), 2);
        String code = bundle.getString("Code");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this._context, AlertDialog.THEME_HOLO_LIGHT);
        // The back key and touches outside cannot close the dialog, so it ends only through one of
        // its two buttons.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle("结算信息");
        builder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_delivery_for_pre_submit, null));
        
        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            
            @Override
            public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                AlertDialogHelper.preventDismissDialog(dialogInterface);
                onDialogClickListener.onOk(_clientID, _shouldAmount);
                AlertDialogHelper.dismissDialog(dialogInterface);
            }
        });
        
        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
            
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int i) {
                onDialogClickListener.onCancel();
                AlertDialogHelper.dismissDialog(dialog);
            }
        });
        
        alertDialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
        alertDialog.show();
        
        // The views are looked up after show(), once the dialog holds the inflated layout.
        tvClient = (TextView) alertDialog.findViewById(R.id.tvClient);
        tvShouldAmount = (TextView) alertDialog.findViewById(R.id.tvShouldAmount);
        tvClient.setText(this._clientName);
        tvShouldAmount.setText(ConvertHelper.removeZeroValue(this._shouldAmount));
    }
    
    /**
     * Quotes a value for inline SQL. String.valueOf turns null into the text null, and
     * sqlEscapeString wraps the result in single quotes and doubles any inner quote, so O'Neil
     * becomes 'O''Neil'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    
    /**
     * One of these methods is called from whichever button the user presses.
     */
    public interface OnDialogClickListener {
        void onOk(String clientID, double shouldAmont);
        
        void onCancel();
    }
}
