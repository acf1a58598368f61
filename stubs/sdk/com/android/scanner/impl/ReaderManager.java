// Stand-in for the vendor scanner SDK's ReaderManager (Supoin X8). Not the vendor's class: a
// reader with no scan engine. It keeps the settings the app makes; decoded barcodes would reach
// the app as the broadcast "com.android.server.scannerservice.broadcast" (String extra
// "scannerdata"), which only the real device's scanner service sends.
package com.android.scanner.impl;

public class ReaderManager {
    private static ReaderManager sInstance;

    private boolean active;
    private boolean scanKeyEnabled;
    private int outPutMode;
    private int endCharMode;

    private ReaderManager() {
    }

    public static synchronized ReaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderManager();
        }
        return sInstance;
    }

    public void SetActive(boolean value) {
        active = value;
    }

    public void setEnableScankey(boolean value) {
        scanKeyEnabled = value;
    }

    /** 2 sends results as a broadcast. */
    public void setOutPutMode(int mode) {
        outPutMode = mode;
    }

    public void setEndCharMode(int mode) {
        endCharMode = mode;
    }

    /** Frees the reader; the next getInstance() gives a new one. */
    public void Release() {
        active = false;
        synchronized (ReaderManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
