/*
 * Zooms by scaling the whole view about the pinch focus instead of changing the image matrix. The
 * scale field keeps the factor between gestures, so a new pinch starts from the last zoom.
 */
package com.lorritra.library.view.multimage.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that a two-finger pinch zooms between 1x and 4x around the fingers.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step multiplies the current scale and then clamps it to 1 to 4. At 3.5, a
                // factor of 1.2 gives 4.2, which is clamped to 4.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // The pivot moves to the current focus on every step, so the zoom centres on the
                // fingers.
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector. Returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        // While zoomed in, the page keeps the gesture instead of the pager.
        if (scale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
