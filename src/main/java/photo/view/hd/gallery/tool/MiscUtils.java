/*
 * Unrelated static helpers for the gallery. These include a 64-bit string hash backed by a lazily
 * built table and EXIF-style GPS parsing. Others copy files, scale bitmaps and probe whether a
 * directory is writable. The rest cover screen shape and navigation bar detection, GIF header
 * checks, and writing or reading nullable strings on data streams. crc64 shares CRCTABLE and ready
 * across calls, and the table is filled on the first non-empty call. closeQuietly serves copyFile
 * and canWriteToDir so that close errors are only printed.
 */
package photo.view.hd.gallery.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MiscUtils {

    public static final long crc64(String s) {
        // Null and empty strings both hash to 0.
        if (s == null || s.length() == 0)
            return 0;
        long crc = 0xffffffffffffffffL;
        // build the lookup table on first use
        if (!ready) {
            // Each of the 256 entries is built by shifting the byte value right eight times and
            // XOR-ing with the constant whenever the low bit is set.
            for (int i = 0; i < 256; i++) {
                long part = i;
                for (int j = 0; j < 8; j++) {
                    if (((int) part & 1) != 0) {
                        part = (part >> 1) ^ 0x95ac9329ac4bc9b5L;
                    } else {
                        part >>= 1;
                    }
                }
                CRCTABLE[i] = part;
            }
            ready = true;
        }
        int len = s.length();

        for (int n = 0; n < len; ++n) {
            // Only the low byte of each char reaches the table index, because of the mask. The >>
            // shift is signed, so the top bit of crc is copied down.
            crc = CRCTABLE[((int) crc ^ s.charAt(n)) & 0xff] ^ (crc >> 8);
        }
        return crc;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static long[] CRCTABLE = new long[256];
    private static boolean ready = false;

    public static float parseGpsCoordinate(String gpsInfo, String ref) {
        // Expects three comma-separated rationals for degrees, minutes and seconds. For example,
        // "37/1,30/1,36/1" gives 37 + 30/60 + 36/3600 = 37.51. Too few parts or non-numeric text
        // throws.
        String split[] = gpsInfo.split(",");

        String ss[] = split[0].split("/");
        double degrees = Double.parseDouble(ss[0].trim())
                / Double.parseDouble(ss[1].trim());

        ss = split[1].split("/");
        double minutes = Double.parseDouble(ss[0].trim())
                / Double.parseDouble(ss[1].trim());

        ss = split[2].split("/");
        double seconds = Double.parseDouble(ss[0].trim())
                / Double.parseDouble(ss[1].trim());

        double ret = degrees + (minutes / 60) + (seconds / 3600);
        // South and west references make the result negative.
        if (ref.equals("S") || ref.equals("W"))
            ret = -ret;
        return (float) ret;
    }

    public static boolean copyFile(File srcFile, File dstFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(dstFile);

            byte[] data = new byte[1024];

            int length = 0;
            // Copies in 1 KB chunks until read returns -1, and any existing destination is
            // overwritten.
            while ((length = fis.read(data)) > 0) {
                fos.write(data, 0, length);
            }
            fos.flush();

            // Returns true only when every chunk was written. Any IOException gives false, and
            // both streams are closed in finally either way.
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }

        return false;
    }

    public static final Bitmap scaleBitmap(Bitmap bmp, int targetSide) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        int nw = w;
        int nh = h;
        boolean scaled = false;

        // Only the longer side is limited to targetSide, keeping the aspect ratio; e.g. 4000x3000
        // with target 1000 gives 1000x750. Square images take the height branch.
        if (w > h) {
            if (w > targetSide) {
                nw = targetSide;
                // Multiplying before dividing keeps integer precision; the result truncates toward
                // zero.
                nh = nw * h / w;
                scaled = true;
            }
        } else {
            if (h > targetSide) {
                nh = targetSide;
                nw = nh * w / h;
                scaled = true;
            }
        }

        if (scaled) {
            bmp = Bitmap.createScaledBitmap(bmp, nw, nh, true);
        }

        // When no side exceeds targetSide, the same bitmap object comes back unscaled.
        return bmp;
    }

    /**
     * Reset at the start of every isTallScreen call, so it reflects only the latest check.
     */
    private static volatile boolean tallScreenFlag = false;

    public static String getSecondLastPathSegment(Uri uri) {
        String seg = "";

        List<String> segs = uri.getPathSegments();
        // For a path like /a/b/c this yields b; fewer than two segments yields an empty string.
        if (segs.size() > 1) {
            seg = segs.get(segs.size() - 2);
        }

        return seg != null ? seg : "";
    }

    @SuppressLint("NewApi")
    public static boolean isTallScreen(Context context) {
        tallScreenFlag = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return tallScreenFlag;
        }

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display d = wm.getDefaultDisplay();
            Point p = new Point();
            // getRealSize includes the system bars, and the sides are sorted so that rotation does
            // not matter.
            d.getRealSize(p);

            float w, h;
            if (p.x < p.y) {
                w = p.x;
                h = p.y;
            } else {
                h = p.x;
                w = p.y;
            }

            float ratio = h / w;
            // Long side over short side of at least 1.97 counts as tall; e.g. 1080x2160 gives 2.0
            // (tall), while 1080x1920 gives about 1.78 (not tall).
            if (ratio >= 1.97f) {
                tallScreenFlag = true;
            }
        }

        return tallScreenFlag;
    }

    public static boolean canWriteToDir(String dirPath) {
        // The probe file is named after the current millisecond, and an existing file of that name
        // is deleted first.
        File f = new File(dirPath, System.currentTimeMillis() + ".txt");
        if (!f.exists() || f.delete()) {
            try {
                if (f.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        byte[] bytes = { 1 };
                        fos.write(bytes);
                        fos.flush();
                    } finally {
                        closeQuietly(fos);
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Throwable t) {
                // remove the probe file before passing on unexpected errors
                f.delete();
                throw t;
            }
        }

        // The answer is whether the probe can be deleted, so it is true only when the file was
        // actually created. A failed create leaves nothing to delete and gives false.
        return f.delete();
    }

    public static boolean isGifFile(String filePath) {
        byte header[] = { 0, 0, 0 };

        try {
            FileInputStream fis = new FileInputStream(filePath);
            int read = fis.read(header);
            fis.close();
            if (read != header.length) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }

        // Same check as the GIF test in GalleryFolders: a short read or any error gives false.
        return header[0] == 'G' && header[1] == 'I' && header[2] == 'F';
    }

    public static boolean hasNavigationBar(Activity activity) {
        if (activity != null) {
            if (activity.getWindow() != null) {
                ViewGroup decorView = (ViewGroup) activity.getWindow()
                        .getDecorView();
                if (decorView != null) {
                    // Looks only at direct children of the decor view, treating one whose id
                    // resource is named navigationBarBackground as a visible navigation bar.
                    for (int i = 0; i < decorView.getChildCount(); i++) {
                        String packageName = decorView.getChildAt(i)
                                .getContext().getPackageName();
                        if (decorView.getChildAt(i).getId() != -1) {
                            String resourceName = activity.getResources()
                                    .getResourceEntryName(
                                            decorView.getChildAt(i).getId());
                            if ("navigationBarBackground"
                                    .equals(resourceName)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static final String readString(DataInputStream in)
            throws IOException {
        String s = in.readUTF();
        // Pairs with writeString: null is written as an empty string, so both null and empty come
        // back as null.
        return s.length() == 0 ? null : s;
    }

    public static final void writeString(DataOutputStream out, String s)
            throws IOException {
        if (s == null) {
            out.writeUTF(new String());
        } else {
            out.writeUTF(s);
        }
    }
}
