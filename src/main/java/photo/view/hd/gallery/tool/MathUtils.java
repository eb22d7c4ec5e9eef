/*
 * Small numeric helpers for animation and hit testing. approach moves a value toward a target by a
 * fraction of the remaining gap and snaps to the target when close or past it. The other helpers
 * test inclusive rectangle bounds and clamp to a range.
 */
package photo.view.hd.gallery.tool;

public class MathUtils {


    public static final float approach(float src, float dst, float deltaMS) {
        // The fraction of the gap taken per call is deltaMS times 4; e.g. 0.05 gives 0.2.
        return approachStep(src, dst, deltaMS * 4.0f);
    }

    private static final float approachStep(float src, float dst, float step) {
        if (src == dst)
            return dst;

        // Moves step times the remaining gap; e.g. src 0, dst 10, step 0.2 gives 2.
        float diff = (dst - src) * step + src;
        // Snapping once the move is under 1E-4 lets repeated calls actually reach dst instead of
        // creeping forever.
        if (Math.abs(diff - src) < 1E-4f)
            return dst;

        if (diff == src)
            return dst;

        // A step above 1 overshoots, so passing dst in either direction returns dst.
        if (src > dst && diff < dst)
            return dst;

        if (src < dst && diff > dst)
            return dst;

        return diff;
    }


    /**
     * Edges count as inside, and the test assumes l <= r and t <= b.
     */
    public static final boolean isInRect(float l, float r, float t, float b,
                                         float x, float y) {
        if (x < l || x > r)
            return false;
        if (y < t || y > b)
            return false;
        return true;
    }

    public static final int clampInt(int x, int min, int max) {
        // If min exceeds max, values below min return min and all others return max.
        if (x < min)
            return min;
        if (x > max)
            return max;
        return x;
    }

    public static final float clampFloat(float x, float min, float max) {
        if (x < min)
            return min;
        if (x > max)
            return max;
        return x;
    }

}
