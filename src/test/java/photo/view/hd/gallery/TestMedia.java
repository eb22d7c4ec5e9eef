package photo.view.hd.gallery;

import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import java.io.DataOutputStream;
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

    public static File picture(String relativePath) {
        return picture(relativePath, Color.rgb(200, 60, 40));
    }

    /**
     * Writes a tiny MP4 at external storage / relativePath: a file type box and a movie header
     * (mvhd) giving the duration in ms, which is what the media provider stand-in reads.
     */
    public static File video(String relativePath, long durationMs) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);                  // version 0, flags
            out.writeInt(0);                  // creation time
            out.writeInt(0);                  // modification time
            out.writeInt(1000);               // timescale: ms
            out.writeInt((int) durationMs);   // duration
            out.writeInt(0x00010000);         // rate 1.0
            out.writeShort(0x0100);           // volume 1.0
            out.write(new byte[10]);          // reserved
            int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
            for (int value : matrix) {
                out.writeInt(value);
            }
            out.write(new byte[24]);          // pre-defined
            out.writeInt(2);                  // next track id
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
