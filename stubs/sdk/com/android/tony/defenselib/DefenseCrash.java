// Stand-in for the crash-defence library (old 0.x API: initialize() / install(handler)). Not the
// real library: a plain guard written for AmyDefenseCrashApplication.
package com.android.tony.defenselib;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.tony.defenselib.handler.IExceptionHandler;

/**
 * Keeps the app running after an uncaught exception and reports it to the installed handler.
 * Other threads: a default uncaught-exception handler reports the exception and lets only that
 * thread end. Main thread: a loop posted to the main looper runs Looper.loop() again after each
 * exception, so the main looper never dies.
 */
public final class DefenseCrash {
    private static volatile IExceptionHandler sHandler;
    private static boolean sInitialized;
    private static boolean sLoopInstalled;
    private static boolean sSafeMode;

    private DefenseCrash() {
    }

    public static synchronized void initialize() {
        sInitialized = true;
    }

    public static synchronized void install(IExceptionHandler handler) {
        if (!sInitialized) {
            initialize();
        }
        sHandler = handler;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                report(thread, throwable, false);
                // The main thread can only get here before the guard loop runs; it cannot go on,
                // so the platform's own handler ends the process as usual.
                if (thread == Looper.getMainLooper().getThread() && previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        // Under Robolectric the test framework drives the main looper: a loop that never returns
        // would hang every test, so there only the handler for other threads is installed.
        if (isRobolectric() || sLoopInstalled) {
            return;
        }
        sLoopInstalled = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable throwable) {
                        IExceptionHandler h = sHandler;
                        if (!sSafeMode) {
                            sSafeMode = true;
                            if (h != null) {
                                h.onEnterSafeMode();
                            }
                        }
                        if (h != null && startedInActivityLifecycle(throwable)) {
                            h.onMayBeBlackScreen(throwable);
                        }
                        report(Thread.currentThread(), throwable, true);
                    }
                }
            }
        });
    }

    private static void report(Thread thread, Throwable throwable, boolean isSafeMode) {
        IExceptionHandler h = sHandler;
        if (h != null) {
            h.onCaughtException(thread, throwable, isSafeMode);
        }
    }

    private static boolean isRobolectric() {
        return "robolectric".equals(Build.FINGERPRINT) || "robolectric".equals(Build.DEVICE);
    }

    /** True when the stack passes through an activity's create, start or resume. */
    private static boolean startedInActivityLifecycle(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if ("android.app.Activity".equals(e.getClassName())
                        && (e.getMethodName().equals("performCreate") || e.getMethodName().equals("performStart")
                        || e.getMethodName().equals("performResume"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
