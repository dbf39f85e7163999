// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose map needs Google
// Play services on the device and so never appears under Robolectric: only the members the app
// calls (MapActivity). The real library is left out of the build.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (the centre of the map) and its zoom.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * This lacks the library's tilt and bearing.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
