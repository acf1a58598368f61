/*
 * Keeps one process-wide stack of open activities in creation order, created lazily through
 * double-checked locking. Activities add and remove themselves, and close finishes entries from
 * the newest down to a kept count. Closing everything ends the process with System.exit.
 */
package com.zallatia.chuangforagent.Common;

import android.app.Activity;

import java.util.Stack;

/**
 * 活动窗口管理器
 */
public class ActivityManager {
    /**
     * volatile is what makes the double-checked locking in getInstance sound, so no thread sees a
     * half-built instance.
     */
    private static volatile ActivityManager _instance = null; //双重锁定-单例模式
    private Stack<Activity> list = new Stack<Activity>();

    private ActivityManager() {

    }

    public static ActivityManager getInstance() {
        if (_instance == null) {
            synchronized (ActivityManager.class) {
                if (_instance == null) {
                    _instance = new ActivityManager();
                }
            }
        }
        return _instance;
    }

    /**
     * @param ac
     * @title 新增窗口
     */
    public synchronized void add(Activity ac) {
        list.add(ac);
    }

    /**
     * @param ac
     * @title 删除窗口
     */
    public synchronized void delete(Activity ac) {
        // Unknown or null activities are ignored; a known one is finished and then removed.
        if (ac != null && list.contains(ac)) {
            ac.finish();
            list.remove(ac);
        }
    }

    /**
     * @title 获取当前窗口
     */
    public synchronized Activity getLast() {
        // Vector.lastElement throws NoSuchElementException when the stack is empty.
        return list.lastElement();
    }

    /**
     * 关闭所有窗口,如果esc大于0则保留对应数量的窗口
     */
    public synchronized void close(int esc) {
        int escFor = (esc < 0) ? 0 : esc;
        // Each pass finishes and removes the newest entry until escFor remain; for example,
        // close(1) on five activities finishes four and keeps the first-added one.
        while (list.size() > escFor) {
            Activity ac = getLast();
            if (ac != null) {
                delete(ac);
            }
        }
        if (escFor == 0)
            System.exit(0);
    }

    /**
     * @title 获取顶层窗口
     */
    public synchronized Activity getTop() {
        // Returns the oldest entry, the bottom of the stack, not the newest one.
        return list.firstElement();
    }

    /**
     * @title 跳转到登录页面
     */
    public synchronized void jumpLogin() {
        MyApplication app = MyApplication.getInstance();
        app.userLogout();//清除用户相关信息
        // Keeps only the first-added activity open after the user data is cleared.
        close(1);
    }

    /**
     * @title 退出程序
     */
    public synchronized void exit() {
        close(0);
    }
}
