// Stand-in for the vendor platform class android.device.ScanDevice (U8000 handhelds). Not the
// vendor's class: a device with no scan engine. It keeps the settings the app makes; barcodes
// would reach the app as the broadcast "scan.rcv.message" (extras byte[] "barocode", int
// "length"), which only the real device sends.
package android.device;

public class ScanDevice {
    private int outScanMode = 1;
    private boolean vibrate;
    private boolean beep;
    private boolean enterKey = true;
    private boolean opened;
    private boolean scanning;

    public ScanDevice() {
    }

    /** 0 sends results as a broadcast. */
    public boolean setOutScanMode(int mode) {
        outScanMode = mode;
        return true;
    }

    public boolean setScanVibrate() {
        vibrate = true;
        return true;
    }

    public boolean setScanBeep() {
        beep = true;
        return true;
    }

    public boolean setScanCodeNoEnterKey() {
        enterKey = false;
        return true;
    }

    public boolean openScan() {
        opened = true;
        return true;
    }

    public boolean closeScan() {
        opened = false;
        scanning = false;
        return true;
    }

    public boolean stopScan() {
        scanning = false;
        return true;
    }
}
