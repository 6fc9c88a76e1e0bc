/*
 * A bean for one track point, with a plain getter and setter for each field. Coordinates,
 * direction and speed are floats, islac is an int and gpstime is unparsed text. Nothing is
 * validated.
 */
package com.garneno.tng.entity;

/**
 * 历史轨迹点
 */
public class DeviceHistory {
    /**
     * A float keeps about seven significant digits. A latitude near 39.915 therefore keeps only
     * about five decimals, roughly metre scale, which is coarser than the doubles in Device.
     */
    private float lat;
    private float lon;
    private float dir;
    private float speed;
    private int islac;
    private String gpstime;

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getDir() {
        return dir;
    }

    public void setDir(float dir) {
        this.dir = dir;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getIslac() {
        return islac;
    }

    public void setIslac(int islac) {
        this.islac = islac;
    }

    public String getGpstime() {
        return gpstime;
    }

    public void setGpstime(String gpstime) {
        this.gpstime = gpstime;
    }
}
