/*
 * Lets the user pick a driving destination on a map. A long press drops a blue marker and saves
 * its coordinates under "lat" and "lon" in "MyPrefs", which CallManagerService polls to stop
 * itself on arrival, and tapping a marker removes it and clears those keys. When the map becomes
 * ready, setUpMap configures gestures, turns on the my-location layer when both location
 * permissions are granted, and redraws any saved destination. m_count tracks how many markers this
 * fragment has placed since the last removal.
 */
package com.syrafen.drivesafely;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrafen.drivesafely.fragment.APP_TouchableMapFragment;
import com.syrafen.drivesafely.utils.MapStateListener;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Map#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Map extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMapLongClickListener,MapStateListener.StateListener,
        GoogleMap.OnMarkerClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View view;
    private GoogleMap map;
    /**
     * Counts markers added since the last marker click; AddMarker refuses new ones once it is
     * above 1.
     */
    private int m_count=0;
    private Marker marker;
    private  ViewPager pager;
    private APP_TouchableMapFragment app_touchableMapFragment;
    private SharedPreferences sharedPreferences;

    public Map() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Map.
     */
    public static Map newInstance(String param1, String param2) {
        Map fragment = new Map();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_map, container, false);
        // The pager comes from the hosting activity's layout and the map fragment from this
        // fragment's child manager, and setUpMap passes both to MapStateListener.
        pager = (ViewPager) getActivity().findViewById(R.id.pager);
        app_touchableMapFragment = (APP_TouchableMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later, so map stays null until then.
        app_touchableMapFragment.getMapAsync(this);

        sharedPreferences = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {//when map is ready
        map = googleMap;
        setUpMap(map);
    }

    public void setUpMap(GoogleMap map) {
        if (map != null) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setScrollGesturesEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.setOnMapLongClickListener(this);
            map.setOnMarkerClickListener(this);
            //only when location permissions are granted
            if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        // Returning true consumes the tap, so the camera does not move while GPS
                        // is off; returning false lets the map centre on the user as usual.
                        if(!isGps()){
                            Toast.makeText(getActivity(),"Enable Gps please",Toast.LENGTH_SHORT).show();
                                return true;
                        }
                        return false;
                    }
                });
            }
            marker();
        }

        MapStateListener mapStateListener = new MapStateListener(map,app_touchableMapFragment,getActivity(),pager);
        mapStateListener.setStateListener(this);
    }

    public void marker(){
        double des_lat = Double.longBitsToDouble(sharedPreferences.getLong("lat", Double.doubleToLongBits(0.0d)));
        double des_lon = Double.longBitsToDouble(sharedPreferences.getLong("lon", Double.doubleToLongBits(0.0d)));
        // 0.0 is the default when nothing is saved, so a coordinate of exactly 0 on either axis
        // counts as no destination. Drawing goes through AddMarker, which also counts the marker
        // and saves the same values again.
        if(des_lat!=0.0 && des_lon!=0.0){
            if(map!=null){
                AddMarker(des_lat,des_lon);
            }
        }
    }

    /**
     * Only the GPS provider is checked, so network location being on does not count.
     */
    public boolean isGps(){
        LocationManager lm = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return true;
        else
            return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        double lat = latLng.latitude;
        double lon = latLng.longitude;
        AddMarker(lat,lon);
    }

    public void AddMarker(double lat,double lon){
        // m_count values 0 and 1 pass, and each accepted long press increments it. Once it reaches
        // 2, only the toast appears until a marker click resets it.
        if(m_count<=1) {
            marker = map.addMarker(new MarkerOptions()
                    .title("Destination")
                    .position(new LatLng(lat,lon))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            marker.showInfoWindow();
            saveData(lat, lon);
            m_count++;
        }else
            Toast.makeText(getContext(),"You can only have one destination",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMapUnsettled() {

    }

    @Override
    public void onMapSettled() {

    }

    public void saveData(double lat,double lon){
        // SharedPreferences has no double type, so each coordinate is stored as its raw 64-bit
        // pattern, and reading it with longBitsToDouble restores the same value.
        sharedPreferences.edit().putLong("lat",Double.doubleToRawLongBits(lat)).apply();
        sharedPreferences.edit().putLong("lon",Double.doubleToRawLongBits(lon)).apply();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The clicked marker is removed and both keys are cleared, so the service's next check
        // falls back to (0, 0), and m_count returns to 0 so a new destination can be added.
        // Returning false lets the map apply its default click behaviour.
        if(marker!=null){
            marker.remove();
            sharedPreferences.edit().remove("lat").apply();
            sharedPreferences.edit().remove("lon").apply();
            m_count = 0;
        }
        return false;
    }
}
