package com.zallatia.amylib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Subclasses supply the notification data. The service holds a partial wake lock from onCreate to
 * onDestroy, and on API 26 and above it runs in the foreground.
 */
public abstract class WakeLockService extends Service {

    /*
     WakeLock
     */
    private PowerManager.WakeLock _wakeLock = null;


    /*
     OnCreate
     */
    @Override
    public void onCreate() {
        // The lock is taken first and released last, so the CPU stays awake for the whole
        // lifetime, including setup and teardown.
        acquireWakeLock();
        super.onCreate();
        startForegroundNotification();
    }


    /*
     OnDestroy
     */
    @Override
    public void onDestroy() {
        stopForegroundNotification();
        super.onDestroy();
        releaseWakeLock();
    }

    /*
     前台服务开启
     */
    private void startForegroundNotification()
    {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager= (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
            // The string from getNotificationID is both the id of this channel and the channel the
            // notification below is posted to.
            NotificationChannel notificationChannel = new NotificationChannel(
                getNotificationID(),
                getNotificationName(),
                NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder nb = new Notification.Builder(this);
            nb.setSmallIcon(getNotificationSmallIcon())//设置通知图标
                    .setContentTitle(getContentTitle())//设置通知内容标题
                    .setContentText(getContentText())//设置通知内容
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());//设置通知时间

            nb.setChannelId(getNotificationID());
            Notification notification = nb.build();

            //利用系统通知
            startForeground(getStartForegroundID(), notification);
        }
    }

    private void stopForegroundNotification()
    {
        if (Build.VERSION.SDK_INT >= 26) {
            // Passing true also removes the notification posted in startForegroundNotification.
            stopForeground(true);
        }
    }


    /*
     OnBind
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }


    /*
     获取WakeLock
     */
    private void acquireWakeLock()
    {
        // Only one lock is created per instance, so repeated calls do not stack acquisitions.
        if(null == _wakeLock)
        {
            PowerManager powerManager =  (PowerManager) getSystemService(Context.POWER_SERVICE);

            _wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE,
                    getClass().getCanonicalName());

            if(null != _wakeLock)
            {
                _wakeLock.acquire();
            }
        }
    }

    /*
     释放WakeLock
     */
    private void releaseWakeLock()
    {
        // release is only called while the lock is held, because releasing an unheld counted lock
        // throws. A lock that is not held stays in the field.
        if ((null != _wakeLock) && (_wakeLock.isHeld()))
        {
            _wakeLock.release(); _wakeLock = null;
        }
    }

    /*
     * 设置启动Notification属性ID,这是前台服务的关键
     * 该返回值不建议外部直接设置,默认值无所谓
     */
    protected int getStartForegroundID()
    {
        // startForeground rejects an id of 0, so an override must return a non-zero value.
        return 1;
    }

    /*
     * 设置启动Notification属性ID,这是前台服务的关键
     * 该返回值 使内部获取Notification属性
     */
    protected abstract String getNotificationID();

    /*
     * 设置通知名称,这是Android8.0的关键
     * 该返回值 使内部获取Notification属性
     */
    protected abstract String getNotificationName();

    /*
     * 通知栏上的图标
     * 必须设置,图标没有不能注册通知服务
     */
    protected abstract int getNotificationSmallIcon();

    /*
     * 通知栏的标题
     * 该返回值使内部获取Notification属性
     */
    protected abstract String getContentTitle();

    /*
     * 通知栏的内容
     * 该返回值 使内部获取Notification属性
     */
    protected abstract String getContentText();

}
