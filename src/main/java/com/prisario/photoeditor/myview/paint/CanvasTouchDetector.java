/*
 * Sorts the touches using two flags, drawing and transforming, and forwards them to
 * CanvasGestureHelper. A first finger starts a stroke, moves extend it and lifting ends it. Once a
 * second finger lands, the stroke is cancelled and moves instead report zoom and pan from the
 * first two pointers.
 */
package com.prisario.photoeditor.myview.paint;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Sorts the touches on the canvas: one finger draws a stroke; a second finger cancels the stroke
 * in progress and moves and zooms the canvas until all fingers are up.
 */
public class CanvasTouchDetector {
    private final CanvasGestureHelper helper;
    /**
     * drawing and transforming are never both true. ACTION_DOWN selects drawing and
     * ACTION_POINTER_DOWN switches to transforming.
     */
    private boolean drawing;
    private boolean transforming;
    /**
     * Taken from the previous event, so each move reports only the change since then.
     */
    private float lastDistance;
    private float lastFocusX, lastFocusY;

    public CanvasTouchDetector(Context context, CanvasGestureHelper helper) {
        this.helper = helper;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                transforming = false;
                drawing = true;
                helper.onStrokeStart(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (drawing) {
                    helper.onStrokeCancel();
                    drawing = false;
                }
                transforming = true;
                lastDistance = distance(event);
                lastFocusX = (event.getX(0) + event.getX(1)) / 2f;
                lastFocusY = (event.getY(0) + event.getY(1)) / 2f;
                break;
            case MotionEvent.ACTION_MOVE:
                // When one finger of two lifts, the pointer count drops below 2 while drawing
                // stays false, so moves do nothing until a new ACTION_DOWN.
                if (transforming && event.getPointerCount() >= 2) {
                    float focusX = (event.getX(0) + event.getX(1)) / 2f;
                    float focusY = (event.getY(0) + event.getY(1)) / 2f;
                    float distance = distance(event);
                    // The scale is the ratio of finger spacings: 200 px apart, then 220 px, gives
                    // 1.1. A zero previous spacing gives 1, which avoids dividing by zero. The pan
                    // is how far the midpoint moved.
                    helper.onTransform(lastDistance > 0 ? distance / lastDistance : 1f, focusX, focusY, focusX - lastFocusX, focusY - lastFocusY);
                    lastDistance = distance;
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                } else if (drawing) {
                    helper.onStrokeMove(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    helper.onStrokeEnd(event.getX(), event.getY());
                }
                drawing = false;
                transforming = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    helper.onStrokeCancel();
                }
                drawing = false;
                transforming = false;
                break;
            default:
                break;
        }
        // Always returns true so later events of the gesture keep arriving.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
