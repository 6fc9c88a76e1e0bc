// Stand-in for the Baidu map SDK's MapView: no map tiles, a plain background with the map's overlays drawn on it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // Nothing runs in the background here, so there is nothing to resume or pause.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    // Pixels per degree of longitude at the current zoom (256 px world tile at zoom 0).
    private double scale() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360 * getResources().getDisplayMetrics().density;
    }

    PointF toScreen(LatLng point) {
        LatLng target = map.getMapStatus().target;
        double scale = scale();
        return new PointF((float) (getWidth() / 2.0 + (point.longitude - target.longitude) * scale),
                (float) (getHeight() / 2.0 - (point.latitude - target.latitude) * scale / Math.cos(Math.toRadians(target.latitude))));
    }

    float metresToPixels(double metres, double latitude) {
        return (float) (metres / 111320 * scale() / Math.cos(Math.toRadians(latitude)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDEAE2);
        // Shapes first, markers on top.
        for (int pass = 0; pass < 2; pass++) {
            for (Overlay overlay : map.getOverlays()) {
                if (overlay instanceof Marker == (pass == 1)) {
                    overlay.draw(canvas, this, paint);
                }
            }
        }
    }
}
