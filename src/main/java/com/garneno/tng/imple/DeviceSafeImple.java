/*
 * Loads a device's safety fences from the remote service, converts each JSON entry into a
 * DeviceSafe with a short coordinate label, and delivers the list to a Handler. Delete and modify
 * requests pass the raw reply to a callback. getInstance stores the caller's Context in a static
 * field used by every request, so it must be called first. loadSafesById is loadSafes with an id
 * filter.
 */
package com.garneno.tng.imple;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garneno.tng.entity.DeviceSafe;
import com.garneno.tng.utils.AsyncServices;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.State;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备安全围栏
 */
public class DeviceSafeImple {

    private static Context mContext;

    private static DeviceSafeImple deviceSafeImple;

    public static DeviceSafeImple getInstance(Context mContext) {
        if (deviceSafeImple == null) {
            deviceSafeImple = new DeviceSafeImple();
        }
        DeviceSafeImple.mContext = mContext;
        return deviceSafeImple;
    }

    /**
     * where is sent as the whole request body. An empty reply produces no handler message at all.
     * A parse failure sends what -1, and success sends what 1 with a List<DeviceSafe>.
     */
    public void loadSafes(String where, final Handler handler) {
        AsyncServices asyncServices = new AsyncServices(mContext, State.POST, true);
        asyncServices.execute("http://api.devicecloud.example/android/userapi.ashx?method=GetSafeList", where,
                new AsyncServices.OnResult<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!ExampleUtil.isEmpty(result)) {
                            try {
                                JSONObject jo = new JSONObject(result);
                                // Fences sit under list.data. The imei is read once from the list
                                // object and copied into every entry.
                                JSONObject js = jo.getJSONObject("list");
                                JSONArray datas = js.getJSONArray("data");
                                List<DeviceSafe> safes = new ArrayList<>();
                                for (int i = 0; i < datas.length(); i++) {
                                    JSONObject jd = datas.getJSONObject(i);
                                    DeviceSafe ds = new DeviceSafe();
                                    ds.setId(jd.getInt("id"));
                                    ds.setImei(js.getString("imei"));
                                    String ll = jd.getString("latlng");
                                    // A semicolon marks a multi-point path. The label uses only
                                    // the first point, with its two numbers swapped, rounded to
                                    // four decimals and followed by "...", and the full string is
                                    // kept in paths. For 113.12346,22.54321;... the label is
                                    // 22.5432,113.1235...
                                    if (ll.indexOf(";") != -1) {
                                        String[] lls = ll.split(";");
                                        String[] ls = lls[0].split(",");
                                        double y = Double.parseDouble(ls[1]);
                                        double x = Double.parseDouble(ls[0]);
                                        String l = String.format("%.4f", y) + "," + String.format("%.4f", x);
                                        ds.setLatlng(l + "...");
                                        ds.setPaths(ll);
                                    } else {
                                        // A single point keeps its order: 22.54321,113.12346
                                        // becomes 22.5432,113.1235, and paths is not set.
                                        String[] lls = ll.split(",");
                                        double y = Double.parseDouble(lls[0]);
                                        double x = Double.parseDouble(lls[1]);
                                        String l = String.format("%.4f", y) + "," + String.format("%.4f", x);
                                        ds.setLatlng(l);
                                    }
                                    ds.setRegion(jd.getInt("region"));
                                    ds.setTypeID(jd.getInt("model"));
                                    ds.setAddre(jd.getString("address"));
                                    ds.setSafeName(jd.getString("safeName"));
                                    safes.add(ds);
                                }
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = safes;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    }
                });
    }

    public void loadSafesById(int id, final Handler handler) {
        // Builds the body as id=<id>, and the reply goes through the same parsing as loadSafes.
        loadSafes("id=" + id, handler);
    }

    /**
     * Only the fence id is sent in the request. The callback runs when the reply arrives, after
     * this method has already returned.
     */
    public boolean deletedSafe(int id, String imei, final CallbackReslut callbackReslut) {
        String par = "id=" + id;
        AsyncServices as = new AsyncServices(mContext, State.POST, true);
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=DeleteSafe", par, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String result) {
                callbackReslut.onCallResultStr(result);
            }
        });
         return false;
    }

    public void modifySafe(String par, String t, final CallbackReslut callbackReslut) {
        // t is the server method name appended to the endpoint, so this one method serves
        // whichever modify action the caller names. par is sent as the body unchanged.
        String url = "http://api.devicecloud.example/android/userapi.ashx?method=" + t;
        AsyncServices as = new AsyncServices(mContext, State.POST, true);
        as.execute(url, par, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String result) {
                callbackReslut.onCallResultStr(result);
            }
        });
    }

}
