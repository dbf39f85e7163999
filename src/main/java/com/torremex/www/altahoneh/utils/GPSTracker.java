package com.torremex.www.altahoneh.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's position as LocationManager last knew it, read once when the tracker is made.
 * canGetLocation() tells whether GPS or network location is switched on; the coordinates stay
 * 0.0 while no fix is known or location permission is missing.
 */
public class GPSTracker {

    private boolean canGetLocation = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * All reading happens here; a new tracker is needed for a fresher position.
     */
    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // This reflects only whether providers are switched on; it can be true without permission
        // or any fix.
        canGetLocation = gpsEnabled || networkEnabled;

        // Either fine or coarse permission is enough to read a last fix.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // GPS is the more precise of the two, so its fix wins when both have one.
        Location location = null;
        if (gpsEnabled) {
            // Returns a cached fix without asking for a new one; it can be old or null.
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && networkEnabled) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // With no fix from either provider, both coordinates keep 0.0.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
