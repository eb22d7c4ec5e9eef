package photo.view.hd.gallery;

import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import media.provider.MediaProviderStandIn;

/** Test media made at run time, and the media-provider stand-in installed as the device's MediaStore. */
public final class TestMedia {

    private TestMedia() {
    }

    /** Installs the stand-in for authority "media" and indexes external storage. */
    public static void installProvider() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaProviderStandIn.AUTHORITY;
        Robolectric.buildContentProvider(MediaProviderStandIn.class).create(info);
        MediaProviderStandIn.register(RuntimeEnvironment.getApplication());
    }

    /** Writes a small JPEG of one colour at external storage / relativePath. */
    public static File picture(String relativePath, int color) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * Writes a JPEG at external storage / relativePath: a dark field with a light square at (x, y);
     * shade shifts every colour a little (near-copies for the similar-photo rule).
     */
    public static File square(String relativePath, int x, int y, int shade) {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30 + shade, 60 + shade, 90 + shade));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 220 - shade, 200));
        canvas.drawRect(x, y, x + 60, y + 50, paint);
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    public static File picture(String relativePath) {
        return picture(relativePath, Color.rgb(200, 60, 40));
    }

    /**
     * Writes the bare frame of an MP4 at external storage / relativePath: a file type box and a
     * movie header of the given length in seconds, no tracks (enough for the media provider's
     * duration; nothing can play it).
     */
    public static File video(String relativePath, int seconds) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(16 + 8 + 8 + 100);
        b.putInt(16).put("ftypisom".getBytes()).putInt(0);
        b.putInt(8 + 8 + 100).put("moov".getBytes());
        b.putInt(8 + 100).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

}
