package com.garneno.tng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.garneno.tng.R;
import com.garneno.tng.entity.Device;
import com.garneno.tng.ui.DiskActivity;
import com.garneno.tng.utils.Gps;
import com.garneno.tng.utils.PositionUtil;

import java.util.List;

/**
 * 多设备监控 on the AMap SDK (Gaode and Google map types): one marker per device, the camera on
 * the device chosen in DiskActivity.
 */
public class GdMoreFragment extends DevicesFragment {

    private MapView mapView;
    private AMap aMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gd_more, container, false);
        mapView = view.findViewById(R.id.mapView);
        // The MapView must get onCreate before it hands out the map.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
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
        aMap.clear();
        LatLng center = null;
        for (Device device : list) {
            // The service gives WGS-84; the map draws in GCJ-02.
            Gps gps = PositionUtil.getInstance().gps84_To_Gcj02(device.getNewlat(), device.getNewlon());
            LatLng ll = new LatLng(gps.getWgLat(), gps.getWgLon());
            aMap.addMarker(new MarkerOptions().position(ll)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap(device)))
                    .title(device.getGpsname()));
            // The first device unless the chosen one is in the list.
            if (center == null || device.getImei().equals(DiskActivity.currImei)) {
                center = ll;
            }
        }
        if (center != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16));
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
        mapView.onDestroy();
        super.onDestroyView();
    }
}
