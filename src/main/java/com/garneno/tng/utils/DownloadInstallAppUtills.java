/*
 * Checks the server for a newer app build. It fetches version JSON from HTTP_SERVER2 with
 * method=GetVersion and compares its versionCode with the installed one. Only a strictly larger
 * code posts a message to the caller's Handler. Equal or older versions, parse errors and request
 * failures send nothing except a log line.
 */
package com.garneno.tng.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * When newer: what 0, obj {new name, new code, apk url, dir, installed name}.
 */
public class DownloadInstallAppUtills {
    private static DownloadInstallAppUtills instance;
    private Context mContext;

    public static DownloadInstallAppUtills getInstance(Context context) {
        if (instance == null)
            instance = new DownloadInstallAppUtills();
        // The context is replaced on every call, so the callback uses the context from the most
        // recent getInstance.
        instance.mContext = context;
        return instance;
    }

    public void getNewCodeName(final String dir, final Handler handler) {
        HttpUtil.get(HttpUtil.HTTP_SERVER2 + "?method=GetVersion", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String text) {
                try {
                    JSONObject jo = new JSONObject(text);
                    int code = jo.getInt("versionCode");
                    PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    // Strictly greater: a server code equal to the installed one sends no message.
                    if (code > pi.versionCode) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = new String[]{jo.getString("versionName"), String.valueOf(code), jo.getString("url"), dir, pi.versionName};
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Logger.e("getNewCodeName", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String text, Throwable error) {
                Logger.e("getNewCodeName", String.valueOf(error));
            }
        });
    }
}
