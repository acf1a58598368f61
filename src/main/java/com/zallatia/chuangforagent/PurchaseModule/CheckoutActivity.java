/*
 * Supplier payment screen. It opens on a forced supplier choice and loads that supplier's arrears
 * as the amount owed and its prepay balance. The user then enters a payment amount and a discount
 * amount and picks a pay type. Text watchers keep the two amounts valid and, where possible, make
 * them add up to no more than the amount owed. On confirm, one purCheckout row is inserted, an
 * async upload is queued, and the voucher is printed when a printer address is set. The activity
 * finishes whether or not printing succeeds. The amount fields and _payType are shared by the
 * watchers, the dialogs and the submit check.
 */
package com.zallatia.chuangforagent.PurchaseModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Common.ViewHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;

public class CheckoutActivity extends BaseActivityForPurchase {

    /**
     * Index into DefaultConstant.PAY_TYPE_ARRARY. Index 1 is handled specially: its label shows
     * the prepay balance, and submit caps the payment at that balance.
     */
    private int _payType = 0;
    private String checkoutID;
    private EditText etPayAmount, etPreferentialAmount;
    private TextView tvSupplier, tvPayType, tvArrears;
    private Button btSubmit;
    /**
     * Prepay column of the chosen supplier. It is only compared against when _payType is 1.
     */
    private double _supplierPrepay;//剩余余额
    /**
     * Arrears column of the chosen supplier. The rounded sum of payment and discount may not
     * exceed it.
     */
    private double _shouldAmount; //应该付款金额
    private double _payAmount; //付款金额
    private double _preferentialAmount;//优惠金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_checkout);

        // The voucher code and the row GUID are made once per screen, and are used together in the
        // insert, the upload call and the printout.
        code = CodeHelper.getCode("CGFK");
        checkoutID = GuidHelper.getNewGuid();

        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle);
        tvSupplier = (TextView) findViewById(R.id.tvSupplier);
        tvSupplier.setOnClickListener(myOnClickListener);
        tvPayType = (TextView) findViewById(R.id.tvPayType);
        tvPayType.setOnClickListener(myOnClickListener);
        tvArrears = (TextView) findViewById(R.id.tvArrears);
        btSubmit = (Button) findViewById(R.id.btSubmit);
        btSubmit.setOnClickListener(myOnClickListener);
        etPayAmount = (EditText) findViewById(R.id.etPayAmount);
        setTextChangedListener(etPayAmount);
        etPreferentialAmount = (EditText) findViewById(R.id.etPreferentialAmount);
        setTextChangedListener(etPreferentialAmount);

        // Shows the default pay type label before any supplier is loaded.
        setPayType(_payType);
        // supplierID is still null here, so this supplier dialog cannot be dismissed without
        // picking or leaving.
        chooseSupplier();//选择供应商

        //显示软键盘
        SoftInputHelper.show(etPayAmount, requestFocusHandler);
    }

    private void chooseSupplier() {
        chooseSupplier(new OnDialogItemClickListener() {
            @Override
            public void onClickBefore() {

            }

            @Override
            public void onClickAfter(final String itemID, final String itemName) {
                // The name from the dialog is shown first, then replaced below by the database
                // name or an error text.
                TextView tv = (TextView) findViewById(R.id.tvSupplier);
                tv.setText(itemName);

                //选择供应商后执行相关数据
                if (DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + itemID + "'") == 0) {
                    //出错
                    tvSupplier.setText("供应商名称查询错误");
                    tvArrears.setText("0");
                    _shouldAmount = 0;
                    _supplierPrepay = 0;
                } else {
                    HashMap<String, String> hashMap = DatabaseHelper.getInstance().getListToAgency("select Name,Arrears,Prepay from Supplier where DSupID = '" + itemID + "';").get(0);
                    tvSupplier.setText(hashMap.get("Name"));
                    // Double.parseDouble throws if Arrears or Prepay is null or not numeric.
                    _shouldAmount = Double.parseDouble(hashMap.get("Arrears"));
                    tvArrears.setText(ConvertHelper.removeZeroValue(_shouldAmount));
                    _supplierPrepay = Double.parseDouble(hashMap.get("Prepay"));
                }
            }
        });
    }

    private void setTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Holds the field text from before each edit so that invalid input can be rolled back.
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
                String after = s.toString();

                boolean match = true;

                // Empty text is never rolled back, so the field can be cleared.
                if (after != null && after.length() > 0) {
                    // Allows 1 to 7 integer digits with an optional point and up to 2 decimals.
                    // For example, "12." and "1234567.5" pass, while "12.345", ".5" and "12345678"
                    // are reverted. The revert calls setText, which runs this watcher again with
                    // the earlier text, and the caret is then moved to the end.
                    if (!after.matches("\\d{1,7}(\\.\\d{0,2})?")) {
                        editText.setText(before);
                        editText.setSelection(editText.getText().toString().length());
                        match = false;
                    }
                }

                // Only accepted text updates the stored amount, so a reverted edit keeps the
                // previous value.
                if (match) {
                    switch (editText.getId()) {
                        case R.id.etPayAmount:
                            _payAmount = ViewHelper.getDouble(etPayAmount);
                            break;
                        case R.id.etPreferentialAmount:
                            _preferentialAmount = ViewHelper.getDouble(etPreferentialAmount);
                            break;
                    }

                    // Rounding the sum to 2 places keeps float noise from tripping the check.
                    // Example: owed 100, payment 80, discount typed as 30 gives 110. Both amounts
                    // are at most 100, so payment becomes 70. The setText fires the other field's
                    // watcher, whose sum is now exactly 100, so nothing further changes. If one
                    // amount alone exceeds the owed amount, for example a payment of 150, nothing
                    // is adjusted and submit rejects it.
                    if (_shouldAmount < MathHelper.round(_payAmount + _preferentialAmount, 2)) {
                        //两个金额之和超过应付总额时,调整另一个文本框使合计等于应付
                        if (_shouldAmount >= _payAmount && _shouldAmount >= _preferentialAmount) {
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
                    }
                }
            }
        });
    }

    /**
     * One click handler is shared by the supplier label, the pay type label and the submit button,
     * and it dispatches on view id.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(final View v) {
            switch (v.getId()) {
                case R.id.tvSupplier://选择供应商
                    chooseSupplier();//选择供应商
                    break;
                case R.id.tvPayType://付款方式
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择付款方式");
                    String[] array = new String[DefaultConstant.PAY_TYPE_ARRARY.length];
                    for (int i = 0; i < DefaultConstant.PAY_TYPE_ARRARY.length; i++) {
                        // Only option 1 carries the current prepay balance in its text. The
                        // dialog's `which` index therefore still equals the index into
                        // PAY_TYPE_ARRARY.
                        if (i == 1) {
                            array[i] = DefaultConstant.PAY_TYPE_ARRARY[i] + "(剩余金额:" + ConvertHelper.removeZeroValue(_supplierPrepay) + "元)";
                        } else {
                            array[i] = DefaultConstant.PAY_TYPE_ARRARY[i];
                        }
                    }
                    builder.setItems(array, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            setPayType(which);

                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                    dialog.show();
                    break;
                case R.id.btSubmit: {
                    // The lock and time checks run again at submit, because the screen may have
                    // stayed open past the checks done at creation.
                    if (BaseActivity.isLock(thisActivity)) return;
                    if (BaseActivity.isTimeError(thisActivity)) return;

                    // The checks run in this order and each stops submit with a toast: sum greater
                    // than owed, payment above prepay when paying from prepay, then a non-positive
                    // sum.
                    if (_shouldAmount < MathHelper.round(_payAmount + _preferentialAmount, 2)) {
                        showMakeText("付款金额与优惠金额的合计不能大于应付");
                        return;
                    }
                    // Example: prepay 50 with a payment of 60 is rejected. The discount is not
                    // counted against prepay.
                    if (_payType == 1) {
                        if (_payAmount > _supplierPrepay) {
                            showMakeText("付款金额不能大于预付款金额");
                            return;
                        }
                    }
                    if ((_payAmount + _preferentialAmount) <= 0) {
                        showMakeText("付款金额与优惠金额的合计不能小于等于零");
                        return;
                    }

                    TextView tv = new TextView(thisActivity);
                    tv.setTextColor(getResources().getColor(R.color.colorGray));
                    // The confirmation text repeats the supplier label and both amounts as they
                    // will be saved.
                    tv.setText(String.format("\n供应商:%s\n\n付款:%s元  优惠:%s元\n", tvSupplier.getText(), ConvertHelper.removeZeroValue(_payAmount), ConvertHelper.removeZeroValue(_preferentialAmount)));
                    tv.setPadding(10, 10, 10, 10);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(16);
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builder2.setTitle("信息确认");
                    builder2.setView(tv);
                    builder2.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            // Dismissing first means a slow insert or print does not leave the
                            // confirm dialog open.
                            dialog.dismiss();
                            dialog.cancel();
                            //以上,开始执行相关SQL

                            //更新主单
                            final String[] sqls = new String[]{"insert into purCheckout(RSCOID,Code,DSupID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,IsUp,IsDel) values ('" + checkoutID + "','" + code + "','" + supplierID + "','" + DateTimeHelper.getDateTimeString() + "'," + _payType + "," + _shouldAmount + "," + _payAmount + "," + _preferentialAmount + ",'0','0')"};
                            // The row is written locally with IsUp and IsDel set to '0' and ED set
                            // to the current time. Only then is the upload for "purCheckoutAdd"
                            // with this checkoutID started.
                            DatabaseHelper.getInstance().execSqlToUser(sqls);
                            //开启线程后上传
                            UploadDataManager.getInstance().asyncUploadInfo("purCheckoutAdd", checkoutID);
                            //开始打印
                            if (getApp().getPrintAddress().length() != 0) {
                                PrintManager.getInstance().printCheckoutOrder(
                                        Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_CGFK", "1")),
                                        thisActivity,
                                        thisActivityTitle,
                                        code,
                                        null,
                                        supplierID,
                                        _payType,
                                        _shouldAmount,
                                        _payAmount,
                                        _preferentialAmount, new PrintManager.OnPrintListener() {
                                            @Override
                                            public void onSuccess() {
                                                // Both print outcomes finish the screen. The row is
                                                // already saved, so a failed print can be redone
                                                // from the voucher records.
                                                showMakeText("单据操作完成");

                                                finish();
                                            }

                                            @Override
                                            public void onError() {
                                                showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");

                                                finish();
                                            }
                                        });
                            } else {
                                // The voucher is still saved; only the printout is skipped.
                                showMakeText("单据操作完成,如需打印请设置连接打印");
                                finish();
                            }
                        }
                    });
                    builder2.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog2 = builder2.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog2);
                    dialog2.show();
                }
                break;
            }
        }
    };

    private void setPayType(final int payType) {
        // A payType of 255 is mapped to the last entry of PAY_TYPE_ARRARY. Any other value is used
        // directly as an index and must be within the array.
        if (payType == 255) {
            _payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
        } else {
            _payType = payType;
        }
        // The label computes the prepay text from _supplierPrepay at the time it is set.
        String tip = _payType == 1 ? DefaultConstant.PAY_TYPE_ARRARY[_payType] + "(剩余金额:" + ConvertHelper.removeZeroValue(_supplierPrepay) + "元)" : DefaultConstant.PAY_TYPE_ARRARY[_payType];
        tvPayType.setText(tip);
    }

}
