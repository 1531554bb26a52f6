// Stand-in for Google Maps' GoogleMap (a map renderer, not rebuilt here): keeps the markers and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng camera;

    /**
     * Ignored here; Google Maps switches the map type.
     */
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.target;
    }

    /**
     * Moves at once here; Google Maps animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.target;
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public LatLng getCamera() {
        return camera;
    }
}
