/*
 * Converts one WGS-84 point to GCJ-02, then to BD-09, and back from each. It measures every
 * result's distance from the start in metres and checks the shifts and round trips against fixed
 * bounds.
 */
package com.garneno.tng.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The datum conversions the fence editors use: shifted by the real offset, and back within a metre. */
public class PositionUtilTest {
    private static double metres(double lat1, double lon1, Gps g) {
        // Flat-earth approximation: 111,320 m per degree of latitude, with longitude scaled by
        // cos(lat). At 22.5431° one degree east is about 102,800 m.
        double dy = (g.getWgLat() - lat1) * 111320, dx = (g.getWgLon() - lon1) * 111320 * Math.cos(Math.toRadians(lat1));
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Test
    public void wgsToGcjAndBd09AndBackLandWithinAMetre() {
        PositionUtil p = PositionUtil.getInstance();
        double lat = 22.5431, lon = 113.9402;
        Gps gcj = p.gps84_To_Gcj02(lat, lon);
        Gps bd = p.gcj02_To_Bd09(gcj.getWgLat(), gcj.getWgLon());
        double shift = metres(lat, lon, gcj), bdShift = metres(lat, lon, bd);
        assertTrue("GCJ-02 shift " + shift, shift > 200 && shift < 800);
        // BD-09 is computed from the GCJ-02 point, so its offset must exceed the GCJ-02 offset by
        // more than 300 m.
        assertTrue("BD-09 shift " + bdShift, bdShift > shift + 300 && bdShift < 2000);
        assertTrue(metres(lat, lon, p.gcj_To_Gps84(gcj.getWgLat(), gcj.getWgLon())) < 1);
        assertTrue(metres(lat, lon, p.bd09_To_Gps84(bd.getWgLat(), bd.getWgLon())) < 1);
    }
}
