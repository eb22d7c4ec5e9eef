/*
 * Opens the version 2 hide database; HideDbHelper.migrateFromV2 builds it on ExternalDbContext, so
 * its file sits directly in the hidden folder, and reads its rows out through HideDao.queryAll. A
 * new file gets the full table plus the legacy items from LegacyStore.queryItems(true), while a
 * version 1 file is raised to 2 by adding six address columns. createTable and importItems match
 * HideDbHelper's, so both tables share one column layout that toValues fits.
 */
package app.hidden;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.file.model.FileEntity;
import app.storage.LegacyStore;

import java.util.List;

/**
 * Database version 2
 * <p>
 * Add:
 * country TEXT
 * admin_area TEXT
 * sub_admin_area TEXT
 * locality TEXT
 * sub_locality TEXT
 * thoroughfare TEXT
 */
public class HideDbHelperV2 extends SQLiteOpenHelper {
    public HideDbHelperV2(Context context) {
        // Same file name as HideDbHelper; the files stay apart only because the contexts the
        // helpers are built with resolve different folders.
        super(context, ".db", null, 2);
    }

    /**
     * Already includes the six columns onUpgrade adds, so a new file needs no upgrade step.
     */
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
     * One transaction for all legacy items; insert returns -1 on a duplicate data path, so that
     * item is skipped without aborting the rest.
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

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
        // The table must exist before the import inserts into it.
        importItems(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each ALTER fails if its column already exists, so they run only when the stored version
        // is below 2. SQLiteOpenHelper runs onUpgrade in a transaction: a version 1 file gets all
        // six columns and is stamped 2, or, if one ALTER throws, none remain and it stays at 1.
        if(oldVersion < 2) {
            sqLiteDatabase.execSQL("alter table hide add column country TEXT");
            sqLiteDatabase.execSQL("alter table hide add column admin_area TEXT");
            sqLiteDatabase.execSQL("alter table hide add column sub_admin_area TEXT");
            sqLiteDatabase.execSQL("alter table hide add column locality TEXT");
            sqLiteDatabase.execSQL("alter table hide add column sub_locality TEXT");
            sqLiteDatabase.execSQL("alter table hide add column thoroughfare TEXT");
        }
    }
}
