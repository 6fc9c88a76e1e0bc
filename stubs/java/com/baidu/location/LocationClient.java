// Stand-in for the Baidu location SDK's LocationClient: passes on the fixes of Android's LocationManager (GPS provider).
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private LocationClientOption option = new LocationClientOption();
    private BDAbstractLocationListener listener;
    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000) {
                stop();
            }
            if (listener != null) {
                listener.onReceiveLocation(new BDLocation(location));
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        // The SDK keeps every listener registered, but here a new one replaces the last.
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        try {
            // Without the permission the SDK reports a failure, as the phone would refuse it.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Only the GPS provider is asked here, while the SDK also locates by network and cell.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(option.scanSpan, 1000), 0, gps, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w("LocationClient", "no location permission: " + e);
            if (listener != null) {
                listener.onReceiveLocation(new BDLocation(BDLocation.TypeCriteriaException));
            }
        }
    }

    public void stop() {
        manager.removeUpdates(gps);
    }
}
