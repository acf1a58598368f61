package com.zallatia.chuangforagent.ScanDevice;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beep and vibration for a successful scan. The beep is a system tone, so no sound file is needed.
 */
public class BeepAndVibrateController
{
	private static final int BEEP_DURATION = 150;

	private static final long VIBRATE_DURATION = 200L;

	private ToneGenerator _toneGenerator = null;

	private Vibrator _vibrator = null;

	/************************************************ 构造函数及初始化函数 *************************************************/

	public BeepAndVibrateController()
	{
	}

	public void init(Context context)
	{
		try
		{
			this._toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
		}
		catch (Exception _e)
		{
			// The audio system may refuse a tone generator; scanning then goes on silently.
			_e.printStackTrace();
			this._toneGenerator = null;
		}
		this._vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 播放提示音
	 */
	public void playBeepSound()
	{
		if (this._toneGenerator != null)
		{
			this._toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
		}
	}

	/**
	 * 振动
	 */
	public void playVibrate()
	{
		if (this._vibrator != null)
		{
			this._vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public void dispose()
	{
		if (this._toneGenerator != null)
		{
			this._toneGenerator.release();
			this._toneGenerator = null;
		}
		this._vibrator = null;
	}
}
