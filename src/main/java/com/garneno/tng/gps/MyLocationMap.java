/*
 * Process-wide singleton that picks a location provider and forwards start and stop to it.
 * getInstance records the map type. initLocation then creates a GdLocationClient for GOOGLE or
 * GAODE and a BaiduLocationClient for every other type, so initLocation must run before start or
 * stop.
 */
package com.garneno.tng.gps;

import android.content.Context;
import android.os.Handler;

/**
 * 定位 管理类
 **/
public class MyLocationMap {
    private MyLocationClient myLocationClient;
    private static MyLocationMap myLocationMap;
    private Context mContext;
    private static String mapType=MapType.BAIDU.toString();

    /**
     * Only the first call's context is kept. Each call overwrites the map type, which takes effect
     * at the next initLocation.
     */
    public static MyLocationMap getInstance(Context context, MapType maptype) {
        if (myLocationMap == null)
            myLocationMap = new MyLocationMap(context);
        mapType=maptype.toString();
        return myLocationMap;
    }

    private MyLocationMap(Context context) {
        mContext = context;
    }

    public void initLocation(Handler handler) {
        if(mapType.equals(MapType.GOOGLE.toString()) || mapType.equals(MapType.GAODE.toString()))
        {
            myLocationClient =new GdLocationClient(mContext,handler);
        }
        else {
            myLocationClient =new BaiduLocationClient(mContext,handler);
        }
    }

    public void start() {
        myLocationClient.start();
    }

    public void stop() {
        myLocationClient.stop();
    }


    private void initBaiduLocation(Handler handler) {
    }
}
