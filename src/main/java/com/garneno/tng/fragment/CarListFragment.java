/*
 * Shows the loaded devices as two-line rows: the name, then online, offline or a third state. A
 * tapped row sends the chosen device's imei and gpsname as a local broadcast. The same list that
 * built the rows is used to look up the tapped device.
 */
package com.garneno.tng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garneno.tng.R;
import com.garneno.tng.entity.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表: picking a device broadcasts com.garneno.settitle inside the app so DiskActivity switches to it.
 */
public class CarListFragment extends DevicesFragment {

    private ListView listView;
    private List<Device> list = new ArrayList<>();

    @Override
    void showDevices(List<Device> devices) {
        // The reference is kept so that a click position indexes the same device that built that
        // row. Rows are added in list order, one per device.
        list = devices;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Device device : list) {
            Map<String, String> row = new HashMap<>();
            row.put("name", device.getGpsname());
            // Trace: isOnline "True" shows R.string.online, "False" shows R.string.offline, and
            // "true", "" or null all fall through to R.string.nodw.
            if ("True".equals(device.getIsOnline())) {
                row.put("state", getString(R.string.online));
            } else if ("False".equals(device.getIsOnline())) {
                row.put("state", getString(R.string.offline));
            } else {
                row.put("state", getString(R.string.nodw));
            }
            rows.add(row);
        }
        // The keys "name" and "state" map in order to text1 and text2 of the platform two-line
        // item layout.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "state"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_list, container, false);
        listView = view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device device = list.get(position);
                Intent intent = new Intent("com.garneno.settitle");
                // Restricting the intent to this package keeps it addressed to this app's own
                // receivers.
                intent.setPackage(getActivity().getPackageName());
                intent.putExtra("imei", device.getImei());
                intent.putExtra("gpsname", device.getGpsname());
                // LocalBroadcastManager delivers only to receivers registered in this process, not
                // through the system.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        // listView is assigned above first, because showDevices writes to it once the load
        // answers.
        loadDevices();
        return view;
    }
}
