/*
 * Small numeric helpers that do not depend on each other: an alternating offset sequence,
 * clamping, EXIF orientation to degrees, power-of-two checks and angle wrapping into [0, 360).
 */
package photo.view.hd.gallery.tool;

public final class MathUtil {
    // Maps 0, 1, 2, 3, 4, ... to 0, 1, -1, 2, -2, ...
    public static int spiralOffset(int i) {
        if (i == 0) {
            return 0;
        }
        int n = i - 1;
        return ((n / 2) + 1) * (n % 2 != 0 ? -1 : 1);
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static long clampLong(long value, long min, long max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * Only the EXIF rotation codes 6, 3 and 8 give 90, 180 and 270 degrees; every other value,
     * including 1 and the mirrored codes, gives 0.
     */
    public static float exifOrientationToDegrees(int i) {
        if (i == 6) {
            return 90.0f;
        }
        if (i == 3) {
            return 180.0f;
        }
        return i == 8 ? 270.0f : 0.0f;
    }

    public static boolean isPowerOfTwo(int i) {
        // (-i) & i keeps only the lowest set bit, so the result equals i only when i has one bit
        // set; for 0 and Integer.MIN_VALUE it also returns true.
        return ((-i) & i) == i;
    }

    // Smears the highest set bit downwards, then adds one.
    public static int nextPowerOfTwo(int i) {
        // Subtracting one first makes exact powers return themselves: 8 becomes 7, smears to 7,
        // and gives 8, while 5 becomes 4, smears to 7, and also gives 8.
        int n = i - 1;
        int n16 = n | (n >>> 16);
        int n8 = n16 | (n16 >>> 8);
        int n4 = n8 | (n8 >>> 4);
        int n2 = n4 | (n4 >>> 2);
        return (n2 | (n2 >>> 1)) + 1;
    }

    public static float normalizeAngle(float angle) {
        if (angle == 0.0f) {
            return 0.0f;
        }
        float turns = angle / 360.0f;
        // Negative angles subtract a floored number of full turns and angles above 360 subtract a
        // truncated count: -90 gives turns -0.25, offset -360 and result 270, and 720 gives offset
        // 720 and result 0.
        float offset = angle < 0.0f ? ((float) ((int) (turns - 1.0f))) * 360.0f : angle > 360.0f ? ((float) ((int) turns)) * 360.0f : 0.0f;
        float result = angle - offset;
        // An input of exactly 360 needs no offset, so it is mapped to 0 here to keep the result
        // below 360.
        return result == 360.0f ? 0.0f : result;
    }
}
