/*
 * Sets a dialog's private mShowing flag by reflection on its Dialog superclass to control whether
 * dismiss closes it. preventDismissDialog clears the flag so a later dismiss has no effect.
 * dismissDialog sets the flag back and then dismisses and cancels.
 */
package com.zallatia.chuangforagent.Common;

import android.app.Dialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * @title 弹出框辅助类
 */
public class AlertDialogHelper {
    /**
     * @param dialog
     * @title 关闭弹框
     */
    public static void dismissDialog(DialogInterface dialog) {
        try {
            Field field = getShowingField(dialog); // 获取Field
            field.setAccessible(true); // 把mShowing值设为true，作用是
            // 如果当前Dialog是显示状态，那么调用dismiss方法的时候，才会真正取消Dialog
            // 如果当前Dialog不是显示状态，则不进行任何操作
            field.set(dialog, true);
        } catch (Exception e) {
            // When the field can't be found, getShowingField returns null and setAccessible
            // throws; the finally block still dismisses and cancels the dialog.
            e.printStackTrace();
        } finally {
            dialog.dismiss();// 销毁Dialog
            dialog.cancel();
            //mShowing值这时候不需要重新设为false，因为dialog经过销毁后就不会再使用了
        }
    }

    /**
     * @param dialog
     * @title 只禁用弹框
     */
    public static void preventDismissDialog(DialogInterface dialog) {
        try {
            Field field = getShowingField(dialog); // 获取Field
            field.setAccessible(true); // 把mShowing值设为false，作用是
            // 调用dismiss方法的时候，Dialog不会被关闭
            field.set(dialog, false);
        } catch (Exception e) {
            // Any reflection failure leaves the dialog's dismiss behaviour as it was.
            e.printStackTrace();
        }
    }

    // 获取Dialog类
    private static Class<?> getDialogClass(Class<?> _class) {
        // Walks the superclass chain, starting at the parent of the given class, and returns
        // Dialog.class once it is reached; reaching Object returns null.
        Class<?> superClass = _class.getSuperclass();
        if (superClass.equals(Dialog.class)) {
            return superClass;
        }
        if (superClass.equals(Object.class)) {
            return null;
        }
        return getDialogClass(superClass);
    }

    // 获取Dialog中mShowing字段
    private static Field getShowingField(DialogInterface dialog) {
        Class<?> dialogClass = getDialogClass(dialog.getClass());
        Field field = null;
        if (dialogClass != null) {
            try {
                // A missing field is swallowed, and null is returned.
                field = dialogClass.getDeclaredField("mShowing");
            } catch (Exception e) {
            }
        }
        return field;
    }
}
