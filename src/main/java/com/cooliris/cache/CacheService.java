package com.cooliris.cache;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Lists of the device's pictures read from the media store.
 */
public final class CacheService {

    /**
     * Ids of the pictures and, at the same index, their orientation in degrees. ids is null when
     * there is no picture.
     */
    public static final class ImageList {
        public long[] ids;
        public int[] orientation;
    }

    public static ImageList getImageList(Context context) {
        ImageList list = new ImageList();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION},
                    null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                list.ids = new long[count];
                list.orientation = new int[count];
                for (int i = 0; cursor.moveToNext() && i < count; i++) {
                    list.ids[i] = cursor.getLong(0);
                    list.orientation[i] = cursor.getInt(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
