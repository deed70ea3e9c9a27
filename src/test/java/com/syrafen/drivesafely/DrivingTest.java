/*
 * Builds a fresh MainActivity for each test and works the Driving page's widgets, checking
 * SharedPreferences, notifications, view visibility and toasts. switchOn is shared with
 * CallManagerServiceTest. It flips the page's switch, then plays the system's part by building the
 * service from the Intent the page asked to start.
 */
package com.syrafen.drivesafely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The start and the Driving page. */
@RunWith(DeviceRunner.class)
public class DrivingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Switches driving mode on and does the system's part: runs the service that the page asked for. */
    static ServiceController<CallManagerService> switchOn(MainActivity activity) {
        ((Switch) activity.findViewById(R.id.sw_main)).setChecked(true);
        // Runs the main-Looper work queued by the switch before the started service is read.
        ShadowLooper.idleMainLooper();
        // Robolectric only records startService, so create and startCommand(0, 1) run the
        // service's lifecycle by hand with start id 1.
        return Robolectric.buildService(CallManagerService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void startShowsBothPagesAndAsksForPermissions() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertNotNull(activity.getActionBar());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((TextView) activity.findViewById(R.id.hd1)).getTypeface() != Typeface.DEFAULT);
        // The Map page's view exists even though page 0 is showing, because ViewPager also builds
        // the page next to the current one.
        assertNotNull(activity.findViewById(R.id.map));
        // containsAll is used, so extra entries such as coarse location don't fail the test.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS)));
    }

    @Test
    public void drivingModeRunsTheServiceWithItsNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<CallManagerService> service = switchOn(activity);
        assertTrue(prefs.getBoolean("driveKey", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hiddenlayout).getVisibility());
        // The service posts its notification under id 0.
        assertEquals("Drive Safely is working", shadowOf(notifications).getNotification(0).extras.getString("android.text"));
        // Its content intent opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // A fake destination, so the test can see that switching off removes it.
        prefs.edit().putLong("lat", 1L).putLong("lon", 1L).apply();
        ((Switch) activity.findViewById(R.id.sw_main)).setChecked(false);
        // The page asks for the service to stop; Robolectric only records that, so destroy is
        // called by hand next.
        assertEquals(CallManagerService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(View.GONE, activity.findViewById(R.id.hiddenlayout).getVisibility());
        // After destroy, no notification is left.
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(prefs.getBoolean("driveKey", true));
        assertFalse(prefs.contains("lat") || prefs.contains("lon"));
    }

    @Test
    public void replyChoiceSavesTheReply() {
        switchOn(activity);
        // Each preset choice writes its full text to messageKey straight away.
        activity.findViewById(R.id.rb_car).performClick();
        assertEquals("Sorry, I am driving car right now. Please do call back at some time. !", prefs.getString("messageKey", null));
        activity.findViewById(R.id.rb_bike).performClick();
        assertEquals("Sorry, I am driving bike right now. Please do call back at some time. !", prefs.getString("messageKey", null));
        // The custom message field stays hidden while a preset is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.et_message).getVisibility());

        // Choosing custom shows the update button, and the text is saved when that button is
        // clicked.
        activity.findViewById(R.id.rb_custom).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_update).getVisibility());
        ((EditText) activity.findViewById(R.id.et_message)).setText("  Back at six  ");
        activity.findViewById(R.id.btn_update).performClick();
        // Saved exactly as typed: leading and trailing spaces are kept.
        assertEquals("  Back at six  ", prefs.getString("messageKey", null));
        assertEquals("Message Updated !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreRemembered() {
        ((CheckBox) activity.findViewById(R.id.notify)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.read)).setChecked(false);
        // recreate builds a new activity instance, so its checkboxes must come from stored state.
        activity = controller.recreate().get();
        assertFalse(((CheckBox) activity.findViewById(R.id.notify)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.read)).isChecked());
        switchOn(activity);
        // With notify off, switching driving mode on posts no notification.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
