/*
 * Keeps alert on/off flags as ints, one entry per caller-chosen key, in the private
 * SharedPreferences file named by ALARM_TIP_KEY. A single instance is shared and keeps the first
 * context passed to getInstance.
 */
package com.garneno.tng.imple;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息提示
 * 只保存一些提示是否开启的消息，
 * 保存Key"alerm_tip"
 * 应用私有
 * 1 开启提示    0关闭
 */

public class AlarmTipImple {
    private static AlarmTipImple alarmTipImple;
    private Context context;
    private final String ALARM_TIP_KEY = "alerm_tip";//保存的key
    private SharedPreferences sp;

    private AlarmTipImple(Context context) {
        this.context = context;
        sp = this.context.getSharedPreferences(ALARM_TIP_KEY, Context.MODE_PRIVATE);
    }

    public static AlarmTipImple getInstance(Context context) {
        if (alarmTipImple == null)
            alarmTipImple = new AlarmTipImple(context);
        return alarmTipImple;
    }

    /**
     * 设置是否提示
     * 0 ：关闭
     * 1 : 开启默认
     *
     * @param key
     * @param value
     */

    public void setAlarmKey(String key, int value) {
        // commit writes synchronously, so the value is stored before this returns.
        sp.edit().putInt(key, value).commit();
    }

    public int getAlarmKey(String key) {
        return sp.getInt(key, 1);// 默认为 1 就是开启提示
    }

}
