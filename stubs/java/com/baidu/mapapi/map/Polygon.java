// Stand-in for the Baidu map SDK's Polygon: a shape through its points.
package com.baidu.mapapi.map;

import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Overlay {
    private List<LatLng> points;

    Polygon(List<LatLng> points) {
        setPoints(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * The SDK redraws, and rejects fewer than three points, but here the list is only copied.
     */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    @Override
    Path path(MapView view) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = view.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        return path;
    }
}
