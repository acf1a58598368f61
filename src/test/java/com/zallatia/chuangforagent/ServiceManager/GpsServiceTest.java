/*
 * Runs GpsService under Robolectric against a shadow location manager and checks the rows it
 * writes to the user database. setUp empties both tables, grants location permissions and turns
 * the GPS provider on, so each test starts with no rows and GPS on. The test feeds one fix and
 * idles the main looper so the posted work runs. It then checks the GPS row and the service's
 * static last location, and finally turns the provider off to check one GPSLog row.
 */
package com.zallatia.chuangforagent.ServiceManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zallatia.chuangforagent.AppHost;
import com.zallatia.chuangforagent.Common.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.List;

/**
 * GpsService records fixes into the GPS table and GPS on/off changes into GPSLog, the rows
 * UploadDataManager.gps()/gpsLog() send.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {
    /**
     * Kept so the test can push fixes and switch providers on the same manager the service uses.
     */
    private ShadowLocationManager shadowLocationManager;

    @Before
    public void setUp() {
        // Rows left by earlier tests in the same user database would spoil the counts below.
        AppHost.userDatabase("AG01", "user0001").execSqlToUser("delete from GPS;", "delete from GPSLog;");
        Application application = RuntimeEnvironment.getApplication();
        // Granted before the service is created in the test.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowLocationManager = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void fixLandsInGpsAndProviderChangesInGpsLog() {
        // create() runs only onCreate; the controller is kept for destroy at the end.
        ServiceController<GpsService> controller = Robolectric.buildService(GpsService.class).create();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.5);
        location.setLongitude(114.25);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        shadowLocationManager.simulateLocation(location);
        // The fix is delivered through the main looper, so it must be idled before the table is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Rows not yet sent carry IsUp = '0'.
        List<HashMap<String, String>> gps = DatabaseHelper.getInstance().getListToUser("select * from GPS where IsUp = '0';");
        assertEquals(1, gps.size());
        assertEquals("114.25", gps.get(0).get("Longitude"));
        assertEquals("30.5", gps.get(0).get("Latitude"));
        // The row is flagged as taken while a user is signed in.
        assertEquals("1", gps.get(0).get("IsLogin"));
        // Delta 0: the static last location must hold exactly the simulated latitude.
        assertEquals(30.5, GpsService.getLastLocation().getLatitude(), 0);

        // GPS was on, as last logged: nothing to log. Switching it off logs one row.
        assertEquals(0, DatabaseHelper.getInstance().getCountToUser("GPSLog"));
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idled again so the provider change reaches the service before GPSLog is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<HashMap<String, String>> log = DatabaseHelper.getInstance().getListToUser("select * from GPSLog where IsUp = '0';");
        assertEquals(1, log.size());
        // Status "0" marks GPS switched off.
        assertEquals("0", log.get(0).get("Status"));

        // Destroyed so the service does not outlive the test.
        controller.destroy();
    }
}
