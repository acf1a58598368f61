package com.zallatia.chuangforagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.zallatia.chuangforagent.Common.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import vendorstub.VendorServer;

/**
 * The host's part of running the app under Robolectric: what a phone gives its user (the vendor
 * stand-in server reachable, a validated network, the permissions granted at the prompt, a paired
 * Bluetooth printer, a GPS fix), the launcher started the way Android starts it, and the next
 * activity the app asks for started in turn.
 */
public final class AppHost {
    public static final String PRINTER_ADDRESS = "00:11:22:33:44:55";
    public static final double LATITUDE = 31.2304, LONGITUDE = 121.4737;

    private AppHost() {
    }

    /** Starts the stand-in server and gives the device its state. */
    public static Application phone() {
        VendorServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER_ADDRESS);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        return app;
    }

    /** Starts the manifest's launcher activity. */
    public static ActivityController<LoginActivity> launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().visible();
    }

    /** Signs in through the login screen's own fields and button; returns the started main screen or null. */
    public static MainActivity login(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the button's double-click guard
        int toasts = ShadowToast.shownToastCount();
        ((Button) login.findViewById(R.id.btLogin)).performClick();
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > toasts, 20000);
        Intent next = started[0];
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) return null;
        return (MainActivity) start(next);
    }

    /** Starts the activity an intent names, as Android would. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity asks to start another one; returns its intent, or null. */
    public static Intent waitForStart(Activity from, long timeoutMs) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** Runs the main looper while background work finishes, until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Count of rows in a table of the signed-in user's database. */
    public static int userRows(String table, String where) {
        return DatabaseHelper.getInstance().getCountToUser(table, where);
    }
}
