package com.zallatia.chuangforagent.ScanDevice;

import android.os.Build;

import com.zallatia.chuangforagent.Common.GenericHelper;

import java.util.Locale;

/**
 * Picks the scan device class of the handheld the app runs on, by Build.MODEL and
 * Build.MANUFACTURER. An ordinary phone has none: the result is null, the soft keyboard stays on
 * and no activity creates a device.
 */
public class ScanDeviceManager
{
	private static boolean _isChecked = false;

	private static Class<? extends IScanDevice> _deviceClass = null;

	/**
	 * @return the ScanDevice_* class of this device, or null
	 */
	public static synchronized Class<? extends IScanDevice> getDeviceClass()
	{
		if (!_isChecked)
		{
			String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase(Locale.US);
			String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.US);

			if (model.contains("M900"))
			{
				_deviceClass = ScanDevice_M900.class;
			}
			else if (model.contains("U8000"))
			{
				_deviceClass = ScanDevice_U8000.class;
			}
			else if (manufacturer.contains("SUPOIN") && model.contains("X8"))
			{
				_deviceClass = ScanDevice_SupoinX8.class;
			}
			_isChecked = true;
		}
		return _deviceClass;
	}

	/**
	 * @return a new device for one activity, or null when this device has no scanner
	 */
	public static IScanDevice getNewInstance()
	{
		Class<? extends IScanDevice> deviceClass = getDeviceClass();
		if (deviceClass == null)
		{
			return null;
		}
		return GenericHelper.getNewClass(deviceClass);
	}
}
