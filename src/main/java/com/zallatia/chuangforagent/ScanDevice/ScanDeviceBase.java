package com.zallatia.chuangforagent.ScanDevice;

import android.content.Context;
import android.view.KeyEvent;

/**
 * Base of the ScanDevice_* classes. onCreate keeps the context, and the context itself as the
 * listener when it implements OnScanBarcodeListener.
 */
public abstract class ScanDeviceBase implements IScanDevice
{
	protected Context context = null;

	private OnScanBarcodeListener _onScanBarcodeListener = null;

	/************************************************ 构造函数及初始化函数 *************************************************/

	public ScanDeviceBase()
	{
	}

	@Override
	public void onCreate(Context context)
	{
		this.context = context;
		if (context instanceof OnScanBarcodeListener)
		{
			this._onScanBarcodeListener = (OnScanBarcodeListener) context;
		}
	}

	@Override
	public abstract void onResume();

	@Override
	public abstract void onPause();

	@Override
	public void onDestroy()
	{
		this._onScanBarcodeListener = null;
		this.context = null;
	}

	/**
	 * 默认不处理按键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return false;
	}

	public OnScanBarcodeListener getOnScanBarcodeListener()
	{
		return this._onScanBarcodeListener;
	}
}
