// Stand-in for the Baidu map SDK's Circle: a circle of a radius in metres.
package com.baidu.mapapi.map;

import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {
    private LatLng center;
    private int radius;

    Circle(LatLng center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        // The SDK redraws the map on this change, but here nothing is redrawn until the view is.
        this.center = center;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    Path path(MapView view) {
        PointF p = view.toScreen(center);
        Path path = new Path();
        path.addCircle(p.x, p.y, view.metresToPixels(radius, center.latitude), Path.Direction.CW);
        return path;
    }
}
