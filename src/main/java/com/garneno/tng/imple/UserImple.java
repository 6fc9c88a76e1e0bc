/*
 * Keeps the logged-in user's details in a private SharedPreferences file named User and performs
 * login and account-update requests. Most getters and setters defer to the User base class,
 * passing this object's preferences so the base class reads and writes there; ys, iconType and
 * userlist are handled directly. Login stores the reply's profile, login type, sort id and uid
 * before notifying the Handler. A JSON list of saved logins is kept under userlist, where each
 * save replaces an earlier entry with the same username.
 */
package com.garneno.tng.imple;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.garneno.tng.entity.User;
import com.garneno.tng.utils.AsyncServices;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.State;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DoUser
 */

public class UserImple extends User {

    /**
     * Opened once in the constructor. getUserSP returns it, which is how the base class methods
     * reach the same file.
     */
    private SharedPreferences sp;
    private Context mContext;
    private static UserImple user;

    /**
     * The Context is captured only on first creation, and later calls ignore their argument. The
     * constructor is public, so other instances over the same file can also exist.
     */
    public static UserImple getInstance(Context context) {
        if (user == null) {
            user = new UserImple(context);
        }
        return user;
    }

    public UserImple(Context context) {
        this.mContext = context;
        sp = mContext.getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    @Override
    public String getUserinfo() {
        return super.getUserinfo(getUserSP());
    }

    @Override
    public void setUserinfo(String userinfo) {
        super.setUserinfo(userinfo, getUserSP());
    }

    @Override
    public String getAccount() {
        return super.getAccount(getUserSP());
    }

    @Override
    public void setAccount(String account) {
        super.setAccount(account, getUserSP());
    }

    @Override
    public String getPwd() {
        return super.getPwd(getUserSP());
    }

    @Override
    public void setPwd(String pwd) {
        super.setPwd(pwd, getUserSP());
    }

    public String getMapType() {
        return super.getMapType(getUserSP());
    }

    public void setMapType(String mapType) {
        super.setMapType(mapType, getUserSP());
    }

    public void setDisplayYs(int a) {
        // commit writes synchronously on the calling thread before returning.
        sp.edit().putInt("ys", a).commit();
    }

    public int getDisplayYs() {
        // Returns 0 when ys has never been stored.
        return sp.getInt("ys", 0);
    }

    public void setLogType(Integer logType) {
        if (logType.equals("")) {
            return;
        }
        super.setLogType(logType, getUserSP());
    }

    public int getIconType() {
        // Returns 22 when no icon type has been stored.
        return sp.getInt("iconType", 22);
    }

    public void setIconType(int iconType) {
        sp.edit().putInt("iconType", iconType).commit();
    }


    public int getLogType() {
        return super.getLogType(getUserSP());
    }

    @Override
    public void setSortId(String sortId) {

        // An empty sortId is ignored and the stored value stays in place; a null sortId throws
        // here.
        if (sortId.equals("")) {
            return;
        }
        super.setSortId(sortId, getUserSP());
    }

    @Override
    public String getSortId() {
        return super.getSortId(getUserSP());
    }

    @Override
    public void setUid(int id) {
        super.setUid(id, getUserSP());
    }

    @Override
    public int getUid() {
        return super.getUid(getUserSP());
    }

    @Override
    public SharedPreferences getUserSP() {
        return sp;
    }

    public void setLoginInfo(String json) {
        // Empty input leaves the stored list untouched.
        if (ExampleUtil.isEmpty(json)) {
            return;
        }
        String oldjson = getLogInfo();
        try {
            JSONObject oldjo = new JSONObject(oldjson);
            JSONArray jas = oldjo.getJSONArray("list");

            JSONObject newjson = new JSONObject(json);
            // Removes the first stored entry whose username matches, then appends the new entry. A
            // repeated login therefore moves that account to the end of the list with its latest
            // data.
            for (int i = 0; i < jas.length(); i++) {
                JSONObject j = jas.getJSONObject(i);
                // Both objects must contain username. If either lacks it, getString throws and
                // nothing is saved.
                if (newjson.getString("username").equals(j.getString("username"))) {
                    oldjo.getJSONArray("list").remove(i);
                    break;
                }
            }
            oldjo.getJSONArray("list").put(newjson);
            // json now holds the whole updated list object, and that object is what gets stored.
            json = oldjo.toString();
        } catch (JSONException e1) {
            // Malformed stored JSON or malformed input aborts the save and leaves the stored list
            // unchanged.
            return;
        }
        sp.edit().putString("userlist", json).commit();
    }

    /**
     * position indexes the stored list in insertion order. An out-of-range position removes
     * nothing, and the same list is written back.
     */
    public void removeLoginInfo(int position) {
        String oldjson = getLogInfo();
        try {
            JSONObject oldjo = new JSONObject(oldjson);
            oldjo.getJSONArray("list").remove(position);
            oldjson = oldjo.toString();
            sp.edit().putString("userlist", oldjson).commit();
        } catch (JSONException e) {
        }
    }

    public String getLogInfo() {
        // With nothing stored, returns an object with an empty list, so callers can look up list
        // without a null check.
        return sp.getString("userlist", "{\"list\":[]}");
    }

    public void Login(String par, final Handler handler) {
        AsyncServices as = new AsyncServices(mContext, State.POST, true);
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=logUser", par, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // A reply that has an id counts as success. Any other parseable reply is a
                    // failed login (what 0), and an unparseable reply gives what -1.
                    if (jo.has("id")) {
                        // Stores the full reply, sets login type 1, and saves the id both as a
                        // text sort id and as an integer uid. A non-numeric id throws after the
                        // first three writes, so those writes remain and the handler gets what -1.
                        setUserinfo(result);
                        setLogType(1);
                        setSortId(jo.getString("id"));
                        setUid(Integer.parseInt(jo.getString("id")));
                        Message msg = new Message();
                        // obj carries the raw reply string, not a parsed object.
                        msg.obj = result;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * par is the complete body prepared by the caller, and the reply is returned unparsed.
     */
    public void modifyPwd(String par, final CallbackReslut callbackReslut) {
        AsyncServices as = new AsyncServices(mContext, State.POST, true);
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=modifyUserByUser",
                par, new AsyncServices.OnResult<String>() {

                    @Override
                    public void onResult(String result) {
                        callbackReslut.onCallResultStr(result);
                    }

                });
    }

    /**
     * Same flow as modifyPwd, sent to the name-change server method.
     */
    public void modifyNameByUser(String par, final CallbackReslut callbackReslut) {
        AsyncServices as = new AsyncServices(mContext, State.POST, true);
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=modifyNameByUser",
                par, new AsyncServices.OnResult<String>() {

                    @Override
                    public void onResult(String result) {
                        callbackReslut.onCallResultStr(result);
                    }

                });
    }


}
