/*
 * Drives the real receivers and service with faked system broadcasts. ring sends a phone-state
 * change, reply reads the SMS the app sent back, and PhoneService counts the calls that were
 * ended. Other tests give the service a saved destination and a GPS fix, then watch its Timer
 * thread stop it on arrival. CallReceiver's static fields carry over between tests unless they are
 * reset, which start does first.
 */
package com.syrafen.drivesafely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

/** What the driving-mode service does while it runs. */
@RunWith(DeviceRunner.class)
public class CallManagerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    private PhoneService phone;
    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        // A new process: no ring remembered yet.
        CallReceiver.prevTime = 0;
        CallReceiver.currTime = 0;
        CallReceiver.incomingNumber = null;
        // Made before each test so endedCalls counts from 0; its constructor installs it as the
        // phone service.
        phone = new PhoneService();
        // A fresh activity for each test; tests switch driving mode on through its page.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void ring(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the broadcast's receivers, which Robolectric queues on the main Looper.
        ShadowLooper.idleMainLooper();
    }

    /** The number the last reply went to, and its text; nothing when no reply was sent since the last call. */
    private String reply() {
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        // Clearing it means a later call returns null unless a new reply has been sent in the
        // meantime.
        sms.clearLastSentTextMessageParams();
        return sent == null ? null : sent.getDestinationAddress() + ": " + sent.getText();
    }

    @Test
    public void ringingCallsAreEndedAndAnswered() {
        DrivingTest.switchOn(controller.get());
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        // Ringing while driving ends the call and texts a reply, and the bike text arrives without
        // any choice being made on the page.
        assertEquals(1, phone.endedCalls);
        assertEquals("5550001: Sorry, I am driving bike right now. Please do call back at some time. !", reply());

        // The same number ringing again at once is neither ended nor answered.
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        assertEquals(1, phone.endedCalls);
        assertNull(reply());

        // A different number is treated as a new call, even straight afterwards.
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        assertEquals(2, phone.endedCalls);
        assertEquals("5550002: Sorry, I am driving bike right now. Please do call back at some time. !", reply());

        ring(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The idle and off-hook states only show toasts.
        assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
        ring(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals("Calling now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSameNumberIsRejectedAgainAfterTwoMinutes() {
        // The service is created directly, without the page, so no reply was chosen and the text
        // differs from the page's.
        Robolectric.buildService(CallManagerService.class).create();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        assertEquals("5550001: Not able to attend call now !", reply());
        // One second past two minutes on the clock that DeviceRunner gives the app; the same
        // number now counts as a new call.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2).plusSeconds(1));
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        assertEquals(2, phone.endedCalls);
        assertEquals("5550001: Not able to attend call now !", reply());
    }

    @Test
    public void smsIsReadAloudWhileReadIsOn() {
        DrivingTest.switchOn(controller.get());
        receiveSms();
        // The instance SmsReciver created for this first message.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's speech engine is ready
        assertEquals(Arrays.asList("Message from 5550123. Running late"), speech.getSpokenTextList());

        ((CheckBox) controller.get().findViewById(R.id.read)).setChecked(false);
        // The spoken list stays at one, because with read off nothing new is queued.
        receiveSms();
        assertEquals(1, speech.getSpokenTextList().size());
    }

    /** An SMS-DELIVER PDU from 5550123 whose text is "Running late". */
    private void receiveSms() {
        // The "format" extra tells getMessagesFromIntent how to parse the PDUs in "pdus".
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[]{HexFormat.of().parseHex("00040781550521F30000621201610000000CD2BADB9D769F41EC30BD0C")}));
        ShadowLooper.idleMainLooper();
    }

    /** Saves a destination, has the GPS fix that far north of it and switches driving mode on. */
    private ServiceController<CallManagerService> driveWithFix(double metres) {
        // Granted so that the tracker's location requests don't throw SecurityException.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Stored as raw long bits, the form MapTest also reads back with longBitsToDouble.
        prefs.edit().putLong("lat", Double.doubleToRawLongBits(52.0)).putLong("lon", Double.doubleToRawLongBits(4.0)).apply();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is about 111,250 m, so 15 m becomes 52.000135°.
        fix.setLatitude(52.0 + metres / 111_250);
        fix.setLongitude(4.0);
        // Becomes the provider's current fix and is delivered to registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return DrivingTest.switchOn(controller.get());
    }

    /** Whether the service's Timer, whose first tick comes at once, stops it within 2 s. */
    private static boolean stopsItself(ServiceController<CallManagerService> service) throws InterruptedException {
        // Polls up to 20 times, 100 ms apart, because the Timer runs on a real thread that idling
        // the Looper does not drive.
        for (int i = 0; i < 20 && !shadowOf(service.get()).isStoppedBySelf(); i++)
            Thread.sleep(100);
        return shadowOf(service.get()).isStoppedBySelf();
    }

    /** How many Timer threads begun since {@code before} still run a moment later. */
    private static long timersRunning(Set<Thread> before) throws InterruptedException {
        // Gives a cancelled Timer's thread time to end.
        Thread.sleep(200);
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).count();
    }

    @Test
    public void serviceStopsItselfOnArrival() throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // A second startCommand, with id 2, must not leave a second Timer behind, which
        // timersRunning would count.
        ServiceController<CallManagerService> service = driveWithFix(15).startCommand(0, 2); // started twice
        // 15 m from the destination, inside the 20 m limit.
        assertTrue(stopsItself(service));
        // Robolectric only records stopSelf, so the test destroys the service itself.
        service.destroy();
        assertEquals(0, timersRunning(before));
        assertFalse(prefs.getBoolean("driveKey", true));
        // Arrival clears driving mode, the saved destination and the notification.
        assertFalse(prefs.contains("lat") || prefs.contains("lon"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Pausing and resuming makes the page read the stored state again, so its switch shows
        // off.
        controller.pause().resume();
        assertFalse(((Switch) controller.get().findViewById(R.id.sw_main)).isChecked());
    }

    @Test
    public void onlyAFixCloserThan20mButNot0mAwayStopsIt() throws InterruptedException {
        // 50 m is too far, and a distance of exactly 0 m does not count as arrival either.
        assertFalse(stopsItself(driveWithFix(50)));
        assertFalse(stopsItself(driveWithFix(0)));
    }
}
