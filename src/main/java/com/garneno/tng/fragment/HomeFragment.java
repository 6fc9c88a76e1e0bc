/*
 * The home tab of buttons. The device-info, fence and track buttons each open a screen for the
 * device currently chosen in DiskActivity. The quit button hands the decision to the CallQuitSys
 * listener set by the host.
 */
package com.garneno.tng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garneno.tng.R;
import com.garneno.tng.ui.DeviceInfoActivity;
import com.garneno.tng.ui.DiskActivity;
import com.garneno.tng.ui.FenceActivity;
import com.garneno.tng.ui.TianMapHistoryActivity;

/**
 * 首页: opens the screens of the device chosen in DiskActivity and quits through CallQuitSys.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private CallQuitSys callQuitSys;

    /**
     * The host registers this listener to decide what quitting means. The fragment only reports
     * the tap.
     */
    public interface CallQuitSys {
        void onBack();
    }

    public void setOnCallQuitSys(CallQuitSys callQuitSys) {
        this.callQuitSys = callQuitSys;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.home_info).setOnClickListener(this);
        view.findViewById(R.id.home_fence).setOnClickListener(this);
        view.findViewById(R.id.home_track).setOnClickListener(this);
        view.findViewById(R.id.home_quit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // intent stays null for the quit button, so no activity is started for it.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.home_info:
                intent = new Intent(getActivity(), DeviceInfoActivity.class);
                // DiskActivity's static fields are read at click time, so each screen gets
                // whichever device was chosen most recently.
                intent.putExtra("imei", DiskActivity.currImei);
                break;
            case R.id.home_fence:
                intent = new Intent(getActivity(), FenceActivity.class);
                intent.putExtra("gpsname", DiskActivity.gpsName);
                intent.putExtra("latlng", DiskActivity.latlngStr);
                intent.putExtra("imei", DiskActivity.currImei);
                break;
            case R.id.home_track:
                //轨迹回放
                intent = new Intent(getActivity(), TianMapHistoryActivity.class);
                intent.putExtra("imei", DiskActivity.currImei);
                intent.putExtra("gpsname", DiskActivity.gpsName);
                intent.putExtra("latlng", DiskActivity.latlngStr);
                break;
            case R.id.home_quit:
                // With no listener set, the quit button does nothing.
                if (callQuitSys != null) {
                    callQuitSys.onBack();
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
