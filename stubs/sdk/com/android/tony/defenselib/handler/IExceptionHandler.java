// Stand-in for the crash-defence library's handler interface (old 0.x API). Not the real library.
package com.android.tony.defenselib.handler;

public interface IExceptionHandler {
    /** An exception that was caught instead of ending the app. isSafeMode: it came from the main looper. */
    void onCaughtException(Thread thread, Throwable throwable, boolean isSafeMode);

    /** The main looper caught its first exception and now runs inside the guard loop. */
    void onEnterSafeMode();

    /** A main-thread exception came out of an activity's start-up, so its screen may be blank. */
    void onMayBeBlackScreen(Throwable throwable);
}
