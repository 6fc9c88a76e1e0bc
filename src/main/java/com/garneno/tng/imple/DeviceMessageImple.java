/*
 * Fetches a device's messages page by page from a remote service, turns the JSON reply into
 * DeviceMessage objects and hands them to a caller's Handler, and sends delete requests whose raw
 * reply goes to a callback. A single shared instance keeps the latest Context in a static field
 * that every request passes to AsyncServices, so getInstance must run before any request.
 * loadDeviceMessage also stores the page count from the last successful reply in static TOTALPAGE,
 * which hasMore, hasOnMore and hasOffMore compare against. Until such a reply arrives they see
 * zero and return false for any non-negative page.
 */
package com.garneno.tng.imple;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garneno.tng.entity.DeviceMessage;
import com.garneno.tng.utils.AsyncServices;
import com.garneno.tng.utils.State;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DeviceMessage
 */

public class DeviceMessageImple {

    /**
     * Page count derived from the cou total of the last successful load. It is shared by the
     * instance and the static checks, and it is left unchanged when a load fails or returns
     * nothing.
     */
    private static int TOTALPAGE;

    private static Context mContext;

    private static DeviceMessageImple deviceMessageImple;

    /**
     * Page size sent with every load request, and the divisor used when computing TOTALPAGE.
     */
    private static final int COUNT = 50;

    public static DeviceMessageImple getInstance(Context mContext) {
        if (deviceMessageImple == null) {
            deviceMessageImple = new DeviceMessageImple();
        }
        // The Context is replaced on every call, even when the instance already exists, so later
        // requests use the most recent caller's Context.
        DeviceMessageImple.mContext = mContext;
        return deviceMessageImple;
    }

    /**
     * 加载消息
     * @param p
     * @param where
     * @param begin
     * @param handler
     */
    public void loadDeviceMessage(final int p, String where, String begin, final Handler handler) {
        final List<DeviceMessage> msgs = new ArrayList<>();
        // Parameters are concatenated into one form-style body as given; pageIndex is p and
        // pageSize is COUNT.
        String par = "strWhere=" + where + "&begin=" + begin + "&pageIndex=" + p + "&pageSize=" + COUNT;
        AsyncServices as = new AsyncServices(mContext, State.POST, true);
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=DeviceMessage", par, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String result) {
                try {

                    JSONObject jo = new JSONObject(result);
                    // A missing or non-positive total means there are no messages. The handler
                    // gets what 0, and TOTALPAGE keeps its previous value.
                    if (!jo.has("cou") || jo.getInt("cou") <= 0) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    JSONArray datas = jo.getJSONArray("data");
                    // A positive total with an empty data array is treated the same way, as what
                    // 0.
                    if (datas.length() <= 0) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    for (int i = 0; i < datas.length(); i++) {
                        DeviceMessage ds = new DeviceMessage();
                        JSONObject jd = datas.getJSONObject(i);
                        ds.setId(jd.getInt("id"));
                        ds.setSend_id(jd.getString("send_id"));
                        ds.setSend_name(jd.getString("send_name"));
                        ds.setPublishTime(jd.getString("send_time"));
                        // isread arrives as a string and is lower-cased, so True or TRUE parse as
                        // true and any other text gives false.
                        ds.setIsread(Boolean.parseBoolean(jd.getString("isread").toLowerCase()));
                        ds.setType_id(jd.getInt("type_id"));
                        ds.setTitle(jd.getString("title"));
                        ds.setContents(jd.getString("content"));
                        msgs.add(ds);
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = msgs;
                    // Rounds the total up to whole pages, with a minimum of one. cou 120 gives
                    // 120/50 = 2, plus 1 for the remainder 20, so 3. cou 100 gives exactly 2. cou
                    // 30 gives 0, which becomes 1.
                    TOTALPAGE = jo.getInt("cou") / COUNT;
                    if (TOTALPAGE == 0) {
                        TOTALPAGE = 1;
                    } else {
                        TOTALPAGE = TOTALPAGE + (jo.getInt("cou") % COUNT == 0 ? 0 : 1);
                    }
                    // what 1 carries the List<DeviceMessage> in obj. TOTALPAGE is updated before
                    // the send, so the handler can call hasMore at once.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any JSON or parsing error, including a missing field in a single entry,
                    // discards the whole page and reports what -1.
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * 删除全部消息
     * @param imei
     * @param callbackReslut
     */
    public void deleteMessageAll(String imei, final CallbackReslut callbackReslut) {
        // Clears all messages for the device given by imei. The server reply is passed to the
        // callback unparsed.
        String par = "imei=" + imei;
        AsyncServices
                as = new AsyncServices(mContext, State.POST, true);
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=DeleteMsg", par, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String result) {
                callbackReslut.onCallResultStr(result);
            }
        });
    }

    /**
     * 删除单个消息
     * @param id
     * @param callbackReslut
     */
    public void deleteMessageOne(final int id, final CallbackReslut callbackReslut) {
        // Uses the same server method as deleteMessageAll but sends msgID instead of imei,
        // targeting one message.
        String par = "msgID=" + id;
        AsyncServices as = new AsyncServices(mContext, State.POST, true);
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=DeleteMsg", par, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String result) {
                callbackReslut.onCallResultStr(result);
            }
        });
    }

    /**
     * 是否还有分页
     * @param p
     * @return
     */
    public boolean hasMore(int p) {
        // True while p is below the last computed page count. With 3 pages, p of 2 gives true and
        // p of 3 gives false.
        return p < TOTALPAGE;
    }

    /**
     * Static forms of hasMore that read the same TOTALPAGE, so they answer for whichever load
     * finished last.
     */
    public static boolean hasOnMore(int p) {
        return p < TOTALPAGE;
    }

    public static boolean hasOffMore(int p) {
        return p < TOTALPAGE;
    }

}
