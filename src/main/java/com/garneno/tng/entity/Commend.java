/*
 * A mutable bean with one private field and one plain getter and setter for each value. There is
 * no validation and no derived state. Fields that are never set keep Java defaults: 0 for id, null
 * for the strings and false for both flags.
 */
package com.garneno.tng.entity;

/**
 * 指令
 */
public class Commend {
    private int id;
    private String imei;
    private String cmd;
    private String msg;
    /**
     * send_time and respone_time are kept as text exactly as given; nothing here parses or
     * compares them.
     */
    private String send_time;
    private String respone_msg;
    private String respone_time;
    private boolean revice;
    private boolean ok;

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

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getRespone_msg() {
        return respone_msg;
    }

    public void setRespone_msg(String respone_msg) {
        this.respone_msg = respone_msg;
    }

    public String getRespone_time() {
        return respone_time;
    }

    public void setRespone_time(String respone_time) {
        this.respone_time = respone_time;
    }

    public boolean isRevice() {
        return revice;
    }

    public void setRevice(boolean revice) {
        this.revice = revice;
    }

    /**
     * The accessor pair for ok is isOK/setOK, not isOk/setOk, so code that matches accessor names
     * must use that spelling.
     */
    public boolean isOK() {
        return ok;
    }

    public void setOK(boolean ok) {
        this.ok = ok;
    }
}
