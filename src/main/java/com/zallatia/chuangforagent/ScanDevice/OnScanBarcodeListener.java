package com.zallatia.chuangforagent.ScanDevice;

/**
 * 扫码结果监听. An activity that implements it gets a scan device from BaseActivity.
 */
public interface OnScanBarcodeListener
{
	/**
	 * @param barcode the decoded text; may be null when the device sends none
	 */
	void onScanBarcodeSuccess(String barcode);
}
