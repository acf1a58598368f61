/*
 * Makes the status bar translucent on API 19 and above when the window is not fullscreen. It then
 * pushes the activity's content view down by the status bar height, so the bar shows the content
 * view's background. Views with no background get the title bar colour (the content view) or white
 * (its children).
 */
package com.zallatia.chuangforagent.Common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zallatia.chuangforagent.R;

/**
 * 系统状态栏管理类
 */
public class SystemBarManager {
    /**
     * 判断是否全屏
     *
     * @param activity Activity
     * @return Boolean true -全屏
     */
    public static boolean isFullScreen(Activity activity) {
        // Only the FLAG_FULLSCREEN bit is tested; other window flags are ignored.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity Activity
     */
    public static void setBarBackground(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19.
        if (Build.VERSION.SDK_INT < 19 || isFullScreen(activity)) {
            return;
        }
        setTranslucentStatus(activity, true);

        Resources resources = activity.getResources();
        // If the platform has no status_bar_height resource, the bar is still made translucent but
        // no padding is added.
        int ResourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (ResourceId > 0) {
            int height = resources.getDimensionPixelSize(ResourceId);
            int statusBarHeight = height;

            ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);    //通过id获取含有contentView和titleBar的view容器

            //修改contentView
            ViewGroup view = (ViewGroup) layout.getChildAt(0);     //获取contentView
            // The height is added to the existing top padding, so each call pushes the content
            // down again.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                    view.getPaddingRight(), view.getPaddingBottom());

            //处理view的background
            if (view.getBackground() == null)
                view.setBackgroundResource(R.color.bg_title_bar);

            // Children without a background are painted white, so the title bar colour shows only
            // in the padded strip.
            int _childCount = view.getChildCount();
            for (int i = 0; i < _childCount; i++) {
                View _view = view.getChildAt(i);
                if (_view.getBackground() == null) {
                    _view.setBackgroundResource(R.color.colorWhite);
                }
            }
        }
    }

    /**
     * The flag bit is set or cleared, and the attributes are assigned back so the window applies
     * the change.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
