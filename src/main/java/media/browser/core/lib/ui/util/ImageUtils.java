/*
 * Decodes a picture in two passes through one opener: first the bounds only, then the pixels at a
 * power-of-two sample size, then one matrix pass for exact fit and turn. It also copies a web
 * picture into a folder, named after the URL's last path segment. Callers get null rather than an
 * exception for unreadable or failed input, except for the IOExceptions that decodeBitmap passes
 * on from opening.
 */
package media.browser.core.lib.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers of the picker: decoding a picture into bounds, and saving a web picture locally.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Decodes the picture at uri (a content:, file: or http URI, or a path) sampled down to fit
     * maxWidth × maxHeight, turned by rotation degrees, in config (null: ARGB_8888). Null when it
     * cannot be read.
     */
    public static Bitmap decodeBitmap(Context context, String uri, int maxWidth, int maxHeight, int rotation,
                                      Bitmap.Config config) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The stream is read once for the bounds and closed, then opened again for the pixels,
        // since a consumed stream cannot be rewound here.
        InputStream in = open(context, uri);
        try {
            BitmapFactory.decodeStream(in, null, o);
        } finally {
            in.close();
        }
        // Non-positive bounds mean the data is not a picture the decoder knows.
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles while one more halving still reaches the bound on either side: for 4000×3000
        // into 1000×1000 the sample goes 1, 2, 4 and stops at 8 (500×375), so the decode is about
        // 1000×750.
        while (o.outWidth / (sample * 2) >= maxWidth || o.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        o.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        in = open(context, uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, o);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return null;
        }
        // Capped at 1, so the picture is only ever shrunk, never enlarged, to fit.
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        // A matrix pass is skipped when no shrink is needed and the turn is a whole multiple of
        // 360.
        if (scale < 1f || rotation % 360 != 0) {
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            m.postRotate(rotation);
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // createBitmap may hand back the same object for an identity matrix, which must not be
            // recycled.
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        return bitmap;
    }

    /**
     * Downloads the picture at url into folder and returns the file's path, or null.
     */
    public static String saveToLocal(Context context, String url, String folder) {
        HttpURLConnection connection = null;
        try {
            File dir = new File(folder);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            String name = Uri.parse(url).getLastPathSegment();
            if (name == null || name.length() == 0) {
                // Without a last path segment, the name comes from the URL's hash, so the same URL
                // maps to the same file.
                name = "picture_" + Math.abs(url.hashCode()) + ".jpg";
            }
            File file = new File(dir, name);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts in milliseconds: 15 and 30 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 gives null before a file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static InputStream open(Context context, String uri) throws IOException {
        // http and https are read directly, a leading slash means a file path, and anything else
        // goes through the content resolver.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return new URL(uri).openStream();
        }
        if (uri.startsWith("/")) {
            return new FileInputStream(uri);
        }
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        // The resolver can return null; turning that into an IOException lets callers handle one
        // kind of failure.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
