package com.zallatia.chuangforagent;

import android.bluetooth.BluetoothSocket;

import com.zallatia.chuangforagent.Common.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;

/**
 * The host's paired Bluetooth printer (AppHost.PRINTER_ADDRESS): it accepts every RFCOMM
 * connection the app opens and records the bytes written to it. Its socket shadow is named in
 * robolectric.properties, so it serves every test.
 * <p>Use: {@code PrinterHost.clear()} before the job prints, then wait (AppHost.waitUntil) for the
 * print's result and read {@code PrinterHost.received()} (gb2312 text) or {@code receivedBytes()}.
 */
public final class PrinterHost {
    private static final ByteArrayOutputStream RECEIVED = new ByteArrayOutputStream();
    private static volatile boolean off;

    private PrinterHost() {
    }

    /**
     * A fresh printer, switched on, that has received nothing. The app's PrintManager is made anew,
     * so it takes this test's Bluetooth adapter (the singleton would keep an earlier test's).
     */
    public static void clear() {
        synchronized (RECEIVED) {
            RECEIVED.reset();
        }
        off = false;
        try {
            Field instance = PrintManager.class.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Switches the printer off (connections and writes fail) or on. */
    public static void setOff(boolean isOff) {
        off = isOff;
    }

    /** Every byte the printer has received since clear(). */
    public static byte[] receivedBytes() {
        synchronized (RECEIVED) {
            return RECEIVED.toByteArray();
        }
    }

    /** What the printer has received, decoded as the app encodes it (gb2312). */
    public static String received() {
        return new String(receivedBytes(), Charset.forName(PrintManager.DEFAULT_CHARSETNAME));
    }

    /** The RFCOMM socket as the printer answers it: it connects while the printer is on and records what is written. */
    @Implements(BluetoothSocket.class)
    public static class PrinterSocket extends ShadowBluetoothSocket {
        private final OutputStream printer = new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int offset, int length) throws IOException {
                if (off) throw new IOException("printer is off");
                synchronized (RECEIVED) {
                    RECEIVED.write(b, offset, length);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };

        @Implementation
        @Override
        protected void connect() throws IOException {
            if (off) throw new IOException("printer is off");
            super.connect();
        }

        @Implementation
        @Override
        protected OutputStream getOutputStream() {
            return printer;
        }
    }
}
