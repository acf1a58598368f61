/*
 * Shows a confirmation dialog for an exchange, which cannot be cancelled, naming the client found
 * by the bundle's ClientID in the Client table. All work runs in the constructor: it looks up the
 * name, builds and shows the dialog, then fills the client text. OK passes the client ID to the
 * listener while the error view is hidden, and Cancel calls onCancel.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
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

public class ExchangeSubmitDialog extends DialogBase {
    
    private Context _context;
    
    //私有变量
    private String _clientID;
    private String _clientName;
    
    protected AlertDialog alertDialog;
    
    private TextView tvClient;
    private TextView tvError;
    
    public ExchangeSubmitDialog(Context context, Bundle bundle, final OnDialogClickListener onDialogClickListener) {
        this._context = context;
        this._clientID = bundle.getString("ClientID");
        // A count of zero means there is no matching client, so a fallback label stands in for the
        // name; get(0) is reached only when a row exists.
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = " + sqlLiteral(this._clientID)) == 0) {
            this._clientName = "客户名称查询错误";
        } else {
            HashMap<String, String> client = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = " + sqlLiteral(this._clientID)).get(0);
            this._clientName = client.get("Name");
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        // The back key and touches outside cannot close the dialog, so the two buttons are the
        // only exits.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle("换货信息确认");
        builder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_exchange_submit, null));
        
        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int i) {
                AlertDialogHelper.preventDismissDialog(dialog);
                
                // onOk fires and the dialog closes only while tvError is hidden; this class never
                // changes its visibility, so it stays as the layout sets it.
                if (tvError.getVisibility() == View.GONE) {
                    onDialogClickListener.onOk(_clientID);
                    AlertDialogHelper.dismissDialog(dialog);
                }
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
        
        // Looked up after show(), once the inflated layout is part of the dialog; tvError must
        // exist because the OK handler reads it.
        tvClient = (TextView) alertDialog.findViewById(R.id.tvClient);
        tvError = (TextView) alertDialog.findViewById(R.id.tvError);
        
        tvClient.setText(this._clientName);
    }
    
    
    /**
     * Same quoting as the other dialogs: null becomes 'null', and inner single quotes are doubled.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    
    /**
     * onOk receives only the client ID, and onCancel takes no arguments.
     */
    public interface OnDialogClickListener {
        void onOk(String clientID);
        
        void onCancel();
    }
    
}
