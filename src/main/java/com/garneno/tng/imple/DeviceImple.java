/*
 * Wraps the device-related server calls: listing devices, reading one device's details, changing a
 * device password or folder, and logging in by IMEI. Each call posts its params through
 * AsyncServices. Some calls parse the JSON reply into Device objects and report to a Handler,
 * mostly with what 1 for data, 0 for none and -1 for failure; others pass the raw text on. One
 * shared instance is kept, and every getInstance call replaces the static context and refreshes
 * the UserImple that LoginImei writes login data to.
 */
package com.garneno.tng.imple;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garneno.tng.entity.Device;
import com.garneno.tng.utils.AsyncServices;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.Logger;
import com.garneno.tng.utils.State;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车实例化
 */
public class DeviceImple {
    private static DeviceImple deviceImple;
    private static Context mContext;
    private static UserImple userImple;

    public static DeviceImple getInstance(Context context) {
        mContext = context;
        if (deviceImple == null)
            deviceImple = new DeviceImple();
        userImple = UserImple.getInstance(mContext);
        return deviceImple;

    }

    /**
     * 加载设备列表
     *
     * @param params
     * @param loading
     * @param handler
     */
    public void loadDevices(String params, boolean loading, final Handler handler) {

        // Expects a reply shaped as list.car[]. what 1 carries the parsed List<Device>, and 0
        // means the car array is empty. -1 covers a missing car key as well as any exception,
        // including a missing list key or a bad entry.
        new AsyncServices(mContext, State.POST, loading).execute("http://api.service-host.example/android/userapi.ashx?method=CarList", params,
                new AsyncServices.OnResult<String>() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result).getJSONObject("list");
                            if (json.has("car")) {
                                JSONArray jsonArray = json.getJSONArray("car");
                                if (jsonArray.length() > 0) {
                                    List<Device> list = new ArrayList<Device>();
                                    // setList throws on the first bad entry. The exception lands
                                    // in the catch below, so the partly filled list is never sent.
                                    setList(list, jsonArray);
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = list;
                                    handler.sendMessage(message);

                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(-1);
                        }

                    }
                });

    }

    /**
     * 加载设备列表
     *
     * @param params
     * @param handler
     */
    public void loadDevices(String params, final Handler handler) {

        // Unlike the three-argument overload, this sends the raw reply string with what 1 whatever
        // it contains, even when empty, and always passes true for loading.
        new AsyncServices(mContext, State.POST, true).execute("http://api.service-host.example/android/userapi.ashx?method=CarList", params,
                new AsyncServices.OnResult<String>() {
                    @Override
                    public void onResult(String result) {

                        Message message = new Message();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);

                    }
                });

    }

    /**
     * 加载设备列表
     *
     * @param params
     * @param handler
     */
    public void loadDevice(String params, boolean loading, final Handler handler) {

        // Uses the same request and raw-string result as the two-argument loadDevices, with the
        // loading flag chosen by the caller.
        new AsyncServices(mContext, State.POST, loading).execute("http://api.service-host.example/android/userapi.ashx?method=CarList", params,
                new AsyncServices.OnResult<String>() {
                    @Override
                    public void onResult(String result) {

                        Message message = new Message();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);

                    }
                });

    }

    /**
     * 修改设备密码
     *
     * @param params
     * @param callbackReslut
     */
    public void modifyDevicePwd(String params, final CallbackReslut callbackReslut) {

        // The reply is passed to the callback unparsed; success must be judged by the caller.
        new AsyncServices(mContext, State.POST, true).execute("http://api.service-host.example/android/userapi.ashx?method=modifyDevicePwd", params,
                new AsyncServices.OnResult<String>() {
                    @Override
                    public void onResult(String result) {
                        callbackReslut.onCallResultStr(result);
                    }
                });
    }

    /**
     * @param imei
     * @param handler
     */
    public void loadDevieInfo(String imei, final Handler handler) {
        // The imei string itself is the POST body. The message always has what 1. obj is null when
        // the reply lacks sn or fails to parse, so the Handler must check it.
        new AsyncServices(mContext, State.POST, true).execute("http://api.service-host.example/android/userapi.ashx?method=DeviceInfo", imei,
                new AsyncServices.OnResult<String>() {
                    @Override
                    public void onResult(String result) {

                        Device device = getDeviceInfo(result);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = device;
                        handler.sendMessage(msg);

                    }
                });

    }

    /**
     * 获取设备信息
     *
     * @param result
     * @return
     */
    private Device getDeviceInfo(String result) {

        // Returns a Device only when the reply has an sn key and every required key parses; any
        // JSONException yields null.
        Device device = null;
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("sn")) {
                device = new Device();
                device.setGpsname(json.getString("gpsname"));
                // Key names differ from field names: sn fills imei, mob fills tel, icon fills
                // icotype, and uid fills deviceType.
                device.setImei(json.getString("sn"));
                device.setTel(json.getString("mob"));
                device.setIcotype(json.getInt("icon"));

                device.setDeviceType(json.getString("uid"));
                device.setLbs(json.getBoolean("lbs"));
                device.setLasttime(json.getString("lasttime"));
                // With no iccid key, the mob value stands in for it, so both fields then hold the
                // same text.
                if (json.has("iccid"))
                    device.setIccid(json.getString("iccid"));
                else
                    device.setIccid(json.getString("mob"));
                device.setWifi(json.getBoolean("wifi"));
                // drivename is optional and left unset when absent. lbs and wifi must be booleans
                // or the text true or false, or JSONException clears the result.
                if (json.has("drivename"))
                    device.setDrivename(json.getString("drivename"));
            }

        } catch (JSONException e) {
            Logger.e("getDeviceInfo", e.toString());
            device = null;
        }
        return device;

    }

    public void modifyDeviceFolder(String params, final CallbackReslut callbackReslut) {

        // Posts to the UpdataDevice method and returns the raw reply to the callback.
        new AsyncServices(mContext, State.POST, true).execute("http://api.service-host.example/android/userapi.ashx?method=UpdataDevice", params,
                new AsyncServices.OnResult<String>() {
                    @Override
                    public void onResult(String result) {
                        callbackReslut.onCallResultStr(result);
                    }
                });

    }

    /**
     * Appends one Device per array entry, in array order, to the caller's list. A missing key
     * throws JSONException and a non-numeric speed throws NumberFormatException. Both propagate to
     * the caller, and earlier entries stay added.
     */
    private void setList(List<Device> hList, JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            Device device = new Device();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            device.setStatus(jsonObject.getString("sta"));
            device.setGpsname(jsonObject.getString("gpsname"));
            String dir = jsonObject.getString("dir");
            device.setDir(dir);
            String imei = jsonObject.getString("imei");
            device.setImei(imei);
            int id = jsonObject.getInt("id");
            device.setId(id);
            // weidu and jindu fill lat and lon, while the lat and lon keys fill newlat and newlon,
            // so a Device carries two coordinate pairs.
            device.setLat(jsonObject.getDouble("weidu"));
            device.setLon(jsonObject.getDouble("jindu"));

            device.setNewlat(jsonObject.getDouble("lat"));
            device.setNewlon(jsonObject.getDouble("lon"));

            device.setGps(jsonObject.getInt("gps"));
            device.setGprs(jsonObject.getInt("gprs"));

            String tel = jsonObject.getString("tel");
            device.setTel(tel);

            String lastTime = jsonObject.getString("lasttime");
            device.setLasttime(lastTime);

            String gpsTime = jsonObject.getString("gpstime");
            device.setGpstime(gpsTime);

            String vol = jsonObject.getString("vol");
            device.setVol(vol);

            device.setIcotype(jsonObject.getInt("iconType"));
            String itvtime = jsonObject.getString("itvtime");
            device.setItvtime(itvtime);
            device.setDeviceType(jsonObject.getString("deviceType"));
            // An empty islac string becomes 2. Otherwise getInt also accepts a numeric string such
            // as "1".
            if (jsonObject.getString("islac").equals(""))
                device.setIslac(2);
            else
                device.setIslac(jsonObject.getInt("islac"));
            device.setIsOnline(jsonObject.getString("isOnline"));
            String speed = jsonObject.getString("spe");
            device.setAddre(jsonObject.getString("addre"));
            // When ExampleUtil.isEmpty reports the speed empty, it becomes "0": "" gives 0.0f and
            // "35.5" gives 35.5f.
            if (ExampleUtil.isEmpty(speed))
                speed = "0";
            device.setSpeed(Float.parseFloat(speed));

            hList.add(device);
        }

    }

    //IMEI 登录
    public void LoginImei(String param, final Handler handler) {
        // An id key signals success. The raw reply becomes the stored user info, log type is set
        // to 0, the sn value goes through setSortId and sortID through setUid, and the text is
        // sent with what 1.
        new AsyncServices(mContext, State.POST, true).execute("http://api.service-host.example/android/userapi.ashx?method=LoginImei", param, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String text) {
                try {
                    JSONObject json = new JSONObject(text);
                    if (json.has("id")) {
                        // These stores run in order before the message. If sn or sortID is
                        // missing, user info and log type are already saved when -1 is sent.
                        userImple.setUserinfo(text);
                        userImple.setLogType(Integer.valueOf(0));
                        userImple.setSortId(json.getString("sn"));
                        userImple.setUid(json.getInt("sortID"));

                        Message message = new Message();
                        message.obj = text;
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        // A parsed reply without id sends 0; unparsable text sends -1.
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

}
