/*
 * Wraps the AMap location client as a MyLocationClient. The constructor builds and configures the
 * client, and start begins continuous updates. Each successful fix is copied into a new
 * GPSLocation and posted to the caller's Handler as a message with what 0 and the location in obj.
 * Updates keep arriving until stop is called.
 */
package com.garneno.tng.gps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class GdLocationClient extends MyLocationClient{
    private Context context;
    private Handler handler;
    private AMapLocationClient mLocationClient;
    AMapLocationListener aMapLocationListener= new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A failed fix carries an error code and no position.
            if (loc.getErrorCode() != 0)
                return;
            // AMap's accuracy value goes into redius and its bearing into direction.
            GPSLocation gpsLocation=new GPSLocation();
            gpsLocation.setLat(loc.getLatitude());
            gpsLocation.setLon(loc.getLongitude());
            gpsLocation.setDirection(loc.getBearing());
            gpsLocation.setRedius(loc.getAccuracy());
            Message message=new Message();
            message.obj=gpsLocation;
            message.what=0;

            handler.sendMessage(message);
        }
    };
    public GdLocationClient(Context context,Handler handler){
        this.context=context;
        this.handler=handler;
        mLocationClient = new AMapLocationClient(this.context);
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setHttpTimeOut(20000);
        mLocationClient.setLocationListener(aMapLocationListener);
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // false keeps the client reporting repeatedly instead of giving a single fix. Addresses
        // are not requested, so replies carry only coordinates.
        mOption.setOnceLocation(false);
        mOption.setNeedAddress(false);
        mLocationClient.setLocationOption(mOption);
    }

    public void start(){
        mLocationClient.startLocation();
    }
    public void stop()
    {
        // Stops updates first, then releases the client with onDestroy.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }
}
