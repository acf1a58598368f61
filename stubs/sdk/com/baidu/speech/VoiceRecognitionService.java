// Stand-in for the speech SDK's recognition service (com.baidu.speech). Not the real SDK: this
// recogniser cannot hear. It reports that it is ready, and when no speech comes within
// NO_SPEECH_MS (or listening is stopped) it reports the matching error, so the caller's dialog
// goes through its states and closes.
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

public class VoiceRecognitionService extends RecognitionService {
    static final long NO_SPEECH_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    @Override
    protected void onStartListening(Intent recognizerIntent, final Callback listener) {
        cancelPending();
        try {
            listener.readyForSpeech(new Bundle());
        } catch (RemoteException e) {
            return;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                report(listener, SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
            }
        };
        handler.postDelayed(pending, NO_SPEECH_MS);
    }

    @Override
    protected void onStopListening(Callback listener) {
        cancelPending();
        try {
            listener.endOfSpeech();
        } catch (RemoteException e) {
            return;
        }
        report(listener, SpeechRecognizer.ERROR_NO_MATCH);
    }

    @Override
    protected void onCancel(Callback listener) {
        cancelPending();
    }

    @Override
    public void onDestroy() {
        cancelPending();
        super.onDestroy();
    }

    private void cancelPending() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    private static void report(Callback listener, int error) {
        try {
            listener.error(error);
        } catch (RemoteException ignored) {
            // the client has gone
        }
    }
}
