/*
 * A bean for one message, with a plain getter and setter for each field and no validation. Unset
 * fields keep Java defaults: 0, false or null.
 */
package com.garneno.tng.entity;

/**
 * 设备消息
 */
public class DeviceMessage {
    private int id;
    private String send_id;
    private String send_name;
    /**
     * publishTime is kept as text; nothing here parses it into a date.
     */
    private String publishTime;
    /**
     * The field isread gets the accessor isIsread. Code that matches accessor names must use that
     * spelling.
     */
    private boolean isread;
    /**
     * type_id is a bare int. No constants or checks restrict its values here.
     */
    private int type_id;
    private String title;
    private String contents;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
    }

    public String getSend_name() {
        return send_name;
    }

    public void setSend_name(String send_name) {
        this.send_name = send_name;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
