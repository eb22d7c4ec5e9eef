package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the turn of the line from the first to the second finger. Angles are in degrees,
 * counter-clockwise as seen on the screen.
 */
public class RotateDetector {
    private final RotateListener listener;
    private boolean inProgress;
    private float lastAngle;
    private float angleDelta;
    private float rotation;

    public RotateDetector(Context context, RotateListener listener) {
        this.listener = listener;
    }

    /**
     * Reading a second pointer that went away throws IllegalArgumentException, as MotionEvent
     * does.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastAngle = angle(event);
                    angleDelta = 0f;
                    rotation = 0f;
                    inProgress = listener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float a = angle(event);
                    float delta = a - lastAngle;
                    if (delta > 180f) {
                        delta -= 360f;
                    } else if (delta < -180f) {
                        delta += 360f;
                    }
                    angleDelta = delta;
                    rotation += delta;
                    lastAngle = a;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onRotateEnd(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float angle(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(-dy, dx));
    }

    /**
     * Degrees turned between the last two events.
     */
    public float getAngleDelta() {
        return angleDelta;
    }

    /**
     * Degrees turned since the second finger went down.
     */
    public float getRotation() {
        return rotation;
    }

    public interface RotateListener {
        boolean onRotateBegin(RotateDetector detector);

        boolean onRotate(RotateDetector detector);

        void onRotateEnd(RotateDetector detector);
    }
}
