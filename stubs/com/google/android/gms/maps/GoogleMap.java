/* Stand-in for Google Maps (play-services-maps), which this machine can't host: see README. */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A plain map surface with no tiles and no camera: the whole world in a fixed equirectangular
 * projection, longitude -180..180 from left to right and latitude 90..-90 from top to bottom.
 * Markers are views placed at their spot; a long press reports the LatLng under the finger.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    final FrameLayout surface;
    private final UiSettings uiSettings = new UiSettings(this);
    private final Button myLocationButton;
    private boolean myLocationEnabled = false;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(Context context) {
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onMapLongClickListener != null)
                    onMapLongClickListener.onMapLongClick(new LatLng(90 - 180.0 * e.getY() / surface.getHeight(),
                            360.0 * e.getX() / surface.getWidth() - 180));
            }
        });
        surface = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches here drive only long-press detection: unlike Google Maps, no drag pans
                // and no pinch zooms.
                return gestures.onTouchEvent(event);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child.getTag() instanceof LatLng) {
                        LatLng position = (LatLng) child.getTag();
                        int x = (int) ((position.longitude + 180) / 360 * getWidth());
                        int y = (int) ((90 - position.latitude) / 180 * getHeight());
                        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                    }
                }
            }
        };
        myLocationButton = new Button(context);
        myLocationButton.setText("My location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centring the camera on the user, when the listener returns false, is the
                // renderer's part and is left out.
                if (onMyLocationButtonClickListener != null)
                    onMyLocationButtonClickListener.onMyLocationButtonClick();
            }
        });
        surface.addView(myLocationButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** The plain surface has one look only, so the type changes nothing. */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This stub makes no permission check, whereas Google Maps throws SecurityException when
        // neither location permission has been granted.
        myLocationEnabled = enabled;
        showMyLocationButton();
    }

    void showMyLocationButton() {
        myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(surface, options);
        marker.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean that onMarkerClick returns is ignored here, whereas in Google Maps a
                // false return also centres the camera on the marker and opens its info window.
                if (onMarkerClickListener != null)
                    onMarkerClickListener.onMarkerClick(marker);
            }
        });
        return marker;
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
