/*
 * A new instance per test replaces the phone service that TelephonyManager hands the app, so the
 * count starts at zero.
 */
package com.syrafen.drivesafely;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's phone service, which ends a ringing call when asked. It counts the
 * calls it ended. Needs DeviceRunner, so that ITelephony is the app's own copy.
 */
class PhoneService implements ITelephony {
    int endedCalls = 0;

    PhoneService() {
        // setupITelephonyForTest is not part of the public SDK, so it is reached by reflection,
        // with ITelephony as the parameter type.
        ReflectionHelpers.callStaticMethod(TelephonyManager.class, "setupITelephonyForTest",
                ReflectionHelpers.ClassParameter.from(ITelephony.class, this));
    }

    @Override
    public boolean endCall() {
        endedCalls++;
        return true;
    }
}
