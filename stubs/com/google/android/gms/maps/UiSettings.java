/* Stand-in for Google Maps (play-services-maps), which this machine can't host: see README. */
package com.google.android.gms.maps;

public class UiSettings {
    private final GoogleMap map;
    boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    /** The plain surface neither pans nor zooms, so there is nothing to switch. */
    public void setScrollGesturesEnabled(boolean enabled) {
    }

    /** The plain surface neither pans nor zooms, so there is nothing to switch. */
    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.showMyLocationButton();
    }
}
