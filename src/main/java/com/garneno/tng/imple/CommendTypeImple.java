/*
 * Asks the server for the command types of a device. The imei string is posted as the request body
 * with loading set to true, and the raw reply goes to the callback unparsed. One shared instance
 * is kept, and its static context is replaced on each getInstance.
 */
package com.garneno.tng.imple;

import android.content.Context;

import com.garneno.tng.utils.AsyncServices;
import com.garneno.tng.utils.State;

/**
 * 查询指令类型
 */

public class CommendTypeImple {
    private static CommendTypeImple commendTypeImple;
    private static Context mContext;

    public static CommendTypeImple getInstance(Context context) {
        if (commendTypeImple == null)
            commendTypeImple = new CommendTypeImple();
        mContext = context;
        return commendTypeImple;
    }

    public void loadCommType(String imei, final CallbackReslut callbackReslut) {

        new AsyncServices(mContext, State.POST, true).execute("http://api.service-host.example/android/userapi.ashx?method=GetCommendType", imei, new AsyncServices.OnResult<String>() {
            @Override
            public void onResult(String text) {

                callbackReslut.onCallResultStr(text);
            }
        });
    }

}
