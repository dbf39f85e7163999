// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose map needs Google
// Play services on the device and so never appears under Robolectric: only the members the app
// calls (MapActivity). The real library is left out of the build.
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Unlike the library, this neither clamps latitude nor wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
