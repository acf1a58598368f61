// Stand-in for the push SDK's PushManager (com.igexin.sdk, 2.x API). Not the real SDK: there is
// no push server. It keeps what the app registers, gives the app a client id (a random id made
// once and kept in the app's data) and delivers the payloads handed to sendMessage, which is how
// a push reaches the app here.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/**
 * Every callback of the registered GTIntentService runs on the main thread: the service is made
 * there with its no-arg constructor (anew after each initialize or registerPushIntentService) and
 * each call to it is posted to the main looper, so a call here never runs app code on the
 * caller's thread.
 */
public class PushManager {
    private static final String PREFS = "com.igexin.sdk.standin";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;
    private GTIntentService intentService;
    private boolean running;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service; the client id follows once an intent service is registered. */
    public synchronized void initialize(Context context, Class<?> userPushService) {
        appContext = context.getApplicationContext();
        pushServiceClass = userPushService;
        running = true;
        intentService = null;
        deliverClientId();
    }

    public synchronized void registerPushIntentService(Context context, Class<?> userIntentService) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        intentServiceClass = userIntentService;
        intentService = null;
        deliverClientId();
    }

    /** Stops the push service: nothing more is delivered until initialize is called again. */
    public synchronized void stopService(Context context) {
        if (running && intentServiceClass != null) {
            post(new Delivery() {
                void deliver(GTIntentService s) {
                    s.onReceiveOnlineState(s, false);
                }
            });
        }
        running = false;
    }

    /**
     * Hands a push payload to the registered service's onReceiveMessageData (posted to the main
     * thread). Returns false, delivering nothing, when the service is stopped or no intent service
     * is registered.
     */
    public synchronized boolean sendMessage(Context context, byte[] payload) {
        if (!running || intentServiceClass == null) {
            return false;
        }
        final GTTransmitMessage message = new GTTransmitMessage(payload);
        post(new Delivery() {
            void deliver(GTIntentService s) {
                s.onReceiveMessageData(s, message);
            }
        });
        return true;
    }

    private void deliverClientId() {
        if (!running || intentServiceClass == null) {
            return;
        }
        final String clientId = clientId(appContext);
        post(new Delivery() {
            void deliver(GTIntentService s) {
                s.onReceiveServicePid(s, Process.myPid());
                s.onReceiveClientId(s, clientId);
                s.onReceiveOnlineState(s, true);
            }
        });
    }

    private static String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }

    private void post(final Delivery delivery) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService s = service();
                if (s != null) {
                    delivery.deliver(s);
                }
            }
        });
    }

    /** The registered service, made on first use; runs on the main thread. */
    private synchronized GTIntentService service() {
        if (intentService == null && intentServiceClass != null) {
            try {
                GTIntentService s = (GTIntentService) intentServiceClass.getDeclaredConstructor().newInstance();
                s.attach(appContext);
                intentService = s;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + intentServiceClass.getName(), e);
            }
        }
        return intentService;
    }

    private abstract static class Delivery {
        abstract void deliver(GTIntentService service);
    }
}
