/*
 * Records a wholesale client's payment against their arrears and saves it as a Checkout row.
 * onResumeOk loads the client's name, arrears and prepaid balance into fields. The two text
 * watchers keep paid and discount amounts in line with the amount due. The submit handler checks
 * those same fields, asks for confirmation, inserts the row and queues an upload keyed by pkid. It
 * then prints a receipt when a printer address is set and finishes the activity in every outcome.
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
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Common.ViewHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;

/**
 * clientID, visitID, code, thisActivity and thisActivityTitle are not declared in this class and
 * are used here as inherited members.
 */
public class CheckoutActivity extends BaseActivityForWholesale{
	/**
	 * 应收
	 */
	private double _shouldAmount;
	/**
	 * 实收
	 */
	private double _payAmount;
	/**
	 * 优惠
	 */
	private double _preferentialAmount;
	/**
	 * 支付方式
	 */
	private int _payType=0;
	/**
	 * 客户预付款
	 */
	private double _clientPrepay;

	/**
	 * Made once per screen; the same value is the inserted row's key and the key passed to the
	 * upload call.
	 */
	private String pkid;
	
	private Button btSubmit;
	private TextView tvClient;
	private TextView tvArrears;
	private EditText etPayAmount;
	private EditText etPreferentialAmount;
	private TextView tvPayType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wholesale_checkout);//设置当前Activity的布局
		
		pkid= GuidHelper.getNewGuid();
		code=CodeHelper.getCode("XSSK");

    	TextView title = (TextView)findViewById(R.id.title);
    	title.setText(thisActivityTitle);
		
		//获取控件引用	        	
    	tvClient = (TextView)findViewById(R.id.tvClient);
		tvPayType = (TextView)findViewById(R.id.tvPayType);
		tvPayType.setOnClickListener(myOnClickListener);
		tvArrears = (TextView)findViewById(R.id.tvArrears);
		
		btSubmit=(Button)findViewById(R.id.btSubmit);
		btSubmit.setOnClickListener(myOnClickListener);

		etPayAmount=(EditText) findViewById(R.id.etPayAmount);//实收
		setTextChangedListener(etPayAmount);
		etPreferentialAmount=(EditText) findViewById(R.id.etPreferentialAmount);//优惠
		setTextChangedListener(etPreferentialAmount);
		
		setPayType(_payType);
        
    	SoftInputHelper.show(etPayAmount, requestFocusHandler);
	}
	
	@Override
    protected void onResumeOk() {
		//更新客户信息
		if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = "+ quote(clientID)) == 0){//客户不存在
			tvClient.setText("客户名称查询错误");
			_shouldAmount=0;
			tvArrears.setText("0");
			_clientPrepay=0;
		}
		else{
			HashMap<String, String> map = DatabaseHelper.getInstance().getListToUser("select Name,Arrears,Prepay from Client where DCliID = "+ quote(clientID) + ";").get(0);
			tvClient.setText(map.get("Name"));
			// parseDouble throws if Arrears is null or not numeric.
			_shouldAmount=Double.parseDouble(map.get("Arrears"));
			tvArrears.setText(ConvertHelper.removeZeroValue(_shouldAmount));
			_clientPrepay=Double.parseDouble(map.get("Prepay"));
		}
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any embedded quote;
	 * String.valueOf turns null into the text "null".
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
    
    private void setTextChangedListener(final EditText et) {
    	et.addTextChangedListener(new TextWatcher() {
			// Text before the current edit, put back when the new text fails the format check.
			String before;
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				before = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,int count) {}

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text != null && text.length() > 0) {
					// Accepts 1 to 7 integer digits and at most two decimals, e.g. "12." passes
					// and "12.345" is reverted; empty text skips the check.
					if (!text.matches("\\d{1,7}(\\.\\d{0,2})?")) {
						// setText fires this watcher again with the restored valid text, so the
						// amounts are recomputed from it.
						et.setText(before);
						et.setSelection(et.getText().toString().length());
						return;
					}
				}
				switch (et.getId()) {
					case R.id.etPayAmount:
						_payAmount=ViewHelper.getDouble(etPayAmount);
						break;
					case R.id.etPreferentialAmount:
						_preferentialAmount=ViewHelper.getDouble(etPreferentialAmount);
						break;
				}
				
				// Adjusts only when the total exceeds the due amount but each part alone fits. For
				// example, due 100, discount 30, then typing 80 as paid sets the discount to 20.
				// If either part alone exceeds the due amount, nothing changes and submit rejects
				// it.
				if (_shouldAmount < MathHelper.round(_payAmount+_preferentialAmount,2) && _shouldAmount >= _payAmount && _shouldAmount >= _preferentialAmount) {
					switch (et.getId()) {
						case R.id.etPayAmount://实收
							_preferentialAmount=MathHelper.round(_shouldAmount-_payAmount,2);
							// This setText fires the other field's watcher, but the total now
							// equals the due amount, so the condition is false there and the chain
							// stops.
							etPreferentialAmount.setText(ConvertHelper.removeZeroValue(_preferentialAmount));
							break;
						case R.id.etPreferentialAmount://优惠
							_payAmount=MathHelper.round(_shouldAmount-_preferentialAmount,2);
							etPayAmount.setText(ConvertHelper.removeZeroValue(_payAmount));
							break;
					}
				}
			}
		});
    }

	private void setPayType(int type){
		if(type == 255){
			// 255 selects the last payment type.
			_payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
		}else{
			_payType = type;
		}
		String ck;
		// Type 1 also shows the client's remaining prepaid balance.
		if(_payType == 1){
			ck = DefaultConstant.PAY_TYPE_ARRARY[_payType] + "(剩余金额:"+ ConvertHelper.removeZeroValue(_clientPrepay)+"元)";
		}else{
			ck = DefaultConstant.PAY_TYPE_ARRARY[_payType];
		}
		tvPayType.setText(ck);
	}
	
	private NoDoubleClickListener_View myOnClickListener=new NoDoubleClickListener_View() {
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
				case R.id.btSubmit:
					if (BaseActivity.isLock(thisActivity))
						return;
					if (BaseActivity.isTimeError(thisActivity))
						return;

				     // Rounding to two decimals keeps sums such as 0.1+0.2 from looking larger
				     // than an equal due amount.
				     if (_shouldAmount < MathHelper.round(_payAmount+_preferentialAmount,2)) {
						showMakeText("付款金额与优惠金额的合计不能大于应付");
						return;
					 }
				     // For type 1, the paid amount must be covered by the prepaid balance.
				     if(_payType == 1 && _payAmount > _clientPrepay){
				    	 showMakeText("付款金额不能大于预付款金额");
						 return;
					 }
				     if( (_payAmount + _preferentialAmount) <= 0){
				    	 showMakeText("付款金额与优惠金额的合计不能小于等于零");
				    	 return;
				     }

			    	final TextView tv = new TextView(thisActivity);
					tv.setTextColor(getResources().getColor(R.color.colorGray));
			    	String msg = String.format("\n客户:%s\n\n收款:%s元  优惠:%s元\n", tvClient.getText(), ConvertHelper.removeZeroValue(_payAmount), ConvertHelper.removeZeroValue(_preferentialAmount));
			    	tv.setText(msg);
					tv.setPadding(10, 10, 10, 10);
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(16);
					AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,DefaultConstant.AlertDialogTheme);
					builder.setTitle("信息确认");
					builder.setView(tv);
					builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
						public void onNoDoubleClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();

							// Text values pass through quote while numbers are appended raw; both
							// flag columns are written as '0'.
							DatabaseHelper.getInstance().execSqlToUser(new String[]{"insert into Checkout(RCCOID,Code,DCliID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,WVisID,IsUp,IsDel) values " +
									"(" + quote(pkid) + "," + quote(code) + "," + quote(clientID) + ",'" + DateTimeHelper.getDateTimeString() + "'," +
									_payType + "," + _shouldAmount + "," + _payAmount+ "," + _preferentialAmount+ "," + quote(visitID) +
									",'0','0')"});
							
							//向服务器提交数据
							UploadDataManager.getInstance().asyncUploadInfo("checkoutAdd", pkid);

							//打印小票
							if(getApp().getPrintAddress().length() != 0){
								// The copy count comes from the PrintCount_XSSK setting,
								// defaulting to "1"; parseInt throws if the setting is not an
								// integer.
								PrintManager.getInstance().printCheckoutOrder(
										Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSSK","1")),
										thisActivity, thisActivityTitle, code, clientID,
										null, _payType, _shouldAmount,_payAmount,_preferentialAmount,
										new PrintManager.OnPrintListener() {
											@Override
											public void onSuccess() {
												showMakeText("单据操作完成");
												finish();
											}

											@Override
											public void onError() {
												// Printing failed but the row was already saved, so
												// the screen still closes.
												showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
												finish();
											}
										});
							}else{
								showMakeText("单据操作完成,如需打印请设置连接打印");
								finish();
							}
						}
					});
					builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
						@Override
						public void onNoDoubleClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog dialog =builder.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity,dialog);
					dialog.show();
					break;
				case R.id.tvPayType:
					AlertDialog.Builder builder2 = new AlertDialog.Builder(thisActivity,DefaultConstant.AlertDialogTheme);
					builder2.setTitle("请选择付款方式");
					String[] items = new String[DefaultConstant.PAY_TYPE_ARRARY.length];
					// Index 1 gets the balance suffix, matching the label that setPayType builds.
					for(int i = 0 ; i < DefaultConstant.PAY_TYPE_ARRARY.length;i++){
						if(i == 1){
							items[i] = DefaultConstant.PAY_TYPE_ARRARY[i] + "(剩余金额:"+ ConvertHelper.removeZeroValue(_clientPrepay) +"元)";
						}else{
							items[i] = DefaultConstant.PAY_TYPE_ARRARY[i];
						}
					}
					builder2.setItems(items,
							new NoDoubleClickListener_DialogInterface() {
								public void onNoDoubleClick(DialogInterface dialog, int which) {
									// which is the list position, so the chosen type equals the
									// array index.
									setPayType(which);
									dialog.dismiss();
									dialog.cancel();
								}
							});
					AlertDialog dialog2 =builder2.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity,dialog2);
					dialog2.show();
					break;
			}
		}
	};
}
