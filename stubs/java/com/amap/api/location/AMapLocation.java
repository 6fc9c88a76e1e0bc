// Stand-in for the Gaode location SDK's AMapLocation: a fix as Android's LocationManager gave it (WGS-84, no datum shift).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
