/*
 * Runs a repeating upload cycle on its own HandlerThread. When the network is up and the user
 * database is initialized, each UPLOAD_DATA_INFO message calls UploadDataManager's upload methods
 * in a fixed sequence and then queues the next cycle an hour ahead. Without network, a cycle only
 * queues a retry two minutes ahead. A connectivity receiver cancels the pending cycle and starts
 * one at once when a connection appears. That receiver is the only thing besides handleMessage
 * that posts the message, so nothing is uploaded before it first fires.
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
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.R;

//后台上传服务
public class UploadDataService extends WakeLockService {
    /**
     * Serves both as the message code and as the key for removeMessages and hasMessages, which
     * keeps at most one pending upload cycle in the queue.
     */
    private static final int UPLOAD_DATA_INFO = 0;//上行线程

    /**
     * 60*60*1000 = 3,600,000 ms between cycles while connected.
     */
    private static final int HAVE_NETWORK_INTERVAL_TIME = 60*60*1000;//获取上传的时间间隔（单位毫秒,每60分钟更新一次）
    /**
     * 2*60*1000 = 120,000 ms retry without network, so connectivity is rechecked every two minutes
     * even without a broadcast.
     */
    private static final int NO_HAVE_NETWORK_INTERVAL_TIME = 2*60*1000;//无网络时获取上传的时间间隔（单位毫秒）

    /**
     * All uploads run on this thread; the receiver posts to handler from the main thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();
        // 创建消息线程
        handlerThread = new HandlerThread("UploadDataService");
        // start() must come before getLooper(), which waits until the thread's looper exists.
        handlerThread.start();
        // 创建消息处理器对象
        handler = new MyHandler(handlerThread.getLooper());

        //添加注册网络变化的监听器
        IntentFilter filter = new IntentFilter();
        // Registered only after handler is set, since onReceive uses it right away.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // Only delegates to WakeLockService; the first upload cycle comes from the network
        // receiver.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public synchronized void onDestroy() {
        //注销网络变化的监听器
        unregisterReceiver(broadcastReceiver);

        // The receiver is unregistered first so no new cycle gets queued, then the pending cycle
        // is dropped and the looper quit.
        handler.removeMessages(UPLOAD_DATA_INFO);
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
            switch(msg.what){
                case UPLOAD_DATA_INFO:
                    if(MyApplication.isNetworkAvalible()){
                        try{
                            // Uploads run only when DB_Init is "1"; with any other value the cycle
                            // just reschedules below.
                            String DB_Init = DatabaseHelper.getInstance().getSettingValueToUser("DB_Init","0");
                            if(DB_Init.equals("1")){//表示已经初始化或者是登录状态
                                // All calls share one try, so an exception in any upload skips
                                // every later one until the next cycle. The order matters: visitIn
                                // comes before visitOut, and each delete upload comes before its
                                // matching add.
                                UploadDataManager.getInstance().clientAdd(null);//上传新增客户信息
                                UploadDataManager.getInstance().visitIn(null);//上传拜访信息(进店)
                                UploadDataManager.getInstance().visitOut(null);//上传拜访信息(离店)
                                UploadDataManager.getInstance().gps();
                                UploadDataManager.getInstance().gpsLog();
                                UploadDataManager.getInstance().sellDel(null);
                                UploadDataManager.getInstance().sellAdd(null);
                                UploadDataManager.getInstance().salesDel(null);
                                UploadDataManager.getInstance().salesAdd(null);
                                UploadDataManager.getInstance().returnDel(null);
                                UploadDataManager.getInstance().returnAdd(null);
                                UploadDataManager.getInstance().exchangeDel(null);
                                UploadDataManager.getInstance().exchangeAdd(null);
                                UploadDataManager.getInstance().purDeliveryDel(null);
                                UploadDataManager.getInstance().purDeliveryAdd(null);
                                UploadDataManager.getInstance().purReturnDel(null);
                                UploadDataManager.getInstance().purReturnAdd(null);
                                UploadDataManager.getInstance().tackPicture(null);
                                UploadDataManager.getInstance().checkoutAdd(null);
                                UploadDataManager.getInstance().purCheckoutAdd(null);
                                UploadDataManager.getInstance().prepayAdd(null);
                                UploadDataManager.getInstance().purPrepayAdd(null);
                                UploadDataManager.getInstance().paymentAdd(null);
                                UploadDataManager.getInstance().returnForPreDel(null);
                                UploadDataManager.getInstance().returnForPreAdd(null);
                                UploadDataManager.getInstance().deliveryForPreDel(null);//先上传删除再上传新增
                                UploadDataManager.getInstance().deliveryForPreAdd(null);
                                UploadDataManager.getInstance().informationCollectAdd(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the hourly loop continues even after an upload
                        // fails. An upload the network receiver queued meanwhile carries the
                        // chain on instead.
                        if(!handler.hasMessages(UPLOAD_DATA_INFO))
                            handler.sendEmptyMessageDelayed(UPLOAD_DATA_INFO, HAVE_NETWORK_INTERVAL_TIME);
                    }
                    else if(!handler.hasMessages(UPLOAD_DATA_INFO)){
                        // The hasMessages check keeps a cycle queued by the receiver from being
                        // joined by a second chain.
                        handler.sendEmptyMessageDelayed(UPLOAD_DATA_INFO, NO_HAVE_NETWORK_INTERVAL_TIME);
                    }
                    break;
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                //网络连接后立即执行一次
                if (MyApplication.isNetworkAvalible()){
                    // The queued upload is removed first, and an upload that is running does not
                    // reschedule over this one, so a connectivity change never leaves two chains
                    // running.
                    handler.removeMessages(UPLOAD_DATA_INFO);
                    handler.sendEmptyMessage(UPLOAD_DATA_INFO);
                }
            }
        }
    };

    /**
     * These overrides return a fixed channel id, name, icon and texts to WakeLockService, distinct
     * from the values in LoadDataService.
     */
    @Override
    protected String getNotificationID() {
        return "channelId_UploadData";
    }

    @Override
    protected String getNotificationName() {
        return "channelName_UploadData";
    }

    @Override
    protected int getNotificationSmallIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    protected String getContentTitle() {
        return "后台同步上传服务正在开启中";
    }

    @Override
    protected String getContentText() {
        return "后台同步上传通知";
    }
}
