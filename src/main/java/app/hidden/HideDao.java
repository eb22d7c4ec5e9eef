/*
 * Reads and writes rows of the hide table, which holds metadata for hidden files keyed by their
 * unique data path. One lazily built instance owns a DatabaseManager over HideDbHelper, whose file
 * PackageDbContext places in the package subfolder of the hidden folder. Most operations open the
 * database through dbManager and close it in finally, printing any exception, so a failure yields
 * an empty list, null, false, or nothing for the void writes. toValues and readItem map FileEntity
 * fields to the same column names in both directions, and the list queries drop rows whose file no
 * longer exists on disk.
 */
package app.hidden;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.file.model.FileEntity;
import app.file.model.FileItem;
import app.storage.SafeStrings;

import com.lb.library.AppContextHolder;
import com.lb.library.CloseUtil;
import com.lb.library.FileUtil;
import com.lb.library.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class HideDao {

    /**
     * Set once by getInstance and shared by every caller, including HideDbHelper and
     * HideDbHelperV2, which use it while creating their databases.
     */
    private static HideDao instance;
    /**
     * Every openDatabase call in this class is paired with closeDatabase in a finally block;
     * queryAll does not use it and works on a database passed in.
     */
    private DatabaseManager dbManager;

    /**
     * Wrapping the application context in PackageDbContext puts the helper's file at
     * hiddenFolderPath/<package name>/.db.
     */
    private HideDao() {
        HideDbHelper dbHelper = new HideDbHelper(
                new PackageDbContext(AppContextHolder.getInstance().getContext()));
        dbManager = new DatabaseManager(dbHelper);
    }

    /**
     * Checks instance again inside the lock so that two threads racing on the first call do not
     * both construct a DAO.
     */
    public static HideDao getInstance() {
        if (instance == null) {
            synchronized (HideDao.class) {
                if (instance == null) {
                    instance = new HideDao();
                }
            }
        }
        return instance;
    }

    /**
     * Copies one cursor row into item by column name, so the cursor must carry every column read
     * here; getColumnIndex returns -1 for a column it lacks.
     */
    private void readItem(Cursor cursor, FileEntity item) {
        item.mediaId = cursor.getLong(cursor.getColumnIndex("_id"));
        item.bucketId = cursor.getLong(cursor.getColumnIndex("bucketId"));
        item.bucketName = cursor.getString(cursor.getColumnIndex("bucketName"));
        item.title = cursor.getString(cursor.getColumnIndex("title"));
        item.displayName = cursor.getString(cursor.getColumnIndex("displayName"));
        item.mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
        item.dateTaken = cursor.getLong(cursor.getColumnIndex("dateTaken"));
        item.dataPath = cursor.getString(cursor.getColumnIndex("data"));
        item.width = cursor.getInt(cursor.getColumnIndex("width"));
        item.height = cursor.getInt(cursor.getColumnIndex("height"));
        item.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        item.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        item.size = cursor.getLong(cursor.getColumnIndex("size"));
        item.location = cursor.getString(cursor.getColumnIndex("location"));
        item.country = cursor.getString(cursor.getColumnIndex("country"));
        item.adminArea = cursor.getString(cursor.getColumnIndex("admin_area"));
        item.subAdminArea = cursor.getString(cursor.getColumnIndex("sub_admin_area"));
        item.locality = cursor.getString(cursor.getColumnIndex("locality"));
        item.subLocality = cursor.getString(cursor.getColumnIndex("sub_locality"));
        item.thoroughfare = cursor.getString(cursor.getColumnIndex("thoroughfare"));
        item.fullAddress = cursor.getString(cursor.getColumnIndex("fullAddress"));
        item.infoType = cursor.getInt(cursor.getColumnIndex("fileInfoType"));
        item.orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        item.duration = cursor.getLong(cursor.getColumnIndex("duration"));
        item.resolution = cursor.getString(cursor.getColumnIndex("resolution"));
        item.bookmark = cursor.getString(cursor.getColumnIndex("bookmark"));
        item.isPrivate = cursor.getString(cursor.getColumnIndex("isPrivate"));
        item.dateAdded = cursor.getLong(cursor.getColumnIndex("dateAdded"));
        item.albumId = cursor.getInt(cursor.getColumnIndex("albumId"));
        item.album = cursor.getString(cursor.getColumnIndex("album"));
        item.artist = cursor.getString(cursor.getColumnIndex("artist"));
        item.genres = cursor.getString(cursor.getColumnIndex("genres"));
        item.folderPath = cursor.getString(cursor.getColumnIndex("folderPath"));
        item.encryptTime = cursor.getLong(cursor.getColumnIndex("encryptTime"));
        item.trashTime = cursor.getLong(cursor.getColumnIndex("trashTime"));
        item.recentPlayTime = cursor.getLong(cursor.getColumnIndex("recentPlayTime"));
        item.rememberDuration = cursor.getInt(cursor.getColumnIndex("rememberTime"));
        // Stored as an integer; only 1 reads as true, so 0 and 2 both give false.
        item.isEncryptFile = cursor.getInt(cursor.getColumnIndex("isEncryptFile")) == 1;
        item.tempEncryptAlbum = cursor.getString(cursor.getColumnIndex("tempEncryptAlbum"));
    }

    /**
     * Stamps trashTime with the current epoch milliseconds to trash the row whose data equals
     * fileItem.sourcePath, or writes 0 to restore it. queryVisible keeps only trashTime = 0 and
     * queryTrashed only trashTime > 0, so this moves a file from one list to the other; a path
     * with no row changes nothing.
     */
    public void setTrashed(FileItem fileItem, boolean trashed) {
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            // The value is bound as text; the INTEGER affinity of trashTime stores it as a number,
            // so the = 0 and > 0 filters still match.
            db.execSQL("UPDATE hide set trashTime = ? where data = ?", new String[]{String.valueOf(trashed ? System.currentTimeMillis() : 0), fileItem.sourcePath});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }
    }

    /**
     * Builds the column map for one row, the inverse of readItem; HideDbHelper and HideDbHelperV2
     * also use it to copy imported items. String fields pass through SafeStrings.orEmpty except
     * tempEncryptAlbum, which is put as is and may be stored as null; queryVisible's
     * TextUtils.isEmpty test treats null and empty alike. isEncryptFile becomes 1 or 0.
     */
    public ContentValues toValues(FileEntity item) {
        ContentValues values = new ContentValues();

        // _id is copied from mediaId rather than assigned by SQLite; the schema does not make it a
        // key, so rows are matched through the UNIQUE data column.
        values.put("_id", item.mediaId);
        values.put("bucketId", item.bucketId);
        values.put("bucketName", SafeStrings.orEmpty(item.bucketName));
        values.put("title", SafeStrings.orEmpty(item.title));
        values.put("displayName", SafeStrings.orEmpty(item.displayName));
        values.put("mimeType", SafeStrings.orEmpty(item.mimeType));
        values.put("dateTaken", item.dateTaken);
        values.put("data", SafeStrings.orEmpty(item.dataPath));
        values.put("width", item.width);
        values.put("height", item.height);
        values.put("latitude", item.latitude);
        values.put("longitude", item.longitude);
        values.put("size", item.size);
        values.put("location", SafeStrings.orEmpty(item.location));
        values.put("country", SafeStrings.orEmpty(item.country));
        values.put("admin_area", SafeStrings.orEmpty(item.adminArea));
        values.put("sub_admin_area", SafeStrings.orEmpty(item.subAdminArea));
        values.put("locality", SafeStrings.orEmpty(item.locality));
        values.put("sub_locality", SafeStrings.orEmpty(item.subLocality));
        values.put("thoroughfare", SafeStrings.orEmpty(item.thoroughfare));
        values.put("fullAddress", SafeStrings.orEmpty(item.fullAddress));
        values.put("fileInfoType", item.infoType);
        values.put("orientation", item.orientation);
        values.put("duration", item.duration);
        values.put("resolution", SafeStrings.orEmpty(item.resolution));
        values.put("bookmark", SafeStrings.orEmpty(item.bookmark));
        values.put("isPrivate", SafeStrings.orEmpty(item.isPrivate));
        values.put("dateAdded", item.dateAdded);
        values.put("albumId", item.albumId);
        values.put("album", SafeStrings.orEmpty(item.album));
        values.put("artist", SafeStrings.orEmpty(item.artist));
        values.put("genres", SafeStrings.orEmpty(item.genres));
        values.put("folderPath", SafeStrings.orEmpty(item.folderPath));
        values.put("encryptTime", item.encryptTime);
        values.put("trashTime", item.trashTime);
        values.put("recentPlayTime", item.recentPlayTime);
        values.put("rememberTime", item.rememberDuration);
        values.put("isEncryptFile", item.isEncryptFile ? 1 : 0);
        values.put("tempEncryptAlbum", item.tempEncryptAlbum);
        return values;
    }

    /**
     * Removes the row for dataPath; data is UNIQUE, so at most one row goes. Only the table row is
     * touched, not the file itself.
     */
    public void deleteByPath(String dataPath) {
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            db.delete("hide", "data = ?",
                    new String[]{dataPath});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }
    }

    /**
     * The caller supplies db and this method closes it in finally, so the caller must not use it
     * afterwards. Rows are kept only when FileUtil.exists is true for their path.
     */
    public List<FileEntity> queryAll(SQLiteDatabase db) {
        List<FileEntity> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * from hide", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FileEntity item = new FileEntity();
                    readItem(cursor, item);
                    if (FileUtil.exists(item.dataPath)) {
                        result.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor);
            // Closes db directly rather than through dbManager because it comes from the caller;
            // HideDbHelper.migrateFromV2 passes the database of HideDbHelperV2.
            CloseUtil.close(db);
        }
        return result;
    }

    /**
     * Lists non-trashed rows, newest encryptTime first. With excludeTempAlbum true, rows with a
     * non-empty tempEncryptAlbum are dropped; with false, every row whose file exists is kept.
     * Example: A (tempEncryptAlbum null) and B ("x"), both on disk, give [A] for true and [A, B]
     * for false.
     */
    public List<FileEntity> queryVisible(boolean excludeTempAlbum) {
        List<FileEntity> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            cursor = db.rawQuery("SELECT * from hide WHERE trashTime = 0 ORDER BY encryptTime DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FileEntity item = new FileEntity();
                    readItem(cursor, item);
                    if (FileUtil.exists(item.dataPath)) {
                        if (!excludeTempAlbum || TextUtils.isEmpty(item.tempEncryptAlbum)) {
                            result.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor);
            dbManager.closeDatabase();
        }
        return result;
    }

    /**
     * Lists trashed rows, most recently trashed first; sorting by trashTime gives that order
     * because setTrashed writes the current time in milliseconds.
     */
    public List<FileEntity> queryTrashed() {
        List<FileEntity> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            cursor = db.rawQuery("SELECT * from hide WHERE trashTime > 0 ORDER BY trashTime DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FileEntity item = new FileEntity();
                    readItem(cursor, item);
                    if (FileUtil.exists(item.dataPath)) {
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            CloseUtil.close(cursor);
            dbManager.closeDatabase();
        }
        return items;
    }

    public void insert(FileEntity item) {
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            ContentValues contentValues = toValues(item);
            // data is UNIQUE, so CONFLICT_REPLACE swaps out an existing row for the same path;
            // inserting a path again overwrites every column, trashTime included.
            db.insertWithOnConflict("hide", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }
    }

    /**
     * Returns the row for dataPath, or null when there is none or the query throws. The loop keeps
     * the last row read, though the UNIQUE data column allows only one.
     */
    public FileEntity findByPath(String dataPath) {
        FileEntity item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            cursor = db.rawQuery("SELECT * FROM hide WHERE data = ?", new String[]{dataPath});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = new FileEntity();
                    readItem(cursor, item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor);
            dbManager.closeDatabase();
        }
        return item;
    }

    /**
     * Writes degrees to orientation along with item's current width and height; both are taken
     * from item as it stands, so any swap for a rotation must already be set on item. Returns
     * false when an exception is thrown.
     */
    public boolean updateOrientation(FileEntity item, int degrees) {
        boolean result = false;
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            ContentValues values = new ContentValues();
            values.put("orientation", degrees);
            int width = item.width;
            values.put("width", width);
            int height = item.height;
            values.put("height", height);
            // String.valueOf turns a null dataPath into the text "null" instead of passing null as
            // a bind argument.
            int rtV = db.update("hide", values, "[data] = ?", new String[]{String.valueOf(item.dataPath)});
            if (rtV != -1) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }
        return result;
    }
}
