/*
 * Drives one speech-recognition session through a modal dialog. start() asks the SpeechRecognizer
 * to listen, opens the dialog and shows a prompt, and the recognizer callbacks then move the
 * status field forward and update the dialog text and its single button. The dialog reference also
 * marks a session as active: every callback checks _alertDialog first, and closeDialog() clears
 * it, so callbacks that arrive after a close, cancel or timeout are ignored. Wake-word detection
 * is paused while the dialog is open and resumed when it closes. onResume() must run before
 * start(), because it creates the recognizer that start() and cancel() use; results reach the
 * caller only through OnRecognitionListener.
 */
package com.zallatia.chuangforagent.BaiduVoice;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.baidu.speech.VoiceRecognitionService;

import java.util.ArrayList;

/**
 * 语音识别助手类
 *
 * @ClassName: VoiceRecognition
 */
public class VoiceRecognition {
    /**
     * Session states held in status; showMessage() reads them to choose the button label and
     * visibility, and cancel() reads them to choose how to stop the recognizer.
     */
    public final static int STATUS_None = 0;
    public final static int STATUS_WaitingReady = 1;
    public final static int STATUS_Ready = 2;
    public final static int STATUS_Speaking = 3;
    public final static int STATUS_Recognition = 4;
    /**
     * The timeout counts from dialog creation, not from the start of speech, because the timer is
     * posted in createDialog().
     */
    final static private int TIME_OUT = 30000; //语音识别超时时间，默认30秒
    private Context _context;
    private int status = STATUS_None;
    private SpeechRecognizer _speechRecognizer = null;
    private AlertDialog _alertDialog = null;
    private VoiceWakeUp _voiceWakeUp = null;
    /**
     * new Handler() binds to the looper of the thread that constructs this object, so the timeout
     * runnable runs on that thread.
     */
    private Handler _handler = new Handler();
    /**
     * Runs TIME_OUT ms after the dialog is created unless closeDialog() removed it first. It
     * closes the dialog before calling cancel(); this still works because closeDialog() leaves
     * status unchanged and cancel() reads status. The timeout message is reported last.
     */
    private Runnable _runnable = new Runnable() {
        @Override
        public void run() {
            if (_alertDialog != null) {
                closeDialog();
                cancel();
                if (_onRecognitionListener != null) {
                    _onRecognitionListener.onError("语音识别超时");
                }
            }
        }
    };
    /**
     * Each callback does nothing once the dialog is gone, which drops late events after a cancel
     * or timeout. status is set before showMessage() because showMessage() reads it to configure
     * the button.
     */
    private RecognitionListener _recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            if (_alertDialog != null) {
                status = STATUS_Ready;
                showMessage("请说出要搜索的关键字");
            }
        }

        @Override
        public void onBeginningOfSpeech() {
            if (_alertDialog != null) {
                status = STATUS_Speaking;
                showMessage("已检测到开始输入");
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (_alertDialog != null) {

            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            if (_alertDialog != null) {

            }
        }

        @Override
        public void onEndOfSpeech() {
            if (_alertDialog != null) {
                status = STATUS_Recognition;
                showMessage("正在识别,请稍候");
            }
        }

        @Override
        public void onError(int error) {
            if (_alertDialog != null) {
                // Status is reset and the dialog closed before the error is reported, so the
                // listener sees a finished session.
                status = STATUS_None;
                closeDialog();
                StringBuilder sb = new StringBuilder();
                // Maps the platform error code to a message; a code not listed here leaves the
                // builder empty, and the empty string is still passed to onError().
                switch (error) {
                    case SpeechRecognizer.ERROR_AUDIO:
                        sb.append("音频错误");
                        break;
                    case SpeechRecognizer.ERROR_CLIENT:
                        sb.append("其它客户端错误");
                        break;
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                        sb.append("权限不足");
                        break;
                    case SpeechRecognizer.ERROR_NETWORK:
                        sb.append("没有网络");
                        break;
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                        sb.append("连接超时");
                        break;
                    case SpeechRecognizer.ERROR_NO_MATCH:
                        sb.append("没有匹配的识别结果");
                        break;
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                        sb.append("语音识别服务器忙");
                        break;
                    case SpeechRecognizer.ERROR_SERVER:
                        sb.append("服务端错误");
                        break;
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                        sb.append("没有语音输入");
                        break;
                    default:
                        break;
                }
                if (_onRecognitionListener != null) {
                    _onRecognitionListener.onError(sb.toString());
                }
            }
        }

        @Override
        public void onResults(Bundle results) {
            if (_alertDialog != null) {
                status = STATUS_None;
                closeDialog();
                ArrayList<String> nbest = results
                        .getStringArrayList("results_recognition");
                // Only a single candidate is passed on. With zero or several candidates result
                // stays null, so two candidates lead to onSuccess(null).
                String result = null;
                if (nbest.size() == 1) {
                    result = nbest.get(0);
                }
                if (_onRecognitionListener != null) {
                    _onRecognitionListener.onSuccess(result);
                }
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            if (_alertDialog != null) {

            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            if (_alertDialog != null) {

            }
        }
    };
    private OnRecognitionListener _onRecognitionListener = null;

    public VoiceRecognition(Context context) {
        _context = context;
    }

    public void setVoiceWakeUp(VoiceWakeUp voiceWakeUp) {
        _voiceWakeUp = voiceWakeUp;
    }

    /**
     * Builds the dialog only when none exists, so a repeated start() reuses the open dialog and
     * does not post a second timer. Wake-word detection is stopped here for the whole session.
     */
    synchronized private void createDialog() {
        if (_alertDialog == null) {

            if (_voiceWakeUp != null) {
                _voiceWakeUp.onPause();
            }

            TextView textView = new TextView(_context);
            // The id lets showMessage() find this view again with findViewById().
            textView.setId(R.id.tvTitle);
            textView.setPadding(10, 10, 10, 10);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18);

            AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("语音搜索提示");
            builder.setView(textView);
            // Placeholder label. showMessage() sets the real text and attaches its own click
            // listener directly on the button, which replaces the dialog's default
            // dismiss-on-click handling.
            builder.setPositiveButton("Button", null);
            _alertDialog = builder.create();
            // The back key and outside touches cannot dismiss the dialog. Only closeDialog() ends
            // the session, and that path also removes the timer and resumes wake-word detection.
            _alertDialog.setCancelable(false);
            _alertDialog.setOnCancelListener(null);

            ScanDeviceHelper.alertDialogSetDeviceStatus(_context, _alertDialog);

            // One timer per dialog; closeDialog() removes it.
            _handler.postDelayed(_runnable, TIME_OUT);
        }
    }

    /**
     * Shows the dialog on first use, then sets the text and configures the button from status. The
     * button is hidden in Recognition and None, reads "输入完成" while Speaking, and reads "取消"
     * otherwise. A new listener is attached on every call, so the button always acts for the
     * latest status.
     */
    synchronized private void showMessage(String message) {
        if (_alertDialog != null) {
            // The blank lines before and after pad the centred message vertically.
            String temp = "\n" + message + "\n";
            if (!_alertDialog.isShowing()) {
                ScanDeviceHelper.alertDialogSetDeviceStatus(_context, _alertDialog);
                _alertDialog.show();
            }
            ((TextView) _alertDialog.findViewById(R.id.tvTitle)).setText(temp);
            final Button btn = _alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The container two levels above the button is hidden, not the button alone, so the
            // whole button bar collapses.
            final View buttonView = (View) btn.getParent().getParent();
            if (status == STATUS_Recognition || status == STATUS_None) {
                buttonView.setVisibility(View.GONE);
            } else {
                buttonView.setVisibility(View.VISIBLE);
                if (status == STATUS_Speaking) {
                    btn.setText("输入完成");
                    btn.setOnClickListener(new NoDoubleClickListener_View() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            buttonView.setVisibility(View.GONE);
                            ((TextView) _alertDialog.findViewById(R.id.tvTitle)).setText("\n正在识别,请稍候\n");
                            // stopListening() keeps the speech captured so far for recognition, so
                            // onEndOfSpeech() and onResults() can still follow. status stays at
                            // Speaking until onEndOfSpeech() changes it.
                            _speechRecognizer.stopListening();
                        }
                    });
                } else {
                    btn.setText("取消");
                    btn.setOnClickListener(new NoDoubleClickListener_View() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            // Close first, then cancel: cancel() still sees the current status
                            // because closeDialog() does not reset it.
                            closeDialog();
                            cancel();
                        }
                    });
                }
            }
        }
    }

    /**
     * The pending timeout is removed first so it cannot fire after the dialog is gone. The
     * reference is then cleared so later recognizer callbacks are ignored, and wake-word detection
     * is resumed last.
     */
    synchronized private void closeDialog() {
        if (_alertDialog != null) {
            _handler.removeCallbacks(_runnable);

            _alertDialog.dismiss();
            _alertDialog.cancel();
            _alertDialog = null;

            if (_voiceWakeUp != null) {
                _voiceWakeUp.onResume();
            }
        }
    }

    /**
     * Calling onPause() first destroys any earlier recognizer, so repeated onResume() calls leave
     * exactly one. The recognizer is bound to the Baidu VoiceRecognitionService component rather
     * than the system default.
     */
    public void onResume() {
        onPause();
        _speechRecognizer = SpeechRecognizer.createSpeechRecognizer(_context, new ComponentName(_context, VoiceRecognitionService.class));
        _speechRecognizer.setRecognitionListener(_recognitionListener);
    }

    /**
     * Any running session is cancelled before the recognizer is destroyed. With no recognizer
     * present this does nothing, so a second call has no effect.
     */
    public void onPause() {
        if (_speechRecognizer != null) {
            cancel();
            _speechRecognizer.destroy();
            _speechRecognizer = null;
        }
    }

    public void start() {
        //通过Intent传递识别参数
        Intent intent = new Intent();
        intent.putExtra("nlu", "disable");
        intent.putExtra("vad", "search");
        //添加识别属性
        intent.putExtra("prop", "10006");

        // Set before showMessage() so that the first prompt shows the cancel button.
        status = STATUS_WaitingReady;
        _speechRecognizer.startListening(intent);
        createDialog();
        showMessage("正在准备,请稍等");
    }

    /**
     * While Speaking it stops listening, so audio already captured is still recognized. In the
     * other active states it discards the session. status becomes None in every case, including
     * when nothing was running.
     */
    public void cancel() {
        switch (status) {
            case STATUS_Speaking:
                _speechRecognizer.stopListening();
                break;
            case STATUS_WaitingReady:
                _speechRecognizer.cancel();
                break;
            case STATUS_Ready:
                _speechRecognizer.cancel();
                break;
            case STATUS_Recognition:
                _speechRecognizer.cancel();
                break;
            default:
                break;
        }
        status = STATUS_None;
    }

    public void setOnRecognitionListener(OnRecognitionListener onRecognitionListener) {
        _onRecognitionListener = onRecognitionListener;
    }

    public interface OnRecognitionListener {
        void onError(String error);

        void onSuccess(String result);
    }
}
