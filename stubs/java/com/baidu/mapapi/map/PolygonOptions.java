// Stand-in for the Baidu map SDK's PolygonOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolygonOptions extends OverlayOptions {
    private List<LatLng> points;

    public PolygonOptions points(List<LatLng> points) {
        // Fewer than three points pass here, but the SDK throws.
        this.points = points;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    @Override
    Overlay create() {
        return new Polygon(points);
    }
}
