package app.media.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaSet;

/**
 * The albums the user excluded from the gallery. An album is excluded by stamping exclude_time
 * on its rows in table image, which is what the timeline and album lists filter on; new files of
 * the album take the stamp over when they are inserted (MediaDbManager.insertItems).
 */
public class AlbumStore {

    private static AlbumStore instance;

    public static AlbumStore getInstance() {
        if (instance == null) {
            synchronized (AlbumStore.class) {
                if (instance == null) {
                    instance = new AlbumStore();
                }
            }
        }
        return instance;
    }

    private AlbumStore() {
    }

    /**
     * The excluded albums, one per bucket, named and placed like the albums of the feed so that
     * MediaSet.equals matches them.
     */
    public List<MediaSet> getHiddenAlbums() {
        List<MediaSet> albums = new ArrayList<>();
        MediaDbManager manager = MediaDbManager.getInstance();
        Cursor cursor = null;
        try {
            cursor = manager.openDatabase().rawQuery(
                    "SELECT [bucket_id], [_data] FROM image WHERE exclude_time != 0 GROUP BY [bucket_id]", null);
            while (cursor.moveToNext()) {
                File folder = new File(cursor.getString(1)).getParentFile();
                if (folder == null) {
                    continue;
                }
                MediaSet set = new MediaSet();
                set.bucketId = cursor.getLong(0);
                set.path = folder.getAbsolutePath();
                set.name = folder.getName();
                set.setHidden(true);
                albums.add(set);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            manager.closeDatabase();
        }
        return albums;
    }

    public void selectAlbum(GroupEntity album) {
        setExcludeTime(album.getBucketId(), System.currentTimeMillis());
    }

    public void deselectAlbum(GroupEntity album) {
        setExcludeTime(album.getBucketId(), 0);
    }

    public void removeAlbums(List<MediaSet> albums) {
        for (MediaSet set : albums) {
            setExcludeTime(set.bucketId, 0);
        }
    }

    private void setExcludeTime(long bucketId, long time) {
        MediaDbManager manager = MediaDbManager.getInstance();
        try {
            SQLiteDatabase database = manager.openDatabase();
            ContentValues values = new ContentValues();
            values.put("exclude_time", time);
            database.update("image", values, "bucket_id = ?", new String[]{String.valueOf(bucketId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            manager.closeDatabase();
        }
    }
}
