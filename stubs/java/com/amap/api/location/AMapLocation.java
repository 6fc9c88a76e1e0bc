// Stand-in for the Gaode location SDK's AMapLocation: a fix as Android's LocationManager gave it (WGS-84, no datum shift),
// or a failure that carries only its error code (0 for a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
