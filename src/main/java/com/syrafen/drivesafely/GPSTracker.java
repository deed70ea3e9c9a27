/*
 * Holds the newest GPS Location for readers on any thread. startLocationUpdates seeds it from the
 * last known fix and registers this listener once; onLocationChanged then replaces it on the main
 * thread, and the getters read it. The field is volatile so that the Timer thread sees the main
 * thread's writes.
 */
package com.syrafen.drivesafely;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps the latest GPS fix. CallManagerService calls it from its Timer thread, which has no Looper,
 * so updates are asked for once and delivered on the main Looper.
 */
public class GPSTracker implements LocationListener {
    private final LocationManager locationManager;
    private volatile Location location;
    /**
     * Set only once registration succeeds, so a SecurityException leaves it false and the next
     * call tries again.
     */
    private boolean requested = false;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocationUpdates() {
        if (requested)
            return;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A minimum interval of 1000 ms and a minimum distance of 0 m, so any movement counts.
            // Naming the main Looper is what lets a thread with no Looper register.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            requested = true;
        } catch (SecurityException e) {
            // No location permission yet: asked again on the next call.
            Log.i("DriveSafty", String.valueOf(e.getMessage()));
        }
    }

    public double getLatitude() {
        // Before any fix has arrived, both getters give 0.0.
        return location == null ? 0.0d : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0d : location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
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
}
