/*
 * Subscribes to the map fragment's wrapper when constructed. Each touch-down then locks the pager
 * and reports the map unsettled, and each release frees the pager and reports it settled; moves
 * and double taps do nothing.
 */
package com.syrafen.drivesafely.utils;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.syrafen.drivesafely.fragment.APP_TouchableMapFragment;

/**
 * Watches the map's touches. While a finger is down the pager may not take the drag, so the map
 * pans instead of the page flipping, and the map is reported unsettled; on release the pager is
 * let go and the map reported settled.
 */
public class MapStateListener implements TouchableWrapper.OnTouchListener {
    private final ViewPager pager;
    private StateListener stateListener;

    public MapStateListener(GoogleMap map, APP_TouchableMapFragment touchableMapFragment, Activity activity, ViewPager pager) {
        this.pager = pager;
        // The fragment's view must already exist, since setTouchListener reaches its wrapper.
        touchableMapFragment.setTouchListener(this);
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onTouch() {
        // Stops the pager from intercepting this gesture, so it cannot turn the drag into a page
        // swipe.
        pager.requestDisallowInterceptTouchEvent(true);
        // stateListener has no default: setStateListener must be called before the first touch, or
        // this throws NullPointerException.
        stateListener.onMapUnsettled();
    }

    @Override
    public void onMove() {
    }

    @Override
    public void onRelease() {
        pager.requestDisallowInterceptTouchEvent(false);
        stateListener.onMapSettled();
    }

    @Override
    public void onDoubleTap() {
    }

    public interface StateListener {
        void onMapSettled();

        void onMapUnsettled();
    }
}
