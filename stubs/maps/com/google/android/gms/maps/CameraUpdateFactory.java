// Stand-in for Google's maps library, which is not served: only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(current.target, zoom));
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(latLng, current.zoom));
    }

    /**
     * Centres the bounds and takes the highest zoom at which they fit into the map view less the
     * padding on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("The map view has no size yet");
            }
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double scale = Math.min((width - 2.0 * padding) / (east - west), (height - 2.0 * padding) / (south - north));
            float zoom = (float) (Math.log(scale / Projection.TILE_SIZE) / Math.log(2));
            return new CameraPosition(Projection.fromWorld((west + east) / 2, (north + south) / 2), zoom);
        });
    }
}
