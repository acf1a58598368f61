/*
 * Shows a settlement dialog for one client's transaction and passes the entered pay amount,
 * discount and payment method to a listener supplied by the caller. The constructor loads the
 * client's name, prepay balance and settle type from the database. It rounds the bundle amounts to
 * two decimals and takes a sign from the should amount, so that both positive and negative totals
 * are typed as plain magnitudes. Text watchers on the two edit boxes keep pay, discount and unpaid
 * in step as the user types. The pay-type picker changes the shared `_payType`, and the OK button
 * checks these shared fields before it calls `onOk`.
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

public class TransactionSubmitDialog extends DialogBase {
    private Context _context;
    private String _clientID;
    private String _clientName;
    /**
     * Remaining prepay balance of the client. It is shown next to pay type 1 and caps the pay
     * amount when that type is chosen for a positive total.
     */
    private double _clientPrepay;
    /**
     * Read from the client row and left at 0 when the client is not found. A value of 1 locks pay
     * and discount to 0.
     */
    private int _settleType;
    /**
     * Becomes -1 only when the should amount is negative; zero counts as positive. Typed values
     * are multiplied by it to get signed amounts, e.g. should -200 and typed 50 give `_payAmount`
     * -50.
     */
    private int _symbol = 1;//符号
    private double _shouldAmount;//应付金额(如果是正数则是业务为正数，否则是业务为负数)
    private double _preferentialAmount;//优惠金额(如果是正数则是业务为正数，否则是业务为负数)
    private double _payAmount;//实付金额(如果是正数则是业务为正数，否则是业务为负数)
    /**
     * Should minus (pay + discount), rounded to two decimals. It is recomputed on each accepted
     * edit and checked when OK is pressed.
     */
    private double _unpayAmount;
    /**
     * Index into `PAY_TYPE_ARRARY`. A caller value of 255 stands for the last index, and the OK
     * handler turns the last index back into 255.
     */
    private int _payType;//付款方式
    private double _sellShouldAmount;//销售应付款
    private double _returnShouldAmount;//退货应付款
    protected AlertDialog alertDialog;
    /**
     * 控件
     */
    private TextView tvClient;
    private TextView tvPayType;
    private TextView tvShouldAmount;
    private TextView tvSellShouldAmount;
    private TextView tvReturnShouldAmount;
    private TextView tvUnpayAmount;
    private TextView tvError;
    private EditText etPayAmount;
    private EditText etPreferentialAmount;

    public TransactionSubmitDialog(Context context, Bundle bundle,
                                   final OnDialogClickListener onDialogClickListener) {
        this._context = context;
        this._clientID = bundle.getString("ClientID");
        //转义单引号后再拼接到SQL中
        String clientIDSql = String.valueOf(this._clientID).replace("'", "''");

        // With no matching client the name becomes an error text, prepay is 0 and settle type
        // keeps its default of 0.
        if (DatabaseHelper.getInstance()
                .getCountToUser("Client", "DCliID = '" + clientIDSql + "'") == 0) {
            this._clientName = "客户名称查询错误";
            this._clientPrepay = 0;
        } else {
            HashMap<String, String> hashMap = DatabaseHelper.getInstance()
                    .getListToUser("select Name,Prepay,SettleType from Client where DCliID = '" + clientIDSql + "';").get(0);
            this._clientName = hashMap.get("Name");
            this._clientPrepay = Double.parseDouble(hashMap.get("Prepay"));
            this._settleType = Integer.parseInt(hashMap.get("SettleType"));
        }
        //保留两位小数
        this._shouldAmount = MathHelper.round(bundle.getDouble("ShouldAmount"), 2);
        if (this._shouldAmount < 0) {
            this._symbol = -1;
        }
        this._preferentialAmount = MathHelper.round(bundle.getDouble("PreferentialAmount", 0), 2);
        //保留两位小数
        this._payAmount = MathHelper.round(bundle.getDouble("PayAmount", this._shouldAmount - this._preferentialAmount), 2);
        //保留两位小数
        this._unpayAmount = MathHelper.round(bundle.getDouble("UnpayAmount", this._shouldAmount - (this._preferentialAmount + this._payAmount)), 2);

        this._payType = bundle.getInt("PayType", 0);

        // Keys missing from the bundle read as 0.
        this._sellShouldAmount = MathHelper.round(bundle.getDouble("SellShouldAmount"), 2);
        this._returnShouldAmount = MathHelper.round(bundle.getDouble("ReturnShouldAmount"), 2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this._context, AlertDialog.THEME_HOLO_LIGHT);
        // The dialog is not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle("结算信息");
        builder.setView(LayoutInflater.from(this._context).inflate(R.layout.dialog_transaction_submit, null));
        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialogInterface, int which) {
                //点击确定的时候不能自动取消。在数据验证通过以后再自动取消
                AlertDialogHelper.preventDismissDialog(dialogInterface);
                tvError.setVisibility(View.GONE);
                //实付金额+优惠金额不能大于整单金额。例如采购 支付5000+优惠6000-总额10000 退3000元
                if (MathHelper.mul(_unpayAmount, _symbol) < 0) {
                    tvError.setText("实付与优惠的合计不能大于应付");
                    tvError.setVisibility(View.VISIBLE);
                } else if (_payType == 1 && _symbol > 0 && _payAmount > _clientPrepay) {
                    tvError.setText("实付不能大于预付款金额");
                    tvError.setVisibility(View.VISIBLE);
                }
                // The error view was hidden at the start of the click, so it is still hidden only
                // if both checks passed.
                if (tvError.getVisibility() == View.GONE) {
                    onDialogClickListener.onOk(_clientID,
                            _payType == DefaultConstant.PAY_TYPE_ARRARY.length - 1 ? 255 : _payType,
                            _shouldAmount, _unpayAmount, _payAmount, _preferentialAmount, _sellShouldAmount, _returnShouldAmount);
                    AlertDialogHelper.dismissDialog(dialogInterface);
                }
            }
        });
        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialogInterface, int which) {
                onDialogClickListener.onCancel();
                AlertDialogHelper.dismissDialog(dialogInterface);
            }
        });
        this.alertDialog = builder.create();
        //设置扫码设备的状态
        ScanDeviceHelper.alertDialogSetDeviceStatus(this._context, this.alertDialog);
        this.alertDialog.show();
        //获取控件
        this.tvClient = this.alertDialog.findViewById(R.id.tvClient);
        this.tvPayType = this.alertDialog.findViewById(R.id.tvPayType);
        // `myOnClickListener` is a field initializer, so it is already set when the constructor
        // body runs.
        this.tvPayType.setOnClickListener(this.myOnClickListener);
        this.tvShouldAmount = this.alertDialog.findViewById(R.id.tvShouldAmount);
        this.tvSellShouldAmount = this.alertDialog.findViewById(R.id.tvSellShouldAmount);
        this.tvReturnShouldAmount = this.alertDialog.findViewById(R.id.tvReturnShouldAmount);
        this.tvUnpayAmount = this.alertDialog.findViewById(R.id.tvUnpayAmount);
        this.tvError = this.alertDialog.findViewById(R.id.tvError);
        //实付金额
        this.etPayAmount = this.alertDialog.findViewById(R.id.etPayAmount);
        // The watcher is attached before the pre-fill below, so that `setText` also runs it and
        // recomputes pay and unpaid from the shown text.
        setTextChangedListener(this.etPayAmount);
        //应付为负数时才显示提示
        if (this._symbol < 0) {
            this.alertDialog.findViewById(R.id.tvPayAmount).setVisibility(View.VISIBLE);
            this.alertDialog.findViewById(R.id.tvPreferentialAmount).setVisibility(View.VISIBLE);
        } else {
            this.alertDialog.findViewById(R.id.tvPayAmount).setVisibility(View.GONE);
            this.alertDialog.findViewById(R.id.tvPreferentialAmount).setVisibility(View.GONE);
        }

        this.tvClient.setText(this._clientName);
        // Goes through `setPayType`, so a bundle value of 255 becomes the last index and the label
        // is filled in.
        setPayType(this._payType);
        this.tvShouldAmount.setText(ConvertHelper.removeZeroValue(this._shouldAmount));
        this.tvSellShouldAmount.setText(ConvertHelper.removeZeroValue(this._sellShouldAmount));
        this.tvReturnShouldAmount.setText(ConvertHelper.removeZeroValue(this._returnShouldAmount));
        this.tvUnpayAmount.setText(ConvertHelper.removeZeroValue(this._unpayAmount));
        // The pay box is only pre-filled, with the magnitude of pay, when pay has the same sign as
        // should.
        if (MathHelper.mul(this._payAmount, this._symbol) > 0) {
            double returnAmount = MathHelper.mul(this._payAmount, this._symbol);
            if (returnAmount >= 0) {
                this.etPayAmount.setText(ConvertHelper.removeZeroValue(returnAmount));
            } else {
                this.etPayAmount.setText("0");
            }
        }
        this.etPreferentialAmount = this.alertDialog.findViewById(R.id.etPreferentialAmount);
        setTextChangedListener(this.etPreferentialAmount);
        // Like the pay box, the discount box is pre-filled only when the discount has the same
        // sign as should, and it shows the magnitude.
        if (MathHelper.mul(this._preferentialAmount, this._symbol) > 0) {
            this.etPreferentialAmount.setText(ConvertHelper.removeZeroValue(MathHelper.mul(this._preferentialAmount, this._symbol)));
        }

        //结算方式为1时实付与优惠固定为0且只读
        if (this._settleType == 1) {
            // Setting "0" runs the watchers, so pay and discount become 0 and unpaid becomes the
            // full should amount. For example, should 100 gives unpaid 100.
            if (this.etPayAmount != null) {
                this.etPayAmount.setText("0");
                ControlHelper.setEditTextReadOnly(this.etPayAmount);
            }

            if (this.etPreferentialAmount != null) {
                this.etPreferentialAmount.setText("0");
                ControlHelper.setEditTextReadOnly(this.etPreferentialAmount);
            }

            // The clear button is hidden because the pay box is read-only in this mode.
            this.alertDialog.findViewById(R.id.tvPayAmountSetZero).setVisibility(View.GONE);
        }
        //清空实付金额
        this.alertDialog.findViewById(R.id.tvPayAmountSetZero).setOnClickListener(new NoDoubleClickListener_View() {
            @Override
            public void onNoDoubleClick(View v) {
                // Empty text passes the format check in the watcher, so the recalculation runs on
                // it.
                etPayAmount.setText("");
            }
        });
        // The agency setting defaults to "1". Any other value makes the discount box read-only.
        if (!DatabaseHelper.getInstance()
                .getSettingValueToAgency("AppTransactionCanDiscount", "1").equals("1")) {
            ControlHelper.setEditTextReadOnly(this.etPreferentialAmount);
        }
        //设置最后一个字符
        this.etPreferentialAmount.setSelection(this.etPreferentialAmount.getText().toString().length());
        //弹出键盘
        SoftInputHelper.show(this.etPreferentialAmount, requestFocusHandler);
    }

    /**
     * 更改付款方式
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.tvPayType) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("请选择付款方式");
                String[] arrayList = new String[DefaultConstant.PAY_TYPE_ARRARY.length];
                for (int i = 0; i < DefaultConstant.PAY_TYPE_ARRARY.length; i++) {
                    if (i == 1) {
                        arrayList[i] = DefaultConstant.PAY_TYPE_ARRARY[i] + "(剩余金额:" + ConvertHelper.removeZeroValue(_clientPrepay) + "元)";
                    } else {
                        arrayList[i] = DefaultConstant.PAY_TYPE_ARRARY[i];
                    }
                }
                builder.setItems(arrayList, new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialog, int position) {
                        setPayType(position);
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                //设置扫码设备的状态
                ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
                alertDialog.show();
            }
        }
    };

    /**
     * 设置付款方式
     *
     * @param payType 付款方式
     */
    private void setPayType(int payType) {
        // Maps 255 to the last index. If the array had 4 entries, 255 would become 3, and OK would
        // send 3 back as 255. Any other value outside the array's range throws when it is used as
        // an index below.
        if (payType == 255) {
            this._payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
        } else {
            this._payType = payType;
        }
        String tag = DefaultConstant.PAY_TYPE_ARRARY[this._payType];
        if (this._payType == 1) {
            // Index 1 is labelled with the client's remaining prepay balance, the same as in the
            // picker.
            tag = tag + "(剩余金额:" + ConvertHelper.removeZeroValue(this._clientPrepay) + "元)";
        }
        this.tvPayType.setText(tag);
    }

    /**
     * Adds a watcher that rejects malformed input, updates the signed field for whichever box
     * changed, balances the other box when needed, and refreshes unpaid.
     */
    private void setTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Text before the edit, restored when the new text fails the format check.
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
                String temp = s.toString();
                // Accepts 1 to 7 integer digits with an optional point and up to two decimals. For
                // example, "1234567.89" passes, while "12345678", "1.234" and "-5" fail. Empty
                // text passes. Restoring with `setText` runs this watcher again with the old text.
                if (temp != null && temp.length() > 0 && !temp.matches("\\d{1,7}(\\.\\d{0,2})?")) {
                    //不符合格式时恢复之前的内容
                    editText.setText(before);
                    editText.setSelection(editText.getText().toString().length());
                } else {
                    switch (editText.getId()) {
                        case R.id.etPayAmount:
                            // The typed magnitude is turned into a signed amount with `_symbol`.
                            _payAmount = MathHelper.mul(ViewHelper.getDouble(etPayAmount), _symbol);
                            break;
                        case R.id.etPreferentialAmount:
                            _preferentialAmount = MathHelper.mul(ViewHelper.getDouble(etPreferentialAmount), _symbol);
                            break;
                    }
                    if (_symbol > 0) {
                        //如果应付<(实付+优惠) && 应付>=实付 && 应付>=优惠
                        if (_shouldAmount < MathHelper.round(_payAmount + _preferentialAmount, 2)
                                && _shouldAmount >= _payAmount
                                && _shouldAmount >= _preferentialAmount) {
                            switch (editText.getId()) {
                                case R.id.etPayAmount:
                                    _preferentialAmount = MathHelper.round(_shouldAmount - _payAmount, 2);
                                    etPreferentialAmount.setText(ConvertHelper.removeZeroValue(_preferentialAmount));
                                    break;
                                case R.id.etPreferentialAmount:
                                    _payAmount = MathHelper.round(_shouldAmount - _preferentialAmount, 2);
                                    etPayAmount.setText(ConvertHelper.removeZeroValue(_payAmount));
                                    break;
                            }
                        }
                    } else {
                        //如果应付>(实付+优惠) && 应付<=实付 && 应付<=优惠
                        if (_shouldAmount > MathHelper.round(_payAmount + _preferentialAmount, 2)
                                && _shouldAmount <= _payAmount
                                && _shouldAmount <= _preferentialAmount) {
                            switch (editText.getId()) {
                                case R.id.etPayAmount:
                                    _preferentialAmount = MathHelper.round(_shouldAmount - _payAmount, 2);
                                    etPreferentialAmount.setText(ConvertHelper.removeZeroValue(MathHelper.mul(_preferentialAmount, _symbol)));
                                    break;
                                case R.id.etPreferentialAmount:
                                    _payAmount = MathHelper.round(_shouldAmount - _preferentialAmount, 2);
                                    etPayAmount.setText(ConvertHelper.removeZeroValue(MathHelper.mul(_payAmount, _symbol)));
                                    break;
                            }
                        }
                    }
                    // Unpaid is refreshed after every accepted edit. With the example above,
                    // 100-(80+20)=0.
                    _unpayAmount = MathHelper.round(_shouldAmount - (_payAmount + _preferentialAmount), 2);
                    tvUnpayAmount.setText(ConvertHelper.removeZeroValue(_unpayAmount));
                }
            }
        });
    }

    /**
     * `onOk` receives signed amounts rounded to two decimals, with the last pay type reported as
     * 255. `onCancel` runs when the cancel button is pressed.
     */
    public interface OnDialogClickListener {
        void onOk(String clientID, int payType, double shouldAmount, double unpayAmount, double payAmount, double preferentialAmount,
                  double sellShouldAmount, double returnShouldAmount);

        void onCancel();
    }
}
