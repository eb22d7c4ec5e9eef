/*
 * Opens the version 1 hide database and, when its file is first created, builds the hide table and
 * fills it from two sources: items from LegacyStore.queryItems(true) and the rows of the database
 * HideDbHelperV2 keeps directly in the hidden folder. HideDao builds this helper on
 * PackageDbContext, while migrateFromV2 builds the V2 helper on ExternalDbContext, so the two
 * files share a name but not a folder. The V2 rows are copied last with replace-on-conflict, so
 * where both sources hold the same data path the V2 row wins.
 */
package app.hidden;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.file.model.FileEntity;
import app.storage.LegacyStore;

import com.lb.library.AppContextHolder;

import java.util.List;

public class HideDbHelper extends SQLiteOpenHelper {
    public HideDbHelper(Context context) {
        // Version 1, while HideDbHelperV2 uses 2; the two never open the same file because their
        // contexts resolve different folders.
        super(context, ".db", null, 1);
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS hide (" +
                        "  _id INTEGER DEFAULT 0," +
                        "  bucketId  INTEGER DEFAULT 0," +
                        "  bucketName TEXT," +
                        "  title TEXT," +
                        "  displayName TEXT," +
                        "  mimeType TEXT," +
                        "  dateTaken INTEGER NOT NULL," +
                        "  data TEXT UNIQUE NOT NULL," +
                        "  width INTEGER DEFAULT 0," +
                        "  height INTEGER DEFAULT 0," +
                        "  longitude REAL DEFAULT 0," +
                        "  latitude REAL DEFAULT 0," +
                        "  size INTEGER DEFAULT 0," +
                        "  location TEXT," +
                        "  country TEXT," +
                        "  admin_area TEXT," +
                        "  sub_admin_area TEXT," +
                        "  locality TEXT," +
                        "  sub_locality TEXT," +
                        "  thoroughfare TEXT," +
                        "  fullAddress TEXT," +
                        "  fileInfoType INTEGER DEFAULT 1," +
                        "  orientation INTEGER DEFAULT 0," +
                        "  duration INTEGER DEFAULT 0," +
                        "  resolution TEXT," +
                        "  bookmark TEXT," +
                        "  isPrivate TEXT," +
                        "  dateAdded INTEGER DEFAULT 0," +
                        "  albumId INTEGER DEFAULT 0," +
                        "  album TEXT," +
                        "  artist TEXT," +
                        "  genres TEXT," +
                        "  folderPath TEXT," +
                        "  encryptTime INTEGER DEFAULT 0," +
                        "  trashTime INTEGER DEFAULT 0," +
                        "  recentPlayTime INTEGER DEFAULT 0," +
                        "  rememberTime INTEGER DEFAULT 0," +
                        "  isEncryptFile INTEGER DEFAULT 0," +
                        "  tempEncryptAlbum TEXT" +
                        ")");
    }

    /**
     * Copies legacy items in one transaction; insert reports a duplicate data path by returning -1
     * rather than throwing, so that item is skipped and the rest still commit.
     */
    private void importItems(SQLiteDatabase db) {
        List<FileEntity> items = LegacyStore.queryItems(true);
        if (items.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            for (FileEntity item : items) {
                db.insert("hide", null, HideDao.getInstance().toValues(item));
            }
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Opening the V2 helper creates its file if absent, and HideDbHelperV2.onCreate then imports
     * the same legacy items there first. queryAll closes dbV2, and an empty result returns before
     * any transaction starts on db.
     */
    private void migrateFromV2(SQLiteDatabase db) {
        HideDbHelperV2 dbHelperV2 = new HideDbHelperV2(new ExternalDbContext(AppContextHolder.getInstance().getContext()));
        SQLiteDatabase dbV2 = dbHelperV2.getWritableDatabase();
        List<FileEntity> items = HideDao.getInstance().queryAll(dbV2);
        if (items.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            for (FileEntity item : items) {
                db.insertWithOnConflict("hide", null, HideDao.getInstance().toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table must exist before either import inserts into it.
        createTable(db);
        importItems(db);
        migrateFromV2(db);
    }

    /**
     * Not reached while this helper's version stays 1, since a file at version 0 goes through
     * onCreate instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
