/*
 * Drives a barcode scanner that delivers its data over a serial port. A scan is triggered either
 * by the DPAD_CENTER key or by a broadcast from the SpecialKey listener. Each trigger opens the
 * port, polls it for a reading, and hands any non-empty result to the base class's scan listener
 * after a beep and vibration. onCreate must run before onResume, because it hands the context to
 * the beep controller and to SpecialKey. onResume and onPause pair receiver registration with
 * starting and stopping the SpecialKey listen thread, guarded by isRegister so repeated calls do
 * nothing.
 */
package com.zallatia.chuangforagent.ScanDevice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.KeyEvent;

import tf.test.SerialPort;
import tf.test.SpecialKey;

public class ScanDevice_M900 extends ScanDeviceBase
{
	private static String ACTION_SPECIALKEY = "tf.test.SpecialKeyPressed";

	private BeepAndVibrateController _beepAndVibrateController = new BeepAndVibrateController();

	/**
	 * True from onResume until onPause; it also gates dispatchKeyEvent, so the key triggers scans
	 * only while the receiver is registered.
	 */
	private boolean isRegister = false;

	private SpecialKey _specialKey = new SpecialKey();

	private IntentFilter _filter = new IntentFilter(ACTION_SPECIALKEY);

	/************************************************ 构造函数及初始化函数 *************************************************/

	public ScanDevice_M900()
	{
		super();
	}

	@Override
	public void onCreate(Context context)
	{
		super.onCreate(context);

		this._beepAndVibrateController.init(context);

		// SpecialKey receives the context here, before onResume starts its listen thread.
		this._specialKey.SendContext(context);
	}

	@Override
	public void onResume()
	{
		if (!this.isRegister)
		{
			this.context.registerReceiver(broadcastReceiver, _filter);

			this._specialKey.startListenthread();
			this.isRegister = true;
		}
	}

	@Override
	public void onPause()
	{
		if (this.isRegister)
		{
			// This reverses onResume: the listen thread stops, then the receiver is removed, and
			// clearing the flag lets a later onResume register again.
			this._specialKey.stopListenthread();
			this.context.unregisterReceiver(broadcastReceiver);
			this.isRegister = false;
		}
	}

	@Override
	public void onDestroy()
	{
		this._beepAndVibrateController.dispose();
		super.onDestroy();
	}

	/************************************************ 处理扫描数据 *************************************************/

	/**
	 * 扫描数据功能函数
	 */
	@SuppressLint("NewApi")
	public synchronized void scanDataFunc()
	{
		// -1 means no port is open, so the finally block closes only a descriptor that open
		// actually returned.
		int _fd = -1;
		try
		{
			try
			{
				_fd = SerialPort.open("/dev/ttyMT0");
			}
			catch (Exception _e)
			{
				_e.printStackTrace();
				_fd = -1;
			}

			if (_fd > -1)
			{
				String _receiveString = null;
				// Polls up to 5 times with a 100 ms sleep after each miss, so one scan waits
				// roughly 500 ms plus read time at most; null and "" both count as no data.
				for (int i = 0; i < 5; i++)
				{
					_receiveString = SerialPort.receiveData(_fd);
					if (_receiveString != null && !_receiveString.equals(""))
						break;
					SystemClock.sleep(100);
				}
				if (_receiveString != null && !_receiveString.equals(""))
				{
					// With no listener set, the reading is dropped and neither beep nor vibration
					// plays.
					if (this.getOnScanBarcodeListener() != null)
					{
						this._beepAndVibrateController.playBeepSound();
						this._beepAndVibrateController.playVibrate();

						this.getOnScanBarcodeListener().onScanBarcodeSuccess(_receiveString);
					}
				}
			}
		}
		catch (Exception _e)
		{
			_e.printStackTrace();
		}
		finally
		{
			if (_fd > -1)
			{
				try
				{
					SerialPort.close(_fd);
				}
				catch (Exception _e)
				{
					_e.printStackTrace();
				}
			}
		}
	}

	/************************************************ 默认控件事件 *************************************************/

	/**
	 * 向上回传KeyDown事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The key is consumed only while registered; any other key, or this key while paused,
		// falls through to the base class.
		if (this.isRegister && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			this.scanDataFunc();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**************************************************************************************************/

	/**
	 * 广播
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public synchronized void onReceive(Context context, Intent intent)
		{
			// Each matching broadcast runs a full scanDataFunc, port open and poll included, on
			// the thread that delivers the broadcast.
			if (ACTION_SPECIALKEY.equals(intent.getAction()))
			{
				scanDataFunc();
			}
		}
	};
}
