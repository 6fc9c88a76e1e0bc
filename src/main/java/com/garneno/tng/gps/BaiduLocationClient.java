/*
 * Wraps the Baidu location SDK so that each usable fix reaches the caller as a Handler message.
 * The constructor registers the listener and the options, start() begins the periodic fixes and
 * stop() ends them. Each accepted fix is copied into a GPSLocation and posted as message what 0.
 * Fixes of any other type are dropped silently, so the Handler hears nothing at all when
 * positioning fails.
 */
package com.garneno.tng.gps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationClient extends MyLocationClient {
    private Context context;
    private Handler handler;
    private LocationClient mLocationClient;
    /**
     * Called by the SDK for every fix; the Handler's own thread is where the GPSLocation is
     * finally read from message.obj.
     */
    BDAbstractLocationListener bdLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation loc) {
            // Only GPS, network and offline fixes carry a position; other types are failures.
            if (loc.getLocType() != BDLocation.TypeGpsLocation && loc.getLocType() != BDLocation.TypeNetWorkLocation
                    && loc.getLocType() != BDLocation.TypeOffLineLocation)
                return;
            GPSLocation gpsLocation = new GPSLocation();
            gpsLocation.setLat(loc.getLatitude());
            gpsLocation.setLon(loc.getLongitude());
            gpsLocation.setDirection(loc.getDirection());
            gpsLocation.setRedius(loc.getRadius());
            // A new Message per fix, because a sent Message belongs to the queue until it is
            // handled and cannot be sent again.
            Message message = new Message();
            message.obj = gpsLocation;
            message.what = 0;

            handler.sendMessage(message);
        }
    };

    public BaiduLocationClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        mLocationClient = new LocationClient(this.context);
        LocationClientOption mOption = new LocationClientOption();
        // A fix every 2 s, like the Gaode client.
        mOption.setScanSpan(2000);
        // The listener is wired before start(); no fix is reported until start() has been called.
        mLocationClient.registerLocationListener(bdLocationListener);
        mLocationClient.setLocOption(mOption);
    }

    public void start() {
        mLocationClient.start();
    }

    public void stop() {
        mLocationClient.stop();
    }
}
