/*
 * Runs a stocktake screen that collects counted products for one warehouse in a swipe list and
 * keeps that list in step with other devices through UDP packages. A host device picks a warehouse
 * and announces a new task ID. A non-host device requests the task list and joins one task. After
 * that, every local add, edit or delete is broadcast as a product package, and incoming product
 * packages replay the same changes here. A background HandlerThread posts a heartbeat for the
 * current task every three seconds. The submit and negative-stock buttons are shown only on the
 * host. Submitting saves the order locally, then posts a begin call, the rows in pages of ten on
 * two worker threads, and an end call, and may then print.
 */
package com.zallatia.chuangforagent.InventoryModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.PostTask;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.Parts.StocktakeProductDialog;
import com.zallatia.chuangforagent.Parts.StocktakeSubmitDialog;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.StocktakeSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.StocktakeSwipeModel;
import com.zallatia.chuangforagent.UdpForStocktake.AnswerPackage;
import com.zallatia.chuangforagent.UdpForStocktake.CloseTaskPackage;
import com.zallatia.chuangforagent.UdpForStocktake.HeartbeatPackage;
import com.zallatia.chuangforagent.UdpForStocktake.JoinTaskPackage;
import com.zallatia.chuangforagent.UdpForStocktake.NewTaskPackage;
import com.zallatia.chuangforagent.UdpForStocktake.PackageModel;
import com.zallatia.chuangforagent.UdpForStocktake.ProductModel;
import com.zallatia.chuangforagent.UdpForStocktake.QuitTaskPackage;
import com.zallatia.chuangforagent.UdpForStocktake.StockProductPackage;
import com.zallatia.chuangforagent.UdpForStocktake.TaskDirPackage;
import com.zallatia.chuangforagent.UdpForStocktake.TaskModel;
import com.zallatia.chuangforagent.UdpForStocktake.UdpManager;
import com.zallatia.chuangforagent.UdpForStocktake.UdpSendManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 盘点
 */
public class StocktakeActivity extends BaseActivityForInventoryT<StocktakeSwipeAdapter> implements OnScanBarcodeListener {

	/**
	 * Request code for the camera scanner started from btScan; onActivityResult turns its result
	 * into a product search.
	 */
	private static final int STOCKTAKE_INFO = 1;// 当前盘点活动
	/**
	 * Taken around the changes to listAdapter.listData made by dialogs, the negative-stock load
	 * and incoming product packages, so each change and the list refresh after it happen as one
	 * step.
	 */
	private Lock _locker = new ReentrantLock();// 互斥锁定

	/**
	 * Delay in milliseconds that SendHeartbeatHandler waits before posting its next message to
	 * itself.
	 */
	private static final int SEND_PACKAGE_TIME = 3000;// 心跳包发送频率(毫秒)
	/**
	 * Bound to _handlerThread's looper in openUdp, so heartbeats are posted off the main thread;
	 * closeUdp removes its pending message.
	 */
	private Handler _handlerSendHeartbeat = null;
	private HandlerThread _handlerThread = null;

	/**
	 * Created in openUdp with the packet Handler, whose handleMessage receives each incoming
	 * PackageModel as msg.obj; closed in closeUdp.
	 */
	private UdpManager _udpManager = null;// 接收管理
	/**
	 * Built on top of _udpManager; every outgoing package in this class goes through sendPackage
	 * on this object.
	 */
	private UdpSendManager _udpSendManager = null;// 发送管理
	/**
	 * The host sets this to a new GUID after choosing a warehouse, and a non-host sets it to the
	 * task picked from the received list. It is cleared on answer type 0, on a close-task package
	 * and in closeUdp. Heartbeats are sent only while it is non-null and non-empty.
	 */
	private String _taskID = null;// 所加入的盘点单号
	/**
	 * Decides which buttons are shown, whether onCreate chooses a warehouse or requests the task
	 * list, and whether closeUdp sends a quit package or a close package.
	 */
	private boolean _isMain = true;// 当前是否为主机，该参数从上一个界面传入，默认为true

	private TextView title;
	private Button btClear;// 读取负库存信息
	private Button btSubmit;// 提交按钮

	private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			// The camera result comes back in onActivityResult under STOCKTAKE_INFO.
			case R.id.btScan:
				Intent intent0 = new Intent();
				intent0.setClass(thisActivity, ScanCaptureActivity.class);
				startActivityForResult(intent0, STOCKTAKE_INFO);
				break;
			case R.id.btSearch:
				// The picked products come back in onActivityResult under
				// PRODUCT_SEARCH_GREQUEST_CODE and are handled one at a time by choiceProduct.
				ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, DatabaseHelper.getInstance().getSettingValueToDefault("StocktakeReadProductQuantityNetInfo", "1").equals("1") ? warehouseID : null);// 如果设置的是联网读取则将WerehouseID传入，表示只读取该仓库下的信息，否则读取全部信息
				break;
			case R.id.btClear:// 负库存清零
				// The query asks for products in this warehouse that have negative quantity and
				// product status 1, grouped by MProID so that each product appears only once in
				// "value".
				OdataTask task = new OdataTask("AProductQuantity?$apply=filter(Quantity lt 0 and OWarID eq " + warehouseID + " and A_Mer_Product/Status eq 1)/groupby((MProID))", thisActivity, "读取负库存数据中,请稍候");
				task.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
					public void onSuccess(JSONObject result) {
						try {
							JSONArray JA = result.getJSONArray("value");
							final int totalCount = JA.length();// 总负库存商品种类数量
							// An empty result shows a toast and returns before the lock is taken,
							// so no dialog appears.
							if (totalCount <= 0) {
								showMakeText("当前仓库没有负库存品项");
								return;
							}
							// The lock is held from the duplicate check through the summary
							// dialog. This keeps the existence test and the append consistent with
							// each other.
							_locker.lock();
							List<StocktakeSwipeModel> addList = new ArrayList<StocktakeSwipeModel>();// 新添加的商品列表
							for (int i = 0; i < JA.length(); i++) {
								String productID = JA.getJSONObject(i).getString("MProID");
								boolean isExist = false;
								// Linear scan of the current rows for each negative product. A
								// product that is already listed keeps its counted quantities and
								// is only reported as already stocktaken.
								for (StocktakeSwipeModel ssm : listAdapter.listData) {
									if (ssm.getProductID().equals(productID)) {// 判断是否存在于当前列表中
										isExist = true;
										break;
									}
								}
								// A product that is not yet listed is appended with all four
								// quantities at zero and stamped with the current user and time.
								// This records it as counted at zero.
								if (!isExist) {
									StocktakeSwipeModel model = new StocktakeSwipeModel(productID, DateTimeHelper.getDateTime());
									model.setQuantity0(0);
									model.setQuantity1(0);
									model.setQuantity2(0);
									model.setQuantity3(0);
									model.setUser(getApp().getUserID(), getApp().getUserName());
									addList.add(model);
									listAdapter.listData.add(model);// 加入商品列表中
								}
							}
							int addCount = addList.size();// 新添加的商品种类数量
							if (addCount > 0) {
								// infoType 1 is an add. Receiving devices remove any row with the
								// same ID and insert the new row at the top, as the case 1 handler
								// in openUdp does.
								sendProductPackage(1, addList);// 广播发送添加的商品列表
								listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
							}
							// For example, 8 negative products of which 3 are already listed give
							// addCount 5 and alreadyCount 3.
							final int alreadyCount = totalCount - addCount;// 已盘点数量
							TextView tv = new TextView(thisActivity);
							tv.setTextColor(getResources().getColor(R.color.colorGray));
							// %4s pads each count to at least four characters, so the three
							// numbers line up in the centered text.
							tv.setText(String.format("\n负库存品项数量: %4s\n已盘点品项数量: %4s\n新增加品项数量: %4s\n", totalCount, alreadyCount, addCount));
							tv.setPadding(10, 10, 10, 10);
							tv.setGravity(Gravity.CENTER);
							tv.setTextSize(16);
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
							alertDialog.setTitle("系统信息");
							alertDialog.setView(tv);
							alertDialog.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
								public void onNoDoubleClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									dialog.cancel();
								}
							});
							AlertDialog dialog = alertDialog.create();
							ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
							dialog.show();
							_locker.unlock();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void onError(String message) {
						showMakeText(message);
					}
				});
				task.execute();
				break;
			case R.id.btSubmit:// 提交盘点数据
				// If either check fails, the method returns before anything is saved, sent or
				// closed.
				if (BaseActivity.isLock(thisActivity)) {
					return;
				}
				if (BaseActivity.isTimeError(thisActivity)) {
					return;
				}
				// An empty list never reaches the submit dialog; the else branch only shows a
				// toast.
				if (listAdapter.listData.size() > 0) {
					Bundle bundle0 = new Bundle();
					bundle0.putString("WarehouseName", warehouseName);
					bundle0.putInt("Count", listAdapter.listData.size());
					new StocktakeSubmitDialog(thisActivity, bundle0, new StocktakeSubmitDialog.OnDialogClickListener() {
						public void onOk() {// 保存到本地数据库并上传服务器
							try {
								// The call is made before saving and uploading. On the host it
								// broadcasts the close-task package, flushes the send queue, stops
								// the heartbeat and clears _taskID, so the list no longer changes
								// from incoming packages while it is uploaded.
								closeUdp();// 退出当前盘点单据
								// 保存到本地数据库
								List<String> sqlList = new ArrayList<String>();
								// The header row starts with IsUp '0' and IsDel '0'. Later it
								// becomes IsUp '1' on a full success, or IsUp '1' and IsDel '1'
								// when some pages failed.
								sqlList.add("insert into Stocktake(IStOID,Code,OWarID,ED,IsUp,IsDel) values ('" + orderID + "','" + code + "','" + warehouseID + "','" + DateTimeHelper.getDateTimeString() + "','0','0')");
								for (int i = 0; i < listAdapter.listData.size(); i++) {
									StocktakeSwipeModel model = listAdapter.listData.get(i);
									// Each row gets SortID equal to its list index, so the saved
									// order matches the screen. Single quotes in the product ID,
									// user ID and user name are doubled to stay inside the SQL
									// literals.
									sqlList.add("insert into StocktakeSub(IStOID,MProID,Quantity0,Quantity1,Quantity2,Quantity3,UserID,UserName,ED,SortID) values ('" + orderID + "','" + String.valueOf(model.getProductID()).replace("'", "''") + "'," + model.getQuantity0() + "," + model.getQuantity1() + "," + model.getQuantity2() + "," + model.getQuantity3() + ",'" + String.valueOf(model.getUserID()).replace("'", "''") + "','" + String.valueOf(model.getUserName()).replace("'", "''") + "','" + DateTimeHelper.getDateTimeString(model.getEnterDate()) + "'," + i + ")");
								}
								DatabaseHelper.getInstance().execSqlToUser(true, sqlList.toArray(new String[sqlList.size()]));
								// 上传服务器
								final int[] errorCount = {0};// 使用此数组类型是因为下面for循环中要改变该对象，但是直接定义成int变量要求final修饰，但下面的值还要改变，因此只能用数组类型。
								JSONObject order = new JSONObject();
								order.put("ID", orderID);
								order.put("CO", code);
								order.put("OW", warehouseID);
								order.put("DT", DateTimeHelper.getDateTimeString());
								JSONObject dataBody = new JSONObject();
								dataBody.put("model", order);
								// The begin call sends only the header: order ID, code, warehouse
								// and time. The rows are sent only after this call answers "s" =
								// "1".
								PostTask postStocktakeBegin = new PostTask("InvStocktake/BeginStocktake", thisActivity, "上传中请稍候...");
								postStocktakeBegin.setDialogCloseTime(PostTask.TASK_FINISHED_AFTER);
								postStocktakeBegin.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
									public void onSuccess(JSONObject result) {
										try {
											if (result.getString("s").equals("1")) {// 上传盘点单成功
												final int listCount = listAdapter.listData.size();// 上传的单据表体总行数
												// Rounds up to whole pages. For example, 25 rows
												// give 25 / 10 = 2 pages plus 1 for the remainder of
												// 5, so 3 pages.
												int pageCount = listCount / 10 + (listCount % 10 == 0 ? 0 : 1);// 每页10条数据，计算总页数
												// ****************开启多线程并发上传************************
												ExecutorService exec = Executors.newFixedThreadPool(2);// 创建一个线程池,2为线程池的线程数量
												for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {// 每10条数据上传一次
													final int finalPageIndex = pageIndex;
													exec.execute(new Thread() {
														@Override
														public void run() {
															try {
																// The end index is capped at listCount. For example,
																// page 2 of 25 rows covers indexes 20 to 25, not 20
																// to 30.
																int toIndex = finalPageIndex * 10 + 10 > listCount ? listCount : finalPageIndex * 10 + 10;
																// subList returns a view over listData rather than a
																// copy, so the rows must stay unchanged until the
																// pages have been built.
																List<StocktakeSwipeModel> productList = listAdapter.listData.subList(finalPageIndex * 10, toIndex);
																JSONArray subArray = new JSONArray();
																for (int i = 0; i < productList.size(); i++) {
																	StocktakeSwipeModel product = productList.get(i);
																	JSONObject subModel = new JSONObject();
																	subModel.put("MP", product.getProductID());
																	subModel.put("SO", product.getUserID());
																	subModel.put("Q0", product.getQuantity0());
																	subModel.put("Q1", product.getQuantity1());
																	subModel.put("Q2", product.getQuantity2());
																	subModel.put("Q3", product.getQuantity3());
																	subModel.put("Re", DateTimeHelper.getDateTimeString(product.getEnterDate()));
																	subArray.put(subModel);
																}
																JSONObject subData = new JSONObject();
																subData.put("ID", orderID);
																subData.put("subList", subArray);
																subData.put("pageIndex", finalPageIndex);
																PostTask postSubList = new PostTask("InvStocktake/UpdateProduct");// 设置成等待上传完成，否则读不到返回结果。
																// get() blocks this worker thread until the post
																// returns its response string, which is then parsed
																// for "s".
																String resultStr = postSubList.execute(subData).get();
																JSONObject resultObj = new JSONObject(resultStr);
																if (!resultObj.getString("s").equals("1")) {// 上传商品数据出错
																	errorCount[0]++;
																}
															} catch (Exception e) {
																e.printStackTrace();
																errorCount[0]++;
															}
														}
													});
												}
												// After shutdown the pool takes no new tasks. The
												// loop below polls every 100 ms and waits on this
												// callback's thread until every page task has ended.
												exec.shutdown();
												while (true) {
													if (exec.isTerminated()) {// 线程池内所有线程执行完成
														break;
													} else {
														SystemClock.sleep(100);
													}
												}
												// Status 2 means every page succeeded and 3 means at
												// least one page failed. The status is written into
												// the same order object that was sent to the begin
												// call.
												final int status = errorCount[0] == 0 ? 2 : 3;// 确定状态
												// 上传结束盘点指令
												order.put("St", status);// 重置订单状态
												JSONObject dataBody2 = new JSONObject();
												dataBody2.put("model", order);
												// subCount gives the server the total number of rows
												// that the pages should add up to.
												dataBody2.put("subCount", listCount);
												PostTask postStocktakeEnd = new PostTask("InvStocktake/EndStocktake");
												String result3 = postStocktakeEnd.execute(dataBody2).get();
												// isSuccess reports whether the request itself
												// completed. The "s" field below carries the
												// server's own verdict.
												if (postStocktakeEnd.isSuccess()) {
													JSONObject result3j = new JSONObject(result3);
													if (result3j.getString("s").equals("1")) {// 上传成功
														// Only a fully uploaded order is marked IsUp and
														// goes on to printing. With status 3 the local order
														// is marked both uploaded and deleted, and a failure
														// is reported.
														if (status == 2) {
															DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Stocktake set IsUp = '1' where IStOID = '" + orderID + "';"});
															postStocktakeBegin.closeDialog();
															// An empty print address skips printing and closes
															// the screen straight away.
															if (getApp().getPrintAddress().length() == 0) {
																showMakeText("单据操作完成,如需打印请设置连接打印");
																finish();
															}
															else {
																// Copies come from the PrintCount_HWPD setting with
																// a default of 1. A non-numeric value makes parseInt
																// throw, which the catch below reports as an upload
																// failure.
																int printCount = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_HWPD", "1"));// 打印次数
																PrintManager.getInstance().printStocktakeOrder(printCount, thisActivity, thisActivityTitle, code, warehouseID, listAdapter.listData,
																		new PrintManager.OnPrintListener() {
																			public void onSuccess() {// 打印成功
																				showMakeText("单据操作完成");
																				finish();
																			}

																			public void onError() {// 打印失败
																				showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
																				finish();
																			}
																		});
															}
														}
														else {
															DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Stocktake set IsUp = '1',IsDel = '1' where IStOID = '" + orderID + "';"});
															showMakeText("上传失败,请联系系统管理员");
															finish();
														}
													}
													else {
														showMakeText("上传失败,请联系系统管理员");
														finish();
													}
												}
												else {
													showMakeText("上传失败," + postStocktakeEnd.getErrorMeg());
													finish();
												}
											}
											else {
												showMakeText("上传失败,请联系系统管理员");
												finish();
											}
										} catch (Exception e1) {
											e1.printStackTrace();
											showMakeText("上传失败,请联系系统管理员");
											finish();
										}
									}

									public void onError(String message) {
										showMakeText(message);
									}
								});
								postStocktakeBegin.execute(dataBody);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Cancelling leaves the list, the task and the UDP link as they were.
						public void onCancel() {

						}
					});
				}
				else {
					showMakeText("商品列表不能为空");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The UDP link is opened before IsMain is read, so _udpSendManager already exists when the
		// host announces a task or a non-host requests the task list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_stocktake);
		code = CodeHelper.getCode("HWPD"); // 获取单号
		title = (TextView) findViewById(R.id.title);
		title.setText(thisActivityTitle);
		btClear = (Button) findViewById(R.id.btClear);
		btClear.setOnClickListener(myOnClickListener);
		btSubmit = (Button) findViewById(R.id.btSubmit);
		btSubmit.setOnClickListener(myOnClickListener);
		findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
		findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
		// A swipe-delete removes the row under the lock. It then broadcasts the removed model with
		// infoType -1 after the lock is released.
		listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener() {
			public void onRightItemClick(View v, int position) {
				listView.hiddenRight();
				// 点击删除按钮重新封装发送删除列表商品消息
				_locker.lock();
				StocktakeSwipeModel model = listAdapter.listData.get(position);
				listAdapter.listData.remove(position);
				listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
				_locker.unlock();
				// 发送删除消息至广播
				sendProductPackage(-1, model);
			}
		});
		// Tapping a row opens the count dialog filled with that row's four quantities. OK edits
		// the same model object in place.
		listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
			public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
				final StocktakeSwipeModel model = listAdapter.listData.get(position);
				Bundle bundle0 = new Bundle();
				bundle0.putString("ProductID", model.getProductID());
				bundle0.putString("ProductName", model.getProductName());
				bundle0.putInt("Count0", model.getQuantity0());
				bundle0.putInt("Count1", model.getQuantity1());
				bundle0.putInt("Count2", model.getQuantity2());
				bundle0.putInt("Count3", model.getQuantity3());
				new StocktakeProductDialog(thisActivity, bundle0, new StocktakeProductDialog.OnDialogClickListener() {
					public void onOk(String productID, String productName, int count0, int count1, int count2, int count3) {
						_locker.lock();
						model.setQuantity0(count0);
						model.setQuantity1(count1);
						model.setQuantity2(count2);
						model.setQuantity3(count3);
						model.setUser(getApp().getUserID(), getApp().getUserName());
						// The edit is stamped with the local user and the current time. Receivers
						// copy both when they apply the infoType 0 package.
						model.setEnterDate(DateTimeHelper.getDateTime());
						listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
						_locker.unlock();
						sendProductPackage(0, model);// 发送修改消息至广播(如果当前列表中已存在则会改变数量，否则会新添加。)
					}

					public void onCancel() {
					}
				});
			}
		});
		listView.setAdapter(listAdapter);
		openUdp();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing IsMain extra, or no extras at all, leaves the device as host.
			_isMain = extras.getBoolean("IsMain", true);
		}
		if (_isMain) {// 主机
			btSubmit.setVisibility(View.VISIBLE);
			btClear.setVisibility(View.VISIBLE);
			chooseWarehouse();// 选择盘点仓库
		}
		else {
			btSubmit.setVisibility(View.GONE);
			btClear.setVisibility(View.GONE);
			// 请求可参加的盘点任务列表
			PackageModel pm = new PackageModel();
			pm.setUserID(getApp().getUserID());
			// Package type 6 asks for the tasks of this agency. The reply arrives as type 6 in
			// openUdp and fills the selection dialog there.
			pm.setPackageType(6);
			pm.setTaskDirPackage(new TaskDirPackage(getApp().getAgencyCode()));
			_udpSendManager.sendPackage(pm);
		}
	}

	/**
	 * Wraps a single model in a one-element list, so single-row and multi-row changes share one
	 * package format.
	 */
	public void sendProductPackage(int infoType, StocktakeSwipeModel model) {
		List<StocktakeSwipeModel> list = new ArrayList<StocktakeSwipeModel>();
		list.add(model);
		sendProductPackage(infoType, list);
	}

	/**
	 * Builds one type 7 package whose rows all carry the same infoType. The receiver switch reads
	 * 0 as edit (add if missing), 1 as add and -1 as delete. The current _taskID is attached to
	 * every package.
	 */
	public void sendProductPackage(int infoType, List<StocktakeSwipeModel> list) {
		PackageModel pm = new PackageModel();
		pm.setUserID(getApp().getUserID());
		pm.setPackageType(7);
		List<ProductModel> productList = new ArrayList<ProductModel>();
		for (StocktakeSwipeModel model : list) {
			productList.add(new ProductModel(model.getProductID(), infoType, model.getQuantity0(), model.getQuantity1(), model.getQuantity2(), model.getQuantity3(), model.getUserID(), model.getUserName(), model.getEnterDate()));
		}
		pm.setStockProductPackage(new StockProductPackage(_taskID, productList));
		_udpSendManager.sendPackage(pm);
	}

	/**
	 * Host path. Once a warehouse is picked, a fresh GUID becomes _taskID and a NewTaskPackage
	 * announces it with a name built from the warehouse and user names. From then on heartbeats
	 * carry this ID.
	 */
	private void chooseWarehouse() {
		super.chooseWarehouse(new BaseActivityForInventory.OnDialogItemClickListener() {
			public void onClickAfter(String selWarehouseID, String selWarehouseName) {
				((TextView) findViewById(R.id.tvWarehouse)).setText(selWarehouseName); // 在横线上显示仓库名称
				// 生成盘点单id
				_taskID = GuidHelper.getNewGuid();
				// 广播发布新盘点单号
				PackageModel pm = new PackageModel();
				pm.setUserID(getApp().getUserID());
				pm.setPackageType(2);
				pm.setNewTaskPackage(new NewTaskPackage(_taskID, selWarehouseName + "盘点任务 [" + getApp().getUserName() + "]", getApp().getAgencyCode(), null, selWarehouseID));
				_udpSendManager.sendPackage(pm);
			}

			public void onClickBefore() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Two request codes arrive here: the camera scan, which opens a search, and the product
	 * search, which feeds choiceProduct.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case STOCKTAKE_INFO:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The scanned text is passed on as the search key, with the same warehouse rule as
				// the search button.
				String scanCode = intent.getExtras().getString("result"); // 得到扫描二维码或条形码后的结果
				String warehouseID = DatabaseHelper.getInstance().getSettingValueToDefault("StocktakeReadProductQuantityNetInfo", "1").equals("1") ? this.warehouseID : null;// 如果设置的是联网读取则将WerehouseID传入，表示只读取该仓库下的信息，否则读取全部信息
				ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, scanCode, warehouseID);
				break;
			}
			break;
		case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				List<Intent> list = null;
				// A single-select search returns the result intent itself. A multi-select search
				// returns a list of intents under "IntentList".
				if (!intent.getBooleanExtra("MultiSelect", false)) { // 非多选
					list = new ArrayList<Intent>();
					list.add(intent);
				}
				else { // 多选
					list = (List<Intent>) intent.getSerializableExtra("IntentList");
				}
				choiceProduct(list, 0);// 开始递归
				break;
			}
			break;
		}
	}

	/**
	 * Shows the count dialog for list[index]. Both OK and cancel move on to index + 1, so the
	 * products are confirmed one dialog at a time. The walk stops when index reaches the list
	 * size; an empty list shows nothing.
	 */
	private void choiceProduct(final List<Intent> list, int index) {
		if (list.size() > index) {
			final Intent intent2 = list.get(index);
			final int nextIndex = index + 1;// 下一个索引
			Bundle extras4Dialog = intent2.getExtras();
			String selProductID = extras4Dialog.getString("ProductID");
			// If the product is already listed, its current quantities prefill the dialog instead
			// of the values from the search.
			for (StocktakeSwipeModel item : listAdapter.listData) {
				if (item.getProductID().equals(selProductID)) {
					extras4Dialog.putInt("Count0", item.getQuantity0());
					extras4Dialog.putInt("Count1", item.getQuantity1());
					extras4Dialog.putInt("Count2", item.getQuantity2());
					extras4Dialog.putInt("Count3", item.getQuantity3());
					break;
				}
			}
			new StocktakeProductDialog(thisActivity, extras4Dialog, new StocktakeProductDialog.OnDialogClickListener() {
				public void onOk(String productID, String productName, int count0, int count1, int count2, int count3) {
					_locker.lock();
					// Removing the old row before appending keeps one row per product ID. A
					// product that is picked again moves to the end of the list.
					for (int i = 0; i < listAdapter.listData.size(); i++) {// 如果列表已存在相同id商品则将其删除
						if (listAdapter.listData.get(i).getProductID().equals(productID)) {
							listAdapter.listData.remove(i);
							break;// 只读取第一次出现的
						}
					}
					// 在列表末尾添加
					StocktakeSwipeModel model = new StocktakeSwipeModel(productID, productName, DateTimeHelper.getDateTime());
					model.setQuantity0(count0);
					model.setQuantity1(count1);
					model.setQuantity2(count2);
					model.setQuantity3(count3);
					model.setUser(getApp().getUserID(), getApp().getUserName());
					listAdapter.listData.add(model);
					listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
					_locker.unlock();
					// Broadcasts as an add after the lock is released. Receivers insert it at the
					// top, while this device appended it at the end.
					sendProductPackage(1, model);// 发送添加消息至广播
					// 开始读取下一个
					choiceProduct(list, nextIndex);
				}

				public void onCancel() {
					// 开始读取下一个
					choiceProduct(list, nextIndex);
				}
			});
		}
		else {// 当index超过list长度时返回
			return;
		}
	}

	private void openUdp() {
		// 处理接收到的UDP包
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				PackageModel message = (PackageModel) msg.obj;
				switch (message.getPackageType()) {
				case 0:// 应答
					AnswerPackage answerPackage = message.getAnswerPackage();
					switch (answerPackage.getAnswerType()) {
					// Answer type 0 shows the message, drops the task and closes the screen. Other
					// answer types are ignored.
					case 0:
						showMakeText(answerPackage.getMessage());
						_taskID = null;
						finish();
						break;
					default:
						break;
					}
					break;
				case 6:// 盘点任务列表
					List<TaskModel> list = message.getTaskDirPackage().getTaskList();
					// An empty task list shows a toast and closes the screen, because a non-host
					// has nothing to join.
					if (list.size() > 0) {
						String[] items = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							items[i] = list.get(i).getTaskName();
						}
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity, DefaultConstant.AlertDialogTheme);
						alertDialog.setTitle("可参加协同的盘点任务");
						alertDialog.setItems(items, new NoDoubleClickListener_DialogInterface() {
							public void onNoDoubleClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dialog.cancel();
								// Joining sends package type 3 with the user name. The reply comes
								// back as type 3 and only shows its message.
								_taskID = list.get(which).getTaskID();
								PackageModel pm = new PackageModel();
								pm.setUserID(getApp().getUserID());
								pm.setUserName(getApp().getUserName());
								pm.setPackageType(3);
								pm.setJoinTaskPackage(new JoinTaskPackage(_taskID, null, null));
								_udpSendManager.sendPackage(pm);
								// 需要将WerehouseID和WerehouseName重置，在公共类中定义的WerehouseID与WerehouseName为主机端，该处为次机
								warehouseID = list.get(which).getWarehouseID();
								warehouseName = DatabaseHelper.getInstance().getListToAgency("SELECT Name FROM Warehouse where OWarID = '" + String.valueOf(warehouseID).replace("'", "''") + "';").get(0).get("Name");
								((TextView) findViewById(R.id.tvWarehouse)).setText(warehouseName); // 在横线上显示仓库名称
							}
						});
						// With cancel disabled, the back key cannot dismiss the dialog. The user
						// must pick a task or leave through the negative button.
						alertDialog.setCancelable(false);
						alertDialog.setOnCancelListener(null);
						alertDialog.setNegativeButton("返回上级页面", new NoDoubleClickListener_DialogInterface() {
							public void onNoDoubleClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								dialog.cancel();
								finish();
							}
						});
						AlertDialog dialog = alertDialog.create();
						ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
						dialog.show();
					}
					else {
						showMakeText("没有可参加协同的盘点任务");
						finish();
					}
					break;
				case 3:// 加入任务
					JoinTaskPackage joinTaskPackage = message.getJoinTaskPackage();
					showMakeText(joinTaskPackage.getMessage());
					break;
				case 4:// 退出任务
					QuitTaskPackage quitTaskPackage = message.getQuitTaskPackage();
					showMakeText(quitTaskPackage.getMessage());
					break;
				case 5:// 收到关闭任务
					CloseTaskPackage closeTaskPackage = message.getCloseTaskPackage();
					showMakeText(closeTaskPackage.getMessage());
					_taskID = null;// 当前任务置空，防止主机在上传的过程中跳出上传界面
					finish();
					break;
				case 7:// 盘点商品
					StockProductPackage stockProductPackage = message.getStockProductPackage();
					for (ProductModel pm : stockProductPackage.getProductList()) {
						switch (pm.getInfoType()) {
						// An edit updates the first row with the same ID in place. The lock is
						// released before the possible fall-through, and case 1 takes it again.
						case 0:// 盘点项修改
							_locker.lock();
							boolean isExist = false;
							for (int i = 0; i < listAdapter.listData.size(); i++) {// 如果列表已存在相同id商品则更新其数量
								StocktakeSwipeModel ssm = listAdapter.listData.get(i);
								if (ssm.getProductID().equals(pm.getProductID())) {
									ssm.setQuantity0(pm.getQuantity0());
									ssm.setQuantity1(pm.getQuantity1());
									ssm.setQuantity2(pm.getQuantity2());
									ssm.setQuantity3(pm.getQuantity3());
									ssm.setUser(pm.getUserID(), pm.getUserName());
									ssm.setEnterDate(pm.getEnterDate());
									isExist = true;
									break;// 只读取第一次出现的
								}
							}
							listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
							_locker.unlock();
							if (isExist) {
								break;
							}
							// 不存在时按添加处理
						case 1:// 盘点项添加
							_locker.lock();
							for (int i = 0; i < listAdapter.listData.size(); i++) {// 如果列表已存在相同id商品则将其删除
								if (listAdapter.listData.get(i).getProductID().equals(pm.getProductID())) {
									listAdapter.listData.remove(i);
									break;// 只读取第一次出现的
								}
							}
							// 在列表顶部添加
							StocktakeSwipeModel model = new StocktakeSwipeModel(pm.getProductID(), pm.getEnterDate());
							model.setQuantity0(pm.getQuantity0());
							model.setQuantity1(pm.getQuantity1());
							model.setQuantity2(pm.getQuantity2());
							model.setQuantity3(pm.getQuantity3());
							model.setUser(pm.getUserID(), pm.getUserName());
							listAdapter.listData.add(0, model);
							listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
							_locker.unlock();
							break;
						case -1:// 盘点项删除
							_locker.lock();
							for (int i = 0; i < listAdapter.listData.size(); i++) {// 如果列表已存在相同id商品则将其删除
								if (listAdapter.listData.get(i).getProductID().equals(pm.getProductID())) {
									listAdapter.listData.remove(i);
									break;// 只读取第一次出现的
								}
							}
							listAdapter.notifyDataSetChangedAndGetTotleAmount(title, thisActivityTitle);
							_locker.unlock();
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
		};
		// Order matters here: the receiver is started first, then the sender that wraps it, then
		// the heartbeat thread. The first heartbeat message is posted immediately.
		_udpManager = new UdpManager(handler);
		_udpManager.start();
		_udpSendManager = new UdpSendManager(_udpManager);
		_udpSendManager.start();
		_handlerThread = new HandlerThread("StocktakeService");
		_handlerThread.start();
		_handlerSendHeartbeat = new SendHeartbeatHandler(_handlerThread.getLooper());
		_handlerSendHeartbeat.sendEmptyMessage(1);// 开启发送心跳包消息
	}

	/**
	 * Sends quit (type 4) from a non-host or close (type 5) from the host only while a task is
	 * set. It then flushes, clears the task, stops the heartbeat and closes the receiver. The
	 * method runs on submit and again in onDestroy. On the second run _taskID is already null, so
	 * no further quit or close package is sent.
	 */
	private void closeUdp() {
		if (_taskID != null) {
			if (!_isMain) { // 非主机
				// 退出当前盘点任务包
				PackageModel pm = new PackageModel();
				pm.setUserID(getApp().getUserID());
				pm.setUserName(getApp().getUserName());
				pm.setPackageType(4);
				pm.setQuitTaskPackage(new QuitTaskPackage(_taskID, null));
				_udpSendManager.sendPackage(pm);
			}
			else { // 主机
				// 关闭当前盘点任务包
				PackageModel pm = new PackageModel();
				pm.setUserID(getApp().getUserID());
				pm.setUserName(getApp().getUserName());
				pm.setPackageType(5);
				pm.setCloseTaskPackage(new CloseTaskPackage(_taskID, null));
				_udpSendManager.sendPackage(pm);
			}
		}
		// 将发送列表中剩余的消息全部发送完成
		if (_udpSendManager != null) {
			_udpSendManager.waitSend();
		}
		// 清空当前盘点任务ID
		_taskID = null;
		if (_handlerSendHeartbeat != null) {
			// handleMessage re-posts message 1 after every run, so removing it here ends that
			// loop.
			_handlerSendHeartbeat.removeMessages(1);// 停止发送心跳包
		}
		if (_handlerThread != null) {
			_handlerThread.quit();
		}
		if (_udpManager != null) {
			_udpManager.close();
		}
	}

	@Override
	protected void onDestroy() {
		// closeUdp runs before super.onDestroy, so the quit or close package is queued and flushed
		// while the activity still exists.
		closeUdp();
		super.onDestroy();
	}

	@Override
	public void onScanBarcodeSuccess(String message) {
		String warehouseID = DatabaseHelper.getInstance().getSettingValueToDefault("StocktakeReadProductQuantityNetInfo", "1").equals("1") ? this.warehouseID : null;// 如果设置的是联网读取则将WerehouseID传入，表示只读取该仓库下的信息，否则读取全部信息
		ProductSearchActivity.show(thisActivity, DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE, message, warehouseID);
	}

	// 发送心跳包Handler
	public class SendHeartbeatHandler extends Handler {
		public SendHeartbeatHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (MyApplication.isNetworkAvalible()) {
					if (_taskID != null && !_taskID.equals("")) {// 发送心跳包
						PackageModel pm = new PackageModel();
						pm.setUserID(getApp().getUserID());
						pm.setPackageType(1);
						pm.setHeartbeatPackage(new HeartbeatPackage(_taskID));
						_udpSendManager.sendPackage(pm);
					}
				}
				break;
			default:
				break;
			}
			// The next message is posted whether or not a heartbeat was sent, so the loop keeps
			// polling every three seconds until closeUdp stops it.
			_handlerSendHeartbeat.sendEmptyMessageDelayed(1, SEND_PACKAGE_TIME);// 三秒发送一次心跳包
		}
	}
}
