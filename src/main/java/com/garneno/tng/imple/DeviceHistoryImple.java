/*
 * Loads a device's track history from the HistoryList method and turns the list.history array into
 * DeviceHistory points. Results go to a Handler: what 1 with the list in obj, 0 for an empty reply
 * or an empty array, and -1 for any other exception, such as unparsable JSON or a missing list or
 * history key. One shared instance is kept, and getInstance replaces the static context before
 * returning it.
 */
package com.garneno.tng.imple;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garneno.tng.entity.DeviceHistory;
import com.garneno.tng.utils.AsyncServices;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.Logger;
import com.garneno.tng.utils.State;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史轨迹
 */

public class DeviceHistoryImple {
    private static DeviceHistoryImple deviceHistoryImple;
    private static Context mContext;

    public static DeviceHistoryImple getInstance(Context context) {
        mContext = context;
        if (deviceHistoryImple == null)
            deviceHistoryImple = new DeviceHistoryImple();
        return deviceHistoryImple;
    }

    public void loadHistory(String params, String start, String end, final Handler handler) {

        new AsyncServices(mContext, State.POST, true).execute("http://api.service-host.example/android/userapi.ashx?method=HistoryList", params, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String text) {

                Log.d("========返回数据==========", text);
                try {
                    if (ExampleUtil.isEmpty(text)) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    JSONObject json = new JSONObject(text);

                    JSONArray jsonArray = json.getJSONObject("list").getJSONArray("history");
                    // Entries that fail to parse are logged and skipped. The list can therefore be
                    // shorter than the array, and can even be empty while still being sent with
                    // what 1.
                    if (jsonArray.length() > 0) {
                        List<DeviceHistory> list = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                DeviceHistory info = new DeviceHistory();
                                // Each number is read as a double and narrowed to float. Near 116
                                // degrees a float steps in increments of about 0.0000076 degree,
                                // so coordinates are rounded to that grain.
                                info.setDir((float) jo.getDouble("dir"));
                                info.setSpeed((float) jo.getDouble("spe"));
                                info.setLat((float) jo.getDouble("lat"));
                                info.setLon((float) jo.getDouble("lon"));
                                // islac must be an integer here and gpstime a string. A missing
                                // key throws inside the per-item try and drops only this point.
                                info.setIslac(jo.getInt("islac"));
                                info.setGpstime(jo.getString("gpstime"));
                                list.add(info);
                            } catch (Exception e) {
                                Logger.e("loadHistory.for", e.toString());
                            }
                        }
                        Message message = new Message();
                        message.what = 1;
                        message.obj = list;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        });

    }
}
