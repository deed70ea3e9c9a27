/* Stand-in for Google Maps (play-services-maps), which this machine can't host: see README. */
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

/** A marker is a solid square in its hue, placed by the map at its position (its tag). */
public class Marker {
    public final TextView view;
    private final String title;

    public Marker(ViewGroup surface, MarkerOptions options) {
        title = options.title;
        view = new TextView(surface.getContext());
        view.setTag(options.position);
        view.setMinWidth(24);
        view.setMinHeight(24);
        view.setTextColor(Color.WHITE);
        // A null icon throws here; the library draws its default marker instead.
        view.setBackgroundColor(Color.HSVToColor(new float[]{options.icon.hue, 1, 0.8f}));
        surface.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showInfoWindow() {
        view.setText(title);
    }

    public void remove() {
        ((ViewGroup) view.getParent()).removeView(view);
    }
}
