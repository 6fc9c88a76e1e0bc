/*
 * Checks that MyLocationMap, for every MapType, registers with the platform LocationManager
 * through the expected location SDK. It also checks that simulated fixes reach the handler as
 * GPSLocation messages with what 0, and that nothing arrives after stop or without location
 * permissions. The fix helper advances the main looper three seconds before each fix and idles it
 * afterwards, so delivery happens inside the test.
 */
package com.garneno.tng.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garneno.tng.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Each map type's location client passes the phone's fixes on as GPSLocation until stopped. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationMapTest {
    @Test
    public void fixesArriveAsGpsLocationUntilStopped() {
        Host.fresh();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (MapType type : MapType.values()) {
            List<GPSLocation> fixes = new ArrayList<>();
            MyLocationMap map = MyLocationMap.getInstance(app, type);
            // The callback returns true only when a what 0 message is added. Other messages fall
            // through to the handler's default handling and are not counted.
            map.initLocation(new Handler(Looper.getMainLooper(), m -> m.what == 0 && fixes.add((GPSLocation) m.obj)));
            map.start();
            // GAODE and GOOGLE both expect the AMap location client, and every other type expects
            // the Baidu LocationClient. The client is recognised by the enclosing class of the
            // first registered listener.
            boolean gd = type == MapType.GAODE || type == MapType.GOOGLE;
            String sdk = gd ? "com.amap.api.location.AMapLocationClient" : "com.baidu.location.LocationClient";
            assertEquals(type + "", sdk, lm.getLocationUpdateListeners().get(0).getClass().getEnclosingClass().getName());
            fix(lm, 22.5431, 113.9402, 90);
            fix(lm, 22.5440, 113.9410, 180);
            // Two fixes go in and two must come out. The second is checked field by field, with
            // the accuracy of 12 set in fix coming back through getRedius.
            assertEquals(type + "", 2, fixes.size());
            GPSLocation g = fixes.get(1);
            assertEquals(22.5440, g.getLat(), 1e-9);
            assertEquals(113.9410, g.getLon(), 1e-9);
            assertEquals(180f, g.getDirection(), 0);
            assertEquals(12f, g.getRedius(), 0);
            map.stop();
            // After stop, a third fix must leave the count at two.
            fix(lm, 22.55, 113.95, 0);
            assertEquals(type + "", 2, fixes.size());
        }
    }

    @Test
    public void withoutPermissionNoFixArrives() {
        Host.fresh();
        for (MapType type : MapType.values()) {
            List<Object> got = new ArrayList<>();
            MyLocationMap map = MyLocationMap.getInstance(RuntimeEnvironment.getApplication(), type);
            map.initLocation(new Handler(Looper.getMainLooper(), m -> got.add(m.obj)));
            map.start();
            // No permissions are granted in this test; idling lets any posted delivery run before
            // zero messages are asserted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(type + "", 0, got.size());
            map.stop();
        }
    }

    private static void fix(ShadowLocationManager lm, double lat, double lon, float bearing) {
        // Moves the looper clock three seconds ahead, so each fix's elapsed time is later than the
        // previous one. After simulateLocation it idles again, so the client's callbacks reach the
        // handler before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setBearing(bearing);
        l.setAccuracy(12f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
