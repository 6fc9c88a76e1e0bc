// Stand-in for the Baidu map SDK's Marker: its icon (or a red dot) at a point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    @Override
    Path path(MapView view) {
        PointF p = view.toScreen(position);
        Path path = new Path();
        path.addCircle(p.x, p.y, 12, Path.Direction.CW);
        return path;
    }

    @Override
    void draw(Canvas canvas, MapView view, Paint paint) {
        if (icon == null || icon.getBitmap() == null) {
            super.draw(canvas, view, paint);
        } else {
            // The icon's bottom centre is at the point.
            PointF p = view.toScreen(position);
            canvas.drawBitmap(icon.getBitmap(), p.x - icon.getBitmap().getWidth() / 2f, p.y - icon.getBitmap().getHeight(), paint);
        }
    }
}
