/*
 * Tracks a two-finger pinch and exposes span and scale values that its ScaleListener reads back
 * during callbacks. onTouchEvent drives everything. A qualifying pointer-down copies the event as
 * both reference and current and asks the listener whether to begin. Moves refresh the current
 * copy and may report a scale. Cancel or pointer-up report the end and release both copies. The
 * span and scale getters compute lazily from the latest update and cache the result until the next
 * one.
 */
package app.gallery.touch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the first two pointers. It reports begin, scale and end to the ScaleListener, and only
 * while inProgress is true.
 */
public class ScaleDetector {

    private ScaleListener listener;
    /**
     * True between a begin the listener accepted and the next cancel or pointer-up; it picks which
     * branch onTouchEvent takes.
     */
    private boolean inProgress;
    /**
     * Reference event that spans are measured against. It is replaced only when the listener
     * consumes a scale, so a rejected scale keeps measuring from the older reference.
     */
    private MotionEvent previousEvent;
    private MotionEvent currentEvent;

    private float currentPressure;
    private float previousPressure;
    private float currentSpanX;
    private float currentSpanY;
    private float previousSpanX;
    private float previousSpanY;
    /**
     * A value of -1 marks these two spans and the scale factor as not yet computed; updateEvents
     * resets all three on every refresh.
     */
    private float currentSpan;
    private float previousSpan;
    private float scaleFactor;

    public ScaleDetector(final Context context,
                         final ScaleListener listener) {
        this.listener = listener;
    }

    private void recycleEvents() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }

        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
    }

    /**
     * Needs previousEvent already set and both events carrying at least two pointers, since it
     * reads pointer indices 0 and 1 of each. Each span is a per-axis difference, pointer 1 minus
     * pointer 0.
     */
    private void updateEvents(MotionEvent event) {
        if (currentEvent != null) {
            currentEvent.recycle();
        }

        currentEvent = MotionEvent.obtain(event);

        currentSpan = -1f;
        previousSpan = -1f;
        scaleFactor = -1f;
        MotionEvent prev = previousEvent;

        float px0 = prev.getX(0);
        float py0 = prev.getY(0);
        float px1 = prev.getX(1);
        float py1 = prev.getY(1);
        float cx0 = event.getX(0);
        float cy0 = event.getY(0);
        float cx1 = event.getX(1);
        float cy1 = event.getY(1);

        previousSpanX = px1 - px0;
        previousSpanY = py1 - py0;
        currentSpanX = cx1 - cx0;
        currentSpanY = cy1 - cy0;

        event.getEventTime();
        prev.getEventTime();
        // Pressure is summed over both pointers so onTouchEvent can compare the pair's total
        // before and after.
        currentPressure = event.getPressure(0) + event.getPressure(1);
        previousPressure = prev.getPressure(0) + prev.getPressure(1);
    }

    public float getCurrentSpan() {
        if (currentSpan == -1) {
            final float cspanX = currentSpanX;
            final float cspanY = currentSpanY;
            // Euclidean length of the span vector; for example, spanX 30 and spanY 40 give 50.
            currentSpan = (float) Math.sqrt(cspanX * cspanX + cspanY * cspanY);
        }
        return currentSpan;
    }

    public float getPreviousSpan() {
        if (previousSpan == -1) {
            final float pspanX = previousSpanX;
            final float pspanY = previousSpanY;
            previousSpan = (float) Math.sqrt(pspanX * pspanX + pspanY * pspanY);
        }
        return previousSpan;
    }

    public float getScaleFactor() {
        if (scaleFactor == -1) {
            // Ratio of current to previous span; for example, a previous span of 100 and a current
            // span of 150 give 1.5. A previous span of 0 gives infinity or NaN under float
            // division.
            scaleFactor = getCurrentSpan() / getPreviousSpan();
        }
        return scaleFactor;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // ACTION_POINTER_DOWN plus 256 is the same action carrying pointer index 1 in its index
        // bits, so a second pointer at index 0 or 1 can start a gesture.
        if (!inProgress) {
            // A second finger going down starts the gesture
            if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_DOWN + 256)
                    && event.getPointerCount() >= 2) {
                // Frees copies left from an earlier begin the listener declined, since that path
                // leaves them unrecycled.
                recycleEvents();

                // The starting event serves as both reference and current, so the first spans are
                // equal and the scale factor starts at 1.
                previousEvent = MotionEvent.obtain(event);
                updateEvents(event);

                // If the listener returns false, the detector stays idle and ignores later moves
                // until the next qualifying pointer-down.
                inProgress = listener.onScaleBegin(this);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            updateEvents(event);
            // Scale is only reported while the finger pressure stays high enough
            final float minScaleRatio = 0.67f;
            // For example, a previous total pressure of 1.0 and a current one of 0.6 give a ratio
            // of 0.6, which is not above 0.67. onScale is then skipped and the reference event is
            // kept.
            if (currentPressure / previousPressure > minScaleRatio && listener.onScale(this)) {
                // The scale was consumed, so the current event becomes the new reference
                previousEvent.recycle();
                previousEvent = MotionEvent.obtain(event);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel ends the gesture without refreshing spans from this event, then releases both
            // copies.
            listener.onScaleEnd(this);
            inProgress = false;
            recycleEvents();
        } else if (action == MotionEvent.ACTION_POINTER_UP ||
                action == MotionEvent.ACTION_POINTER_UP + 256) {
            // Refreshes spans from the lifting event so that onScaleEnd sees the final two-pointer
            // positions.
            updateEvents(event);
            int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                    MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int remainingIndex = upIndex == 0 ? 1 : 0;
            event.getX(remainingIndex);
            event.getY(remainingIndex);
            listener.onScaleEnd(this);
            inProgress = false;
            recycleEvents();
        }

        // Every event is reported as consumed, whatever the state.
        return true;
    }

    public interface ScaleListener {
        boolean onScaleBegin(ScaleDetector detector);

        boolean onScale(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }
}
