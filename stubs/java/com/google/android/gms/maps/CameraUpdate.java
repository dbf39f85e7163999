// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose map needs Google
// Play services on the device and so never appears under Robolectric: only the members the app
// calls (MapActivity). The real library is left out of the build.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: where to look and at what zoom.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
