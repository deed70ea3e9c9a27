/*
 * Sets the layout and asks in one dialog for six permissions with request code 1. It then gives
 * the pager an adapter that builds the Driving fragment at page 0 and the Map fragment at page 1.
 */
package com.syrafen.drivesafely;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The launcher: a pager with the Driving page and the Map page. It asks at start for the
 * permissions that driving mode and the map use.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Nothing here waits for the answer: the pager is set up straight after, whether or not
        // the permissions are granted.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS}, 1);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when a page has no fragment yet; getCount
                // limits positions to 0 and 1.
                return position == 0 ? Driving.newInstance("", "") : Map.newInstance("", "");
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
