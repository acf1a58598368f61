package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.zallatia.chuangforagent.CustomException.AmyException;
import com.zallatia.chuangforagent.LoginActivity;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintManager {
    private BluetoothSocket bluetoothSocket = null;
    private OutputStream os = null;
    private InputStream is = null;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
            .getDefaultAdapter();

    /**
     * Always drops any existing connection first, so the null check below always passes and every
     * call opens a new socket.
     */
    private synchronized void tryConnect(String address) throws Exception {
        tryDisconnect();
        if (bluetoothSocket == null) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            try {
                // Opens an RFCOMM socket on channel 1 through reflection on the device's
                // createRfcommSocket method.
                bluetoothSocket = (BluetoothSocket) device.getClass()
                        .getMethod("createRfcommSocket", new Class[]{int.class}).invoke(device, 1);
                bluetoothSocket.connect();
                SystemClock.sleep(200);
                os = bluetoothSocket.getOutputStream();
                SystemClock.sleep(200);
                is = bluetoothSocket.getInputStream();
                SystemClock.sleep(200);
            } catch (Exception ex) {
                // Releases whatever was opened before the failure, then rethrows so the retry loop
                // in print sees the error.
                tryDisconnect();
                throw ex;
            }
        }
    }

    /**
     * Each close failure is only logged and the field is still nulled, so afterwards os, is and
     * bluetoothSocket are all null.
     */
    private synchronized void tryDisconnect() {
        if (os != null) {
            try {
                os.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            os = null;
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            is = null;
        }
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bluetoothSocket = null;
        }
    }

    /**
     * Sends every array in printArray, in order, count times. Only this setup holds the lock; the
     * writing runs on a separate thread.
     */
    private synchronized void print(final int count, final Activity activity,
                                    final String address, final OnPrintListener printListener, final byte[]... printArray) {
        if (isEnabled()) {
            if (bluetoothAdapter != null) {
                cancelDiscovery();
                // Pause between copies in seconds; 0 means a fixed 1 second. A non-numeric setting
                // makes parseInt throw here.
                int printTimeInterval = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintTimeInterval", "0"));
                final ProgressDialog progressDialog = new ProgressDialog(
                        activity, 3);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("正在打印中,请稍候");
                progressDialog.setCancelable(false);
                progressDialog.setOnCancelListener(null);
                progressDialog.setIndeterminate(false);
                ScanDeviceHelper.alertDialogSetDeviceStatus(activity, progressDialog);
                progressDialog.show();
                // Created on the calling thread, so the dialog is dismissed and the listener is
                // called on that thread's looper.
                final Handler resultHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        boolean status = msg.what != -1;
                        SystemClock.sleep(200);
                        progressDialog.dismiss();
                        progressDialog.cancel();
                        super.handleMessage(msg);
                        if (printListener != null) {
                            if (status)
                                printListener.onSuccess();
                            else
                                printListener.onError();
                        } else {
                            if (!status)
                                Toast.makeText(
                                        LoginActivity.loginActivity,
                                        "打印失败,请重新打印或连接打印机", Toast.LENGTH_SHORT)
                                        .show();
                        }
                    }
                };
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            Message msg = new Message();
                            try {
                                MyApplication myApplication = MyApplication
                                        .getInstance();
                                // A different printer address discards the current connection.
                                // With no open stream, the first write throws, and the catch below
                                // connects, so the second pass does the printing.
                                if (!address
                                        .equals(myApplication.getPrintAddress()))
                                    tryDisconnect();
                                // Two attempts: on failure of the first one, reconnect and print again
                                for (int i = 0; i < 2; i++) {
                                    try {
                                        for (int j = 0; j < count; j++) {
                                            // Before the first copy the wait is always 1 s. With
                                            // an interval of 3 and a count of 2, the waits are 1 s
                                            // and then 3 s.
                                            if (printTimeInterval > 0 && j != 0)
                                                SystemClock.sleep(printTimeInterval * 1000);
                                            else
                                                SystemClock.sleep(1000);
                                            os
                                                    .write(PrintAttributes.byteCommands[0]);
                                            os
                                                    .write(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);
                                            os.flush();
                                            SystemClock.sleep(30);
                                            // This local count shadows the copy count only inside
                                            // this body; the loop condition above still reads the
                                            // parameter.
                                            int count = 0;
                                            for (byte[] commands : printArray) {
                                                try {
                                                    os.write(commands);
                                                } catch (Exception ex) {
                                                    // Lists each byte as its index and signed value, for
                                                    // example "(0)1(1)-2", so the failing command can be
                                                    // traced.
                                                    String message = "";
                                                    if (commands != null) {
                                                        for (int n = 0; n < commands.length; n++)
                                                            message = message + ("(" + n + ")" + (int) commands[n]);
                                                    } else
                                                        message = message + "[NULL]";
                                                    throw new AmyException(
                                                            "PrintManager!!!",
                                                            ex, message);
                                                }
                                                // The check is made before the increment, so after
                                                // every 101 writes there is a flush and a 200 ms
                                                // pause. Other writes are followed by 30 ms.
                                                if (count++ == 100) {
                                                    SystemClock.sleep(200);
                                                    os.flush();
                                                    count = 0;
                                                } else
                                                    SystemClock.sleep(30);
                                            }
                                            SystemClock.sleep(100);
                                            os.flush();
                                        }
                                        break;
                                    } catch (Exception ex) {
                                        // Only the first failure triggers a reconnect. If
                                        // reconnecting fails, the original print error is
                                        // rethrown, not the connect error.
                                        if (i != 2 - 1) {
                                            try {
                                                tryConnect(address);
                                            } catch (Exception connectException) {
                                                throw ex;
                                            }
                                        } else
                                            throw ex;
                                    }
                                }
                                // The address is remembered only after all copies are written.
                                if (!address.equals(myApplication
                                        .getPrintAddress()))
                                    myApplication
                                            .setPrintAddress(address);
                            } catch (Exception ex) {
                                // -1 marks failure for the handler; any other value counts as
                                // success.
                                msg.what = -1;
                                if (os != null)
                                    throw new AmyException("PrintManager!!!", ex);
                            } finally {
                                // Always sent, so the progress dialog is dismissed even when an
                                // exception leaves run.
                                resultHandler.sendMessage(msg);
                            }
                        }
                    }
                }.start();
            }
        } else
            Toast.makeText(LoginActivity.loginActivity, "打印失败,蓝牙未开启",
                    Toast.LENGTH_SHORT).show();
    }

    public interface OnPrintListener {
        void onSuccess();

        void onError();
    }
}
