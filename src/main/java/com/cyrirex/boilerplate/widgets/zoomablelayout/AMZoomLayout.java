/*
 * Zooms and pans its first child through a ScaleGestureDetector. When two or more fingers are
 * down, the layout takes the touch stream from its children and feeds it to the detector. The
 * detector multiplies the zoom, clamps it, and moves the child by how far the fingers' focal point
 * moved. The zoom stays in a field between gestures.
 */
package com.cyrirex.boilerplate.widgets.zoomablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose content can be zoomed (1x to 4x) and panned with two fingers; one-finger touches
 * go to the content as usual.
 */
public class AMZoomLayout extends FrameLayout {
    public static final float MIN_ZOOM = 1f;
    public static final float MAX_ZOOM = 4f;
    private float scale = 1f;
    private float lastFocusX, lastFocusY;
    private final ScaleGestureDetector scaleDetector;

    public AMZoomLayout(Context context) {
        this(context, null);
    }

    public AMZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The pan starts from the current focus, so the first onScale moves the child by
                // zero.
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // At 3.5x a factor of 1.5 would give 5.25, so the zoom is held at 4.
                scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
                View content = getContent();
                if (content != null) {
                    content.setScaleX(scale);
                    content.setScaleY(scale);
                    // A view scales about its centre by default, so at 2x a 1000 px wide child
                    // overhangs 500 px on each side; panning further would show the empty frame,
                    // and at 1x the limit is 0, which re-centres the child.
                    float maxX = (scale - 1) * content.getWidth() / 2;
                    float maxY = (scale - 1) * content.getHeight() / 2;
                    content.setTranslationX(clamp(content.getTranslationX() + detector.getFocusX() - lastFocusX, maxX));
                    content.setTranslationY(clamp(content.getTranslationY() + detector.getFocusY() - lastFocusY, maxY));
                }
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }
        });
    }

    private static float clamp(float value, float max) {
        return Math.max(-max, Math.min(max, value));
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public float getZoom() {
        return scale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A second finger makes this layout take the gesture from the child, while single-finger
        // touches still reach the child.
        return ev.getPointerCount() > 1 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true while several fingers are down keeps the rest of the gesture coming here.
        return event.getPointerCount() > 1 || super.onTouchEvent(event);
    }
}
