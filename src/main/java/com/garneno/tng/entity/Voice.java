/*
 * A bean for one voice entry: id, length in seconds, path, name and time. It has a plain getter
 * and setter for each field and no validation.
 */
package com.garneno.tng.entity;

/**
 * 语音
 */
public class Voice {
    private int id;
    /**
     * seconds is a whole number with no range check, so zero or negative values pass through
     * unchanged.
     */
    private int seconds;
    private String path;
    private String name;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
