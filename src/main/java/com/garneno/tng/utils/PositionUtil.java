/*
 * Converts coordinates between WGS-84, GCJ-02 and BD-09 through one lazily created instance.
 * WGS-84 to GCJ-02 adds a polynomial-and-sine offset, evaluated relative to lon 105 and lat 35,
 * and scales it to degrees. The reverse direction has no closed form, so it repeats the forward
 * step until the result lands on the input. The BD-09 pair treats (lon, lat) as a plane point and
 * nudges its radius and angle, then shifts the result. bd09_To_Gps84 chains BD-09 to GCJ-02 and
 * then GCJ-02 to WGS-84.
 */
package com.garneno.tng.utils;

/**
 * WGS-84 / GCJ-02 / BD-09 conversions; points outside China are not shifted.
 */
public class PositionUtil {
    private static final double pi = Math.PI;
    private static final double x_pi = Math.PI * 3000.0 / 180.0;
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;
    private static PositionUtil instance;

    public static PositionUtil getInstance() {
        if (instance == null)
            instance = new PositionUtil();
        return instance;
    }

    public Gps gps84_To_Gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        // The transforms take x as the longitude offset and y as the latitude offset from the
        // reference point.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The raw offsets are in metres-like units. Dividing by the curvature radii built from a
        // and ee, and converting radians to degrees, turns them into degree shifts.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new Gps(lat + dLat, lon + dLon);
    }

    /**
     * Iterated inverse, well under a metre off.
     */
    public Gps gcj_To_Gps84(double lat, double lon) {
        double wLat = lat, wLon = lon;
        // Fixed-point iteration: each round pushes the guess back by how far its forward
        // conversion misses the input. It stops after 10 rounds or once both misses are under 1e-9
        // degrees. Outside China the forward step returns its input, so the first round misses by
        // 0 and the input is returned unchanged.
        for (int i = 0; i < 10; i++) {
            Gps g = gps84_To_Gcj02(wLat, wLon);
            double dLat = g.getWgLat() - lat, dLon = g.getWgLon() - lon;
            wLat -= dLat;
            wLon -= dLon;
            if (Math.abs(dLat) < 1e-9 && Math.abs(dLon) < 1e-9)
                break;
        }
        return new Gps(wLat, wLon);
    }

    public Gps gcj02_To_Bd09(double lat, double lon) {
        // x_pi scales the small sine and cosine nudges applied to the radius z and the angle
        // theta.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * x_pi);
        // The result is built latitude first: the sine of theta gives lat and the cosine gives
        // lon, then fixed offsets are added to each.
        return new Gps(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public Gps bd09_To_Gcj02(double lat, double lon) {
        // Removes the fixed offsets first, then reverses the radius and angle nudges, using the
        // shifted point in place of the unknown original.
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        return new Gps(z * Math.sin(theta), z * Math.cos(theta));
    }

    public Gps bd09_To_Gps84(double lat, double lon) {
        Gps gcj = bd09_To_Gcj02(lat, lon);
        return gcj_To_Gps84(gcj.getWgLat(), gcj.getWgLon());
    }

    private static boolean outOfChina(double lat, double lon) {
        // A plain latitude/longitude rectangle test.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
