package app.media.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own media database: table image mirrors the system media store (plus addresses,
 * favourites and exclusion), table album keeps the album order the user set.
 */
public class MediaDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "gallery_media.db";
    private static final int DB_VERSION = 1;

    public MediaDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS image ("
                + "_id INTEGER PRIMARY KEY, "
                + "_data TEXT, "
                + "_size INTEGER, "
                + "_time INTEGER, "
                + "last_modify INTEGER, "
                + "longitude REAL, "
                + "latitude REAL, "
                + "address_country TEXT, "
                + "address_admin_area TEXT, "
                + "address_sub_admin_area TEXT, "
                + "address_locality TEXT, "
                + "address_sub_locality TEXT, "
                + "address_thoroughfare TEXT, "
                + "address TEXT, "
                + "full_address TEXT, "
                + "media_type INTEGER, "
                + "bucket_id INTEGER, "
                + "bucket_name TEXT, "
                + "orientation INTEGER DEFAULT 0, "
                + "collect_time INTEGER DEFAULT 0, "
                + "encrypt_time INTEGER DEFAULT 0, "
                + "delete_time INTEGER DEFAULT 0, "
                + "exclude_time INTEGER DEFAULT 0, "
                + "width INTEGER DEFAULT 0, "
                + "height INTEGER DEFAULT 0, "
                + "duration INTEGER DEFAULT 0)");
        // getAlbumGroups and saveAlbums read this table by column index (1 path, 2 name, 3 sort,
        // 4 type), so the column order must stay as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS album ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "album_path TEXT UNIQUE, "
                + "album_name TEXT, "
                + "sort INTEGER, "
                + "type INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS image_bucket ON image (bucket_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS image_time ON image (_time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first schema; nothing to migrate yet.
        onCreate(db);
    }
}
