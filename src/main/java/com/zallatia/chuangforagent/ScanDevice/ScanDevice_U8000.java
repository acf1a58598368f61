/*
 * Uses the platform android.device.ScanDevice, applying its output and feedback settings in
 * onCreate, opening it on resume and closing it on pause. Each read arrives as a
 * "scan.rcv.message" broadcast. The receiver decodes the byte array up to the supplied length and
 * forwards the text to the base class's listener. isRegister keeps registration and the open and
 * close calls paired.
 */
package com.zallatia.chuangforagent.ScanDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;

public class ScanDevice_U8000 extends ScanDeviceBase
{
	private static String ACTION_SPECIALKEY = "scan.rcv.message";

	private boolean isRegister = false;

	private ScanDevice sm;

	/************************************************ 构造函数及初始化函数 *************************************************/

	public ScanDevice_U8000()
	{
		super();
	}

	@Override
	public void onCreate(Context context)
	{
		super.onCreate(context);

		this.sm = new ScanDevice();

		this.sm.setOutScanMode(0);
		this.sm.setScanVibrate();
		this.sm.setScanCodeNoEnterKey();
		this.sm.setScanBeep();
	}

	@Override
	public void onResume()
	{
		if (!this.isRegister)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_SPECIALKEY);
			this.context.registerReceiver(this.broadcastReceiver, intentFilter);

			this.sm.openScan();
			this.isRegister = true;
		}
	}

	@Override
	public void onPause()
	{
		if (this.isRegister)
		{
			this.sm.closeScan();
			this.context.unregisterReceiver(this.broadcastReceiver);
			this.isRegister = false;
		}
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
				byte[] barcode = intent.getByteArrayExtra("barocode");

				int barcodelen = intent.getIntExtra("length", 0);

				// The length must fit inside the array; for example, length 12 on a 20-byte array
				// keeps the first 12 bytes. A missing array or an out-of-range length skips the
				// listener but still stops the scan below.
				if (barcode != null && barcodelen >= 0 && barcodelen <= barcode.length)
				{
					// The bytes are decoded with the platform default charset.
					String str = new String(barcode, 0, barcodelen);

					// 处理扫码事件
					if (getOnScanBarcodeListener() != null)
					{
						getOnScanBarcodeListener().onScanBarcodeSuccess(str);
					}
				}

				// stopScan runs after every matching broadcast, whether or not a barcode was
				// delivered.
				sm.stopScan();
			}
		}
	};
}
