// Stand-in for Google Play services' FusedLocationProviderApi (not served here). The fused provider
// is the device: updates come from the framework's LocationManager (GPS provider) on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        synchronized (client.locationListeners) {
            android.location.LocationListener deviceListener = client.locationListeners.get(listener);
            if (deviceListener == null) {
                deviceListener = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                client.locationListeners.put(listener, deviceListener);
            }
            // Only interval and smallestDisplacement are used. Priority and fastestInterval are
            // ignored, and updates always come from the GPS provider, unlike the fused provider,
            // which chooses its sources by priority.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
                    request.smallestDisplacement, deviceListener, Looper.getMainLooper());
        }
    }
}
