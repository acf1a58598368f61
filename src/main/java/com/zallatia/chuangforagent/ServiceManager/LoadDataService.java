/*
 * Runs a repeating maintenance cycle on its own HandlerThread for as long as the service lives.
 * Each LOAD_DATA_INFO message first prunes old records from the local database. Then, if the
 * network is up, it re-logs in, downloads data, pushes per-warehouse product counts and refreshes
 * the user's line data, each step on its own hours-based timer kept in MyApplication. The cycle
 * ends by queuing the next one: 30 minutes ahead with network and 1 minute ahead without. The
 * connectivity receiver registered in onCreate is the only thing besides handleMessage that posts
 * the message, so no cycle runs before it first fires.
 */
package com.zallatia.chuangforagent.ServiceManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.zallatia.amylib.service.WakeLockService;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.HttpTask;
import com.zallatia.chuangforagent.Common.LoadDataManager;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OdataTask;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.PostTask;
import com.zallatia.chuangforagent.LoginActivity;
import com.zallatia.chuangforagent.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//后台下载服务
public class LoadDataService extends WakeLockService{
    /**
     * Serves both as the message code and as the key for removeMessages and hasMessages, so the
     * receiver and the end-of-cycle reschedule together keep at most one pending cycle in the
     * queue.
     */
    private static final int LOAD_DATA_INFO = 0;//下行线程优化信息

    /**
     * 30*60*1000 = 1,800,000 ms, used when a cycle ends with the network up; the product stays far
     * below the int limit of about 24.8 days in milliseconds.
     */
    private static final int HAVE_NETWORK_INTERVAL_TIME = 30*60*1000;//获取下发的时间间隔（单位毫秒,每30分钟更新一次）
    /**
     * 60*1000 = 60,000 ms, the short retry used when a cycle ends without network, so connectivity
     * is rechecked every minute even if no broadcast arrives.
     */
    private static final int NO_HAVE_NETWORK_INTERVAL_TIME = 60*1000;//无网络时获取下发的时间间隔（单位毫秒）

    /**
     * Started in onCreate and quit in onDestroy; every cycle, including its blocking waits on
     * server replies, runs here rather than on the main thread.
     */
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's Looper, so cycles are handled one at a time and in order; the
     * receiver posts to it from the main thread.
     */
    private Handler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs in started form.
        return null;
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();
        // 创建消息线程
        handlerThread = new HandlerThread("LoadDataService");
        // The thread must be started before getLooper(), which waits until the thread's looper
        // exists.
        handlerThread.start();
        // 创建消息处理器对象
        handler = new MyHandler(handlerThread.getLooper());

        //添加注册网络变化的监听器
        IntentFilter filter = new IntentFilter();
        // Registered only after handler is assigned, because onReceive uses handler as soon as a
        // broadcast arrives.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // Only delegates to WakeLockService; no cycle is queued here, and the first one comes from
        // the network receiver.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public synchronized void onDestroy() {
        //注销网络变化的监听器
        unregisterReceiver(broadcastReceiver);

        // The receiver is unregistered first so nothing new gets queued, then the pending cycle is
        // dropped and the looper quit; a cycle already inside handleMessage still runs to its end.
        handler.removeMessages(LOAD_DATA_INFO);
        handlerThread.quit();
        super.onDestroy();
    }

    //消息处理器
    public class MyHandler extends Handler {
        public MyHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            // Each step below has its own try, so a failure skips only that step. The reschedule
            // at the end always runs unless a cycle is already queued.
            switch(msg.what){
                // Cleanup runs on every cycle, with or without network, since it touches only the
                // local database.
                case LOAD_DATA_INFO:
                    try{
                        //清理保存天数以前的订单
                        Date lastClearOrderDate = MyApplication.getInstance().getLastClearOrderDate();
                        // The purge runs only when the helper reports at least one day since the
                        // stored cleanup date.
                        int bewteenDay = DateTimeHelper.getBetweenDayToNow(lastClearOrderDate);
                        if (bewteenDay>0){
                            // SaveDays is read from the settings table with "14" as the default
                            // and parsed as an int; a non-numeric value throws here and skips the
                            // whole purge for this cycle.
                            String preDateStr = DefaultConstant.getOrderLastDate(Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("SaveDays","14")));
                            // Each child-table delete selects its parent IDs from the parent
                            // table, so it must run before the parent delete. Most tables lose
                            // rows only once IsUp = 1, and Sales also needs IsDelivery = 1. Visit
                            // and TackPicture are pruned by date alone.
                            DatabaseHelper.getInstance().execSqlToUser(new String[]{
                            "delete from Visit where InTime < '" + preDateStr + "';",
                            "delete from SellSub where WSeOID in (select WSeOID from Sell where ED < '" + preDateStr + "' AND IsUp = 1);",
                            "delete from Sell where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from SalesSub where WSaOID in (select WSaOID from Sales where ED < '" + preDateStr + "' AND IsUp = 1 And IsDelivery = 1);",
                            "delete from Sales where ED < '" + preDateStr + "' AND IsUp = 1 And IsDelivery = 1;",
                            "delete from ReturnSub where WReOID in (select WReOID from Return where ED < '" + preDateStr + "' AND IsUp = 1);",
                            "delete from Return where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from ExchangeSub where WExOID in (select WExOID from Exchange where ED < '" + preDateStr + "' AND IsUp = 1);",
                            "delete from Exchange where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from PurDeliverySub where PDeOID in (select PDeOID from PurDelivery where ED < '" + preDateStr + "' AND IsUp = 1);",
                            "delete from PurDelivery where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from PurReturnSub where PReOID in (select PReOID from PurReturn where ED < '" + preDateStr + "' AND IsUp = 1);",
                            "delete from PurReturn where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from TackPicture where ED < '" + preDateStr + "';",
                            "delete from Checkout where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from PurCheckout where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from Prepay where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from PurPrepay where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from Payment where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from TransferSub where ITrOID in (select ITrOID from Transfer where ED < '" + preDateStr + "' AND IsUp = 1);",
                            "delete from Transfer where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from StocktakeSub where IStOID in (select IStOID from Stocktake where ED < '" + preDateStr + "' AND IsUp = 1);",
                            "delete from Stocktake where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from GPS where ED < '" + preDateStr + "' AND IsUp = 1;",
                            "delete from GPSLog where ED < '" + preDateStr + "' AND IsUp = 1;"
                            });
                            // The stamp is written only after every delete has returned, so a
                            // purge that throws is tried again on the next cycle.
                            MyApplication.getInstance().setLastClearOrderDate(new Date(System.currentTimeMillis()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //定期重新登录
                    if(MyApplication.isNetworkAvalible()){
                        try{
                            Date lastLoginDate = MyApplication.getInstance().getLastLoginDate();
                            int bewteenHour = DateTimeHelper.getBetweenHourToNow(lastLoginDate);
                            // Re-login happens once 4 or more hours have passed since the stored
                            // login date. This step never writes that date itself, so the check
                            // repeats on each cycle until something else updates it.
                            if (bewteenHour>=4){
                                HttpTask task = new HttpTask("https://web.example/Verification/Login","POST");
                                task.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        // The reply is handed to LoginActivity.LoginDo; errors are
                                        // dropped without retry beyond the next cycle's check.
                                        LoginActivity.LoginDo(jsonObject);
                                    }

                                    @Override
                                    public void onError(String msg) {

                                    }
                                });
                                JSONObject bodyJsonObject = new JSONObject();
                                // The login code is the user code and agency code joined by "@";
                                // from and isAuto are sent as the fixed value 1.
                                bodyJsonObject.put("code", MyApplication.getInstance().getUserCode() + "@" + MyApplication.getInstance().getAgencyCode());
                                bodyJsonObject.put("psd", MyApplication.getInstance().getPassword());
                                bodyJsonObject.put("vc", MyApplication.getInstance().getPhoneSn());
                                bodyJsonObject.put("from", 1);
                                bodyJsonObject.put("version", MyApplication.getInstance().getAppVersion());
                                bodyJsonObject.put("isAuto", 1);
                                task.execute(bodyJsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //下载同步数据
                    if(MyApplication.isNetworkAvalible()){
                        try{
                            // The download runs only when the user database has DB_Init equal to
                            // "1"; the default "0" or any other value skips it.
                            String DB_Init = DatabaseHelper.getInstance().getSettingValueToUser("DB_Init","0");
                            if(DB_Init.equals("1")){//表示已经初始化或者是登录状态
                                // This call runs on every connected cycle with no time gate of its
                                // own, so it repeats at the 30-minute interval.
                                LoadDataManager.getInstance().loadData(false,null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //同步上架信息
                    if(MyApplication.isNetworkAvalible()){
                        try{
                            Date lastSyncProductCountDate = MyApplication.getInstance().getLastSyncProductCountDate();
                            int bewteenHour = DateTimeHelper.getBetweenHourToNow(lastSyncProductCountDate);
                            // The stamp is saved before the work, so a skipped or failed sync
                            // still waits another 6 hours before the next attempt.
                            if (bewteenHour>=6){
                                MyApplication.getInstance().setLastSyncProductCountDate(new Date(System.currentTimeMillis()));

                                String DB_Init = DatabaseHelper.getInstance().getSettingValueToUser("DB_Init","0");
                                if(DB_Init.equals("1")){//表示已经初始化或者是登录状态
                                    // SyncProductCount blocks this thread until the server
                                    // replies, which delays the steps that follow.
                                    SyncProductCount();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //精确获取设置条线信息（覆盖旧的条线）
                    if(MyApplication.isNetworkAvalible()){
                        try{
                            Date lastSyncLineDate = MyApplication.getInstance().getLastSyncLineDate();
                            int bewteenHour = DateTimeHelper.getBetweenHourToNow(lastSyncLineDate);
                            // Same gating as above with an 8-hour gap; because the stamp is
                            // written first, an exception below is not retried before 8 more hours
                            // pass.
                            if (bewteenHour>=8){
                                MyApplication.getInstance().setLastSyncLineDate(new Date(System.currentTimeMillis()));

                                // Only users whose stored line type is 1 are checked; for any
                                // other type this step only updates the stamp.
                                if(MyApplication.getInstance().getLineType()==1){//某天走某条线
                                    //查询user表中的条线类型以及今天走的条线
                                    String OUseID = MyApplication.getInstance().getUserID();
                                    // These defaults apply when AUser returns no rows: lineType
                                    // stays 1 and todayLine stays null, which makes the test below
                                    // false and leaves local lines untouched.
                                    Integer lineType = 1;
                                    String todayLine = null;
                                    OdataTask task = new OdataTask("AUser?$select=LineType,TodayLine&$filter=OUseID eq (" + OUseID + ")");
                                    JSONObject jsonObject = new JSONObject(task.execute().get());
                                    JSONArray jsonArray = jsonObject.getJSONArray("value");
                                    // If several rows come back, the values from the last row win.
                                    for(int i=0;i<jsonArray.length();i++){
                                        lineType = jsonArray.getJSONObject(i).getInt("LineType");
                                        todayLine = jsonArray.getJSONObject(i).getString("TodayLine");
                                    }

                                    // A reload happens when the server type is no longer 1, or
                                    // when it is still 1 and todayLine names a different line.
                                    // Example: stored LineID "A" and server TodayLine "B" lead to
                                    // a wiped and reloaded Line table with LineID set to "B"; a
                                    // server value of "A" changes nothing.
                                    if(lineType!=1 || (lineType==1 && todayLine!=null && !MyApplication.getInstance().getLineID().equals(todayLine))){
                                        //条线类型或今天走的条线有变化
                                        //需要清空本地的条线数据再进行更新
                                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from Line;"});

                                        //重新下载条线（并且获得里面的销售仓库与内勤仓库,以及条线星期）
                                        task = new OdataTask("AUserLine?$select=DLinID,SellOWarID,SalesOWarID,DaysOfWeek,Sort&$expand=A_Dic_Line($select=Name,Status)&$orderby=ED&$filter=OUseID eq (" + OUseID + ")");
                                        jsonObject = new JSONObject(task.execute().get());
                                        jsonArray = jsonObject.getJSONArray("value");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            //条线
                                            jsonObject = jsonArray.getJSONObject(i);
                                            // Name and Status come from the expanded A_Dic_Line
                                            // object. Text fields go through getSqliteString,
                                            // while Status and Sort are appended as numbers.
                                            DatabaseHelper.getInstance().execSqlToUser(new String[]{"replace into Line("
                                                    + "DLinID,"
                                                    + "Name,"
                                                    + "Status,"
                                                    + "SellOWarID,"
                                                    + "SalesOWarID,"
                                                    + "DaysOfWeek,"
                                                    + "Sort" +
                                                    ") values ("
                                                    + DatabaseHelper.getSqliteString(jsonObject.getString("DLinID")) + ","
                                                    + DatabaseHelper.getSqliteString(jsonObject.getJSONObject("A_Dic_Line").getString("Name")) + ","
                                                    + jsonObject.getJSONObject("A_Dic_Line").getInt("Status") + ","
                                                    + DatabaseHelper.getSqliteString(jsonObject.getString("SellOWarID")) + ","
                                                    + DatabaseHelper.getSqliteString(jsonObject.getString("SalesOWarID")) + ","
                                                    + DatabaseHelper.getSqliteString(jsonObject.getString("DaysOfWeek")) + ","
                                                    + jsonObject.getInt("Sort") + ""
                                                    + ");"});
                                        }
                                        MyApplication.getInstance().setLineType(lineType);
                                        // LineID is overwritten only for type 1; for other types
                                        // it keeps its previous value.
                                        if(lineType==1){
                                            MyApplication.getInstance().setLineID(todayLine);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // hasMessages runs on the same thread that handles the messages, so it sees
                    // any cycle the receiver queued while this one was running.
                    if(handler.hasMessages(LOAD_DATA_INFO)){
                        // A cycle is already queued, so it carries the chain on.
                    }
                    else if(MyApplication.isNetworkAvalible()){
                        handler.sendEmptyMessageDelayed(LOAD_DATA_INFO, HAVE_NETWORK_INTERVAL_TIME);
                    }
                    else{
                        handler.sendEmptyMessageDelayed(LOAD_DATA_INFO, NO_HAVE_NETWORK_INTERVAL_TIME);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the main thread. For each CONNECTIVITY_ACTION that finds a connection, it drops the
     * pending cycle and queues one to run at once, cutting short the 30-minute or 1-minute wait; a
     * broadcast without a connection changes nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                //网络连接后立即执行一次
                if (MyApplication.isNetworkAvalible()){
                    handler.removeMessages(LOAD_DATA_INFO);
                    handler.sendEmptyMessage(LOAD_DATA_INFO);
                }
            }
        }
    };

    //同步上架信息
    public static void SyncProductCount(){
        // Static, so it can run without a service instance. In this class it is called from the
        // 6-hour step on the handler thread, where it waits for the server reply.
        try{
            // The union lists every warehouse used by a line with a count of 0, plus each
            // ProductQuantity warehouse with its average Quantity over rows where any of the three
            // quantities is non-zero; the outer sum gives one row per warehouse. Example: line
            // warehouse W1 with stock rows of 2 and 4 gives (W1,0) and (W1,3), which sum to 3; a
            // line warehouse with no stock rows gets 0.
            List<HashMap<String,String>> wars = DatabaseHelper.getInstance().getListToUser("select "
                    + "OWarID," +
                    "ROUND(sum(avgCount),5) as avgCount from("
                    + "\nselect SellOWarID as OWarID,0 AS avgCount from Line"
                    + "\nunion"
                    + "\nselect SalesOWarID as OWarID,0 AS avgCount from Line"
                    + "\nunion"
                    + "\nSELECT OWarID, AVG(CAST(Quantity AS decimal(20, 0))) AS avgCount FROM ProductQuantity"
                    + " WHERE (Quantity <> 0) OR (FreezeQuantity <> 0) OR (AvailableQuantity <> 0) GROUP BY OWarID"
                    + "\n) as T GROUP BY OWarID;");
            // An empty result posts nothing and makes no request.
            if (wars.size()>0){
                JSONArray jsonArray = new JSONArray();
                for (HashMap<String,String> item:wars) {
                    JSONObject valueJson = new JSONObject();
                    valueJson.put("Key", item.get("OWarID"));//仓库id
                    valueJson.put("Value", item.get("avgCount"));//上架sku数
                    jsonArray.put(valueJson);
                }

                PostTask task = new PostTask("Verification/SyncProductCount");
                // The method waits for the reply with get(). A failed request, a reply that is not
                // JSON, or a reply without a "v" array throws and ends the method in the catch.
                String resultStr = task.execute(new JSONObject().put("list",jsonArray)).get();
                JSONObject resultJson = new JSONObject(resultStr);
                jsonArray = resultJson.getJSONArray("v");
                // Each string in "v" becomes its own upload of the form
                // {"Code":"265","Data":{"id":...}}, serialized and passed to doUpdate as the
                // "Value" string.
                for (int i=0;i<jsonArray.length();i++){
                    String dataStr = jsonArray.getString(i);
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("id", dataStr);

                    JSONObject uploadJson = new JSONObject();
                    uploadJson.put("Code", "265");
                    uploadJson.put("Data", dataJson);

                    LoadDataManager.getInstance().doUpdate(new JSONObject().put("Value", uploadJson.toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //同步已配送订单
    public static void SyncSalesOrderForDelivery(){
        try{
            // Builds an upload with Code "134" and no Data, wrapped in the same "Value" form as
            // SyncProductCount; exceptions are printed and swallowed.
            JSONObject uploadJson = new JSONObject();
            uploadJson.put("Code", "134");

            LoadDataManager.getInstance().doUpdate(new JSONObject().put("Value", uploadJson.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These overrides return a fixed channel id, name, icon and texts to WakeLockService; the ids
     * differ from those in UploadDataService, so each service keeps its own values.
     */
    @Override
    protected String getNotificationID() {
        return "channelId_LoadData";
    }

    @Override
    protected String getNotificationName() {
        return "channelName_LoadData";
    }

    @Override
    protected int getNotificationSmallIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    protected String getContentTitle() {
        return "后台同步下载服务正在开启中";
    }

    @Override
    protected String getContentText() {
        return "后台同步下载通知";
    }
}
