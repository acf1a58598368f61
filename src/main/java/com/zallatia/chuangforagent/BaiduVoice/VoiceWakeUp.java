/*
 * Keeps a wake-word detector running through the Baidu EventManager and passes each detected word
 * to a listener. onResume() creates the manager once, registers the event callback and sends
 * wp.start with a keyword file from the app assets. onPause() unregisters the callback, sends
 * wp.stop and drops the manager, so the two calls can alternate. VoiceRecognition also calls this
 * pair around its dialog, and both methods are synchronized and guarded by the null check.
 */
package com.zallatia.chuangforagent.BaiduVoice;

import android.content.Context;
import android.util.AndroidRuntimeException;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 唤醒词识别 集成类（MainActivity内使用）
 * 1.初始化VoiceWakeUp对象；
 * 2.注册唤醒监听接口；
 * 3.在onResume()方法中调用VoiceWakeUp的onResume()；
 * 4.在onPause()方法中调用VoiceWakeUp的onPause()。
 *
 * @ClassName: VoiceWakeUp
 */
public class VoiceWakeUp {
    private Context _context;
    private EventManager _eventManager = null;
    /**
     * params is parsed as JSON for every event, so any event whose params are not valid JSON, or a
     * wp.data event without a word field, is rethrown as a runtime exception.
     */
    private EventListener eventListener = new EventListener() {
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            try {
                JSONObject json = new JSONObject(params);
                if ("wp.data".equals(name)) { // 每次唤醒成功, 将会回调name=wp.data的时间, 被激活的唤醒词在params的word字段
                    String word = json.getString("word");
                    if (_onWakeUpListener != null) {
                        _onWakeUpListener.onUp(word);
                    }
                } else if ("wp.exit".equals(name)) {
                    //唤醒已经停止
                }
            } catch (Exception ex) {
                throw new AndroidRuntimeException(ex);
            }
        }
    };
    private OnWakeUpListener _onWakeUpListener = null;

    public VoiceWakeUp(Context context) {
        _context = context;
    }

    synchronized public void onResume() {
        // The null check turns repeat calls into no-ops, so only one manager and one listener
        // registration exist at a time.
        if (_eventManager == null) {
            _eventManager = EventManagerFactory.create(_context, "wp");
            _eventManager.registerListener(eventListener); //  EventListener 中 onEvent方法
            HashMap params = new HashMap();
            // The keyword model is read from the app's assets folder.
            params.put("kws-file", "assets:///WakeUp.bin");

            String json = new org.json.JSONObject(params).toString();
            //  向EventManager发送唤醒命令
            _eventManager.send("wp.start", json, null, 0, 0);
        }
    }

    synchronized public void onPause() {
        if (_eventManager != null) {
            // 停止唤醒监听
            _eventManager.unregisterListener(eventListener);
            // 发送停止唤醒命令
            _eventManager.send("wp.stop", null, null, 0, 0);
            // Clearing the reference lets the next onResume() create a fresh manager.
            _eventManager = null;
        }
    }

    public void setOnWakeUpListener(OnWakeUpListener onWakeUpListener) {
        _onWakeUpListener = onWakeUpListener;
    }

    public interface OnWakeUpListener {
        void onUp(String word);
    }

}
