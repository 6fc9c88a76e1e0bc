/*
 * The base for the device tabs. loadDevices asks DeviceImple for the user's devices with this
 * fragment's handler. When the handler gets message 1 while the fragment is attached, it passes
 * the list to the subclass's showDevices. markerBitmap turns one device into a marker image for
 * the map subclasses.
 */
package com.garneno.tng.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garneno.tng.R;
import com.garneno.tng.entity.Device;
import com.garneno.tng.imple.DeviceImple;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.utils.MapIconUtil;

import java.util.List;

/**
 * The user's devices, loaded the same way for the list tab and the monitor tabs; each shows them its own way.
 */
abstract class DevicesFragment extends Fragment {

    /**
     * A Handler built with no Looper argument binds to the thread that creates the fragment, which
     * is where showDevices then runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored. The attachment check drops answers that arrive
            // after the fragment has left its activity.
            if (msg.what == 1 && getActivity() != null) {
                showDevices((List<Device>) msg.obj);
            }
        }
    };

    abstract void showDevices(List<Device> list);

    void loadDevices() {
        UserImple userImple = UserImple.getInstance(getActivity());
        // Only the first page of up to 100 devices is requested. With sortId "7" the query starts
        // "sortID=7&pageindex=1&pagesize=100&mapType=" followed by the saved map type.
        String wh = "sortID=" + userImple.getSortId() + "&pageindex=1&pagesize=100&mapType=" + userImple.getMapType();
        DeviceImple.getInstance(getActivity()).loadDevices(wh, true, handler);
    }

    /**
     * A map marker's image: layout_marker with the device's icon and name.
     */
    Bitmap markerBitmap(Device device) {
        MapIconUtil mapUtil = MapIconUtil.getInstance(getActivity());
        // It is inflated with no parent, so it takes no layout params from a container. It exists
        // only to be drawn into a bitmap.
        View iconView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_marker, null);
        ImageView iv = iconView.findViewById(R.id.icon_mk);
        iv.setBackgroundResource(mapUtil.getIconResourceId(device.getSpeed(), device.getDir(), device.getIcotype(), device.getLasttime()));
        ((TextView) iconView.findViewById(R.id.mk_title)).setText(device.getGpsname());
        return mapUtil.getViewBitmap(iconView);
    }
}
