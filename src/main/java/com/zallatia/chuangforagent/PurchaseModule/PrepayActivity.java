/*
 * Records a prepayment to a supplier. The screen collects a supplier, a payment method, a paid
 * amount and a bonus amount, and on confirmation it inserts one PurPrepay row, queues that row for
 * upload and prints a receipt when a printer address is set. onCreate wires the views, shows the
 * starting payment method and opens the supplier chooser at once, whose callback loads the
 * supplier's balance into _supplierPrepay. Text watchers keep _payAmount and _preferentialAmount
 * in step with the two inputs. The submit handler reads those fields together with code, prepayID
 * and supplierID, which this class reads but does not assign.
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
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Common.ViewHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;

public class PrepayActivity extends BaseActivityForPurchase {
	/**
	 * Generated once in onCreate, so the insert and the upload call that follows it share the same
	 * key.
	 */
	private String prepayID;/*UUID*/
	/**
	 * Index into DefaultConstant.PAY_TYPE_ARRARY; it starts at 0, the first method.
	 */
	private int _payType = 0;
	/**
	 * Saved as PrepayAmount and passed to printing as loaded, so it is the balance before this
	 * payment is applied.
	 */
	private double _supplierPrepay; /*供应商的预付余额*/
	private double _payAmount;/*付款金额*/
	private double _preferentialAmount;/*赠送金额*/

	private TextView tvSupplier;
	private TextView tvPayType;
	private TextView tvPrepay;
	private EditText etPreferentialAmount;
	private EditText etPayAmount;

	private Button btSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_prepay);
		code = CodeHelper.getCode("CGYF");
		// A fresh code and id are made each time the screen is created, so one screen produces at
		// most one order.
		prepayID = GuidHelper.getNewGuid();

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(thisActivityTitle);

		tvSupplier = (TextView) findViewById(R.id.tvSupplier);
		tvSupplier.setOnClickListener(myOnClickListener);

		tvPayType = (TextView) findViewById(R.id.tvPayType);
		tvPayType.setOnClickListener(myOnClickListener);

		tvPrepay = (TextView) findViewById(R.id.tvPrepay);

		btSubmit = (Button) findViewById(R.id.btSubmit);
		btSubmit.setOnClickListener(myOnClickListener);

		etPayAmount = (EditText) findViewById(R.id.etPayAmount);
		setTextChangedListener(etPayAmount);

		etPreferentialAmount = (EditText) findViewById(R.id.etPreferentialAmount);
		setTextChangedListener(etPreferentialAmount);

		setPayType(_payType);
		// The supplier dialog opens immediately, because an order needs a supplier.
		chooseSupplier();
		SoftInputHelper.show(etPayAmount,requestFocusHandler);
    }

    private void chooseSupplier(){
		chooseSupplier(new BaseActivityForPurchase.OnDialogItemClickListener(){
			public void onClickBefore() {
			}
			public void onClickAfter(String id, String name) {
				TextView tvSupplier=(TextView) findViewById(R.id.tvSupplier);
				tvSupplier.setText(name);

				// When no Supplier row matches, the balance is reset to 0 so the previous
				// supplier's balance is not carried into the order.
				if(DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + id + "'")==0){
					tvSupplier.setText("供应商名称查询错误");
					_supplierPrepay=0;
					tvPrepay.setText("0");
				}else{
					// get(0) is reached only when the count above is nonzero, so the list has at
					// least one row.
					HashMap<String, String> onlyRow = DatabaseHelper.getInstance().getListToAgency("select Name,Prepay from Supplier where DSupID = '" + id + "';").get(0);

					tvSupplier.setText(onlyRow.get("Name"));
					// parseDouble throws if Prepay is null or not numeric.
					_supplierPrepay=Double.parseDouble(onlyRow.get("Prepay"));
					tvPrepay.setText(ConvertHelper.removeZeroValue(_supplierPrepay));
				}
			}
		});
	}

	private NoDoubleClickListener_View myOnClickListener=new NoDoubleClickListener_View(){
		public void onNoDoubleClick(View v) {
			switch (v.getId()){
				case R.id.tvSupplier:
					chooseSupplier();
					break;
				case R.id.tvPayType: {
					AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("请选择付款方式");
					/*列表中跳过下标为1的付款方式*/
					String[] payType = new String[DefaultConstant.PAY_TYPE_ARRARY.length - 1];
					// The list leaves out index 1: for methods [A, B, C, D] it shows [A, C, D].
					for (int i = 0; i < payType.length; i++) {
						if (i >= 1)
							payType[i] = DefaultConstant.PAY_TYPE_ARRARY[i + 1];
						else if (i < 1)
							payType[i] = DefaultConstant.PAY_TYPE_ARRARY[i];
					}
					builder.setItems(payType,new NoDoubleClickListener_DialogInterface() {
						public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
							// This maps the list position back to the array index, so picking
							// position 1 (C) stores index 2.
							if (i >= 1)
								i = i + 1;
							setPayType(i);
							dialogInterface.dismiss();
							dialogInterface.cancel();
						}
					});
					AlertDialog dialog = builder.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
					dialog.show();
					break;
				}
				case R.id.btSubmit: {
					/*门店锁起来不能进行操作,时间错误也不能进行操作*/
					if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity)) {
						return;
					}
					// The watcher admits only unsigned numbers, so this rejects orders where both
					// amounts are empty or zero. For example, pay 0 with a bonus of 5 passes.
					if(_payAmount+_preferentialAmount<=0){
						showMakeText("付款金额与赠送金额的合计不能小于等于零");
						return;
					}
					TextView message = new TextView(thisActivity);
					message.setTextColor(getResources().getColor(R.color.colorGray));
					message.setText(String.format("\n供应商:%s\n\n付款:%s元  赠送:%s元\n",
							tvSupplier.getText(),
							ConvertHelper.removeZeroValue(_payAmount),
							ConvertHelper.removeZeroValue(_preferentialAmount)));
					message.setPadding(10, 10, 10, 10);
					message.setGravity(Gravity.CENTER);
					message.setTextSize(16.0f);

					AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("信息确认");
					builder.setView(message);
					builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
						public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							dialogInterface.cancel();

							/*保存付款订单*/
							DatabaseHelper.getInstance().execSqlToUser(new String[]{
									"insert into PurPrepay(RSPOID,Code,DSupID,ED,PayType,PrepayAmount,PayAmount,PreferentialAmount,IsUp,IsDel) " +
									"values ('" + prepayID + "','" + code + "','" + supplierID + "','" + DateTimeHelper.getDateTimeString() + "'," + _payType + "," + _supplierPrepay + "," + _payAmount + "," + _preferentialAmount + ",'0','0')"
							});
							// The upload is queued after the insert, so the row it looks up by
							// prepayID already exists.
							UploadDataManager.getInstance().asyncUploadInfo("purPrepayAdd", prepayID);

							/*判断是否需要进行小票打印*/
							if (getApp().getPrintAddress().length() != 0) {
								// The copy count comes from a stored setting that defaults to "1".
								// Integer.parseInt throws if the stored value is not an integer.
								PrintManager.getInstance().printPrepayOrder(
										Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_CGYF", "1")),
										thisActivity, thisActivityTitle,
										code,
										null,
										supplierID,
										_payType,
										_supplierPrepay,
										_payAmount,
										_preferentialAmount,
										new PrintManager.OnPrintListener() {
											public void onSuccess() {
												showMakeText("单据操作完成");
												finish();
											}

											public void onError() {
												showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
												// The row is already saved, so a print failure still
												// closes the screen, and the receipt can be
												// reprinted from the records.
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
					builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
						public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							dialogInterface.cancel();
						}
					});
					AlertDialog dialog = builder.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
					dialog.show();
					break;
				}
			}
		}
	};

	private void setTextChangedListener(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			// Holds the text from before each edit so that an edit that fails the pattern can be
			// undone.
			String before;
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				before=s.toString();
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				String toEvaluate=s.toString();
				// Empty text is accepted, as is up to seven digits with an optional point and up
				// to two decimals. "12." and "12.5" pass, while "12.345", ".5" and "12345678" are
				// reverted.
				if((toEvaluate==null) || (toEvaluate.length()<=0) || toEvaluate.matches("\\d{1,7}(\\.\\d{0,2})?")){
					switch (editText.getId()) {
						case R.id.etPayAmount:
							_payAmount = ViewHelper.getDouble(etPayAmount);
							break;
						case R.id.etPreferentialAmount:
							_preferentialAmount = ViewHelper.getDouble(etPreferentialAmount);
							break;
					}
				}else{
					// Restoring the previous text fires the watcher again with valid text, so the
					// recursion stops after one round and the amount is read again.
					editText.setText(before);
					// This puts the cursor back at the end, because setText would otherwise leave
					// it at the start.
					editText.setSelection(editText.getText().toString().length());
				}
			}
		});
	}

	private void setPayType(int payType) {
		/*255 对应最后一种付款方式*/
		if (payType == 255) {
			_payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
		} else {
			_payType = payType;
		}
		// Index 1 is shown with a blank label, the same method the chooser list leaves out.
		String payTypeName = _payType != 1 ? DefaultConstant.PAY_TYPE_ARRARY[_payType] : "";
		tvPayType.setText(payTypeName);
	}
}
