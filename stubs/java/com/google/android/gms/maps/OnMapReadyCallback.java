// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose map needs Google
// Play services on the device and so never appears under Robolectric: only the members the app
// calls (MapActivity). The real library is left out of the build.
package com.google.android.gms.maps;

/**
 * Receives the map once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
