/*
 * Runs in the background while driving mode is on. On creation it registers the call receiver and
 * an SMS receiver, opens the shared "MyPrefs" store and, unless the "noti" preference is false,
 * posts a status notification. Each start replaces a repeating six-second task that reads the
 * current position from GPSTracker and the destination saved by the map screen, and stops the
 * service once the two are less than 20 m apart. Destroying the service undoes this setup, clears
 * the saved destination and sets "driveKey" to false, which the settings screen reads to show
 * driving mode as off.
 */
package com.syrafen.drivesafely;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class CallManagerService extends Service{
    String TAG = "DriveSafty";
    BroadcastReceiver mReceiver ;
    BroadcastReceiver sReceiver ;
    final IntentFilter filter=new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    final IntentFilter sfilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private NotificationManager mNotifyMgr;
    /**
     * Set only by alert, so onDestroy touches mNotifyMgr only after alert has assigned it.
     */
    private boolean notified = false;
    private GPSTracker tracker;
    private SharedPreferences sharedPreferences;
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new CallReceiver();
        sReceiver = new SmsReciver();
        tracker = new GPSTracker(this);
        registerReceiver(mReceiver, filter);
        //Highest priority
        sfilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(sReceiver, sfilter);
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        Log.i(TAG, "CallManagerService ==> Activated ");

        // The preference defaults to true, so the notification is posted unless the user has
        // unticked it on the Driving screen.
        if (sharedPreferences.getBoolean("noti", true))
            alert();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces the running Timer instead of adding a second one.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        //Do a Background Task which calculates the distance between current and destination
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tracker.startLocationUpdates();  //start tracking
                double lat = tracker.getLatitude();//get lat
                double lon = tracker.getLongitude(); //long
                Location my_loc = new Location("");
                my_loc.setLongitude(lon);
                my_loc.setLatitude(lat); /* set to the loc obj*/
                // The map screen stores each coordinate as the raw bits of a double in a long
                // preference, and longBitsToDouble gives back the exact value. With no destination
                // saved, the default bits give 0.0, so the target becomes (0, 0).
                double des_lat = Double.longBitsToDouble(sharedPreferences.getLong("lat", Double.doubleToLongBits(0.0d)));
                double des_lon = Double.longBitsToDouble(sharedPreferences.getLong("lon", Double.doubleToLongBits(0.0d)));
                Location des = new Location(""); /*set to des loc obj */
                des.setLatitude(des_lat);
                des.setLongitude(des_lon);
                //Check the distance
                Log.d("Check this out", String.valueOf(my_loc.distanceTo(des)));
                // distanceTo returns metres, so the service stops when it is closer than 20 m, and
                // a distance of exactly 0 does not stop it. Example: a reading of 12.5 stops it,
                // while 20.0 does not.
                if(my_loc.distanceTo(des)<20 && my_loc.distanceTo(des)!=0){//if distance less than 20;
                    CallManagerService.this.stopSelf(); //destroy
                }
            }
        }, 0, 6000); //frequency : call in every 6 secs
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then builds a new Timer.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        unregisterReceiver(mReceiver);
        unregisterReceiver(sReceiver);
        if(notified){
            mNotifyMgr.cancelAll();
        }
        // Clearing the destination means a later start has no target until one is set again on the
        // map. Writing driveKey false keeps the Driving switch in step after the service stops
        // itself on arrival.
        sharedPreferences.edit().remove("lat").apply();
        sharedPreferences.edit().remove("lon").apply();
        sharedPreferences.edit().putBoolean("driveKey",false).apply();
        Log.i(TAG, "CallManagerService ==> Deactivated");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void alert() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle("Drive Safely");
        mBuilder.setContentText("Drive Safely is working");

        // Tapping the notification opens MainActivity with the boolean extra "it" set.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("it",true);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT

                );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotifyMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notified = true;
        // With id 0, a repeat call replaces the earlier notification instead of adding a second
        // one, and cancelAll in onDestroy removes it.
        mNotifyMgr.notify(0, mBuilder.build());
    }
}
