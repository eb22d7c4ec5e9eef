package photo.view.hd.gallery.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;

/**
 * Finds look-alike pictures. Each picture is shrunk to 8x8: its 64-bit average hash (a bit per
 * pixel brighter than the mean) goes to MediaItem.finger and its mean gray, red, green and blue to
 * the matching fields. Pictures whose hashes differ in few bits and whose colours are close are
 * grouped. scan blocks, so it runs on a worker; setting scanStopped ends it early.
 */
public class SimilarPhotoScanner {

    /** Set to end a running scan; the scan then returns without reporting a result. */
    public static volatile boolean scanStopped;

    /** At most this many of the 64 hash bits may differ. */
    static final int MAX_HASH_DISTANCE = 6;
    /** At most this much each colour mean may differ (0-255). */
    static final int MAX_COLOR_DISTANCE = 30;
    private static final int HASH_SIZE = 8;
    private static final int DECODE_SIZE = 64;

    public interface ScanListener {
        /** processed pictures so far; equal to the item count once every picture is hashed. */
        void onCountChanged(int processed);

        /** Progress of the grouping, 0-100. */
        void onPercentChanged(int percent);

        /** The groups of two or more look-alike pictures. */
        void onScanFinished(List<ImageGroup> groups);
    }

    public static void scan(Context context, List<MediaItem> items, ScanListener listener) {
        List<MediaItem> hashed = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (scanStopped) {
                return;
            }
            MediaItem item = items.get(i);
            if (item.isImage() && computeFingerprint(item)) {
                hashed.add(item);
            }
            listener.onCountChanged(i + 1);
        }

        List<ImageGroup> groups = new ArrayList<>();
        boolean[] grouped = new boolean[hashed.size()];
        for (int i = 0; i < hashed.size(); i++) {
            if (scanStopped) {
                return;
            }
            if (!grouped[i]) {
                List<MediaItem> similar = new ArrayList<>();
                similar.add(hashed.get(i));
                for (int j = i + 1; j < hashed.size(); j++) {
                    if (!grouped[j] && isSimilar(hashed.get(i), hashed.get(j))) {
                        grouped[j] = true;
                        similar.add(hashed.get(j));
                    }
                }
                if (similar.size() > 1) {
                    ImageGroup group = new ImageGroup();
                    group.setItems(similar);
                    group.setCount(similar.size());
                    groups.add(group);
                }
            }
            listener.onPercentChanged((i + 1) * 100 / hashed.size());
        }
        if (!scanStopped) {
            listener.onScanFinished(groups);
        }
    }

    static boolean isSimilar(MediaItem a, MediaItem b) {
        return Long.bitCount(a.finger ^ b.finger) <= MAX_HASH_DISTANCE
                && Math.abs(a.redAvg - b.redAvg) <= MAX_COLOR_DISTANCE
                && Math.abs(a.greenAvg - b.greenAvg) <= MAX_COLOR_DISTANCE
                && Math.abs(a.blueAvg - b.blueAvg) <= MAX_COLOR_DISTANCE;
    }

    /**
     * Fills finger and the colour means; false when the file cannot be decoded.
     */
    static boolean computeFingerprint(MediaItem item) {
        Bitmap small = decodeSmall(item.filePath);
        if (small == null) {
            return false;
        }
        Bitmap grid = Bitmap.createScaledBitmap(small, HASH_SIZE, HASH_SIZE, true);
        int[] pixels = new int[HASH_SIZE * HASH_SIZE];
        grid.getPixels(pixels, 0, HASH_SIZE, 0, 0, HASH_SIZE, HASH_SIZE);
        if (grid != small) {
            grid.recycle();
        }
        small.recycle();

        int[] gray = new int[pixels.length];
        long red = 0, green = 0, blue = 0, graySum = 0;
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]), g = Color.green(pixels[i]), b = Color.blue(pixels[i]);
            red += r;
            green += g;
            blue += b;
            gray[i] = (r * 30 + g * 59 + b * 11) / 100;
            graySum += gray[i];
        }
        int grayAvg = (int) (graySum / pixels.length);
        long finger = 0;
        for (int i = 0; i < gray.length; i++) {
            if (gray[i] >= grayAvg) {
                finger |= 1L << i;
            }
        }
        item.setFinger(finger);
        item.setGrayAvg(grayAvg);
        item.setRedAvg((int) (red / pixels.length));
        item.setGreenAvg((int) (green / pixels.length));
        item.setBlueAvg((int) (blue / pixels.length));
        return true;
    }

    private static Bitmap decodeSmall(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
