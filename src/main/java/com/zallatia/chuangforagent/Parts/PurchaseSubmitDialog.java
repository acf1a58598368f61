/*
 * Shows the settlement dialog for a purchase. It reads the supplier's name and prepaid balance
 * from the agency database, fills the amounts from the Bundle, and lets the user pick a payment
 * type and edit the paid and discount amounts. Two text watchers keep the paid, discount and
 * unpaid fields consistent and write them into the shared amount fields. The confirm handler then
 * validates those fields before passing them to OnDialogClickListener.onOk. The pay-type picker,
 * the initial setup and the confirm handler share setPayType's index convention, where the last
 * pay type is exchanged as 255.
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
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.Common.ViewHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;

public class PurchaseSubmitDialog extends DialogBase {
    private Context _context;
    private String _supplierID;
    private String _supplierName;
    /**
     * Prepaid balance held for the supplier; it is shown beside pay type 1 and is the upper limit
     * for the paid amount when that type is chosen.
     */
    private double _supplierPrepay;
    private double _shouldAmount;
    private double _preferentialAmount;//优惠金额
    private double _payAmount;//实付金额
    private double _unpayAmount;//欠款金额
    /**
     * Index into DefaultConstant.PAY_TYPE_ARRARY; the last index is reported to the listener as
     * 255.
     */
    private int _payType;//付款方式
    /**
     * Amount already owed beforehand; it is subtracted from the amount due in every unpaid and
     * auto-fill calculation, and its row is shown only when it is positive.
     */
    private double _frontAmount;

    /**
     * Handles taps on the pay type label by opening a list of every pay type; the picked index is
     * applied through setPayType and the list is closed.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tvPayType://付款方式
                    AlertDialog.Builder payTypeBuilder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                    payTypeBuilder.setTitle("请选择付款方式");
                    String[] ss = new String[DefaultConstant.PAY_TYPE_ARRARY.length];
                    for (int i = 0; i < DefaultConstant.PAY_TYPE_ARRARY.length; i++) {
                        // Entry 1 carries the supplier's remaining prepaid balance, so the user
                        // sees the limit that is checked on confirm.
                        if (i == 1) {
                            ss[i] = DefaultConstant.PAY_TYPE_ARRARY[i] + "(剩余金额:" + ConvertHelper.removeZeroValue(_supplierPrepay) + "元)";
                        } else {
                            ss[i] = DefaultConstant.PAY_TYPE_ARRARY[i];
                        }
                    }
                    payTypeBuilder.setItems(ss, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setPayType(which);

                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog payTypeDialog = payTypeBuilder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(_context, payTypeDialog);
                    payTypeDialog.show();
                    break;
            }
        }

    };

    protected AlertDialog alertDialog;

    private TextView tvSupplier;
    private TextView tvPayType;
    private TextView tvShouldAmount;
    private TextView tvUnpayAmount;
    private TextView tvError;
    private EditText etPayAmount;
    private EditText etPreferentialAmount;
    private TextView tvFrontAmount;

    public interface OnDialogClickListener {
        void onOk(String supplierID, int payType, double shouldAmount, double unpayAmount, double payAmount, double preferentialAmount);

        void onCancel();
    }

    public PurchaseSubmitDialog(Context context, Bundle bundle, final OnDialogClickListener onDialogClickListener) {
        _context = context;

        _supplierID = bundle.getString("SupplierID");
        // Escape single quotes for use inside an SQL string literal
        String supplierID = _supplierID == null ? null : _supplierID.replace("'", "''");
        // The row count is checked first so get(0) below runs only when the supplier exists;
        // otherwise a placeholder name and a zero balance are used, and pay type 1 then fails
        // validation for any positive payment.
        if (DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + supplierID + "'") == 0) {
            _supplierName = "供应商名称查询错误";
            _supplierPrepay = 0;
        } else {
            String sql = "select Name,Prepay from Supplier where DSupID = '" + supplierID + "';";
            HashMap<String, String> map = DatabaseHelper.getInstance().getListToAgency(sql).get(0);
            _supplierName = map.get("Name");
            // Double.parseDouble throws if the stored Prepay text is null or not a number.
            _supplierPrepay = Double.parseDouble(map.get("Prepay"));
        }

        _shouldAmount = MathHelper.round(bundle.getDouble("ShouldAmount"), 2);
        _preferentialAmount = MathHelper.round(bundle.getDouble("PreferentialAmount", 0),2);
        _frontAmount = bundle.getInt("FrontAmount", 0);//前欠款
        // Missing amounts default to a fully settled bill, e.g. should 100, front 0 and
        // preferential 5 give paid 95 and unpaid 0.
        _payAmount = MathHelper.round(bundle.getDouble("PayAmount", _shouldAmount - _frontAmount - _preferentialAmount),2);
        _unpayAmount = MathHelper.round(bundle.getDouble("UnpayAmount", _shouldAmount - _frontAmount - _preferentialAmount - _payAmount),2);
        // Defaults to 0, the first pay type; a passed 255 is mapped back to the last index by
        // setPayType.
        _payType = bundle.getInt("PayType", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        // Back presses and outside taps do not close the dialog; only the two buttons do.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);

        builder.setTitle("结算信息");
        builder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_purchase_submit, null));

        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                // Keeps the dialog open after the click so a validation message can be shown; it
                // is closed explicitly only when the input passes.
                AlertDialogHelper.preventDismissDialog(dialog);

                // Errors from an earlier press are cleared before checking again.
                tvError.setVisibility(View.GONE);

                // A negative unpaid amount means earlier debt plus paid plus discount exceeds the
                // amount due, e.g. due 100, paid 90 and discount 20 give -10.
                if (_unpayAmount < 0) {
                    tvError.setText("实付与优惠的合计不能大于应付");
                    tvError.setVisibility(View.VISIBLE);
                } else if (_payType == 1 && _payAmount > _supplierPrepay) {
                    tvError.setText("实付不能大于预付款金额");
                    tvError.setVisibility(View.VISIBLE);
                }

                if (tvError.getVisibility() == View.GONE) {
                    // The last pay type is sent as 255, the same value setPayType turns back into
                    // the last index.
                    onDialogClickListener.onOk(_supplierID, _payType == (DefaultConstant.PAY_TYPE_ARRARY.length - 1) ? 255 : _payType, _shouldAmount, _unpayAmount, _payAmount, _preferentialAmount);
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
        // Views are looked up only after show(), because the dialog's content view is installed
        // when it is first shown.
        alertDialog.show();

        tvSupplier = (TextView) alertDialog.findViewById(R.id.tvSupplier);

        tvPayType = (TextView) alertDialog.findViewById(R.id.tvPayType);
        tvPayType.setOnClickListener(myOnClickListener);

        tvShouldAmount = (TextView) alertDialog.findViewById(R.id.tvShouldAmount);
        tvUnpayAmount = (TextView) alertDialog.findViewById(R.id.tvUnpayAmount);
        tvError = (TextView) alertDialog.findViewById(R.id.tvError);
        etPayAmount = (EditText) alertDialog.findViewById(R.id.etPayAmount);
        // Watchers are attached before the initial values are written below, so the prefilling
        // setText calls also run the recalculation.
        setTextChangedListener(etPayAmount);
        etPreferentialAmount = (EditText) alertDialog.findViewById(R.id.etPreferentialAmount);
        setTextChangedListener(etPreferentialAmount);

        tvSupplier.setText(_supplierName);
        setPayType(_payType);
        tvShouldAmount.setText(ConvertHelper.removeZeroValue(_shouldAmount));


        tvUnpayAmount.setText(ConvertHelper.removeZeroValue(_unpayAmount));
        // Zero amounts leave the field empty instead of showing 0.
        if (_payAmount > 0) {
            etPayAmount.setText(ConvertHelper.removeZeroValue(_payAmount));
        }

        if (_preferentialAmount > 0) {
            etPreferentialAmount.setText(ConvertHelper.removeZeroValue(_preferentialAmount));
        }
        if (_frontAmount > 0) {
            alertDialog.findViewById(R.id.rlFrontAmount).setVisibility(View.VISIBLE);
            tvFrontAmount = (TextView) alertDialog.findViewById(R.id.tvFrontAmount);
            tvFrontAmount.setText(ConvertHelper.removeZeroValue(_frontAmount));
        }

        // Puts the cursor at the end of any prefilled discount.
        etPreferentialAmount.setSelection(etPreferentialAmount.getText().toString().length());

        // Focuses the discount field and raises the keyboard through the inherited
        // requestFocusHandler.
        SoftInputHelper.show(etPreferentialAmount, requestFocusHandler);
    }

    /**
     * Stores the pay type and redraws its label. 0xFF is accepted and turned into the last index
     * so a 255 round-trips, and type 1 gets the supplier's remaining prepay appended.
     */
    private void setPayType(int payType) {
        if (payType == 0xFF) payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;

        _payType = payType;
        String s = _payType == 1 ? DefaultConstant.PAY_TYPE_ARRARY[_payType] + "(剩余金额:" + ConvertHelper.removeZeroValue(_supplierPrepay) + "元)" : DefaultConstant.PAY_TYPE_ARRARY[_payType];
        tvPayType.setText(s);
    }

    /**
     * Attaches a watcher that limits the field to money input. On each accepted change it copies
     * the value into the matching amount field, fills in the other field when the two together
     * overshoot the amount due, and recomputes the unpaid amount.
     */
    private void setTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Text before the current edit, restored when the new text is rejected.
            String before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                // Accepts 1 to 7 digits with an optional point and up to 2 decimals, e.g. 1234.5
                // passes while 12.345 and 12345678 do not; an empty field skips the check.
                if (newText != null && newText.length() > 0 && !newText.matches("\\d{1,7}(\\.\\d{0,2})?")) {
                    // Restoring the previous text fires this watcher again.
                    editText.setText(before);
                    // Moves the cursor to the end, since setText resets it.
                    editText.setSelection(editText.getText().toString().length());
                } else {
                    switch (editText.getId()) {
                        case R.id.etPayAmount:
                            _payAmount = ViewHelper.getDouble(etPayAmount);
                            break;
                        case R.id.etPreferentialAmount:
                            _preferentialAmount = ViewHelper.getDouble(etPreferentialAmount);
                            break;
                    }
                    // Auto-fill runs only when paid plus discount exceeds the amount due while
                    // each one alone still fits within it.
                    if (_shouldAmount < MathHelper.round(_payAmount + _preferentialAmount, 2) &&
                            _shouldAmount >= _payAmount &&
                            _shouldAmount >= _preferentialAmount) {
                        switch (editText.getId()) {
                            case R.id.etPayAmount:
                                // Example: due 100, earlier debt 0, discount 5, paid typed as 98;
                                // 98 + 5 = 103 > 100, so the discount becomes 100 - 0 - 98 = 2 and
                                // unpaid ends at 0.
                                _preferentialAmount = MathHelper.round(_shouldAmount - _frontAmount - _payAmount, 2);
                                // Writing the other field fires its own watcher, which recomputes
                                // from the updated values.
                                etPreferentialAmount.setText(ConvertHelper.removeZeroValue(_preferentialAmount));
                                break;
                            case R.id.etPreferentialAmount:
                                _payAmount = MathHelper.round(_shouldAmount - _frontAmount - _preferentialAmount, 2);
                                etPayAmount.setText(ConvertHelper.removeZeroValue(_payAmount));
                                break;
                        }
                    }
                    // Unpaid is what remains of the amount due after earlier debt, payment and
                    // discount; it can go negative, which the confirm button rejects.
                    _unpayAmount = MathHelper.round(_shouldAmount - (_frontAmount + _payAmount + _preferentialAmount), 2);
                    tvUnpayAmount.setText(ConvertHelper.removeZeroValue(_unpayAmount));
                }
            }
        });
    }
}
