// Stand-in for the Baidu location SDK's BDLocation: a fix as Android's LocationManager gave it (WGS-84, no datum shift),
// or a failure that carries only its type.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    private final Location location;
    private final int locType;

    BDLocation(Location location) {
        this.location = location;
        this.locType = TypeGpsLocation;
    }

    BDLocation(int locType) {
        this.location = new Location("");
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public float getRadius() {
        return location.getAccuracy();
    }
}
