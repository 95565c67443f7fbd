// Stand-in for Google's maps library, which is not served: a filled shape on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> onMap;
    private final PolygonOptions options;

    /**
     * onMap is the map's list of shapes, which remove leaves.
     */
    public Polygon(List<Polygon> onMap, PolygonOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    public void remove() {
        onMap.remove(this);
    }
}
