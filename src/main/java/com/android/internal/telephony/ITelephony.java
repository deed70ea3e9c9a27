/*
 * Implemented in the tests by PhoneService, which counts each endCall.
 */
package com.android.internal.telephony;

/**
 * The device's phone service, as far as CallReceiver uses it. The framework's own copy no longer
 * declares endCall().
 */
public interface ITelephony {
    boolean endCall();
}
