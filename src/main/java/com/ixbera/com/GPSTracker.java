/*
 * Takes one snapshot at construction: the first non-null last known location across the enabled
 * providers. The getters only read that snapshot and never update it.
 */
package com.ixbera.com;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

// The last position the platform knows, from any enabled provider; 0 when there is none
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            // Once a provider has given a location the rest are skipped, so provider order decides
            // which one wins.
            if (location == null) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
