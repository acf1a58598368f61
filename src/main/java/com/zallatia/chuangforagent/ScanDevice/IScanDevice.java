package com.zallatia.chuangforagent.ScanDevice;

import android.content.Context;
import android.view.KeyEvent;

/**
 * 扫描设备接口, driven by BaseActivity's life cycle.
 */
public interface IScanDevice
{
	void onCreate(Context context);

	/**
	 * 打开扫描
	 */
	void onResume();

	/**
	 * 关闭扫描
	 */
	void onPause();

	void onDestroy();

	/**
	 * @return true when the device consumed the key, so the activity never sees it
	 */
	boolean dispatchKeyEvent(KeyEvent event);
}
