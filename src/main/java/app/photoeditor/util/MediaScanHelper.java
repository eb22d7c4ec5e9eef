/*
 * Asks the system media scanner to index one file. The constructor connects at once, the connected
 * callback starts a scan of the file's absolute path with the given MIME type, and completion
 * disconnects and passes the path and the content Uri to the listener.
 */
package app.photoeditor.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * MediaStore 扫描包装 - 通知系统媒体库扫描指定文件。
 */
public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    private File file;
    private String mimeType;
    private MediaScannerConnection scanner;
    private ScanListener listener;
    private String fallbackPath;

    public MediaScanHelper(Context context, File file, String mimeType, ScanListener listener) {
        this.listener = listener;
        this.file = file;
        this.mimeType = mimeType;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    public void onMediaScannerConnected() {
        if (file != null) {
            scanner.scanFile(file.getAbsolutePath(), mimeType);
        } else {
            scanner.scanFile(fallbackPath, mimeType);
        }
    }

    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
        // The listener is optional; with a null listener the scan simply ends after disconnecting.
        if (listener != null) {
            listener.onScanResult(path, uri);
        }
    }

    public interface ScanListener {
        void onScanResult(String path, Uri result);
    }
}
