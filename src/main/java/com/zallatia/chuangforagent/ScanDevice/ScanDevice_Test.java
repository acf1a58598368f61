/*
 * Scanner implementation with no hardware behind it: onResume and onPause only write a debug log
 * line, and this class itself never calls the scan listener.
 */
package com.zallatia.chuangforagent.ScanDevice;

import android.util.Log;

public class ScanDevice_Test extends ScanDeviceBase
{
	/************************************************ 构造函数及初始化函数 *************************************************/

	public ScanDevice_Test()
	{
		super();
	}

	/************************************************ 处理扫描数据 *************************************************/

	@Override
	public void onResume()
	{
		Log.d("ScanDevice_Test", "打开扫描");
	}

	@Override
	public void onPause()
	{
		Log.d("ScanDevice_Test", "关闭扫描");
	}

	/**************************************************************************************************/
}
