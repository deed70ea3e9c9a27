/*
 * Opens the Map page on the stub GoogleMap, whose fixed projection turns screen fractions straight
 * into coordinates: fraction x gives longitude 360x − 180, and fraction y gives latitude 90 −
 * 180y. touch dispatches events through the activity, so they pass the pager and the
 * TouchableWrapper as a user's would.
 */
package com.syrafen.drivesafely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Map page, touched as a user touches it. */
@RunWith(DeviceRunner.class)
public class MapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    private MainActivity activity;
    private ViewGroup surface;

    private void openMapPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Runs 100 ms of queued main-Looper work so the page is laid out before it is measured.
        idle(100);
        surface = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches the screen at these fractions of the map's width and height. */
    private void touch(int action, long downTime, float x, float y) {
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        // The fraction is scaled and added to the surface's window offset: x 0.25 on a 400-px
        // surface at window x 0 gives 100.
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at[0] + x * surface.getWidth(), at[1] + y * surface.getHeight(), 0));
    }

    private void longPress(float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, x, y);
        // Held for one second, well past the long-press timeout, so GestureDetector's delayed long
        // press fires before the finger lifts.
        idle(1000);
        touch(MotionEvent.ACTION_UP, downTime, x, y);
        idle(100);
    }

    private List<View> shown(String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view in the subtree whose text contains this text,
        // ignoring case.
        surface.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    private void assertBlueDestinationAt(View marker, float x, float y) {
        float[] hsv = new float[3];
        Color.colorToHSV(((ColorDrawable) marker.getBackground()).getColor(), hsv);
        // A hue of 240 ± 1 is blue.
        assertEquals(240, hsv[0], 1);
        assertEquals("Destination", ((TextView) marker).getText().toString());
        // The marker's top-left corner sits at the given fraction, within one pixel.
        assertEquals(x * surface.getWidth(), marker.getLeft(), 1);
        assertEquals(y * surface.getHeight(), marker.getTop(), 1);
    }

    private double saved(String key) {
        // A missing key reads as 0 bits, which is 0.0.
        return Double.longBitsToDouble(prefs.getLong(key, 0));
    }

    @Test
    public void longPressSetsTheDestinationAndATapClearsIt() {
        openMapPage();
        longPress(0.25f, 0.25f);
        longPress(0.75f, 0.4f);
        assertEquals(2, shown("Destination").size());
        assertBlueDestinationAt(shown("Destination").get(0), 0.25f, 0.25f);
        assertBlueDestinationAt(shown("Destination").get(1), 0.75f, 0.4f);
        // The second press, at (0.75, 0.4), is the one saved: latitude 90 − 180 × 0.4 = 18, and
        // longitude 360 × 0.75 − 180 = 90.
        assertEquals(18, saved("lat"), 0.5);
        assertEquals(90, saved("lon"), 0.5);

        longPress(0.5f, 0.75f);
        assertEquals("You can only have one destination", ShadowToast.getTextOfLatestToast());
        // The third press is refused with a toast and adds no marker.
        assertEquals(2, shown("Destination").size());

        // Clicking the second marker removes it and the saved coordinates.
        shown("Destination").get(1).performClick();
        assertEquals(1, shown("Destination").size());
        assertFalse(prefs.contains("lat") || prefs.contains("lon"));
    }

    @Test
    public void savedDestinationIsRestored() {
        prefs.edit().putLong("lat", Double.doubleToRawLongBits(18)).putLong("lon", Double.doubleToRawLongBits(90)).apply();
        openMapPage();
        assertEquals(1, shown("Destination").size());
        // Projected back, (18, 90) lands at ((90 + 180) / 360, (90 − 18) / 180) = (0.75, 0.4).
        assertBlueDestinationAt(shown("Destination").get(0), 0.75f, 0.4f);
    }

    @Test
    public void myLocationAsksForGpsWhileItIsOff() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permission is granted but GPS is off, so only the disabled provider stands in the way.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openMapPage();
        shown("My location").get(0).performClick();
        assertEquals("Enable Gps please", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragOnTheMapDoesNotFlipThePage() {
        openMapPage();
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, 0.1f, 0.5f);
        // Moves right across the map in steps of 0.1, 10 ms apart; a pager allowed to intercept
        // would take this as a swipe back to page 0.
        for (float x = 0.2f; x < 1; x += 0.1f) {
            idle(10);
            touch(MotionEvent.ACTION_MOVE, downTime, x, 0.5f);
        }
        touch(MotionEvent.ACTION_UP, downTime, 0.9f, 0.5f);
        // Lets any settling scroll finish before the page is read.
        idle(1000);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
