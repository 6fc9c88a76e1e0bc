// Stand-in for the Baidu map SDK's Overlay: a shape kept by a BaiduMap and drawn by its MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class Overlay {
    int fillColor;
    Stroke stroke;

    abstract Path path(MapView view);

    void draw(Canvas canvas, MapView view, Paint paint) {
        Path path = path(view);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        if (stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke.strokeWidth);
            paint.setColor(stroke.color);
            canvas.drawPath(path, paint);
        }
    }
}
