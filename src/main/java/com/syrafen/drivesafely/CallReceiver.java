/*
 * Handles a ringing phone while driving. The first call from a number is ended through the hidden
 * ITelephony interface, and the caller gets an SMS with the message stored under "messageKey". A
 * second ring from the same number within two minutes is let through. The state for this is kept
 * in static fields, so it survives between receiver instances in the process. Idle and off-hook
 * states only show a toast.
 */
package com.syrafen.drivesafely;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

public class CallReceiver extends BroadcastReceiver {
    String TAG = "DriveSafty";
    /**
     * prevTime is the time of the first, rejected ring in the current window and currTime the time
     * of a repeat ring; both 0 means no window is open. incomingNumber is the caller the window
     * belongs to.
     */
    static long prevTime = 0;
    static long currTime = 0;
    static String incomingNumber = null;
    SimpleDateFormat sdf ;
    String currentDateandTime ;
    public final String MyPREFERENCES = "MyPrefs";
    public final String message = "messageKey";
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MyPREFERENCES , Context.MODE_MULTI_PROCESS);

        Log.i(TAG, "CallReceiver ==> invoked");
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            // With no window open, this ring starts one and records the caller; otherwise it is a
            // repeat and only its time is noted.
            if (prevTime == 0 && currTime == 0) {
                prevTime = System.currentTimeMillis();
                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            } else {
                currTime = System.currentTimeMillis();
            }

            // A repeat more than two minutes (120000 ms) after the first ring, or from a different
            // number, is treated as a new first ring. The window restarts at now with the new
            // caller and currTime back at 0, so the call is rejected below.
            if(currTime!=0 && prevTime!=0){
                if((currTime-prevTime)>(2*60*1000)){
                    prevTime = System.currentTimeMillis();
                    currTime = 0;
                    incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                }else if(!TextUtils.equals(incomingNumber, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))){
                    prevTime = System.currentTimeMillis();
                    currTime = 0;
                    incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                }
            }


            // Both times set means a repeat from the same number within the window, so the state
            // is cleared and the call is left ringing. Example: a first ring at t and the same
            // number at t+90000 ms give 90000 < 120000, so that call passes and the next ring
            // starts over.
            if (currTime>0 && prevTime>0) {
                if ((currTime - prevTime) < (2 * 60 * 1000)) {
                    currTime = 0;
                    prevTime = 0;
                    incomingNumber = null;
                }
            } else {
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // getITelephony is a hidden method of TelephonyManager, so it is looked up by
                    // reflection and made accessible. endCall hangs up the ringing call before the
                    // reply SMS is sent.
                    try {
                        // Java reflection to gain access to TelephonyManager's ITelephony getter
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        Class<?> c = Class.forName(tm.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        ITelephony telephonyService = (ITelephony) m.invoke(tm);
                        telephonyService.endCall();
                        SmsManager sms = SmsManager.getDefault();
                        sms.sendTextMessage(incomingNumber, null,sharedpreferences.getString(message, "Not able to attend call now !" ), null, null);
                    } catch (Exception e) {
                        Log.i(TAG,String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            }
        } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            Toast.makeText(context, "Disconnected", Toast.LENGTH_LONG).show();
        }
        else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            Toast.makeText(context, "Calling now", Toast.LENGTH_LONG).show();
        }
    }

}
