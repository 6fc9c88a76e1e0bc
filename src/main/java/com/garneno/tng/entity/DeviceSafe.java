/*
 * A bean for one fence record, with a plain getter and setter for each field and no checks. Unset
 * ints stay 0 and unset strings stay null.
 */
package com.garneno.tng.entity;

/**
 * 安全围栏
 */
public class DeviceSafe {
    private int id;
    private String imei;
    /**
     * latlng and paths are raw strings. Any parsing into points is done by whoever reads them, not
     * here.
     */
    private String latlng;
    private String paths;
    /**
     * region and typeID are plain ints with no range check. A setter accepts any value, negative
     * ones included.
     */
    private int region;
    private int typeID;
    private String addre;
    private String safeName;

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

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public String getPaths() {
        return paths;
    }

    public void setPaths(String paths) {
        this.paths = paths;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getAddre() {
        return addre;
    }

    public void setAddre(String addre) {
        this.addre = addre;
    }

    public String getSafeName() {
        return safeName;
    }

    public void setSafeName(String safeName) {
        this.safeName = safeName;
    }
}
