/*
 * Turns MotionEvents into pinch callbacks from the distance between the first two pointers. A
 * pinch begins only once that span is at least minSpan and has moved more than spanSlop from the
 * span seen on the first two-finger event. From there, onScaleBegin decides whether the pinch
 * runs, each later event calls onScale, and onScaleEnd is sent when fewer than two fingers remain,
 * the second finger lifts, or the stream ends or is cancelled.
 */
package com.prisario.photoeditor.myview.paint;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A two-finger pinch detector. Unlike the platform's, its minimum span and span slop can be set,
 * so small pinches count. getScaleFactor() is the change since the last event.
 */
public class ScaleDetector {
    private final ScaleListener listener;
    private int minSpan;
    private int spanSlop;
    private float initialSpan;
    private float previousSpan;
    private float currentSpan;
    private boolean inProgress;

    public ScaleDetector(Context context, ScaleListener listener) {
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        // Both thresholds are in pixels and scale with screen density: at density 2, minSpan is 54
        // px and spanSlop is 32 px.
        minSpan = (int) (27 * density);
        spanSlop = (int) (16 * density);
    }

    public void setMinSpan(int minSpan) {
        this.minSpan = minSpan;
    }

    public void setSpanSlop(int spanSlop) {
        this.spanSlop = spanSlop;
    }

    public float getScaleFactor() {
        // previousSpan only moves forward when onScale returns true, so a listener that returns
        // false sees the change since its last accepted step.
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // ACTION_POINTER_UP with two pointers means only one finger will remain.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2)) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
            }
            // A zero initialSpan makes the next two-finger event take a new baseline.
            initialSpan = 0;
            return true;
        }
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        // A finger going down takes a new baseline without ending a pinch in progress.
        if (action == MotionEvent.ACTION_POINTER_DOWN || initialSpan == 0) {
            initialSpan = span;
            previousSpan = currentSpan = span;
            return true;
        }
        if (!inProgress) {
            if (span >= minSpan && Math.abs(span - initialSpan) > spanSlop) {
                inProgress = listener.onScaleBegin(this);
                // If onScaleBegin returns false, only the spans reset, so the slop test runs again
                // against the same initialSpan on the next move.
                previousSpan = currentSpan = span;
            }
            return true;
        }
        currentSpan = span;
        if (listener.onScale(this)) {
            previousSpan = currentSpan;
        }
        return true;
    }

    public interface ScaleListener {
        boolean onScale(ScaleDetector detector);

        boolean onScaleBegin(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }
}
