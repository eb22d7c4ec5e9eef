/*
 * Turns a Uri into a file system path. A Uri with no scheme or with the file scheme yields its
 * path. A content Uri is queried for the media DATA column of its first row. Every other case,
 * including a failed or empty query, falls back to uri.getPath(), and a null Uri returns null.
 */
package photo.view.hd.gallery.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathResolver {
    public static String resolveFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // The cursor is closed in the finally block whether the query succeeds, returns no
                // row or throws.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1)
                        data = cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor)
                    cursor.close();
            }
        }
        if (null == data)
            data = uri.getPath();
        return data;

    }


}
