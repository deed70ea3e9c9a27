/* Stand-in for Google Maps (play-services-maps), which this machine can't host: see README. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
