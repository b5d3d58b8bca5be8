package com.zaldaria.tdl;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

/**
 * Makes one ride's marker: the icon (name and wait suffix) is drawn off the main thread, then the
 * ride's values are stored for the info window and the marker is added to the map. A pin opens
 * its info window.
 */
public class MarkerTask extends AsyncTask<Void, Void, Bitmap> {

    private final AttractionMapFragment fragment;
    private final LatLng latLng;
    private final String name, wait, fastPass, suffix;
    private final int imageId;
    private final boolean isPin;
    private final IconGenerator iconFactory;

    MarkerTask(AttractionMapFragment fragment, LatLng latLng, String name, String wait, String fastPass,
               int imageId, boolean isPin, IconGenerator iconFactory, String suffix) {
        this.fragment = fragment;
        this.latLng = latLng;
        this.name = name;
        this.wait = wait;
        this.fastPass = fastPass;
        this.imageId = imageId;
        this.isPin = isPin;
        this.iconFactory = iconFactory;
        this.suffix = suffix;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return iconFactory.makeIcon(name + suffix);
    }

    @Override
    protected void onPostExecute(Bitmap icon) {
        fragment.attractionData.put(name + "fp", fastPass);
        fragment.attractionData.put(name + "wait", wait);
        fragment.attractionData.put(name + "image", imageId + "");

        Marker marker = fragment.googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(name)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
        // a later ride's call may have dropped the map of markers since this task started
        if (fragment.markers != null) {
            fragment.markers.put(name, marker);
        }
        if (isPin) {
            marker.showInfoWindow();
        }
    }
}
