/*
 * A mutable bean for one device's state, with a plain getter and setter for each field and no
 * checks. The fragments read a few of these fields. Every list row and map marker uses gpsname as
 * its label. imei identifies the device the user picked. isOnline gives the list state.
 * newlat/newlon place map markers. speed, dir, icotype and lasttime choose the marker icon. Unset
 * fields keep Java defaults: 0 for numbers, false for flags, null for strings.
 */
package com.garneno.tng.entity;

/**
 * 设备
 */
public class Device {
    private int id;
    /**
     * imei is the key compared with DiskActivity.currImei to centre the monitor maps. It is also
     * sent with the settitle broadcast when a list row is tapped.
     */
    private String imei;
    /**
     * gpsname is the label shown in list rows and under map markers, and it is sent with the
     * settitle broadcast.
     */
    private String gpsname;
    private String status;
    /**
     * isOnline is text, not a boolean. CarListFragment shows online only for exactly "True" and
     * offline only for exactly "False"; any other value, null included, shows the third state.
     */
    private String isOnline;
    private double lat;
    private double lon;
    /**
     * newlat/newlon are the pair the monitor maps treat as WGS-84 and convert to GCJ-02, and for
     * the Baidu map further to BD-09, before placing a marker.
     */
    private double newlat;
    private double newlon;
    /**
     * dir is stored as text here, while DeviceHistory holds its dir as a float. Together with
     * speed, icotype and lasttime it is passed to MapIconUtil.getIconResourceId to pick the marker
     * image.
     */
    private String dir;
    private float speed;
    private int gps;
    private int gprs;
    private String tel;
    private String iccid;
    private String lasttime;
    private String gpstime;
    private String vol;
    private int icotype;
    private String itvtime;
    private String deviceType;
    private int islac;
    private String addre;
    private boolean lbs;
    private boolean wifi;
    private String drivename;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getGpsname() {
        return gpsname;
    }

    public void setGpsname(String gpsname) {
        this.gpsname = gpsname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getNewlat() {
        return newlat;
    }

    public void setNewlat(double newlat) {
        this.newlat = newlat;
    }

    public double getNewlon() {
        return newlon;
    }

    public void setNewlon(double newlon) {
        this.newlon = newlon;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public int getGprs() {
        return gprs;
    }

    public void setGprs(int gprs) {
        this.gprs = gprs;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getGpstime() {
        return gpstime;
    }

    public void setGpstime(String gpstime) {
        this.gpstime = gpstime;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public int getIcotype() {
        return icotype;
    }

    public void setIcotype(int icotype) {
        this.icotype = icotype;
    }

    public String getItvtime() {
        return itvtime;
    }

    public void setItvtime(String itvtime) {
        this.itvtime = itvtime;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getIslac() {
        return islac;
    }

    public void setIslac(int islac) {
        this.islac = islac;
    }

    public String getAddre() {
        return addre;
    }

    public void setAddre(String addre) {
        this.addre = addre;
    }

    public boolean isLbs() {
        return lbs;
    }

    public void setLbs(boolean lbs) {
        this.lbs = lbs;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public String getDrivename() {
        return drivename;
    }

    public void setDrivename(String drivename) {
        this.drivename = drivename;
    }
}
