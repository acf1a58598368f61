package com.zallatia.chuangforagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.ServiceManager.GpsService;
import com.zallatia.chuangforagent.SwipeList.DefaultChoiceSwipeModel;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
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
        return openMenu(main, null, itemText);
    }

    /** Taps a menu item of the tab with the title (null: the first tab that has the item); returns the screen it starts, or null. */
    public static Activity openMenu(MainActivity main, String tabTitle, String itemText) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            if (tabTitle != null && !tabTitle.contentEquals(pager.getAdapter().getPageTitle(tab))) continue;
            pager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter's tag for the page of this tab
            Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab);
            GridView grid = page.getView().findViewById(R.id.GridView);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (!itemText.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"))) continue;
                clickItem(grid, i);
                Intent next = shadowOf(main).getNextStartedActivity();
                return next == null ? null : start(next);
            }
        }
        throw new AssertionError("no menu item " + itemText + (tabTitle == null ? "" : " on " + tabTitle));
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
     * A visit-gated screen has just opened the route list (J12): taps the first client whose row
     * title contains clientName (null: the list's first row, the nearest client of the current line
     * once the location service has a fix), signs in the plain way (the first sign-in choice), and
     * brings the screen back with the visit open.
     */
    public static void checkIn(Activity screen, String clientName) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().endsWith(".VisitActivity"))
            throw new AssertionError("the route list did not open: " + next);
        Activity visit = start(next);
        ListView list = visit.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (clientName != null && !((DefaultSwipeModel) list.getAdapter().getItem(i)).getTitle().contains(clientName)) continue;
            clickItem(list, i);
            pick(0);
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

    /** A user's databases on the device without a sign-in: storage mounted, the agency and user set, DatabaseHelper initialised. */
    public static DatabaseHelper userDatabase(String agencyCode, String userID) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(FileHelper.getDataPath(), "db").mkdirs();
        MyApplication.getInstance().setAgencyCode(agencyCode);
        MyApplication.getInstance().setUserID(userID);
        DatabaseHelper.getInstance().init();
        return DatabaseHelper.getInstance();
    }

    /** Taps a view past the click guard and runs what the tap posts. */
    public static void click(View v) {
        tap(v::performClick);
    }

    /** Taps the row at a position of a list or grid past the click guard and runs what the tap posts. */
    public static void clickItem(AdapterView<?> list, int position) {
        tap(() -> list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position)));
    }

    /** The alert dialog shown last. */
    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog's positive button past the click guard and runs what it posts. */
    public static void ok(AlertDialog dialog) {
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Taps the item at a position of the list dialog shown last. */
    public static void pick(int item) {
        tap(() -> shadowOf(dialog()).clickOnItem(item));
    }

    /** Paces a tap, makes it, counts the next pace from its end (the listener took the time during it) and runs what it posts. */
    private static void tap(Runnable tap) {
        pace();
        tap.run();
        lastTap = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a list dialog on screen to offer an item that starts with the text, and taps it. */
    public static void choose(String text) {
        int[] found = {-1};
        boolean offered = waitUntil(() -> {
            ListView items = dialog() == null || !dialog().isShowing() ? null : dialog().getListView();
            for (int i = 0; items != null && items.getAdapter() != null && i < items.getAdapter().getCount(); i++)
                if (found[0] < 0 && String.valueOf(items.getAdapter().getItem(i)).startsWith(text)) found[0] = i;
            return found[0] >= 0;
        }, 10000);
        if (!offered) throw new AssertionError("no item " + text + " offered");
        pick(found[0]);
    }

    /** The text a view of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text a view of the dialog shows. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types the text into a field of the screen. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the text into a field of the dialog. */
    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The phone loses or regains its validated network; Android tells the app by CONNECTIVITY_ACTION. */
    public static void network(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows the stand-in server's query service gives for an OData path. */
    public static JSONArray server(String path) throws Exception {
        int q = path.indexOf('?');
        String query = q < 0 ? "" : "?" + path.substring(q + 1).replace(" ", "%20").replace("'", "%27");
        URL url = new URL("http://127.0.0.1:" + System.getProperty("vendorstub.apiPort") + "/api/" + (q < 0 ? path : path.substring(0, q)) + query);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("value");
        }
    }

    /** The stand-in server's stock of a product in a warehouse (ids) and product status, in base units. */
    public static double stock(String warehouseId, String productId, int status) throws Exception {
        JSONArray rows = server("AProductQuantity?$filter=OWarID eq " + warehouseId + " and MProID eq " + productId + " and ProductStatus eq " + status);
        return rows.length() == 0 ? 0 : rows.getJSONObject(0).getDouble("Quantity");
    }

    /** The stand-in's fixed id for a seed name ("#P1" in seed.json), as Store.seedId makes it. */
    public static String id(String seedName) {
        return UUID.nameUUIDFromBytes(("vendorstub:" + seedName).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** A field of what the running stand-in holds (its Store), read from the copy of its classes that started it. */
    @SuppressWarnings("unchecked")
    public static <T> T serverField(String name) throws Exception {
        Field f = VendorServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(null);
        Field g = store.getClass().getDeclaredField(name);
        g.setAccessible(true);
        return (T) g.get(store);
    }

    /** The salesman has connected the paired printer (J11) before; it has received nothing yet. */
    public static void connectPrinter() {
        PrinterHost.clear();
        MyApplication.getInstance().setPrintAddress(PRINTER_ADDRESS);
    }

    /** Runs the GpsService the signed-in app started (Robolectric only records the start); it takes the device's fix. */
    public static void startGps() {
        for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (!GpsService.class.getName().equals(service.getComponent().getClassName())) continue;
            Robolectric.buildService(GpsService.class, service).create().startCommand(0, 1);
            return;
        }
        throw new AssertionError("GpsService was not started");
    }

    /** Taps the screen's search button and picks the named products there; returns the dialog the pick opens. */
    public static AlertDialog pickProduct(Activity screen, String... products) {
        click(screen.findViewById(R.id.btSearch));
        return pickOnSearch(screen, products);
    }

    /** On the product search the screen has just opened, ticks the named products (a lone match comes ticked), confirms and hands the pick back. */
    public static AlertDialog pickOnSearch(Activity screen, String... products) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        Activity search = start(request);
        ListView list = search.findViewById(R.id.listview);
        for (String product : products) {
            int at = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (product.equals(((DefaultChoiceSwipeModel) list.getAdapter().getItem(i)).getTitle())) at = i;
            if (at < 0) throw new AssertionError("no product " + product + ": " + ShadowToast.getTextOfLatestToast());
            if (!((DefaultChoiceSwipeModel) list.getAdapter().getItem(at)).getIsChoice()) clickItem(list, at);
        }
        if (!search.isFinishing()) click(search.findViewById(R.id.btOk));
        handBack(screen, request, search);
        return dialog();
    }

    /** Hands the result a started screen finished with back to the screen that asked for it, as Android does. */
    public static void handBack(Activity from, Intent request, Activity started) {
        shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera screen's answer to a shot, as its picture callback gives it: RESULT_OK, the request's extras and the "path" of a JPEG. */
    public static void photo(Activity from, Intent camera) throws IOException {
        File dir = new File(FileHelper.getDataPath(), "images");
        dir.mkdirs();
        File file = new File(dir, "img-" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        }
        Intent data = new Intent();
        if (camera.getExtras() != null) data.putExtras(camera.getExtras());
        data.putExtra("path", file.getAbsolutePath());
        shadowOf(from).receiveResult(camera, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
