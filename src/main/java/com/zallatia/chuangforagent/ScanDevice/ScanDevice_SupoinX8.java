/*
 * Receives barcodes from the device's scanner service by broadcast instead of reading hardware
 * directly. onCreate configures the ReaderManager singleton, onResume activates the reader and
 * registers a receiver for the service's broadcast, and onPause undoes both. Each broadcast's
 * "scannerdata" extra is passed unchanged to the base class's scan listener, and isRegister keeps
 * registration and unregistration paired across repeated resume and pause calls.
 */
package com.zallatia.chuangforagent.ScanDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.scanner.impl.ReaderManager;

public class ScanDevice_SupoinX8 extends ScanDeviceBase
{
	private static String ACTION_SPECIALKEY = "com.android.server.scannerservice.broadcast";

	private boolean isRegister = false;

	private ReaderManager _readerManager;

	/************************************************ 构造函数及初始化函数 *************************************************/

	public ScanDevice_SupoinX8()
	{
		super();
	}

	@Override
	public void onCreate(Context context)
	{
		super.onCreate(context);

		this._readerManager = ReaderManager.getInstance();

		this._readerManager.SetActive(true);
		this._readerManager.setEnableScankey(true);
		this._readerManager.setOutPutMode(2);
		this._readerManager.setEndCharMode(3);
	}

	@Override
	public void onResume()
	{
		if (!this.isRegister)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_SPECIALKEY);
			this.context.registerReceiver(this.broadcastReceiver, intentFilter);

			// Reactivated on every resume because onPause switches the reader off.
			this._readerManager.SetActive(true);
			this.isRegister = true;
		}
	}

	@Override
	public void onPause()
	{
		if (this.isRegister)
		{
			this._readerManager.SetActive(false);
			this.context.unregisterReceiver(this.broadcastReceiver);
			this.isRegister = false;
		}
	}

	@Override
	public void onDestroy()
	{
		// Must be the last call: onResume and onPause use _readerManager directly, and it is null
		// from here on.
		this._readerManager.Release();
		this._readerManager = null;

		super.onDestroy();
	}

	/************************************************ 处理扫描数据 *************************************************/

	/**************************************************************************************************/

	/**
	 * 广播
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public synchronized void onReceive(Context context, Intent intent)
		{
			if (ACTION_SPECIALKEY.equals(intent.getAction()))
			{
				// getStringExtra gives null when the extra is absent, and that null is passed
				// straight to the listener.
				String _content = intent.getStringExtra("scannerdata");
				// 处理扫码事件
				if (getOnScanBarcodeListener() != null)
				{
					getOnScanBarcodeListener().onScanBarcodeSuccess(_content);
				}
			}
		}
	};
}
