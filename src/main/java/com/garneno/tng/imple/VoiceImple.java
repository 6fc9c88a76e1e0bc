/*
 * Lists a device's voice recordings from the remote service, sorts them newest first and sends
 * them to a Handler, and sends delete requests whose raw reply goes to a callback. downloadFleAmr
 * saves one recording file to external storage through FileUtils. The singleton keeps the caller's
 * Context in a static field that each getInstance call replaces, so every request uses the latest
 * one.
 */
package com.garneno.tng.imple;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.garneno.tng.entity.Voice;
import com.garneno.tng.utils.AsyncServices;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.FileDownLoaderCallBack;
import com.garneno.tng.utils.FileUtils;
import com.garneno.tng.utils.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice
 */

public class VoiceImple {

    private static Context mContext;

    private static VoiceImple voiceImple;

    public static VoiceImple getInstance(Context mContext) {
        if (voiceImple == null) {
            voiceImple = new VoiceImple();
        }
        VoiceImple.mContext = mContext;
        return voiceImple;
    }


    /**
     * 加载语音描述
     * @param imei
     * @param loading
     * @param handler
     */
    public void loadVoiceAll(String imei, final boolean loading, final Handler handler) {
        // type is fixed at 1. loading is passed straight to AsyncServices, so the caller chooses
        // that flag on each call.
        String par = "imei=" + imei + "&type=1";
        AsyncServices as = new AsyncServices(mContext, State.POST, loading);
        final List<Voice> voices = new ArrayList<>();
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=GetAmrList",
                par, new AsyncServices.OnResult<String>() {

                    @Override
                    public void onResult(String result) {
                        // An empty reply is reported as what 0 rather than as an empty list.
                        if (ExampleUtil.isEmpty(result)) {
                            handler.sendEmptyMessage(0);
                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                JSONArray datas = jo.getJSONArray("amr");
                                for (int i = 0; i < datas.length(); i++) {
                                    JSONObject joo = datas.getJSONObject(i);
                                    Voice v = new Voice();
                                    // Ids are 1-based positions in the server's order, assigned
                                    // before sorting, so after the sort they no longer run in
                                    // sequence.
                                    v.setId(i + 1);
                                    // Every voice gets a fixed 20 seconds, whatever the reply
                                    // contains.
                                    v.setSeconds(20);
                                    // The path is built from imei and the file name, not taken
                                    // from the reply.
                                    v.setPath("http://media.devicecloud.example/"+ imei +"/" +joo.getString("name"));
                                    v.setName(joo.getString("name"));
                                    v.setTime(joo.getString("time"));
                                    voices.add(v);
                                }

                                // Sorts in descending order by comparing time strings as text.
                                // This matches chronological order only when every time uses the
                                // same zero-padded, largest-unit-first format.
                                Collections.sort(voices, new Comparator<Voice>() {
                                    @Override
                                    public int compare(Voice v1, Voice v2) {
                                        return v2.getTime().compareTo(v1.getTime());
                                    }
                                });

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = voices;
                                handler.sendMessage(msg);
                            } catch (JSONException e) {
                                // A missing amr array, or a missing field in any entry, discards
                                // the list and reports what -1. Only JSONException is caught here.
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    }

                });
    }

    /**
     * 删除所有语音
     * @param imei
     * @param callbackReslut
     */
    public void deleteAmrAll(String imei, final CallbackReslut callbackReslut) {
        // Removes every recording for the device, and the reply string goes to the callback as
        // received.
        String par = "imei=" + imei;
        AsyncServices as = new AsyncServices(mContext, State.POST, true);
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=DelAmrAll",
                par, new AsyncServices.OnResult<String>() {

                    @Override
                    public void onResult(String result) {
                        callbackReslut.onCallResultStr(result);
                    }

                });
    }

    /**
     * 单个删除语音
     * @param par
     * @param callbackReslut
     */
    public void deleteAmrOne(String par, final CallbackReslut callbackReslut) {
        // par is built by the caller and sent as is to the single-delete server method.
        AsyncServices as = new AsyncServices(mContext, State.POST, true);
        as.execute("http://api.devicecloud.example/android/userapi.ashx?method=DelAmrList",
                par, new AsyncServices.OnResult<String>() {

                    @Override
                    public void onResult(String result) {
                        callbackReslut.onCallResultStr(result);
                    }

                });
    }

    /**
     * Downloads from a URL made of the imei and the file name, and saves the file under the same
     * name in a fixed folder. All three callbacks are empty, so the caller gets no notice of
     * progress, completion or failure.
     */
    public void downloadFleAmr(String imei, String file) {
        String url = "http://api.devicecloud.example/" + imei + "/" + file;
        FileUtils.getInstance().startDownLoadFileSingle(url, "/mnt/sdcard/devicecloud/" + file, new FileDownLoaderCallBack() {
            @Override
            public void downLoadProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void downLoadCompleted(BaseDownloadTask task) {

            }
            @Override
            public void downLoadError(BaseDownloadTask task, Throwable e) {

            }
        });
    }

}
