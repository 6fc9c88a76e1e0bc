package com.garneno.tng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.garneno.tng.standin.ServiceStandIn;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The host's part in the tests: the service stand-in, a fresh process, and waiting for replies. */
public final class Host {
    private static final String[] SINGLETONS = {"imple.UserImple", "imple.DeviceImple", "imple.AlarmTipImple",
            "gps.MyLocationMap", "utils.MapIconUtil", "utils.DownloadInstallAppUtills", "utils.FileUtils",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager"};

    private Host() {
    }

    /** Starts the stand-in once, reseeds it, and drops the app's singletons as a new process would. */
    public static void fresh() {
        ServiceStandIn.start();
        ServiceStandIn.reset();
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName(name.startsWith("androidx.") ? name : "com.garneno.tng." + name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The host's part for FileDownloader (FileUtils): a disk with room, and the download service, which
     * Robolectric binds only when handed one. Bound, it stays bound for the JVM; a second service would
     * take the first one's callbacks, so one is handed in only while none is bound.
     */
    public static void downloadService() {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        if (FileDownloader.getImpl().isServiceConnected()) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(i.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, i).create().get().onBind(i));
    }

    /** Runs the main looper until the condition holds: replies from the network arrive on it. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end) {
            looper.idle();
            if (done.getAsBoolean()) {
                return;
            }
            looper.idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The overlays the Gaode map keeps (its overlay layer's table; the served SDK draws nothing here). */
    public static Collection<?> gaodeOverlays(AMap map) {
        Object o = map;
        for (Class<?> t : new Class<?>[]{com.autonavi.amap.mapcore.interfaces.IAMap.class,
                com.amap.api.maps.interfaces.IGlOverlayLayer.class, Map.class}) {
            o = field(o, t);
        }
        return ((Map<?, ?>) o).values();
    }

    private static Object field(Object o, Class<?> type) {
        for (java.lang.reflect.Field f : o.getClass().getDeclaredFields()) {
            if (type.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                try {
                    return f.get(o);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no " + type);
    }
}
