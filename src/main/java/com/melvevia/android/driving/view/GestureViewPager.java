package com.melvevia.android.driving.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** 手势专用的ViewPager，支持单击和双击监听 */
public class GestureViewPager extends ViewPager implements GestureDetector.OnDoubleTapListener {

    private GestureDetector gestureDetector;
    private GestureListener gestureListener;
    private Context context;

    public GestureViewPager(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public GestureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, new GestureAdapter());
        // This view is registered as the double-tap listener, so tap callbacks land in the
        // overrides below.
        gestureDetector.setOnDoubleTapListener(this);
    }

    public void setOnGestureListener(GestureListener listener) {
        this.gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first; the pager still handles paging.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public interface GestureListener {
        boolean onSingleTap();

        boolean onDoubleTap();
    }

    /**
     * Empty on purpose; the adapter is only needed to build the detector.
     */
    private final class GestureAdapter extends GestureDetector.SimpleOnGestureListener {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // With no listener set, taps are reported as not handled.
        if (gestureListener != null) {
            return gestureListener.onSingleTap();
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
            if (gestureListener != null) {
                return gestureListener.onDoubleTap();
            }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
