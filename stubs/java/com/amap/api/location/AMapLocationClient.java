// Stand-in for the Gaode location SDK's AMapLocationClient: passes on the fixes of Android's LocationManager (GPS provider).
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class AMapLocationClient {
    private static final long INTERVAL = 2000;
    private final Context context;
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.onceLocation) {
                stopLocation();
            }
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        try {
            // Without the permission the SDK reports a failure, as the phone would refuse it.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Only the GPS provider is asked here, while the SDK also locates by network and gives
            // GCJ-02 coordinates, not WGS-84.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, 0, gps, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w("AMapLocationClient", "no location permission: " + e);
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(12)); // 12: no location permission
            }
        }
    }

    public void stopLocation() {
        manager.removeUpdates(gps);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
