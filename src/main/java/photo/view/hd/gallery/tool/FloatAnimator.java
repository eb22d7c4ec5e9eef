/*
 * Eases one float from its shown value to a new target along a half-cosine curve, with times given
 * as millisecond longs and durations in seconds. A startTime of 0 marks the animator as idle, so
 * getCurrentValue returns the target directly. animateTo stores the gap between the value shown at
 * that moment and the new target. interpolate shrinks that gap to zero and clears startTime once
 * the duration has passed.
 */
package photo.view.hd.gallery.tool;

public final class FloatAnimator {
    public FloatAnimator(float value) {
        this.value = value;
        this.startTime = 0;
    }

    public void animateTo(float value, float duration, long toTime) {
        // The gap is measured from the value shown at toTime, so retargeting mid-animation carries
        // on from where the value is instead of jumping.
        this.delta = getCurrentValue(toTime) - value;
        this.value = value;
        this.duration = duration;
        this.startTime = toTime;
    }

    public float getRemainingTime(long time) {
        long t = time;
        t -= this.startTime;

        // Elapsed milliseconds become seconds; e.g. duration 0.5 and 200 ms elapsed leaves 0.3.
        float rt = (float) t * 0.001f;
        if (this.duration > rt)
            return this.duration - rt;
        return 0;
    }

    public float getCurrentValue(long time) {
        if (this.startTime == 0)
            return this.value;
        return this.interpolate(time);
    }

    public boolean isRunning() {
        return (this.startTime != 0);
    }

    public void setValueImmediately(float value) {
        this.value = value;
        this.startTime = 0;
    }

    private float interpolate(long time) {
        float a = (float) (time - this.startTime) * 0.001f / this.duration;
        if (a >= 1.0) {
            this.startTime = 0;
            return this.value;
        }
        // b runs from 0 to 1 on a half cosine; at a=0.5, b=0.5, so the result is value +
        // 0.5*delta, halfway between start and target.
        float b = (float) (0.5f - 0.5f * Math.cos(a * (float) Math.PI));
        return this.value + (1 - b) * this.delta;
    }

    private float duration;
    private float delta;
    private long startTime;
    private float value;
}
