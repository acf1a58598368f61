package com.zallatia.chuangforagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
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
    public static final double LATITUDE = 30.2700, LONGITUDE = 120.1500; // among the seeded clients

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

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
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup().visible();
        CONTROLLERS.put(controller.get(), controller);
        return controller;
    }

    /** Signs in through the login screen's own fields and button; returns the started main screen or null. */
    public static MainActivity login(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        pace();
        int toasts = ShadowToast.shownToastCount();
        ((Button) login.findViewById(R.id.btLogin)).performClick();
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > toasts, 20000);
        Intent next = started[0];
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) return null;
        return (MainActivity) start(next);
    }

    /**
     * A seeded salesman (password 123456) signed in on a fresh server and device, with the first
     * full sync that the main screen starts finished.
     */
    public static MainActivity signIn(String user) {
        phone();
        VendorServer.reset();
        MainActivity main = login(launch().get(), user, "123456");
        if (main == null) throw new AssertionError("sign-in failed: " + ShadowToast.getTextOfLatestToast());
        if (!waitUntil(() -> "1".equals(DatabaseHelper.getInstance().getSettingValueToUser("DB_Init", "0")), 120000))
            throw new AssertionError("first sync did not finish");
        return main;
    }

    /** Taps a menu item of the main screen's tabs; returns the screen it starts, or null for an item that runs code. */
    public static Activity openMenu(MainActivity main, String itemText) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                GridView grid = pager.getChildAt(c).findViewById(R.id.GridView);
                if (grid == null) continue;
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    Object item = grid.getAdapter().getItem(i);
                    if (!itemText.equals(((Map<?, ?>) item).get("ItemText"))) continue;
                    pace();
                    grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    Intent next = shadowOf(main).getNextStartedActivity();
                    return next == null ? null : start(next);
                }
            }
        }
        throw new AssertionError("no menu item " + itemText);
    }

    /** Starts the activity an intent names, as Android would. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings a screen back to the front after the one it started has closed. */
    public static void resume(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A visit-gated screen has just opened the route list (J12): taps the named client there (null:
     * the first one of today's line), signs in the plain way, and returns to the screen with the
     * visit open.
     */
    public static void checkIn(Activity screen, String clientName) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().endsWith(".VisitActivity"))
            throw new AssertionError("the route list did not open: " + next);
        Activity visit = start(next);
        ListView list = visit.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (clientName != null && !((DefaultSwipeModel) list.getAdapter().getItem(i)).getTitle().contains(clientName)) continue;
            pace();
            list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            pace();
            shadowOf(choice).clickOnItem(0);
            shadowOf(Looper.getMainLooper()).idle();
            if (!visit.isFinishing()) throw new AssertionError("not signed in: " + ShadowToast.getTextOfLatestToast());
            resume(screen);
            return;
        }
        throw new AssertionError("no client " + clientName + " on the route list");
    }

    /** Waits until the activity asks to start another one; returns its intent, or null. */
    public static Intent waitForStart(Activity from, long timeoutMs) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    private static long lastTap;

    /**
     * Call before each tap: the app's click listeners ignore a tap within a second of their last
     * one, by the real clock (System.currentTimeMillis is not Robolectric's in the app's classes),
     * so this waits until more than a second has passed since the previous call, running the main
     * looper meanwhile.
     */
    public static void pace() {
        long wait = lastTap + 1050 - System.currentTimeMillis();
        if (wait > 0) waitUntil(() -> false, wait);
        lastTap = System.currentTimeMillis();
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
