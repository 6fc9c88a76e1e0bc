// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, the map status and the listeners it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.fillColor = options.fillColor;
        overlay.stroke = options.stroke;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    // The overlays on the map, in the order they were added.
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // A tap at this point. A marker exactly there gets it first; unless its listener returns
    // true, the map's click listener gets it too.
    public void performClick(LatLng point) {
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && markerClickListener != null) {
                LatLng p = ((Marker) overlay).getPosition();
                if (p.latitude == point.latitude && p.longitude == point.longitude
                        && markerClickListener.onMarkerClick((Marker) overlay)) {
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }
}
