// Stand-in for the Google Maps SDK's Marker (not served here): a marker that a GoogleMap stand-in
// keeps, with its position, title and icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /** Not in the SDK: the icon's image. */
    public Bitmap getIcon() {
        return options.icon == null ? null : options.icon.bitmap;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindow() != null && map.getMarkers().contains(this);
    }
}
