/*
 * Blurs a picture by shrinking it, running a separable box blur three times over its packed ARGB
 * pixels, and scaling the result back to the original size. Three box passes approximate a
 * gaussian. The object holds no state; the constructor and release do nothing.
 */
package app.photoeditor.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes blurred copies of pictures (a box blur run three times, on a scaled-down copy).
 */
public class BitmapCache {

    public BitmapCache(Context context) {
    }

    /**
     * A blurred copy of src, the same size: it is shrunk by downscale, blurred with the radius
     * (in shrunk pixels) and scaled back up.
     */
    public Bitmap render(Bitmap src, int downscale, int radius) {
        // A downscale below 1 counts as 1, and each side is at least one pixel. For example,
        // 1000x600 with downscale 4 gives 250x150.
        int width = Math.max(1, src.getWidth() / Math.max(1, downscale));
        int height = Math.max(1, src.getHeight() / Math.max(1, downscale));
        Bitmap small = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Radius 0 skips every pass, leaving only the scale down and back up. Each pass blurs rows
        // and then columns, in place.
        for (int pass = 0; pass < 3 && radius > 0; pass++) {
            boxBlur(pixels, width, height, radius, true);
            boxBlur(pixels, width, height, radius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, src.getWidth(), src.getHeight(), true);
    }

    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Each row or column is copied out first, so its averages read the values from before this
        // step, not ones already written.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, and n counts only pixels inside it. With
                // radius 2 at i = 0, it averages 3 pixels, not 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    // The unsigned shift keeps alpha as 0..255; the other channels are masked to 8
                    // bits.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // Integer division truncates each channel average before it is packed back.
                pixels[horizontal ? l * width + i : i * width + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public void release() {
    }
}
