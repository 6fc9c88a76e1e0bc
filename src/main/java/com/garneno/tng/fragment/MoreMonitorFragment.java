/*
 * Draws the loaded devices as markers on a Baidu map. Each position is converted from WGS-84 to
 * GCJ-02 to BD-09, and the map is centred at zoom 16. The title bar's right button reloads the
 * devices, and the map view follows the fragment's resume, pause and destroy.
 */
package com.garneno.tng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.garneno.tng.R;
import com.garneno.tng.entity.Device;
import com.garneno.tng.ui.DiskActivity;
import com.garneno.tng.utils.Gps;
import com.garneno.tng.utils.PositionUtil;

import java.util.List;

/**
 * 多设备监控 on the Baidu map: one marker per device, the map on the device chosen in DiskActivity.
 */
public class MoreMonitorFragment extends DevicesFragment {

    private MapView mapView;
    private BaiduMap baiduMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_monitor, container, false);
        mapView = view.findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        // txtRight is shared through a static field. setOnClickListener replaces any listener
        // another tab set, so the fragment that last created its view decides what the button
        // reloads.
        DiskActivity.txtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDevices();
            }
        });
        loadDevices();
        return view;
    }

    @Override
    void showDevices(List<Device> list) {
        // Previous markers are removed first, so a reload never leaves stale or doubled markers.
        baiduMap.clear();
        LatLng center = null;
        for (Device device : list) {
            // WGS-84 from the service, to GCJ-02 and then to BD-09 for the Baidu map.
            Gps gps = PositionUtil.getInstance().gps84_To_Gcj02(device.getNewlat(), device.getNewlon());
            Gps bd = PositionUtil.getInstance().gcj02_To_Bd09(gps.getWgLat(), gps.getWgLon());
            LatLng point = new LatLng(bd.getWgLat(), bd.getWgLon());
            // Every marker gets zIndex 9 and no title, so each one shows only the name drawn into
            // its bitmap.
            baiduMap.addOverlay(new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap(device))).zIndex(9));
            // The first device unless the chosen one is in the list.
            if (center == null || device.getImei().equals(DiskActivity.currImei)) {
                // Trace with devices A, B and C in that order, where B is chosen: center becomes
                // A, then B, and C leaves it at B. If none is chosen, it stays A. If the chosen
                // imei appears twice, the later one wins.
                center = point;
            }
        }
        // An empty list leaves the map where it was, since center is still null.
        if (center != null) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(center)
                    .zoom(16)
                    .build()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed before the fragment's own view teardown.
        mapView.onDestroy();
        super.onDestroyView();
    }
}
