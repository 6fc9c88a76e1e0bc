package com.garneno.tng.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.garneno.tng.R;
import com.garneno.tng.entity.Device;
import com.garneno.tng.imple.DeviceImple;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.ui.DiskActivity;
import com.garneno.tng.utils.Gps;
import com.garneno.tng.utils.MapIconUtil;
import com.garneno.tng.utils.PositionUtil;

import java.util.List;

/**
 * 多设备监控 on the AMap SDK (Gaode and Google map types): one marker per device, the camera on
 * the device chosen in DiskActivity.
 */
public class GdMoreFragment extends Fragment {

    private MapView mapView;
    private AMap aMap;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && getActivity() != null) {
                showDevices((List<Device>) msg.obj);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gd_more, container, false);
        mapView = (MapView) view.findViewById(R.id.mapView);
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

    private void loadDevices() {
        UserImple userImple = UserImple.getInstance(getActivity());
        String wh = "sortID=" + userImple.getSortId() + "&pageindex=1&pagesize=100&mapType=" + userImple.getMapType();
        DeviceImple.getInstance(getActivity()).loadDevices(wh, true, handler);
    }

    private void showDevices(List<Device> list) {
        aMap.clear();
        MapIconUtil mapUtil = MapIconUtil.getInstance(getActivity());
        LatLng center = null;
        for (Device device : list) {
            // The service gives WGS-84; the map draws in GCJ-02.
            Gps gps = PositionUtil.getInstance().gps84_To_Gcj02(device.getNewlat(), device.getNewlon());
            LatLng ll = new LatLng(gps.getWgLat(), gps.getWgLon());
            View iconView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_marker, null);
            ImageView iv = (ImageView) iconView.findViewById(R.id.icon_mk);
            iv.setBackgroundResource(mapUtil.getIconResourceId(device.getSpeed(), device.getDir(), device.getIcotype(), device.getLasttime()));
            ((TextView) iconView.findViewById(R.id.mk_title)).setText(device.getGpsname());
            aMap.addMarker(new MarkerOptions().position(ll)
                    .icon(BitmapDescriptorFactory.fromBitmap(mapUtil.getViewBitmap(iconView)))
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
