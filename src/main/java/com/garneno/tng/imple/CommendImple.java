/*
 * Fetches a device's command history and sends new commands through AsyncServices POST requests.
 * The two list loaders turn the reply's data array into Commend objects and report to a Handler:
 * what 1 with the list in obj, 0 when the reply has no data key, and -1 when the text is empty or
 * the JSON fails to parse. sendCommend hands the raw reply to a CallbackReslut unparsed. One
 * shared instance is used, and each getInstance call replaces the static context that the next
 * request uses.
 */
package com.garneno.tng.imple;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garneno.tng.entity.Commend;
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
 * 指令处理类
 */
public class CommendImple {
    private static CommendImple commendImple;
    private static Context mContext;

    /**
     * Nothing in this class changes this value, so it stays 1. Every hasMore-style check is
     * therefore true only for a page number of 0 or below.
     */
    private static int TOTALPAGE = 1;//总页数

    private static final int COUNT = 50;// 一页数量

    public static CommendImple getInstance(Context context) {
        if (commendImple == null)
            commendImple = new CommendImple();
        mContext = context;
        return commendImple;
    }


    /**
     * params is posted unchanged; loadCommendList builds it for paged queries.
     */
    public void loadCommendAll(String params, boolean loadingTip, final Handler handler) {
        new AsyncServices(mContext, State.POST, loadingTip).execute("http://api.service-host.example/android/userapi.ashx?method=GetOrderList", params, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String text) {
                Logger.d("CommendAll", text);
                // ExampleUtil.isEmpty decides emptiness. An empty reply sends -1 and skips
                // parsing, the same code as a parse failure, so the Handler cannot tell the two
                // apart.
                if (ExampleUtil.isEmpty(text)) {
                    handler.sendEmptyMessage(-1);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(text);
                    // An empty data array still takes this branch and sends what 1 with an empty
                    // list; only a missing key sends 0.
                    if (json.has("data")) {
                        List<Commend> list = new ArrayList();

                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every listed key is required. getString or getInt throws
                            // JSONException on a missing key, which drops the whole list and sends
                            // -1 rather than skipping the entry.
                            JSONObject jsonCom = jsonArray.getJSONObject(i);
                            Commend commend = new Commend();
                            commend.setCmd(jsonCom.getString("cmd"));
                            commend.setMsg(jsonCom.getString("msg"));
                            commend.setId(jsonCom.getInt("id"));
                            commend.setImei(jsonCom.getString("imei"));
                            commend.setMsg(jsonCom.getString("msg"));
                            commend.setSend_time(jsonCom.getString("time"));

                            commend.setRespone_msg(jsonCom.getString("response_message"));
                            commend.setRespone_time(jsonCom.getString("response_time"));
                            // Lower-casing lets parseBoolean accept any capitalization: "True"
                            // becomes true, while any other text such as "1" or "yes" becomes
                            // false.
                            String isOk = jsonCom.getString("isOK").toLowerCase();
                            String isRevice = jsonCom.getString("isReceive").toLowerCase();
                            commend.setRevice(Boolean.parseBoolean(isRevice));
                            commend.setOK(Boolean.parseBoolean(isOk));
                            list.add(commend);
                        }
                        // obj holds a List<Commend> that the receiving Handler must cast back.
                        Message message = new Message();
                        message.obj = list;
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        //已无数据
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        });

    }

    /**
     * 查询指令列表
     *
     * @param imei
     * @param handler
     */
    public void loadCommendList(String imei, int indexPage, Handler handler) {
        // Example: imei 123 and page 2 give imei=123&pageindex=2&pagesize=50. loadingTip is always
        // true here.
        String params = "imei=" + imei + "&pageindex=" + indexPage + "&pagesize=" + COUNT;

        loadCommendAll(params, true, handler);
    }

    /**
     * Uses the same parsing and Handler codes as loadCommendAll, against the GetOrderListByCmd
     * method, without logging the reply.
     */
    public void loadCommend(String params, boolean loading, final Handler handler) {

        new AsyncServices(mContext, State.POST, loading).execute("http://api.service-host.example/android/userapi.ashx?method=GetOrderListByCmd", params, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String text) {
                if (ExampleUtil.isEmpty(text)) {
                    handler.sendEmptyMessage(-1);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(text);
                    if (json.has("data")) {
                        List<Commend> list = new ArrayList();

                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonCom = jsonArray.getJSONObject(i);
                            Commend commend = new Commend();
                            commend.setCmd(jsonCom.getString("cmd"));
                            commend.setMsg(jsonCom.getString("msg"));
                            commend.setId(jsonCom.getInt("id"));
                            commend.setImei(jsonCom.getString("imei"));
                            commend.setMsg(jsonCom.getString("msg"));
                            commend.setSend_time(jsonCom.getString("time"));

                            commend.setRespone_msg(jsonCom.getString("response_message"));
                            commend.setRespone_time(jsonCom.getString("response_time"));
                            String isOk = jsonCom.getString("isOK").toLowerCase();
                            String isRevice = jsonCom.getString("isReceive").toLowerCase();

                            commend.setRevice(Boolean.parseBoolean(isRevice));
                            commend.setOK(Boolean.parseBoolean(isOk));
                            list.add(commend);
                        }
                        Message message = new Message();
                        message.obj = list;
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        //已无数据
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        });

    }

    //发送指令
    public void sendCommend(String params, boolean loading, final CallbackReslut callbackReslut) {

        // The reply text, empty or not, goes straight to the callback; checking success is left to
        // the caller.
        new AsyncServices(mContext, State.POST, loading).execute("http://api.service-host.example/android/userapi.ashx?method=SendDeviceCmd", params, new AsyncServices.OnResult<String>() {

            @Override
            public void onResult(String text) {
                callbackReslut.onCallResultStr(text);
            }
        });
    }

    /**
     * 判断是否还有数据
     *
     * @param cur_page
     * @return
     */
    public boolean hasMore(int cur_page) {
        // With TOTALPAGE at 1, hasMore(0) is true and hasMore(1) is false. The two variants below
        // apply the same test.
        return cur_page < TOTALPAGE;
    }

    /**
     * 判断是否还有数据
     *
     * @param cur_page
     * @return
     */
    public boolean hasOnMore(int cur_page) {
        return cur_page < TOTALPAGE;
    }

    public boolean hasOffMore(int cur_page) {
        return cur_page < TOTALPAGE;
    }
}
