/*
 * Records a client fee for a wholesale visit. onCreate builds the form, generates the document
 * code and primary key, shows the first active fee type, opens the type picker and raises the
 * keyboard. onResumeOk fills in the client name. Submit checks the remark, type and amount, then
 * asks for confirmation. On confirm it inserts a Payment row, starts an upload, prints if a
 * printer is set, and closes. code, pkID and paymentTypeID are shared by these steps, as are
 * clientID and visitID from BaseActivityForWholesale.
 */
package com.zallatia.chuangforagent.WholesaleModule;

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
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Common.ViewHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;
import java.util.List;

public class ClientPaymentActivity extends BaseActivityForWholesale {

    private TextView tvClient, tvPaymentType;
    private EditText etAmount, etRemark;
    private Button btSubmit;
    /**
     * Stays null until setPaymentType finds a type, and submit refuses while it is null.
     */
    private String paymentTypeID; // 供选择更新

    /**
     * Made once per activity instance, so the inserted row and the upload call refer to the same
     * key even if the confirm dialog is cancelled and reopened.
     */
    private String pkID; //预生成的PK

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wholesale_client_payment);

        // Asked for once with the "KHFY" key; the same code goes into the insert and onto the
        // printed order.
        code = CodeHelper.getCode("KHFY");
        pkID = GuidHelper.getNewGuid(); //预生成的PK

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(thisActivityTitle);

        tvClient = (TextView) findViewById(R.id.tvClient);
        tvPaymentType = (TextView) findViewById(R.id.tvPaymentType);
        tvPaymentType.setOnClickListener(myOnClickListener);
        btSubmit = (Button) findViewById(R.id.btSubmit);
        btSubmit.setOnClickListener(myOnClickListener);

        etAmount = (EditText) findViewById(R.id.etAmount);
        // Restricts the amount field to at most 7 integer digits and 2 decimals.
        setTextChangedListener(etAmount);
        etRemark = (EditText) findViewById(R.id.etRemark);

        // Null picks the first active type by name, so a type is already set even if the picker
        // opened next is dismissed.
        setPaymentType(null);

        // 默认显示类型选择
        tvPaymentType.callOnClick();

        // 出现键盘
        SoftInputHelper.show(etAmount, requestFocusHandler);
    }

    @Override
    protected void onResumeOk() {
        // 载入客户资料
        if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID + "'") == 0) {
            tvClient.setText("客户名称查询错误");
        } else {
            HashMap<String, String> thisData = DatabaseHelper.getInstance().getListToUser("select Name,Arrears,Prepay from Client where DCliID = '" + clientID + "';").get(0);
            tvClient.setText(thisData.get("Name"));
        }
    }

    /**
     * One listener serves both the type label and the submit button, dispatching on the view id.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                // 选择费用类型
                case R.id.tvPaymentType:
                    // 载入所有类型
                    List<HashMap<String, String>> allData = DatabaseHelper.getInstance().getListToAgency("select DPaTID,Name from PaymentType where Status == 1 and Category = 0 order by Name;");
                    // Parallel arrays: the name at index i belongs to the ID at index i, and the
                    // dialog reports only the clicked index.
                    String[] paymentTypes = new String[allData.size()];
                    final String[] paymentTypeIDs = new String[allData.size()];
                    for (int i = 0; i < allData.size(); i++) {
                        paymentTypes[i] = allData.get(i).get("Name");
                        paymentTypeIDs[i] = allData.get(i).get("DPaTID");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
                    builder.setTitle("请选择费用类型");
                    builder.setItems(paymentTypes, new NoDoubleClickListener_DialogInterface() {
                        @Override
                        public void onNoDoubleClick(DialogInterface arg0, int arg1) {
                            // setPaymentType reads the name again from the database by ID, rather
                            // than reusing paymentTypes.
                            setPaymentType(paymentTypeIDs[arg1]);
                            arg0.dismiss();
                            arg0.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert);
                    alert.show();
                    break;
                case R.id.btSubmit: //提交
                    // Either check stops the submit with no message from this method.
                    if (isLock(thisActivity) || isTimeError(thisActivity))
                        return;

                    // Single quotes are removed because the remark is placed inside a quoted SQL
                    // literal, and commas are removed too; for example "a'b, c" becomes "ab c". An
                    // empty result after trimming is rejected.
                    String remark = etRemark.getText().toString().trim().replace("'", "").replace(",", "");
                    if (remark.equals("")) {
                        showMakeText("备注不能为空");
                    } else if (paymentTypeID == null) {
                        showMakeText("请选择费用类型");
                    } else {
                        // Zero or negative amounts are rejected before any dialog is built.
                        final double amount = ViewHelper.getDouble(etAmount);
                        if (amount <= 0) {
                            showMakeText("费用金额不能小于等于零");
                        } else {
                            // The summary shows the labels as currently displayed, so the client
                            // line may read the lookup error text from onResumeOk.
                            TextView summary = new TextView(thisActivity);
                            summary.setTextColor(getResources().getColor(R.color.colorGray));
                            summary.setText(String.format("\n客户:%s\n\n类型:%s\n\n费用:%s元\n\n备注:%s\n",
                                    tvClient.getText(), tvPaymentType.getText(), ConvertHelper.removeZeroValue(amount), remark
                            ));
                            summary.setPadding(10, 10, 10, 10);
                            summary.setGravity(Gravity.CENTER);
                            summary.setTextSize(16);

                            AlertDialog.Builder builder2 = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
                            builder2.setTitle("信息确认");
                            builder2.setView(summary);

                            builder2.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
                                @Override
                                public void onNoDoubleClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    arg0.cancel();

                                    // Amount is formatted with %s, so a double like 12.5 is
                                    // written as 12.5 and fills both SellAmount and Amount.
                                    // PayType is 0, IsUp and IsDel are "0", and ED is the current
                                    // time string.
                                    String sql = String.format("insert into Payment(RPaOID,Code,DPaTID,DCliID,ED,PayType,SellAmount,Amount,WVisID,IsUp,IsDel,Remarks) " +
                                                    "values ('%s','%s','%s','%s','%s',%d,%s,%s,'%s','%s','%s','%s')",
                                            pkID, code, paymentTypeID, clientID, DateTimeHelper.getDateTimeString(), 0, amount, amount, visitID, "0", "0", remark);
                                    DatabaseHelper.getInstance().execSqlToUser(new String[]{sql});

                                    //强制主动进行异步上传
                                    UploadDataManager.getInstance().asyncUploadInfo("paymentAdd", pkID);

                                    // The printed type name is fetched by ID rather than taken
                                    // from tvPaymentType.
                                    String PRName = DatabaseHelper.getInstance().getListToAgency("select Name from PaymentType where DPaTID = '" + paymentTypeID + "';").get(0).get("Name");
                                    // An empty print address skips printing; the row is already
                                    // saved either way.
                                    if (getApp().getPrintAddress().length() != 0) {
                                        // The copy count comes from a setting that defaults to
                                        // "1"; a non-numeric value would make parseInt throw.
                                        int PrintCount_KHFY = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_KHFY", "1"));

                                        // Both callbacks finish the activity, so it closes whether
                                        // the print succeeds or fails.
                                        PrintManager.getInstance().printPaymentOrder(
                                                PrintCount_KHFY,
                                                thisActivity,
                                                thisActivityTitle,
                                                code,
                                                clientID,
                                                PRName,
                                                amount,
                                                remark,
                                                new PrintManager.OnPrintListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        showMakeText("单据操作完成");
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
                                                        finish();
                                                    }
                                                }
                                        );
                                    } else {
                                        showMakeText("单据操作完成,如需打印请设置连接打印");
                                        finish();
                                    }
                                }
                            });

                            // Cancel only closes the dialog and keeps the inputs, so the user can
                            // edit and submit again with the same pkID and code.
                            builder2.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                                @Override
                                public void onNoDoubleClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    arg0.cancel();
                                }
                            });

                            AlertDialog alert2 = builder2.create();
                            ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alert2);
                            alert2.show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * With a null or empty ID it loads the first active type. If there is none, it returns without
     * touching paymentTypeID or the label. A given ID must exist, since get(0) on an empty result
     * throws.
     */
    private void setPaymentType(String checkPaymentTypeID) {
        String PRName;
        // 如果参数为空获取默认费用类型
        if (checkPaymentTypeID == null || checkPaymentTypeID.length() <= 0) {
            // "limit 0,1" means offset 0, one row.
            List<HashMap<String, String>> defaultData = DatabaseHelper.getInstance().getListToAgency("select DPaTID,Name from PaymentType where Status = 1 and Category = 0 order by Name limit 0,1;");
            if (defaultData.isEmpty()) {
                return;
            }
            HashMap<String, String> thisData = defaultData.get(0);
            checkPaymentTypeID = thisData.get("DPaTID");
            PRName = thisData.get("Name");
        } else {
            PRName = DatabaseHelper.getInstance().getListToAgency("select Name from PaymentType where DPaTID = '" + checkPaymentTypeID + "';").get(0).get("Name");
        }

        this.paymentTypeID = checkPaymentTypeID;
        tvPaymentType.setText(PRName);
    }

    /**
     * Keeps the last accepted text and restores it whenever an edit produces text outside the
     * allowed amount format.
     */
    private void setTextChangedListener(final EditText et) {
        TextWatcher textWatcher = new TextWatcher() {
            String before;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A snapshot is taken before each change, so a rejected edit can be undone in
                // afterTextChanged.
                before = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String after = s.toString();

                // Empty text is always allowed, so the field can be cleared.
                if (after != null && after.length() > 0) {
                    // Accepts 1 to 7 digits with an optional dot and up to 2 decimals.
                    // "1234567.89" and "5." pass, while "12345678", "1.234" and ".5" are rejected.
                    // The restored text is the earlier, already accepted value, so the setText
                    // below passes this check when it fires the watcher again.
                    if (!after.matches("\\d{1,7}(\\.\\d{0,2})?")) {
                        et.setText(before);
                        // setText moves the cursor to the start, so it is put back at the end of
                        // the restored text.
                        et.setSelection(et.getText().toString().length());
                    }
                }
            }
        };

        et.addTextChangedListener(textWatcher);
    }
}
