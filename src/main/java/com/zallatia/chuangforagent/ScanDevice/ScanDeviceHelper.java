package com.zallatia.chuangforagent.ScanDevice;

import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;

import com.zallatia.chuangforagent.Common.BaseActivity;

/**
 * 扫描设备辅助类
 */
public class ScanDeviceHelper
{
	/**
	 * 通过设备辅助类设置按键状态: call before dialog.show(). While a dialog of a BaseActivity shows,
	 * the activity's scanner is closed, so a scan cannot act on the screen behind it; it is opened
	 * again on dismiss. On a phone without a scan device nothing is set.
	 */
	public static void alertDialogSetDeviceStatus(Context context, AlertDialog dialog)
	{
		if (dialog == null || !(context instanceof BaseActivity) || ScanDeviceManager.getDeviceClass() == null)
		{
			return;
		}
		final BaseActivity activity = (BaseActivity) context;
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				activity.scanDeviceClose();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface)
			{
				// A paused activity has closed its device and opens it again in onResume.
				if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
				{
					activity.scanDeviceOpen();
				}
			}
		});
	}
}
