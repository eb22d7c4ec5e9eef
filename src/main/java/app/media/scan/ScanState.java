package app.media.scan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * State of the device's media storage: whether it is mounted and whether the media scanner is
 * still indexing it.
 */
public class ScanState {

    /**
     * The media provider answers its scanner URI with one row naming the volume being scanned,
     * and with no row when idle.
     */
    public static boolean isScanning(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.getMediaScannerUri(),
                    new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return "external".equals(cursor.getString(0));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
