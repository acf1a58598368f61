/*
 * Signs the agent out of the current visit, optionally after a display photo. On resume with a
 * visit ID set, it reads the agency setting AppVisitOutTackPicture: with "1" the camera opens and
 * sign-out waits for the photo result; otherwise sign-out happens at once. A taken photo is read
 * into a string and stored as a local row, the row is queued for upload, and then sign-out
 * follows.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.CameraActivity;

public class VisitOutActivity extends BaseActivity {

	/**
	 * 拜访ID
	 */
	private String visitID;
	private String appVisitOutTackPicture = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * 判断是否被关闭,如果被关闭,则退出当前activity
		 */
		if (isLock(thisActivity)) {
			return;
		}

		// 判断客户端时间是否与服务器时间相差很大
		if (isTimeError(thisActivity)) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * 获取VisitID
		 */
		if (MyApplication.getInstance().getVisitID().length() > 0) {
			visitID = MyApplication.getInstance().getVisitID();
			appVisitOutTackPicture = DatabaseHelper.getInstance().getSettingValueToAgency("AppVisitOutTackPicture", "0");
			/*
			 * 判断是否签退拍照
			 */
			if (appVisitOutTackPicture.equals("1")) {
				Intent intent = new Intent();
				intent.setClass(thisActivity, CameraActivity.class);
				intent.putExtra("clientID", getApp().getClientID());
				intent.putExtra("title","交易后陈列拍照");
				startActivityForResult(intent, DefaultConstant.CAMERA_GREQUEST_CODE);
			} else {
				VisitActivity.visitOut();
				showMakeText("签退成功");
				finish();
			}
		} else {
			showMakeText("当前未签到");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 拍照
		 */
		switch (requestCode) {
			case DefaultConstant.CAMERA_GREQUEST_CODE:// 签退拍照
				// Without RESULT_OK no photo is stored and visitOut is not called, yet finish
				// still runs, so cancelling the camera leaves the visit open.
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String path = bundle.getString("path");
					String imageName = FileHelper.getFileName(path);
					String imageString = FileHelper.getFileToString(path);
					FileHelper.deleteFile(path);

					String wTaPID = GuidHelper.getNewGuid();

					// The row is keyed by a new GUID, tied to the visit and written with IsUp '0';
					// that same GUID is then passed to the uploader under "tackPicture".
					DatabaseHelper.getInstance().execSqlToUser(
							new String[]{"insert into TackPicture(WTaPID,WVisID,ED,ImageName,ImageValue,IsUp,ImageType) values " +
									"(" + sqlText(wTaPID) + "," + sqlText(visitID) + "," + sqlText(DateTimeHelper.getDateTimeString()) + ","
									+ sqlText(imageName)
									+ "," + sqlText(imageString) + ",'0','3')"});

					//上传拍照数据
					UploadDataManager.getInstance().asyncUploadInfo("tackPicture", wTaPID);

					VisitActivity.visitOut();
					showMakeText("签退成功");
				}
				finish();
				break;

		}
	}

	/**
	 * 生成SQL字符串常量(带引号)
	 */
	private static String sqlText(String value) {
		// A null value becomes the quoted text 'null', not SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
