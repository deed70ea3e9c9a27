/*
 * Returns, as the fragment's view, a TouchableWrapper holding the view that SupportMapFragment
 * built; setTouchListener passes the listener on to that wrapper.
 */
package com.syrafen.drivesafely.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.syrafen.drivesafely.utils.TouchableWrapper;

/**
 * A map fragment whose view sits inside a TouchableWrapper, so that its touches can be watched
 * without being taken from the map.
 */
public class APP_TouchableMapFragment extends SupportMapFragment {
    private TouchableWrapper touchableWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new wrapper is made each time the view is built, and listeners set on an earlier
        // wrapper are not copied to it.
        touchableWrapper = new TouchableWrapper(getActivity());
        touchableWrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return touchableWrapper;
    }

    /**
     * Works only after onCreateView; before that, touchableWrapper is null and this throws
     * NullPointerException.
     */
    public void setTouchListener(TouchableWrapper.OnTouchListener onTouchListener) {
        touchableWrapper.setTouchListener(onTouchListener);
    }
}
