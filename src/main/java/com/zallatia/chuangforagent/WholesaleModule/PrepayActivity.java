/*
 * Records a prepayment received from a wholesale client. onResumeOk loads the client's name and
 * current prepay balance, the text watchers keep the typed pay and bonus amounts in fields, and
 * the pay-type list sets _payType. On submit, after the lock and time checks, the zero-sum check
 * and a confirmation dialog, it inserts one Prepay row that holds the balance read before this
 * receipt. It then queues an upload and prints only when a printer address is set. The row ID and
 * code are created once in onCreate and reused by the insert, the upload and the print call.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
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
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Common.ViewHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;

/**
 * 预收页面
 * 批发预收
 */
public class PrepayActivity extends BaseActivityForWholesale {

    private TextView tvClient;//收款客户
    private EditText etPayAmount;//	收款金额
    private EditText etPreferentialAmount;//	赠送金额
    private TextView tvPayType;//	付款方式
    private TextView tvPrepay;//收款前预收余额

    /**
     * Index into DefaultConstant.PAY_TYPE_ARRARY; starts at 0 and is changed only through
     * setPayType.
     */
    private int _payType = 0; //收款方式
    /**
     * Kept current by the text watcher on each accepted edit, so submit reads these fields instead
     * of parsing the inputs again.
     */
    private double _payAmount;//收款金额
    private double _preferentialAmount;//赠送金额
    /**
     * Balance before this receipt; it is written to the PrepayAmount column and passed to
     * printing, and is 0 when the client lookup fails.
     */
    private double _clientPrepay;//预收余额

    /**
     * Key of the inserted row and of the "prepayAdd" upload; generated once per activity instance.
     */
    private String prepayID;
    private Button btSubmit;//提交按钮


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_prepay);

        // Document code for the "XSYS" kind, matching the "PrintCount_XSYS" setting read at print
        // time.
        code = CodeHelper.getCode("XSYS");
        prepayID = GuidHelper.getNewGuid();

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);

        tvClient = (TextView) findViewById(R.id.tvClient);

        tvPayType = (TextView) findViewById(R.id.tvPayType);
        tvPayType.setOnClickListener(myOnClickListener);

        tvPrepay = (TextView) findViewById(R.id.tvPrepay);

        btSubmit = (Button) findViewById(R.id.btSubmit);
        btSubmit.setOnClickListener(myOnClickListener);

        etPayAmount = (EditText) findViewById(R.id.etPayAmount);
        setTextChangedListener(etPayAmount);
        etPreferentialAmount = (EditText) findViewById(R.id.etPreferentialAmount);
        setTextChangedListener(etPreferentialAmount);

        // Shows the label for the initial type, index 0, before the user picks anything.
        setPayType(_payType);

        SoftInputHelper.show(etPayAmount, requestFocusHandler);
    }

    @Override
    protected void onResumeOk() {
        // clientID comes from the base class; counting first keeps get(0) below from running on an
        // empty result.
        int clientExist = DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = " + sqlQuote(clientID));
        if (clientExist == 0) {
            tvClient.setText("客户名称查询错误");
            _clientPrepay = 0;
            tvPrepay.setText("0");
        } else {
            String _sql = "select Name,Prepay from Client where DCliID = " + sqlQuote(clientID) + ";";
            HashMap<String, String> map = DatabaseHelper.getInstance().getListToUser(_sql).get(0);
            tvClient.setText(map.get("Name"));
            _clientPrepay = Double.parseDouble(map.get("Prepay"));
            // The prepay balance is shown through removeZeroValue, the same formatting used for
            // the amounts in the confirmation text.
            tvPrepay.setText(ConvertHelper.removeZeroValue(_clientPrepay));
        }
    }

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tvPayType:
                    //付款方式
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择付款方式");
                    // The list is one shorter than the array because index 1 is left out: position
                    // 0 takes array index 0 and position i>=1 takes i+1. With five types, the list
                    // shows indices 0, 2, 3 and 4.
                    String[] list_body = new String[DefaultConstant.PAY_TYPE_ARRARY.length - 1];
                    for (int i = 0; i < list_body.length; i++) {
                        if (i >= 1) {
                            list_body[i] = DefaultConstant.PAY_TYPE_ARRARY[i + 1];
                        } else if ((i < 1)) {
                            list_body[i] = DefaultConstant.PAY_TYPE_ARRARY[i];
                        }
                    }
                    builder.setItems(list_body, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            // 列表跳过了下标1的付款方式
                            if (which >= 1) {
                                // Reverses the list mapping, e.g. tapping position 2 selects type
                                // 3, while position 0 stays 0.
                                which += 1;
                            }
                            setPayType(which);
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog payTypeDialog = builder.create();
                    //在点击事件发生的地方加上以下这句代码，用于处理扫描设备的状态
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, payTypeDialog);
                    payTypeDialog.show();
                    break;
                case R.id.btSubmit:
                    //提交
                    if (BaseActivity.isLock(thisActivity)) return;
                    if (BaseActivity.isTimeError(thisActivity)) return;

                    // Only the sum must be positive, so a payment of 0 with a bonus of 50 is
                    // accepted, while 0 and 0 is rejected.
                    if ((_payAmount + _preferentialAmount) <= 0) {
                        showMakeText("付款金额与赠送金额的合计不能小于等于零");
                        return;
                    }
                    TextView tv = new TextView(thisActivity);
                    tv.setTextColor(getResources().getColor(R.color.colorGray));
                    // The client text is read from tvClient, so it shows the lookup error text
                    // when the client was not found.
                    String info = String.format("\n客户:%s\n\n收款:%s元  赠送:%s元\n"
                            , tvClient.getText()
                            , ConvertHelper.removeZeroValue(_payAmount)
                            , ConvertHelper.removeZeroValue(_preferentialAmount)
                    );
                    tv.setText(info);
                    tv.setPadding(10, 10, 10, 10);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(16);
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                    confirmBuilder.setTitle("信息确认");
                    confirmBuilder.setView(tv);
                    confirmBuilder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();

                            String[] _insertSql = new String[1];
                            // String values pass through sqlQuote, numbers are appended as Java
                            // doubles, and IsUp and IsDel start as '0'. The client's Prepay
                            // balance itself is not changed by this statement.
                            _insertSql[0] = "insert into Prepay(RCPOID,Code,DCliID,ED,PayType,PrepayAmount,PayAmount,PreferentialAmount,WVisID,IsUp,IsDel) " +
                                    "values (" + sqlQuote(prepayID) + "," + sqlQuote(code) + "," + sqlQuote(clientID) + "," +
                                    "" + sqlQuote(DateTimeHelper.getDateTimeString()) + "," + _payType + "," + _clientPrepay + "," +
                                    "" + _payAmount + "," + _preferentialAmount + "," + sqlQuote(visitID) + ",'0','0')";
                            DatabaseHelper.getInstance().execSqlToUser(_insertSql);
                            // The upload is queued only after the local insert, keyed by the same
                            // prepayID.
                            UploadDataManager.getInstance().asyncUploadInfo("prepayAdd", prepayID);

                            //打印
                            if (getApp().getPrintAddress().length() == 0) {
                                showMakeText("单据操作完成,如需打印请设置连接打印");
                                finish();
                                return;
                            }
                            // Number of copies comes from the "PrintCount_XSYS" setting,
                            // defaulting to "1".
                            int printCount = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSYS", "1"));
                            // The printing result arrives through PrintListener, and both of its
                            // callbacks close the screen.
                            PrintManager.getInstance().printPrepayOrder(printCount, thisActivity, thisActivityTitle, code,
                                    clientID, null,
                                    _payType, _clientPrepay, _payAmount, _preferentialAmount, new PrintListener());
                        }
                    });
                    confirmBuilder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog _confirmDialog = confirmBuilder.create();
                    //在点击事件发生的地方加上以下这句代码，用于处理扫描设备的状态
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, _confirmDialog);
                    _confirmDialog.show();
                    break;
            }
        }
    };

    //自定义打印结果监听
    private class PrintListener implements PrintManager.OnPrintListener {
        //打印成功
        @Override
        public void onSuccess() {
            // By the time either callback runs the row is saved and its upload queued, so only the
            // message differs between success and failure.
            showMakeText("单据操作完成");
            finish();
        }

        //打印失败
        @Override
        public void onError() {
            // A failed print leaves the saved row in place; the message points the user to
            // reprinting from the records list.
            showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
            finish();
        }
    }

    /**
     * One watcher type serves both amount inputs; the view ID picks which field the accepted value
     * is stored in.
     */
    private void setTextChangedListener(final EditText _editText) {
        _editText.addTextChangedListener(new TextWatcher() {
            String StringBefore;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved before every change so a rejected edit can be put back.
                StringBefore = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Accepts an empty field, or text of one to seven leading digits, an optional
                // single point and at most two digits after it. Any other edit is undone.
                if (str != null && str.length() > 0 && !str.matches("\\d{1,7}(\\.\\d{0,2})?")) {
                    // Restoring the old text fires this watcher again; that text passed the
                    // pattern before, so the amount is recomputed from it. Typing "12.345" reverts
                    // to "12.34".
                    _editText.setText(StringBefore);
                    // Moves the cursor to the end of the restored text.
                    _editText.setSelection(_editText.getText().toString().length());
                } else {
                    switch (_editText.getId()) {
                        case R.id.etPayAmount:
                            // An empty field and a trailing point such as "12." both pass the
                            // pattern and reach here.
                            _payAmount = ViewHelper.getDouble(etPayAmount);
                            break;
                        case R.id.etPreferentialAmount:
                            _preferentialAmount = ViewHelper.getDouble(etPreferentialAmount);
                            break;
                    }
                }
            }
        });
    }

    private static String sqlQuote(Object value) {
        // sqlEscapeString wraps the text in single quotes and doubles inner quotes, so ab'c
        // becomes 'ab''c'; a null value becomes the text "null".
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void setPayType(int type) {
        // A type of 255 is mapped to the last index of the array; every other value is used as
        // given.
        if (type == 255) {
            _payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
        } else {
            _payType = type;
        }

        String text = "";
        // Type 1, the one left out of the choice list, shows an empty label.
        if (_payType != 1) {
            text += DefaultConstant.PAY_TYPE_ARRARY[_payType];
        }
        tvPayType.setText(text);
    }

}
