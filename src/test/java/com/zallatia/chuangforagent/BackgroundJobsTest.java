package com.zallatia.chuangforagent;

import static com.zallatia.chuangforagent.AppHost.click;
import static com.zallatia.chuangforagent.AppHost.dialog;
import static com.zallatia.chuangforagent.AppHost.id;
import static com.zallatia.chuangforagent.AppHost.network;
import static com.zallatia.chuangforagent.AppHost.ok;
import static com.zallatia.chuangforagent.AppHost.server;
import static com.zallatia.chuangforagent.AppHost.serverField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.CustomException.AmyException;
import com.zallatia.chuangforagent.ServiceManager.GpsService;
import com.zallatia.chuangforagent.ServiceManager.LoadDataService;
import com.zallatia.chuangforagent.ServiceManager.UploadDataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import vendorstub.VendorServer;

/**
 * J56–J60, the work the app starts by itself once a user is signed in (MyApplication.userLogin):
 * LoadDataService's cycle, UploadDataService's offline queue, push commands through the push
 * stand-in, GpsService's records and the crash reports.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static final long HOUR = 3600_000L;
    /** Services the app asked to start and those the host has created (startService). */
    private final List<Intent> started = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /**
     * What the stand-in holds is read through its classes (AppHost.serverField): when another
     * sandbox's copy of them runs it, it is stopped so that sign-in starts it from this copy.
     */
    @Before
    public void serverFromThisSandbox() throws Exception {
        Field open = VendorServer.class.getDeclaredField("OPEN");
        open.setAccessible(true);
        if (((List<?>) open.get(null)).isEmpty()) VendorServer.stop();
    }

    /** Lets a sync or upload cycle in progress finish, then stops the services as Android would at sign-out. */
    @After
    public void stopServices() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            String name = looper.getThread().getName();
            if (name.equals("LoadDataService") || name.equals("UploadDataService")) shadowOf(looper).idle();
        }
        for (ServiceController<? extends Service> service : services) service.destroy();
    }

    /** J56: one cycle purges old uploaded documents, re-logs in, syncs, re-checks stock and sets today's line. */
    @Test
    public void loadDataServiceCycle() throws Exception {
        AppHost.signIn("li@DEMO");
        MyApplication app = MyApplication.getInstance();
        long signedIn = app.getLastLoginDate().getTime();
        app.setLastLoginDate(new Date(signedIn - 5 * HOUR));
        app.setLineType(1); // li walks one line a day, as notice 131 tells a device; today's line is not known yet
        app.setLineID("");
        DatabaseHelper.getInstance().execSqlToUser("delete from Line;");
        // an uploaded and a pending sell from 20 days ago; the device's stock of one truck has drifted
        String old = DateTimeHelper.getDateTimeString(DateTimeHelper.getDateBefore(DateTimeHelper.getDateTime(), 20));
        DatabaseHelper.getInstance().execSqlToUser(
                "insert into Sell(WSeOID,Code,ED,IsUp,IsDel) values ('old-up','XSCH-1','" + old + "','1','0');",
                "insert into Sell(WSeOID,Code,ED,IsUp,IsDel) values ('old-pending','XSCH-2','" + old + "','0','0');",
                "update ProductQuantity set Quantity = 1 where OWarID = '" + id("WC") + "' and MProID = '" + id("P1") + "' and ProductStatus = 0;");
        String client = UUID.randomUUID().toString(); // a client another device adds to li's line
        post("zhang@DEMO", "WhoVisit/ClientAdd", "{\"lID\":\"" + id("L3") + "\",\"model\":{\"ID\":\"" + client + "\",\"DClTID\":\"" + id("CT1") + "\",\"Na\":\"南门小店\"}}");

        startService(LoadDataService.class);

        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Sell", "WSeOID = 'old-up'") == 0
                && AppHost.userRows("ProductQuantity", "OWarID = '" + id("WC") + "' and MProID = '" + id("P1") + "' and ProductStatus = 0 and Quantity = 120") == 1
                && AppHost.userRows("Client", "DCliID = '" + client + "'") == 1
                && id("L3").equals(app.getLineID()) && AppHost.userRows("Line", "DLinID = '" + id("L3") + "'") == 1
                && app.getLastLoginDate().getTime() >= signedIn, 30000));
        assertEquals(1, AppHost.userRows("Sell", "WSeOID = 'old-pending'"));
    }

    /** J57: a visit and a receipt made offline wait; once the network is back both go up, the visit first. */
    @Test
    public void uploadDataServiceSendsOfflineDocumentsWhenTheNetworkReturns() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        startService(UploadDataService.class);
        network(false);
        Activity prepay = AppHost.openMenu(main, "销售预收");
        AppHost.checkIn(prepay, null);
        ((EditText) prepay.findViewById(R.id.etPayAmount)).setText("50");
        click(prepay.findViewById(R.id.btSubmit));
        ok(dialog());
        String visit = MyApplication.getInstance().getVisitID();
        assertTrue(AppHost.waitUntil(() -> prepay.isFinishing(), 5000));
        assertEquals(1, AppHost.userRows("Visit", "WVisID = '" + visit + "' and IsUpIn = '0'"));
        assertEquals(1, AppHost.userRows("Prepay", "WVisID = '" + visit + "' and IsUp = '0'"));

        network(true);
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Prepay", "WVisID = '" + visit + "' and IsUp = '1'") == 1, 20000));
        assertEquals(1, AppHost.userRows("Visit", "WVisID = '" + visit + "' and IsUpIn = '1'"));
        assertTrue(server("AWhoVisit?$filter=WVisID eq " + visit).toString().contains(visit));
        assertTrue(server("AClientPrepayOrder?$filter=WVisID eq " + visit).toString().contains("\"PayAmount\":50"));

        // the network changes again while an upload runs: that upload leaves the chain to the one the change queued
        Handler handler = ReflectionHelpers.getField(services.get(0).get(), "handler");
        shadowOf(handler.getLooper()).idle();
        shadowOf(handler.getLooper()).pause();
        handler.removeMessages(0); // the running upload has left the queue
        network(true);
        handler.dispatchMessage(Message.obtain(handler, 0));
        int queued = 0;
        for (Message m = ReflectionHelpers.getField(handler.getLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getTarget() == handler) queued++;
        assertEquals(1, queued);
        shadowOf(handler.getLooper()).unPause();
    }

    /** J58: the push client id is bound on the server; a push makes the app fetch and apply the change notices. */
    @Test
    public void pushFetchesTheChangeNoticesAndAppliesThem() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        String clientId = MyApplication.getInstance().getGeTuiID();
        assertTrue(clientId.length() > 0);
        assertTrue(AppHost.waitUntil(() -> clientId.equals(serverAccount("zhang").get("GeTuiID")), 5000));

        String stock = "OWarID = '" + id("W0") + "' and MProID = '" + id("P1") + "' and ProductStatus = 0 and Quantity = ";
        assertEquals(1, AppHost.userRows("ProductQuantity", stock + "2400"));
        // li's device books 10 cases (24 bottles each) into the office warehouse
        post("li@DEMO", "PurDelivery/Edit", "{\"model\":{\"ID\":\"" + UUID.randomUUID() + "\",\"CO\":\"CGDH-1\",\"DS\":\"" + id("S1")
                + "\",\"OW\":\"" + id("W0") + "\",\"PT\":\"0\",\"SA\":\"400\",\"PA\":\"0\",\"PrA\":\"0\",\"SList\":[{\"MP\":\"" + id("K1b")
                + "\",\"PS\":\"0\",\"Q\":\"10\",\"GQ\":\"0\",\"P\":\"40\"}]}}");
        assertTrue(PushManager.getInstance().sendMessage(main, "{\"Code\":\"165\"}".getBytes(StandardCharsets.UTF_8)));
        // LastUpdateDate is kept to the second, and may not move within the sign-in's second: the stock shows the fetch
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("ProductQuantity", stock + "2640") == 1, 20000));
    }

    /** J58 commands: -1 signs the user out; -2 also wipes the synced data, keeping what is not uploaded. */
    @Test
    public void pushCommandsSignOutAndWipe() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().sendMessage(app, "{\"Code\":\"-1\",\"Data\":{\"msg\":\"账号已在其他设备登录\"}}".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", MyApplication.getInstance().getUserID());
        assertTrue(main.isFinishing());
        assertEquals(LoadDataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        main = AppHost.login(AppHost.launch().get(), "zhang@DEMO", "123456");
        assertNotNull(main);
        assertTrue(AppHost.userRows("Sell", "IsUp = '1'") > 0);
        DatabaseHelper.getInstance().execSqlToUser("insert into Sell(WSeOID,Code,IsUp,IsDel) values ('pending','XSCH-3','0','0');");
        String db = DatabaseHelper.getInstance().getUserDbName();
        PushManager.getInstance().sendMessage(app, "{\"Code\":\"-2\"}".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals("", MyApplication.getInstance().getUserID());
        assertEquals("[{n=0}]", DatabaseHelper.getInstance().getList(db, "select count(1) as n from Sell where IsUp = '1'").toString());
        assertEquals("[{n=1}]", DatabaseHelper.getInstance().getList(db, "select count(1) as n from Sell where WSeOID = 'pending'").toString());
        assertEquals("[{n=0}]", DatabaseHelper.getInstance().getList(db, "select count(1) as n from Client where Status <> 0").toString());
    }

    /** J59: GpsService records fixes and GPS on/off changes; UploadDataService sends them. */
    @Test
    public void gpsFixesAndSwitchesAreRecordedAndUploaded() throws Exception {
        AppHost.signIn("zhang@DEMO");
        startService(GpsService.class);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2802);
        fix.setLongitude(120.1801);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppHost.userRows("GPS", "Latitude = '30.2802' and IsUp = '0'"));
        assertEquals(1, AppHost.userRows("GPSLog", "Status = '0' and IsUp = '0'"));

        startService(UploadDataService.class);
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("GPSLog", "IsUp = '0'") == 0, 20000));
        assertTrue(server("AWhoVisitGps").toString().contains("\"Longitude\":\"120.1801\",\"Latitude\":\"30.2802\""));
        assertTrue(server("AWhoVisitGpsLog").toString().contains("\"Status\":\"0\""));
        assertEquals(0, AppHost.userRows("GPS", "IsUp = '0'"));

        // The next cycle (the GPS switched back on, then a network change) sends the fix no second time.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        network(true);
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("GPSLog", "IsUp = '0'") == 0, 20000));
        assertTrue(server("AWhoVisitGpsLog").toString().contains("\"Status\":\"1\""));
        assertEquals(1, server("AWhoVisitGps?$filter=Latitude eq '30.2802'").length());
    }

    /** J60: an exception the crash defence catches is written to a report and uploaded; the app goes on. */
    @Test
    public void crashIsReportedToTheServerAndTheAppKeepsRunning() throws Exception {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Thread worker = new Thread(() -> {
            throw new AmyException("后台任务错误", new IllegalStateException("boom"), "p1");
        });
        worker.start();
        worker.join();
        Map<String, byte[]> files = serverField("files");
        assertTrue(AppHost.waitUntil(() -> files.keySet().stream().anyMatch(k -> k.matches("ZipFile/Error_\\d{8}_\\d{6}\\.txt")), 10000));
        String report = files.entrySet().stream().filter(e -> e.getKey().startsWith("ZipFile/Error_")).map(e -> new String(e.getValue(), StandardCharsets.UTF_8)).findFirst().get();
        assertTrue(report, report.startsWith("[User_Code, zhang@DEMO, 张伟]\n"));
        assertTrue(report, report.contains("参数1: p1") && report.contains("IllegalStateException: boom"));
        assertFalse(main.isFinishing());
    }

    // ---- host steps ----------------------------------------------------------------------------

    /**
     * Creates a service the app asked Android to start (MyApplication.userLogin), as Android would;
     * the phone's network state is there as the sticky broadcast Android keeps for it.
     */
    private void startService(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) started.add(intent);
        for (Intent intent : started) {
            if (!cls.getName().equals(intent.getComponent().getClassName())) continue;
            started.remove(intent);
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            return;
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private static Map<String, Object> serverAccount(String code) {
        try {
            List<Map<String, Object>> accounts = serverField("accounts");
            for (Map<String, Object> a : accounts) if (code.equals(a.get("code"))) return a;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no account " + code);
    }

    /** Another device: signs in as user on the stand-in and posts to its mobile service. */
    private static void post(String user, String action, String json) throws Exception {
        String base = "http://127.0.0.1:" + System.getProperty("vendorstub.apiPort");
        String cookie = call(base + "/Verification/Login", "{\"code\":\"" + user + "\",\"psd\":\"123456\"}", null);
        call(base + "/Agent/" + action, json, cookie.substring(0, cookie.indexOf(';')));
    }

    /** POSTs json; returns the reply's Set-Cookie. */
    private static String call(String url, String json, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) throw new AssertionError(url + ": " + c.getResponseCode());
        return c.getHeaderField("Set-Cookie");
    }
}
