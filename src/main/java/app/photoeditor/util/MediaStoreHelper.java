/*
 * Queries the MediaStore images table for three things: albums grouped by bucket name, the photos
 * of one bucket, and all photos. Albums come from one pass over rows sorted by bucket display
 * name, so each bucket's rows are consecutive and a change of name closes the current album. The
 * photo queries fall back to the file's modification time when the taken date is missing, then
 * sort newest first in memory. queryAlbums and queryAllPhotos skip paths outside external storage,
 * /storage/ and /system/.
 */
package app.photoeditor.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.lb.library.CloseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * MediaStore 查询封装：相册列表、相册内照片及全部照片的查询。
 */
public class MediaStoreHelper {
    /**
     * Evaluated once when the class loads; AppPrefs' default save path and ViewUtils' free-space
     * check also read it.
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String folderName = "PhotoEditor";
    /**
     * The column order fixes the cursor indexes used below: 0 path, 1 date taken, 2 title, 3 id.
     */
    private static final String[] projection = {"_data", "datetaken", "title", "_id"};

    public static String getAppFolderPath(String sub) {
        // sub is appended as is, so it needs its own leading slash: "/Camera" gives root +
        // "/PhotoEditor/Camera".
        return externalStorageRoot.concat("/").concat(folderName).concat(sub);
    }

    public static List<Album> queryAlbums(ContentResolver resolver) {
        String[] columns = {
                "_id", "bucket_id", "bucket_display_name", "_data"
        };

        List<Album> cameraAlbums = new ArrayList<>();
        List<Album> screenshotAlbums = new ArrayList<>();
        List<Album> downloadAlbums = new ArrayList<>();
        ArrayList<Album> otherAlbums = new ArrayList<>();

        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                "_size > -1",
                null,
                "bucket_display_name COLLATE NOCASE ASC"
        );

        // With no cursor or no rows, any cursor is closed and an empty list is returned.
        if (cursor == null || !cursor.moveToFirst()) {
            CloseUtil.close(cursor);
            return otherAlbums;
        }

        Album currentAlbum = null;
        String lastBucket = null;
        int count = 0;

        do {
            String path = cursor.getString(3);
            // 排除外部存储以外的照片
            if (!path.startsWith(externalStorageRoot) && !path.startsWith("/storage/") && !path.startsWith("/system/")) {
                // Inside a do-while, continue jumps to moveToNext, so the row is skipped without
                // ending the loop.
                continue;
            }
            String bucket = path;
            String bucketId;
            // Rows whose display name is null are grouped under "unknown_album".
            if (cursor.getString(2) == null) {
                bucketId = "unknown_album";
            } else {
                bucketId = cursor.getString(2);
            }

            // Names are compared ignoring case, in step with the NOCASE sort. Each further row
            // raises the count and replaces the cover image, so an album's image ends as the path
            // of its last row.
            if (bucketId.equalsIgnoreCase(lastBucket)) {
                count++;
                currentAlbum.setCount(count);
                currentAlbum.setImage(bucket);
            } else {
                // 保存上一个相册
                if (currentAlbum != null) {
                    // Files the finished album under camera, screenshots, download or other by its
                    // name, ignoring case.
                    if (currentAlbum.getName().equalsIgnoreCase("camera"))
                        cameraAlbums.add(currentAlbum);
                    else if (currentAlbum.getName().equalsIgnoreCase("screenshots"))
                        screenshotAlbums.add(currentAlbum);
                    else if (currentAlbum.getName().equalsIgnoreCase("download"))
                        downloadAlbums.add(currentAlbum);
                    else otherAlbums.add(currentAlbum);
                }

                currentAlbum = new Album();
                currentAlbum.setBucketId(cursor.getInt(1));
                currentAlbum.setName(bucketId);
                currentAlbum.setImage(bucket);
                count = 1;
                currentAlbum.setCount(count);
                lastBucket = bucketId;
            }
        } while (cursor.moveToNext());

        CloseUtil.close(cursor);

        // The loop files an album only when the next one starts, so the last album is filed here.
        if (currentAlbum != null) {
            if (currentAlbum.getName().equalsIgnoreCase("camera"))
                cameraAlbums.add(currentAlbum);
            else if (currentAlbum.getName().equalsIgnoreCase("screenshots"))
                screenshotAlbums.add(currentAlbum);
            else if (currentAlbum.getName().equalsIgnoreCase("download"))
                downloadAlbums.add(currentAlbum);
            else otherAlbums.add(currentAlbum);
        }

        // Each addAll inserts at the front, so the final order is camera, screenshots, download,
        // then the rest in name order.
        otherAlbums.addAll(0, downloadAlbums);
        otherAlbums.addAll(0, screenshotAlbums);
        otherAlbums.addAll(0, cameraAlbums);
        return otherAlbums;
    }

    public static ArrayList<Photo> queryBucketPhotos(ContentResolver resolver, String bucketName) {
        ArrayList<Photo> result = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // lower() on both sides makes the bucket match case-insensitive, and bucketName is bound
        // as a query parameter.
        String selection = "lower(bucket_display_name)=lower(?)";
        Cursor cursor = resolver.query(uri, projection, selection, new String[]{bucketName}, "[datetaken] DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                long date = cursor.getLong(1);
                if (date <= 0) {
                    // File.lastModified returns 0 for a missing file, so such photos sort last.
                    date = new File(path).lastModified();
                }
                result.add(new Photo(path, date, cursor.getString(2)));
            } while (cursor.moveToNext());
        }

        // Sorting again is needed because fallback dates can break the descending SQL order;
        // returning 1 when b is newer puts newer photos first.
        Collections.sort(result, new Comparator<Photo>() {
            @Override
            public int compare(Photo a, Photo b) {
                long bTime = b.dateTaken;
                long aTime = a.dateTaken;
                return bTime > aTime ? 1 : (bTime == aTime ? 0 : -1);
            }
        });
        CloseUtil.close(cursor);
        return result;
    }

    public static ArrayList<Photo> queryAllPhotos(ContentResolver resolver) {
        ArrayList<Photo> result = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri, projection, null, null, "[datetaken] DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                if (!path.startsWith(externalStorageRoot) && !path.startsWith("/storage/") && !path.startsWith("/system/")) {
                    continue;
                }
                // Builds the content Uri from the row id, e.g. id 42 gives the images content URI
                // with /42 appended.
                Uri photoUri = Uri.withAppendedPath(uri, "" + cursor.getLong(3));
                long date = cursor.getLong(1);
                if (date <= 0) {
                    date = new File(path).lastModified();
                }
                result.add(new Photo(path, date, cursor.getString(2), photoUri));
            } while (cursor.moveToNext());
        }

        Collections.sort(result, new Comparator<Photo>() {
            @Override
            public int compare(Photo a, Photo b) {
                long bTime = b.dateTaken;
                long aTime = a.dateTaken;
                return bTime > aTime ? 1 : (bTime == aTime ? 0 : -1);
            }
        });
        CloseUtil.close(cursor);
        return result;
    }
}
