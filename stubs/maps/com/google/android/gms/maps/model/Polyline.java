// Stand-in for Google's maps library, which is not served: a line on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> onMap;
    private final PolylineOptions options;
    private float width = 10;

    /**
     * onMap is the map's list of lines, which remove leaves.
     */
    public Polyline(List<Polyline> onMap, PolylineOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void remove() {
        onMap.remove(this);
    }
}
