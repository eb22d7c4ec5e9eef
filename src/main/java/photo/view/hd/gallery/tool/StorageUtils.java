/*
 * Small storage helpers that take the name of a file's parent folder and ask the system media
 * scanner to index a path. The scan request goes either as a broadcast intent or through
 * MediaScannerConnection, and both return without waiting for the scan.
 */
package photo.view.hd.gallery.tool;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class StorageUtils {


    /**
     * @param filePath 文件路径
     * @return 文件所在父文件夹名称
     */
    public static String getParentFolderName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            // Null or empty input is returned as is. A path with no parent component, such as a
            // bare file name, gives null.
            return filePath;
        }

        File file = new File(filePath);
        file = file.getParentFile();

        if (file != null) {
            return file.getName();
        }
        return null;
    }


    /**
     * 供用户手动扫描图片（通过广播）
     */
    public static  void sendScanBroadcast(Context context,String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        scanIntent.setData(Uri.fromFile(new File(path)));

        context. sendBroadcast(scanIntent);
    }





    /**
     * 供用户手动扫描图片（通过MediaScannerConnection）
     */
    public static  void scanMediaFile(Context context,String path) {
        // Passing null MIME types lets the scanner infer them from the extension, and the
        // completion callback only logs the path and the resulting Uri.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("ExternalStorage", "Scanned " + path + ":");
                        Log.d("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }
}
