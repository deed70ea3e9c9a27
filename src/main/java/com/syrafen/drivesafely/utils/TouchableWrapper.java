/*
 * Wraps child views in a FrameLayout and reports touches inside it to one listener.
 * dispatchTouchEvent reports each down, move and up action before normal dispatch.
 * onInterceptTouchEvent feeds the same events to a gesture detector, whose double-tap callback
 * goes to that same listener. The listener must be set through setTouchListener before any touch
 * arrives, since every callback calls it directly.
 */
package com.syrafen.drivesafely.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    /**
     * Receives every callback; each call to setTouchListener replaces it.
     */
    private TouchableWrapper.OnTouchListener onTouchListener;


    GestureDetectorCompat mGestureDetector;

    /**
     * onDoubleTap fires only because onInterceptTouchEvent passes events to mGestureDetector;
     * returning true tells the detector the tap was handled.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.e("DoubleTap", "Executed");
                    onTouchListener.onDoubleTap();
                    return true;
                }
            };

    // Pinch tracking state; this listener is not attached to any detector here.
    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                float startingSpan;
                float startFocusX;
                float startFocusY;

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    startingSpan = detector.getCurrentSpan();
                    startFocusX = detector.getFocusX();
                    startFocusY = detector.getFocusY();
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = detector.getCurrentSpan() / startingSpan;
                    return true;
                }
            };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector only observes events on their way to children; the result from super
        // decides interception, so children still get the touch stream.
        mGestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public TouchableWrapper(Context context) {
        this(context, null);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The other two constructors delegate here, so every construction path creates the
        // detector.
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
    }

    public void setTouchListener (TouchableWrapper.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event)
    {
        // Multi-touch actions carry pointer index bits, so only plain down, move and up match;
        // ACTION_CANCEL and pointer actions pass through with no callback.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouch();
                break;

            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchListener.onMove();
                break;
        }
        // Calling super after the callback keeps normal delivery to children.
        return super.dispatchTouchEvent(event);
    }





    /**
     * Callbacks carry no event data, so the listener learns only the kind of touch.
     */
    public interface OnTouchListener {
        void onTouch();
        void onMove();
        void onRelease();
        void onDoubleTap();
    }
}
