/*
 * Handles GeTui push callbacks: the client ID is stored on MyApplication, and each transmitted
 * payload is parsed as JSON and posted to a Handler for processing through its message queue. The
 * handler reads "Code": "-1" sends the user to login, "-2" first clears the local database and
 * then does the same, and any other code starts a background thread that refreshes data through
 * LoadDataManager. For -1 and -2, an optional Data.msg text is shown as a long toast. The other
 * callbacks are empty.
 */
package com.zallatia.chuangforagent.ServiceManager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zallatia.chuangforagent.Common.ActivityManager;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.LoadDataManager;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

public class GeTuiIntentService extends GTIntentService
{
	@Override
	public void onReceiveServicePid(Context context, int pid)
	{}

	public void onReceiveClientId(Context context, String clientid)
	{
		MyApplication.getInstance().setGeTuiID(clientid);
	}

	public void onReceiveMessageData(Context context, GTTransmitMessage msg)
	{
		// The payload bytes are decoded with the default charset; an empty payload or invalid JSON
		// leaves _object null, and then nothing is posted.
		String _content = new String(msg.getPayload());
		JSONObject _object = null;
		try
		{
			if (!_content.isEmpty())
				_object = new JSONObject(_content);
		}
		catch (Exception _e)
		{
			_e.printStackTrace();
		}

		if (_object != null)
		{
			Message _message = Message.obtain();
			// what = 0 is the only case handleMessage acts on.
			_message.what = 0;
			_message.obj = _object;
			this._handler.sendMessage(_message);
		}
	}

	public void onReceiveOnlineState(Context context, boolean online)
	{}

	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage)
	{}

	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg)
	{}

	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg)
	{}

	/************************************* Handler *************************************/

	private Handler _handler = new Handler()
	{
		/**
		 * 响应UI线程消息循环
		 */
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0: // 处理返回的 JSONObject
				{
					try
					{
						JSONObject _json = (JSONObject) msg.obj;
						// getString throws when "Code" is missing, and the catch below then
						// swallows it, so no action is taken. A numeric Code is turned into its
						// string form, so -1 and "-1" reach the same case.
						String _code = _json.getString("Code");

						JSONObject _data = null;
						if (_json.has("Data"))
							_data = _json.getJSONObject("Data");
						switch (_code)
						{
							case "-1":
							{
								ActivityManager.getInstance().jumpLogin();
								if (_data != null && _data.has("msg"))
								{
									Toast.makeText(GeTuiIntentService.this.getApplicationContext(),
													_data.getString("msg"), Toast.LENGTH_LONG).show();
								}
							}
								break;
							case "-2":
							{
								// The database is cleared before the jump to login.
								DatabaseHelper.getInstance().clearDataBase();
								ActivityManager.getInstance().jumpLogin();
								if (_data != null && _data.has("msg"))
								{
									Toast.makeText(GeTuiIntentService.this.getApplicationContext(),
													_data.getString("msg"), Toast.LENGTH_LONG).show();
								}
							}
								break;
							default:
							{
								// updateInfo runs on a new thread instead of the handler's thread
								// and is given AsyncTask.SERIAL_EXECUTOR.
								new Thread()
								{
									@Override
									public void run()
									{
										LoadDataManager.getInstance().updateInfo(AsyncTask.SERIAL_EXECUTOR);
									}
								}.start();
							}
								break;
						}
					}
					catch (Exception _e)
					{
						_e.printStackTrace();
					}
				}
					break;
			}
		}
	};
}
