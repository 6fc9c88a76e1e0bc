/*
 * Account settings are kept as key/value pairs in a SharedPreferences that each subclass supplies.
 * The concrete accessors take the preferences explicitly, read with a fixed key and a fallback
 * value, and write each value at once with commit. The abstract, parameter-free accessors are left
 * to the subclass to implement.
 */
package com.garneno.tng.entity;

import android.content.SharedPreferences;

import com.garneno.tng.gps.MapType;

/**
 * Account fields, kept in the SharedPreferences the subclass gives.
 */
public abstract class User {

    public abstract String getUserinfo();

    public abstract void setUserinfo(String userinfo);

    public abstract String getAccount();

    public abstract void setAccount(String account);

    public abstract String getPwd();

    public abstract void setPwd(String pwd);

    public abstract void setSortId(String sortId);

    public abstract String getSortId();

    public abstract void setUid(int id);

    public abstract int getUid();

    /**
     * This is the preferences file the subclass hands over for its own account data.
     */
    public abstract SharedPreferences getUserSP();

    public String getUserinfo(SharedPreferences sp) {
        // An account with no saved userinfo reads as the empty string, never null. The same holds
        // for account, pwd and sortId.
        return sp.getString("userinfo", "");
    }

    public void setUserinfo(String userinfo, SharedPreferences sp) {
        // commit writes to disk on the calling thread before it returns. Its boolean result is
        // ignored, so a failed write goes unnoticed here.
        sp.edit().putString("userinfo", userinfo).commit();
    }

    public String getAccount(SharedPreferences sp) {
        return sp.getString("account", "");
    }

    public void setAccount(String account, SharedPreferences sp) {
        sp.edit().putString("account", account).commit();
    }

    public String getPwd(SharedPreferences sp) {
        return sp.getString("pwd", "");
    }

    public void setPwd(String pwd, SharedPreferences sp) {
        sp.edit().putString("pwd", pwd).commit();
    }

    public String getMapType(SharedPreferences sp) {
        // When no map type has been saved, the value is MapType.BAIDU.toString().
        return sp.getString("mapType", MapType.BAIDU.toString());
    }

    public void setMapType(String mapType, SharedPreferences sp) {
        sp.edit().putString("mapType", mapType).commit();
    }

    public int getLogType(SharedPreferences sp) {
        return sp.getInt("logType", 0);
    }

    public void setLogType(Integer logType, SharedPreferences sp) {
        // The Integer is unboxed for putInt, so a null logType throws NullPointerException before
        // anything is written.
        sp.edit().putInt("logType", logType).commit();
    }

    public String getSortId(SharedPreferences sp) {
        return sp.getString("sortId", "");
    }

    public void setSortId(String sortId, SharedPreferences sp) {
        sp.edit().putString("sortId", sortId).commit();
    }

    public int getUid(SharedPreferences sp) {
        // A uid that was never saved reads as 0, the same as an explicitly stored 0.
        return sp.getInt("uid", 0);
    }

    public void setUid(int uid, SharedPreferences sp) {
        sp.edit().putInt("uid", uid).commit();
    }
}
