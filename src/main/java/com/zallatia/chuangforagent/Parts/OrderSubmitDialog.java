/*
 * Shows a settlement dialog for submitting an order. The constructor loads the client's name,
 * prepay balance and settle type from the local Client table, works out the pay and unpaid amounts
 * from the Bundle, builds and shows the AlertDialog, and then looks up and fills its views. Text
 * watchers on the pay and preferential fields keep the shared amount fields in step as the user
 * types. The pay-type label opens a picker that calls setPayType. OK checks the amounts and
 * reports them through OnDialogClickListener, Cancel reports only onCancel, and both then close
 * the dialog.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.Common.ControlHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.Common.ViewHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;

public class OrderSubmitDialog extends DialogBase {

    private Context _context;
    private String _clientID;
    private String _clientName;
    private int _settleType;
    private double _clientPrepay;
    /**
     * Amounts are rounded to two decimals and linked by unpay = should - (front + pay +
     * preferential), which is recomputed after every accepted edit.
     */
    private double _shouldAmount;
    private double _unpayAmount;
    private double _payAmount;
    private double _preferentialAmount;
    private double _frontAmount;
    /**
     * Index into DefaultConstant.PAY_TYPE_ARRARY. Index 1 is shown with the client's prepay
     * balance and is capped by it on OK, and the last index is exchanged as 255 with callers.
     */
    private int _payType;

    private TextView tvClient;
    private TextView tvPayType;
    private TextView tvShouldAmount;
    private TextView tvPreferentialAmount;
    private TextView tvFrontAmount;
    private TextView tvUnpayAmount;

    private EditText etPayAmount;
    private EditText etPreferentialAmount;

    private TextView tvError;

    protected AlertDialog alertDialog;

    /**
     * onOk is called only after the OK checks pass, with the amounts as last recomputed by the
     * watchers.
     */
    public interface OnDialogClickListener {
        void onOk(String clientID, int payType, double shouldAmount,double unpayAmount, double payAmount, double preferentialAmount);

        void onCancel();
    }

    public OrderSubmitDialog(Context context, Bundle params, final OnDialogClickListener onDialogClickListener) {
        this._context = context;
        this._clientID = params.getString("ClientID");

        // quotes are doubled so the ID stays inside the SQL string literal
        String clientIDValue = this._clientID == null ? null : this._clientID.replace("'", "''");

        // With no matching Client row, a placeholder name and zero prepay are used and _settleType
        // keeps its default 0, so the settle-type lock below is skipped. Otherwise the first row
        // is read, and a null or non-numeric Prepay or SettleType makes the parse calls throw.
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientIDValue + "'") == 0) {
            this._clientName = "客户名称查询错误";
            this._clientPrepay = 0;
        } else {
            HashMap<String, String> resultMap = DatabaseHelper.getInstance().getListToUser("" +
                    "select Name,Prepay,SettleType " +
                    "from Client " +
                    "where DCliID = '" + clientIDValue + "';").get(0);

            this._clientName = resultMap.get("Name");
            this._clientPrepay = Double.parseDouble(resultMap.get("Prepay"));
            this._settleType = Integer.parseInt(resultMap.get("SettleType"));
        }

        this._shouldAmount = MathHelper.round(params.getDouble("ShouldAmount"), 2);
        this._preferentialAmount = MathHelper.round(params.getDouble("PreferentialAmount", 0), 2);
        this._frontAmount = MathHelper.round(params.getDouble("FrontAmount", 0), 2);

        // Defaults when the Bundle leaves out PayAmount and UnpayAmount: should 100, preferential
        // 10 and front 20 give pay 70 and unpay 100 - 10 - 70 - 20 = 0.
        this._payAmount = MathHelper.round(params.getDouble("PayAmount", this._shouldAmount - this._preferentialAmount - this._frontAmount), 2);
        this._unpayAmount = MathHelper.round(params.getDouble("UnpayAmount", this._shouldAmount - this._preferentialAmount - this._payAmount - this._frontAmount), 2);

        this._payType = params.getInt("PayType", 0);

        // Code must be non-null and at least four characters long, because substring(0, 4) is
        // taken on it below.
        String code = params.getString("Code");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context, DefaultConstant.AlertDialogTheme);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setOnCancelListener(null);
        alertDialogBuilder.setTitle("结算信息");
        alertDialogBuilder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_order_submit, null));

        alertDialogBuilder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                // Keeps the dialog open so an error can be shown, and it closes only through
                // dismissDialog below. The error is hidden first so that an earlier message
                // doesn't block a now-valid submit.
                AlertDialogHelper.preventDismissDialog(dialog);
                tvError.setVisibility(View.GONE);

                // The checks run in order and only the first failing message is shown. Example:
                // prepay 50, pay type 1 and pay 60 pass the first check and fail the second.
                if (_unpayAmount < 0) {
                    tvError.setText("实付与优惠的合计不能大于应付");
                    tvError.setVisibility(View.VISIBLE);
                } else if (_payType == 1 && _payAmount > _clientPrepay) {
                    tvError.setText("实付不能大于预付款金额");
                    tvError.setVisibility(View.VISIBLE);
                }

                if (tvError.getVisibility() == View.GONE) {
                    // the last pay type is submitted as 255
                    onDialogClickListener.onOk(_clientID, _payType==DefaultConstant.PAY_TYPE_ARRARY.length-1?255:_payType, _shouldAmount,_unpayAmount, _payAmount, _preferentialAmount);
                    AlertDialogHelper.dismissDialog(dialog);
                }
            }
        });

        alertDialogBuilder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                // Cancel runs no checks and passes none of the amounts back.
                onDialogClickListener.onCancel();
                AlertDialogHelper.dismissDialog(dialog);
            }
        });

        alertDialog = alertDialogBuilder.create();

        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
        alertDialog.show();

        // The views are looked up only after show(), because content given through setView is
        // installed when the dialog is first shown.
        tvClient = (TextView) alertDialog.findViewById(R.id.tvClient);

        tvPayType = (TextView) alertDialog.findViewById(R.id.tvPayType);
        // myOnClickListener is a field initializer, so it is already assigned when the constructor
        // body runs.
        tvPayType.setOnClickListener(myOnClickListener);

        tvShouldAmount = (TextView) alertDialog.findViewById(R.id.tvShouldAmount);

        tvUnpayAmount = (TextView) alertDialog.findViewById(R.id.tvUnpayAmount);

        tvError = (TextView) alertDialog.findViewById(R.id.tvError);

        etPayAmount = (EditText) alertDialog.findViewById(R.id.etPayAmount);
        // The watcher is attached before the initial text is set, so filling etPayAmount below
        // runs it and recomputes _payAmount and _unpayAmount. At that point etPreferentialAmount
        // is still null, so nothing is balanced against it.
        setTextChangedListener(etPayAmount);

        tvClient.setText(_clientName);

        setPayType(_payType);

        tvShouldAmount.setText(ConvertHelper.removeZeroValue(_shouldAmount));

        tvUnpayAmount.setText(ConvertHelper.removeZeroValue(_unpayAmount));

        // A zero pay amount leaves the field empty rather than showing "0".
        if (_payAmount > 0) etPayAmount.setText(ConvertHelper.removeZeroValue(_payAmount));

        // For DHPS codes the front amount is shown and the preferential amount is only displayed,
        // not edited. etPreferentialAmount then stays null, which the watcher and the settle-type
        // block check for.
        if (code.substring(0, 4).equals("DHPS")) {
            alertDialog.findViewById(R.id.rlFrontAmount).setVisibility(View.VISIBLE);
            alertDialog.findViewById(R.id.llPreferentialAmount).setVisibility(View.GONE);

            tvFrontAmount = (TextView) alertDialog.findViewById(R.id.tvFrontAmount);
            tvFrontAmount.setText(ConvertHelper.removeZeroValue(_frontAmount));

            tvPreferentialAmount = (TextView) alertDialog.findViewById(R.id.tvPreferentialAmount);
            tvPreferentialAmount.setText(ConvertHelper.removeZeroValue(_preferentialAmount));

            etPayAmount.setSelection(etPayAmount.getText().toString().length());
            SoftInputHelper.show(etPayAmount, requestFocusHandler);
        } else {
            etPreferentialAmount = (EditText) alertDialog.findViewById(R.id.etPreferentialAmount);
            setTextChangedListener(etPreferentialAmount);

            if (_preferentialAmount > 0) etPreferentialAmount.setText(ConvertHelper.removeZeroValue(_preferentialAmount));

            etPreferentialAmount.setSelection(etPreferentialAmount.getText().toString().length());
            SoftInputHelper.show(etPreferentialAmount, requestFocusHandler);

            // Editing the discount stays enabled only while the agency setting
            // AppTransactionCanDiscount reads "1".
            if (!DatabaseHelper.getInstance().getSettingValueToAgency("AppTransactionCanDiscount", "1").equals("1"))
                ControlHelper.setEditTextReadOnly(etPreferentialAmount);
        }

        // Settle type 1 forces pay, and any editable preferential amount, to zero and locks them.
        // setText("0") runs the watchers, so unpay becomes should minus front and any display-only
        // preferential amount; for example, should 100 with front 0 gives 100.
        if (_settleType == 1) {
            if(etPreferentialAmount != null){
                etPreferentialAmount.setText("0");
                ControlHelper.setEditTextReadOnly(etPreferentialAmount);
            }
            if(etPayAmount != null){
                etPayAmount.setText("0");
                setTextChangedListener(etPayAmount);
                ControlHelper.setEditTextReadOnly(etPayAmount);
            }

            // The zero shortcut is hidden because the pay field is already locked at zero.
            alertDialog.findViewById(R.id.tvPayAmountSetZero).setVisibility(View.GONE);
        }

        // Clearing the pay text counts as empty input, so the watcher accepts it and recomputes
        // pay from ViewHelper.getDouble.
        alertDialog.findViewById(R.id.tvPayAmountSetZero).setOnClickListener(new NoDoubleClickListener_View() {
            @Override
            public void onNoDoubleClick(View view) {
                etPayAmount.setText("");
            }
        });
    }

    /**
     * Turns 255 back into the last index, the reverse of the mapping on OK. With five entries, 255
     * would become 4.
     */
    private void setPayType(int payType) {
        if (payType == 255) this._payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
        else this._payType = payType;

        String payTypeText;

        if (_payType == 1) {
            payTypeText = DefaultConstant.PAY_TYPE_ARRARY[_payType] + "(剩余金额:" + ConvertHelper.removeZeroValue(_clientPrepay) + "元)";
        } else payTypeText = DefaultConstant.PAY_TYPE_ARRARY[_payType];

        tvPayType.setText(payTypeText);
    }

    /**
     * Adds a watcher that accepts only amount-shaped text and restores the previous text
     * otherwise. Each accepted edit updates the matching shared field and the unpaid total.
     */
    private void setTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            String before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each change, used to restore rejected input.
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                // Accepts empty text, or up to seven integer digits with an optional point and up
                // to two decimals. "12." and "1234567.89" pass, while "12345678" and "1.234" are
                // rejected.
                if (text == null || text.length() <= 0 || text.matches("\\d{1,7}(\\.\\d{0,2})?")) {
                    switch (editText.getId()) {
                        case R.id.etPayAmount:
                            _payAmount = ViewHelper.getDouble(etPayAmount);
                            break;
                        case R.id.etPreferentialAmount:
                            _preferentialAmount = ViewHelper.getDouble(etPreferentialAmount);
                            break;
                    }

                    // Auto-balance, only when there is no front amount: if pay plus preferential
                    // exceeds the should amount but neither alone does, the other editable field is
                    // cut back. Example: should 100, preferential 30, pay typed as 80 gives
                    // preferential 20. Setting the other field fires its watcher again, but the
                    // sum now equals the should amount, so it stops there.
                    if (_frontAmount == 0 && _shouldAmount < MathHelper.round(_payAmount + _preferentialAmount, 2) && _shouldAmount >= _payAmount && _shouldAmount >= _preferentialAmount) {
                        switch (editText.getId()) {
                            case R.id.etPayAmount:
                                if (etPreferentialAmount != null) {
                                    _preferentialAmount = MathHelper.round(_shouldAmount - _payAmount, 2);
                                    etPreferentialAmount.setText(ConvertHelper.removeZeroValue(_preferentialAmount));
                                }
                                break;
                            case R.id.etPreferentialAmount:
                                _payAmount = MathHelper.round(_shouldAmount - _preferentialAmount, 2);
                                etPayAmount.setText(ConvertHelper.removeZeroValue(_payAmount));
                                break;
                        }
                    }

                    // Example: should 100, front 0, pay 60 and preferential 15 give 25. A negative
                    // result is left for the OK check to reject.
                    _unpayAmount = MathHelper.round(_shouldAmount - (_frontAmount + _payAmount + _preferentialAmount), 2);
                    tvUnpayAmount.setText(ConvertHelper.removeZeroValue(_unpayAmount));
                } else {
                    // Restoring runs the watcher again with text that passed before, so it is
                    // accepted. The cursor is then moved to the end.
                    editText.setText(before);
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        });
    }

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.tvPayType:
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context, DefaultConstant.AlertDialogTheme);
                    alertDialogBuilder.setTitle("请选择付款方式");
                    // The items mirror PAY_TYPE_ARRARY, with index 1 showing the prepay balance.
                    // The chosen index goes straight to setPayType, so a pick never carries 255.
                    String[] items = new String[DefaultConstant.PAY_TYPE_ARRARY.length];
                    for (int i = 0; i < DefaultConstant.PAY_TYPE_ARRARY.length; i++) {
                        if(i == 1) items[i] = DefaultConstant.PAY_TYPE_ARRARY[i] + "(剩余金额:" + ConvertHelper.removeZeroValue(_clientPrepay) + "元)";
                        else items[i] = DefaultConstant.PAY_TYPE_ARRARY[i];
                    }
                    alertDialogBuilder.setItems(items, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setPayType(which);

                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });

                    // This local dialog shadows the field, so the settlement dialog reference is
                    // not replaced.
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
                    alertDialog.show();

                    break;
            }
        }
    };
}
