/*
 * Plain mutable holder for one position fix: latitude and longitude, an accuracy radius kept in
 * redius, and a heading. GdLocationClient fills one per AMap update and sends it through a
 * Handler.
 */
package com.garneno.tng.gps;

public class GPSLocation {
    private double lat;
    private double lon;
    private float redius;
    private float direction;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getRedius() {
        return redius;
    }

    public float getDirection() {
        return direction;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setRedius(float redius) {
        this.redius = redius;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }
}
