/*
 * Loads a presale order's main lines and their buy-gift child lines from SalesSub on a background
 * thread, shows them in a swipe list, and lets the user change delivery quantities, clear or
 * remove rows, and add products found by search, camera scan or hardware scanner. Every change to
 * listAdapter.listData is followed by notifyDataSetChangedAndGetTotleAmount, which refreshes the
 * list and the title and returns the amount kept in shouldAmount. Submitting checks stock when
 * negative-inventory sales are disallowed, opens a confirm dialog, then writes the delivery
 * header, lines and gift lines in one batch keyed by the presale order ID. After that it queues an
 * upload, optionally prints, and finishes.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.ProductManager;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.DeliveryForPreProductDialog;
import com.zallatia.chuangforagent.Parts.DeliveryForPreSubmitDialog;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeModel;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.DeliveryForPreSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DeliveryForPreSwipeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 批发业务--预售发货页
 */
public class DeliveryForPreActivity extends BaseActivityForWholesaleT<DeliveryForPreSwipeAdapter> implements OnScanBarcodeListener{
	/**
	 * Running total returned by the adapter after each list change; it seeds the submit dialog,
	 * which hands back the value actually saved.
	 */
	private double shouldAmount=0;
	/**
	 * Filled only by the loader thread and then copied into the adapter on the UI thread; it is
	 * cleared at the start of each load.
	 */
	private List<DeliveryForPreSwipeModel> list=new ArrayList<DeliveryForPreSwipeModel>(); 
	private TextView title;
	/**
	 * Also used as WPSOID for the delivery records, so a delivery shares its ID with the presale
	 * order it comes from.
	 */
	private String salesID; //预售单ID

	/** 按钮点击事件监听器 */
	private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
		// Handles the submit, search and scan buttons; other view IDs fall through to default and
		// do nothing.
		@Override
		public void onNoDoubleClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btSubmit://提交
				// Submission is refused outright while the app reports a lock or a time error.
				if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity))
					return;
				
				// An empty list never reaches the stock check or the dialog; it only shows the
				// "list cannot be empty" message.
				if (listAdapter.listData.size()>0) {
					String msg="";
					boolean hasEnough=true;
					//判断库存是否充足
					boolean NoNegInventory = DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1").equals("0");//无负库存出库
					if(NoNegInventory){//0不允许负库存
						for (int i = 0; i < listAdapter.listData.size(); i ++ ) {
							DeliveryForPreSwipeModel model=listAdapter.listData.get(i);
							// The check uses the row's own delivered base plus gift quantity
							// against the sell warehouse and product status.
							double qty=model.getDeliveryCount()+model.getDeliveryGiftCount();
							if(!ProductManager.hasEnoughQuantity(model.getPackageID(), model.getProductStatus(), sellWarehouseID, qty)){
								hasEnough=false;
								// Each short item is appended with a leading newline and the first
								// character of its status name, so two items build "\nA(x)\nB(y)"
								// and the substring(1) later strips the first newline.
								msg+= "\n" + model.getProductName() + "(" + DefaultConstant.PRODUCT_STATUS_ARRARY[model.getProductStatus()].substring(0, 1) + ")";	
							}							
						}
					}
					if(!hasEnough){
						View view = LayoutInflater.from(thisActivity).inflate(R.layout.dialog_message, null);						
						AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,AlertDialog.THEME_HOLO_LIGHT);						
						builder.setTitle("库存不足");						
						builder.setView(view);
						builder.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {									
							@Override
							public void onNoDoubleClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dialog.cancel();
							}
						});						
						AlertDialog dialog = builder.create();
						ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
						dialog.show();						
						((TextView)dialog.findViewById(R.id.tvMessage)).setText(msg.substring(1));						
					}else{
						//计算商品总金额
						shouldAmount=listAdapter.notifyDataSetChangedAndGetTotleAmount(title,thisActivityTitle);	
						
						//弹出提交确认窗画面
						Bundle bundle = new Bundle();
						// Passes the client, the freshly computed amount and the business code to
						// the confirm dialog.
						bundle.putString("ClientID", clientID);
						bundle.putDouble("ShouldAmount", shouldAmount);
						bundle.putString("Code", code);
						// The clientID and shouldAmount parameters of onOk shadow the fields, so
						// the header row stores the values the dialog returns.
						new DeliveryForPreSubmitDialog(thisActivity,bundle,new DeliveryForPreSubmitDialog.OnDialogClickListener() {							
							@Override
							public void onOk(String clientID,double shouldAmount) {
								/*************************删除同一单据重复插入***********************************/
								List<String> allUpdateSql = new ArrayList<String>();								
								// Removing any earlier header and lines for this ID first means
								// submitting the same order again replaces its delivery instead of
								// duplicating it.
								allUpdateSql.add("delete from DeliveryForPre where WPSOID ='"+ sqlText(salesID) + "'");
								allUpdateSql.add("delete from DeliveryForPreSub where WPSOID ='"+ sqlText(salesID) + "'");
								
								//DeliveryForPre(wPSOID(数据库ID),Code(业务单号),
								//DCliID(订货客户),OWarID(订货仓库),ED(发货日期),ShouldAmount(应收款),WVisID(拜访ID),IsUp(是否上传过),IsDel(是否废弃))
								String sql="insert into DeliveryForPre(WPSOID,Code,DCliID,OWarID,ED,ShouldAmount,WVisID,IsUp,IsDel) values (";
								// ED is the current time, ShouldAmount is written as a quoted
								// string, and IsUp and IsDel both start at '0'.
								sql+="'"+sqlText(salesID)+"','"+sqlText(code)+"','"+sqlText(clientID)+"','"+sqlText(sellWarehouseID)+"','"+sqlText(DateTimeHelper.getDateTimeString())+"','"+shouldAmount+"','"+sqlText(visitID)+"','0','0')";
								allUpdateSql.add(sql);
								
								// The source order is flagged as delivered in the same batch as
								// the delivery rows.
								allUpdateSql.add("update Sales set IsDelivery = '1' where WSaOID = '"+ sqlText(salesID)+"'");

								//DeliveryForPreSub(wPSOID发货单ID,wSOSID(数据库ID),sortID(顺序),mPacID(包装ID),
								//productStatus(商品状态),salesQuantity(订货数量),salesGiftQuantity(订货赠送数量),
								//deliveryQuantity(发货数量),deliveryGiftQuantity(发货赠送数量),
								//unitPrice(单价),pWSOSID(赠品所属商品的wSOSID))
								for (int i = 0; i < listAdapter.listData.size(); i ++ ) {
									DeliveryForPreSwipeModel model=listAdapter.listData.get(i);
									// Lines loaded from the order reuse their SalesSub WSOSID, so
									// delivery lines keep the order's line IDs; rows without one
									// get a fresh GUID.
									String wSOSID="";
									if(model.getRowID()!=null&&model.getRowID().length()>0)
										wSOSID=model.getRowID();
									else
										wSOSID=GuidHelper.getNewGuid();
											
									// SortID is the row's index in the list, and the numeric
									// columns are written unquoted.
									String sql1="insert into DeliveryForPreSub(WPSOID,MPacID,ProductStatus,SalesQuantity,SalesGiftQuantity,DeliveryQuantity,DeliveryGiftQuantity,UnitPrice,SortID,WSOSID) values (";
									sql1+="'"+sqlText(salesID)+"','"
											+sqlText(model.getPackageID())+"',"
											+model.getProductStatus()+","
											+model.getSalesCount()+","
											+model.getSalesGiftCount()+","
											+model.getDeliveryCount()+","
											+model.getDeliveryGiftCount()+","
											+model.getPrice()+","
											+i+ ",'"+sqlText(wSOSID)+"')";
									allUpdateSql.add(sql1);
									
									//买赠
									if(model.getHasBuyGift()){
										// Each gift becomes its own line with zero sales quantity,
										// delivery quantity and price, its gift count in both gift
										// columns, SortID i+100 (row 2's gifts get 102) and
										// PWSOSID pointing at the parent's wSOSID.
										for(BuyGiftProductModel model2:model.getBuyGift()){
											//主商品表和赠品表数据是一一对应的，因此赠品的sortID+100
											String sql2="insert into DeliveryForPreSub(WPSOID,MPacID,ProductStatus,SalesQuantity,SalesGiftQuantity,DeliveryQuantity,DeliveryGiftQuantity,UnitPrice,SortID,WSOSID,PWSOSID) values ("+
												"'"+sqlText(salesID)+"','"	//WPSOID
													+sqlText(model2.getPackageID())+"',"	//MPacID
													+model2.getProductStatus()+","//ProductStatus
													+0+","	//SalesQuantity
													+model2.getGiftCount()+","	//SalesGiftQuantity
													+0+","	//DeliveryQuantity
													+model2.getGiftCount()+","	//DeliveryGiftQuantity
													+0+","	//UnitPrice
													+(i+100)+",'"	//SortID
													+sqlText(model2.getRowID()!=null&&model2.getRowID().length()>0?model2.getRowID():GuidHelper.getNewGuid())+"','"	//WSOSID
													+sqlText(wSOSID)+"')";	//PWSOSID
											allUpdateSql.add(sql2);
										}
									}
								}
								// All statements go in the order they were built: the two deletes,
								// then the header, the Sales update, and each line followed by its
								// gifts.
								DatabaseHelper.getInstance().execSqlToUser(true, allUpdateSql.toArray(new String[allUpdateSql.size()]));
								/*************************************数据库操作结束**************************************/

								//异步上传此单据
								UploadDataManager.getInstance().asyncUploadInfo("deliveryForPreAdd",salesID);
								
								// Printing happens only when a printer address is configured; the
								// copy count comes from the PrintCount_DHPS setting, default "1".
								if(getApp().getPrintAddress().length()!=0){
									//循环打印
									PrintManager.getInstance().printDeliveryForPreOrder(
										Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_DHPS", "1")),
										thisActivity,
										thisActivityTitle,
										code,
										clientID,
										null,
										shouldAmount,
										listAdapter.listData,
										new PrintManager.OnPrintListener() {	
											@Override
											public void onSuccess() {
												// Data is already saved at this point, so both print
												// outcomes close the screen and differ only in the
												// message.
												showMakeText("单据操作完成");
												finish();										
											}											
											@Override
											public void onError() {
												showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
												finish();		
											}
																					});
								}else{
									// Without a printer the order is still complete and the screen
									// closes.
									showMakeText("单据操作完成,如需打印请设置连接打印");
									finish();
								}								
							}
							// Cancelling writes nothing and leaves the list as it was.
							@Override
							public void onCancel() {											
								
							}
						});
					}
				}else{
					showMakeText("商品列表不能为空");
				}				
				break;
			case R.id.btSearch:
				// The search starts with no code, and its selection comes back through
				// onActivityResult under PRODUCT_SEARCH_GREQUEST_CODE.
				ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, null, sellWarehouseID,null);
				break;
			case R.id.btScan:
				intent = new Intent();
				intent.setClass(thisActivity, ScanCaptureActivity.class);
				// The camera scan result is turned into a product search in onActivityResult.
				startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
				break;
			default:
				break;			
			}			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops setup when the wholesale base decides the activity must close.
		if (BaseActivityForWholesale.isFinish(thisActivity))
			return;
		setContentView(R.layout.activity_wholesale_delivery_for_pre);
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no order to deliver, so the activity finishes at the else
		// branch.
		if(bundle!=null){			
			title=(TextView)findViewById(R.id.title);
			title.setText(thisActivityTitle);

			code = bundle.getString("Code");
			salesID = bundle.getString("SalesID");

			//按钮初始化
			findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
			findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
			findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);
			
			//为侧滑列表设置删除监听器
			listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
				@Override
				public void onRightItemClick(View v, int position) {
					// Closes the swiped row before the list data changes under it.
					listView.hiddenRight();//侧滑关闭
					
					DeliveryForPreSwipeModel model = listAdapter.listData.get(position);	
					
					// A row with no ordered quantity (added on this screen) is removed; an ordered
					// row stays with its delivery and gifts cleared, e.g. ordered 5 becomes
					// delivered 0.
					if(model.getSalesCount()+model.getSalesGiftCount()==0){
						listAdapter.listData.remove(position);//订货数量为零完全删除
					}else{
						model.setDeliveryCount(0);//发货数清空
						model.setDeliveryGiftCount(0);//赠品数清空	
						model.setBuyGift(null);//发货赠品清空
					}
					//计算商品总金额
					shouldAmount=listAdapter.notifyDataSetChangedAndGetTotleAmount(title,thisActivityTitle);						
				}
			});
	
			//为侧滑列表设置点击监听器（修改功能）
			listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
				/*
				 * 修改明细，修改发货数量及买赠商品
				 */
				@Override
				public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
					// The row is captured as final so the dialog callback can update this same
					// object.
					final DeliveryForPreSwipeModel model=listAdapter.listData.get(position);	
	
					Bundle bundle = new Bundle();													
					bundle.putBoolean("BuyGiftEnable", true);// 买赠启用标志									
					bundle.putString("ProductID", model.getProductID());		//商品产品表ID号						
					bundle.putString("ProductName", model.getProductName());	//商品名称
					bundle.putString("PackageID", model.getPackageID());		//包装ID号		
					bundle.putInt("ProductStatus", model.getProductStatus());	//商品状态		
					bundle.putDouble("Price", model.getPrice());				//单价	
					// The dialog starts from the current delivery counts; the ordered quantities
					// go along only as the detail strings.
					bundle.putDouble("Count", model.getDeliveryCount());	//基本数量
					bundle.putDouble("GiftCount", model.getDeliveryGiftCount());//赠品数量
					bundle.putString("SalesCountStr", model.getSalesCountStr());		//基本数量明细
					bundle.putString("SalesGiftCountStr", model.getSalesGiftCountStr());//赠品数量明细
					bundle.putString("ClientID", clientID);//客户ID
					bundle.putString("WarehouseID", sellWarehouseID);					
					bundle.putInt("WorkType", 1);//1为预售修改
	
					new DeliveryForPreProductDialog(thisActivity,bundle,new DeliveryForPreProductDialog.OnDialogClickListener() {					
						@Override
						public void onOk(DeliveryForPreSwipeModel result) {
							//更新VO对象
							model.setDeliveryCount(result.getDeliveryCount());
							model.setDeliveryGiftCount(result.getDeliveryGiftCount());
							//result为修改的具体买赠商品的发货数量，没有RowID;model为原先买赠商品，没有发货数量,有RowID
							List<BuyGiftProductModel> list=model.getBuyGift();
							List<BuyGiftProductModel> resultList=result.getBuyGift();

							if(list!=null&&list.size()>0&&resultList.size()>0){
								for(BuyGiftProductModel model2:resultList){
									for(BuyGiftProductModel model3:list){
										String productID=model2.getPackageID();
										int productStatus=model2.getProductStatus();
										String productID2=model3.getPackageID();
										int productStatus2=model3.getProductStatus();
										// Example: a stored gift P1/status 0 with RowID R gives
										// its RowID R to an edited P1/status 0 gift; unmatched
										// gifts get a new GUID when submitted.
										if(productID.equals(productID2)&&productStatus==productStatus2){
											model2.setRowID(model3.getRowID());
										}
									}
								}
							}
							
							// The edited gift list replaces the old one, including any gifts the
							// user added or dropped.
							model.setBuyGift(result.getBuyGift());
							//计算商品总金额
							shouldAmount=listAdapter.notifyDataSetChangedAndGetTotleAmount(title,thisActivityTitle);						
						}					
						@Override
						public void onCancel() {							}
					});	
				}
			});
			// The adapter is attached before loading so the UI-thread addAll shows the rows at
			// once.
			listView.setAdapter(listAdapter);

			showProgressDialog("读取订单数据中...");
			// Database reads run off the UI thread while the progress dialog is shown.
			new Thread(){
				public void run() {
					list.clear();
					// Only main lines are read here, those with an empty or null PWSOSID, sorted
					// by SortID in descending order.
					List<HashMap<String, String>> listSql = DatabaseHelper.getInstance().getListToUser("select * from SalesSub where WSaOID = '" + sqlText(salesID) + "' "
							+ "AND (PWSOSID is NULL or PWSOSID = '') order by SortID desc");
					for (HashMap<String, String> val : listSql) {
						String packageID = val.get("MPacID");
						String sql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" + 
								"FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
								"WHERE (Package.MPacID = '" + sqlText(packageID) + "')";
						// Names and unit come from the first row of the package, product and unit
						// join.
						HashMap<String, String> val1 = DatabaseHelper.getInstance().getListToAgency(sql).get(0);
						String productID = val1.get("MProID"); //商品编号
						String name = DatabaseHelper.getProductName(val1, "Product");//名称
						String unitName = val1.get("UnitName");//单位
						int productStatus = Integer.parseInt(val.get("ProductStatus"));//状态
						double price = Double.parseDouble(val.get("UnitPrice")); //单价
						// The ordered Quantity and GiftQuantity seed both the delivery and the
						// sales counts, so delivery starts equal to the order.
						double deliveryCount = Double.parseDouble(val.get("Quantity")); //基本数量=发货数量
						double giftCount = Double.parseDouble(val.get("GiftQuantity")); //赠品=赠品
						double salesCount = deliveryCount;
						double salesGiftCount = giftCount;
						String rowID = val.get("WSOSID");
						//发货数量和订货数量初始相同
						DeliveryForPreSwipeModel model = new DeliveryForPreSwipeModel(rowID, productID, name, packageID, unitName, 
								productStatus, price, deliveryCount, giftCount, salesCount, salesGiftCount);
						//此处判断是否含有买赠		
						if(rowID!=null&&rowID.length()>0){
							// Gift lines are the rows of the same order whose PWSOSID equals this
							// main line's WSOSID.
							List<HashMap<String, String>> listSql2 = DatabaseHelper.getInstance().getListToUser("select * from SalesSub where WSaOID = '" + sqlText(salesID) + "' and PWSOSID = '" + sqlText(rowID) + "' order by SortID desc;");
							List<BuyGiftProductModel> giftlist=new ArrayList<BuyGiftProductModel>();
							for (HashMap<String, String> val2 : listSql2) {
								BuyGiftProductModel model2=new BuyGiftProductModel(val2.get("WSOSID"), val2.get("MPacID"), 
										Integer.parseInt(val2.get("ProductStatus")), 
										Double.parseDouble(val2.get("GiftQuantity")), null);
								giftlist.add(model2);
							}
							model.setBuyGift(giftlist);
						}
						
						list.add(model);
					}
					// Adapter data is touched only on the UI thread; the total is computed after
					// all rows are added.
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							listAdapter.listData.addAll(list);
							//计算商品总金额
							shouldAmount=listAdapter.notifyDataSetChangedAndGetTotleAmount(title,thisActivityTitle);		
						}
					});
					dismissProgressDialog();
				};
			}.start();

		}else{
			finish();
		}
	}	

	/**
	 * Only the superclass behaviour is used.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Only the superclass behaviour is used.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 通过startActivityForResult(Intent intent, int requestCode)启动的Activity退出前，都会执行到此方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentResult) {
		super.onActivityResult(requestCode, resultCode, intentResult);
		switch (requestCode) {
		case DefaultConstant.SCANNIN_GREQUEST_CODE://扫码
			if (resultCode == Activity.RESULT_OK){									
				// The scanned text goes to the product search as its search code instead of being
				// added directly.
				String salesCode = intentResult.getExtras().getString("result");	
				
				ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, salesCode, sellWarehouseID,null);
			}
			break;
		case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {				
				List<Intent> list;
				// A single pick returns the result Intent itself; multi-select returns a
				// serialized list of Intents under IntentList.
				if (!intentResult.getBooleanExtra("MultiSelect", false)) {
					list = new ArrayList<Intent>();
					list.add(intentResult);
				} else {
					Object obj = intentResult.getSerializableExtra("IntentList");
					list = (List<Intent>) obj;
				}				
				// Products are confirmed one dialog at a time, starting from the first.
				choiceProduct(list, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 逐个选择商品
	 *
	 * @param list
	 * @param index 当前处理的位置
	 */
	private void choiceProduct(final List<Intent> list, int index) {
		// Recursion ends when index reaches the list size; both OK and cancel move on to index+1,
		// so the dialogs appear one after another.
		if (list.size() > index) {
			Intent intentResult = list.get(index);
			final int newIndex = index + 1;
			Bundle bundle = intentResult.getExtras();
			bundle.putBoolean("BuyGiftEnable", true);
			bundle.putString("ClientID", clientID);
			bundle.putString("WarehouseID", sellWarehouseID);
			// New picks start with a gift count of 0, and the shop's client and warehouse are
			// added to the search result's own extras.
			bundle.putDouble("GiftCount", 0);
			new DeliveryForPreProductDialog(thisActivity,bundle,new DeliveryForPreProductDialog.OnDialogClickListener() {	
				@Override
				public void onOk(DeliveryForPreSwipeModel model) {
					/*
					 * 如果已经存在相同商品状态的商品，将覆盖掉原来的商品（不是累加，而是覆盖）
					 */
					for (int i = 0; i < listAdapter.listData.size();i++) {
						DeliveryForPreSwipeModel element = listAdapter.listData.get(i);
						// Same package and status replaces the old row, keeping its price and
						// ordered counts: an ordered row with sales count 5 keeps 5 while its
						// delivery takes the new value.
						if (element.getPackageID().equals(model.getPackageID()) && element.getProductStatus() == model.getProductStatus()) {
							model.setPrice(element.getPrice());
							model.setSalesCount(element.getSalesCount());		
							model.setSalesGiftCount(element.getSalesGiftCount());	
							
							listAdapter.listData.remove(i);
							showMakeText("提示:[" + model.getProductName() + "] 原存在的数据已被覆盖");
							break;
						}
					}
					// This only warns about a remaining ID match; the model is still added.
					if (BaseSwipeModel.isListRepeat(listAdapter.listData, model.getID()))
						showMakeText("提示:" + model.getProductName() + "已存在");
					/*
					 * 新增
					 */
					listAdapter.listData.add(model);	
					
					//计算商品总金额
					shouldAmount=listAdapter.notifyDataSetChangedAndGetTotleAmount(title,thisActivityTitle);						
					//继续选择下一个
					choiceProduct(list, newIndex);
				}	
				@Override
				public void onCancel() {
					//继续选择下一个
					choiceProduct(list, newIndex);
				}
			});
		}
	}

	@Override
	public void onScanBarcodeSuccess(String barcodeStr) {
		// A hardware scanner barcode takes the same path as a camera scan, opening the search with
		// that code.
		ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE,barcodeStr, sellWarehouseID,null);
	}	

	/** 转义SQL字符串字面量中的单引号 */
	private static String sqlText(String value) {
		// Doubles each single quote so the value stays inside the SQL literal, e.g. O'Neil becomes
		// O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
