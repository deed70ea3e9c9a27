/* Stand-in for Google Maps (play-services-maps), which this machine can't host: see README. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A support Fragment whose view is the plain map surface of its GoogleMap. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(getActivity());
        return map.surface;
    }

    /** Hands the map to the callback later on the main thread, never inside this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Runs even before onCreateView, passing null; the library waits until the map is ready.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
