/*
 * Stands in for the device's media provider (MediaStore, authority "media"), which Robolectric
 * lacks. It answers the queries, inserts, updates and deletes the app makes on the external
 * Files, Images, Video and Audio tables from the real files under external storage: before each
 * call the folder tree is scanned, new media files get a row (ids stay fixed per path), changed
 * files are re-read and rows of vanished files are dropped. Rows live in an in-memory SQLite
 * table, so any selection and sort order the app passes works as on a device.
 *
 * The host installs it for authority "media" (a manifest <provider> entry, or under Robolectric
 * Robolectric.buildContentProvider(MediaProviderStandIn.class).create(info)); register(Context)
 * then indexes external storage as the device's scanner does at boot.
 */
package media.provider;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * parse turns each URI into a Target, and where() turns that Target plus the caller's selection
 * into one SQL filter on the single files table. query, update and delete run scan() first, so the
 * table matches the disk before they act, and insert, update and delete notify the matching
 * collection URIs. Every provider method except openFile is synchronized on the instance, and
 * openFile locks only for its row lookup.
 */
public class MediaProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int TYPE_NONE = 0, TYPE_IMAGE = 1, TYPE_AUDIO = 2, TYPE_VIDEO = 3;

    private static final String[] COLUMNS = {"_id", "_data", "_size", "_display_name", "title", "mime_type",
            "media_type", "bucket_id", "bucket_display_name", "date_added", "date_modified", "datetaken", "width",
            "height", "orientation", "duration", "latitude", "longitude", "bookmark", "resolution", "isprivate",
            "album", "artist", "description", "relative_path", "volume_name", "is_pending"};
    private static final Set<String> COLUMN_SET = new HashSet<>(Arrays.asList(COLUMNS));

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[][] types = {{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"webp", "image/webp"}, {"bmp", "image/bmp"}, {"heic", "image/heic"}, {"heif", "image/heif"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"}, {"webm", "video/webm"},
                {"avi", "video/avi"}, {"mov", "video/quicktime"}, {"m4v", "video/x-m4v"}, {"ts", "video/mp2ts"},
                {"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"}, {"wav", "audio/x-wav"}, {"ogg", "audio/ogg"},
                {"aac", "audio/aac"}, {"flac", "audio/flac"}};
        for (String[] type : types) {
            MIME_TYPES.put(type[0], type[1]);
        }
    }

    private SQLiteDatabase db;

    /**
     * Indexes external storage now and tells the observers of the media tables, as the device's
     * scanner does once storage is mounted. Nothing happens when no stand-in serves "media".
     */
    public static void register(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        if (client == null) {
            return;
        }
        try {
            ContentProvider provider = client.getLocalContentProvider();
            if (provider instanceof MediaProviderStandIn) {
                ((MediaProviderStandIn) provider).scan();
                context.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
                context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
                context.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
            }
        } finally {
            client.close();
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, bucket_id INTEGER,"
                + " bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, duration INTEGER,"
                + " latitude REAL, longitude REAL, bookmark INTEGER, resolution TEXT, isprivate INTEGER,"
                + " album TEXT, artist TEXT, description TEXT, relative_path TEXT, volume_name TEXT,"
                + " is_pending INTEGER DEFAULT 0)");
        return true;
    }

    // ---- the tables a URI names: content://media/<volume>/<images|video|audio|file>[/media][/<id>]

    private static final class Target {
        boolean external;
        boolean scanner;
        int mediaType = -1;
        long id = -1;
        Uri collection;
    }

    private static Target parse(Uri uri) {
        Target t = new Target();
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return t;
        }
        String volume = segments.get(0);
        if ("none".equals(volume) && segments.contains("media_scanner")) {
            t.scanner = true;
            return t;
        }
        t.external = volume.startsWith("external");
        int next = 2;
        String table = segments.size() > 1 ? segments.get(1) : "file";
        if ("images".equals(table)) {
            t.mediaType = TYPE_IMAGE;
        } else if ("video".equals(table)) {
            t.mediaType = TYPE_VIDEO;
        } else if ("audio".equals(table)) {
            t.mediaType = TYPE_AUDIO;
        }
        if (t.mediaType != -1) {
            // images/media, video/media, audio/media; other sub-tables (thumbnails...) hold nothing
            if (segments.size() < 3 || !"media".equals(segments.get(2))) {
                t.external = false;
            }
            next = 3;
        }
        if (segments.size() > next) {
            try {
                t.id = Long.parseLong(segments.get(next));
            } catch (NumberFormatException e) {
                t.external = false;
            }
        }
        Uri.Builder builder = uri.buildUpon().path(null);
        for (int i = 0; i < Math.min(next, segments.size()); i++) {
            builder.appendPath(segments.get(i));
        }
        t.collection = builder.build();
        return t;
    }

    private static String where(Target t, String selection) {
        // A URI whose volume is not external matches no rows, so the internal volume is always
        // empty here, while the device's internal volume holds the system's sounds.
        StringBuilder where = new StringBuilder(t.external ? "1" : "0");
        if (t.mediaType != -1) {
            where.append(" AND media_type = ").append(t.mediaType);
        }
        if (t.id != -1) {
            where.append(" AND _id = ").append(t.id);
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND (").append(selection).append(')');
        }
        return where.toString();
    }

    // ---- ContentProvider

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        Target t = parse(uri);
        if (t.scanner) {
            // the scan below runs inside each call, so no scan is ever in progress
            return new MatrixCursor(new String[]{MediaStore.MEDIA_SCANNER_VOLUME});
        }
        // Storage is rescanned on every query, so a file written straight to disk shows up at the
        // next call. The device's provider does not rescan storage for each query.
        scan();
        String[] columns = null;
        if (projection != null) {
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                boolean plain = column.matches("\\[?\\w+]?");
                // A plain column name the table lacks is read as NULL here. The device's provider
                // rejects an unknown projected column with an IllegalArgumentException.
                columns[i] = !plain || COLUMN_SET.contains(column.replace("[", "").replace("]", ""))
                        ? column : "NULL AS " + column;
            }
        }
        // Rows with is_pending set are returned like any others. From Android 10, the device's
        // provider leaves pending items out of a query unless the caller asks for them.
        Cursor cursor = db.query("files", columns, where(t, selection), selectionArgs, null, null, sortOrder);
        cursor.getCount();
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target t = parse(uri);
        if (!t.external || values == null || t.id != -1) {
            return null;
        }
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        ContentValues row = readFile(new File(path));
        if (t.mediaType != -1) {
            row.put("media_type", t.mediaType);
        }
        for (String key : values.keySet()) {
            if (COLUMN_SET.contains(key) && !"_id".equals(key)) {
                putValue(row, key, values.get(key));
            }
        }
        long id = idOf(path);
        if (id == -1) {
            row.put("date_added", System.currentTimeMillis() / 1000);
            id = db.insert("files", null, row);
        } else {
            db.update("files", row, "_id = ?", new String[]{String.valueOf(id)});
        }
        if (id == -1) {
            return null;
        }
        notifyChange(t, row.getAsInteger("media_type"));
        return ContentUris.withAppendedId(t.collection, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        if (!t.external || values == null) {
            return 0;
        }
        String moved = values.getAsString("_data");
        if (moved == null) {
            scan();
        } else if (DatabaseUtils.queryNumEntries(db, "files", where(t, selection), selectionArgs) > 0) {
            // A move or rename: the row and its id follow the file, as on a device, rather than
            // the scan taking the moved file for a new one.
            db.delete("files", "_data = ?", new String[]{moved});
        }
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (COLUMN_SET.contains(key) && !"_id".equals(key)) {
                putValue(row, key, values.get(key));
            }
        }
        if (row.size() == 0) {
            return 0;
        }
        int count = db.update("files", row, where(t, selection), selectionArgs);
        if (count > 0) {
            notifyChange(t, t.mediaType);
        }
        return count;
    }

    /**
     * Like the device's provider, deleting a media row deletes its file as well.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        if (!t.external) {
            return 0;
        }
        scan();
        String where = where(t, selection);
        List<String> paths = new ArrayList<>();
        Cursor cursor = db.query("files", new String[]{"_data"}, where, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        int count = db.delete("files", where, selectionArgs);
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            }
        }
        if (count > 0) {
            notifyChange(t, t.mediaType);
        }
        return count;
    }

    @Override
    public synchronized String getType(Uri uri) {
        Target t = parse(uri);
        if (t.id == -1) {
            // Audio collections report the file type here, while the device's provider gives
            // "vnd.android.cursor.dir/audio" for them.
            return t.mediaType == TYPE_IMAGE ? "vnd.android.cursor.dir/image"
                    : t.mediaType == TYPE_VIDEO ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/file";
        }
        Cursor cursor = db.query("files", new String[]{"mime_type"}, where(t, null), null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        synchronized (this) {
            Target t = parse(uri);
            if (t.id != -1) {
                Cursor cursor = db.query("files", new String[]{"_data"}, where(t, null), null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private void notifyChange(Target t, Integer mediaType) {
        if (getContext() == null) {
            return;
        }
        getContext().getContentResolver().notifyChange(t.collection, null);
        getContext().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        if (mediaType != null && mediaType == TYPE_IMAGE) {
            getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        } else if (mediaType != null && mediaType == TYPE_VIDEO) {
            getContext().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        }
    }

    // ---- the scan

    /**
     * Brings the table in line with external storage: rows for new media files, fresh facts for
     * files changed since they were read, no rows for files that are gone.
     */
    synchronized void scan() {
        Map<String, long[]> known = new HashMap<>();
        Cursor cursor = db.query("files", new String[]{"_id", "_data", "date_modified", "_size"}, null, null,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(1), new long[]{cursor.getLong(0), cursor.getLong(2), cursor.getLong(3)});
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, long[]> entry : known.entrySet()) {
            if (!new File(entry.getKey()).exists()) {
                db.delete("files", "_id = ?", new String[]{String.valueOf(entry.getValue()[0])});
            }
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files, 0);
        for (File file : files) {
            long[] row = known.get(file.getAbsolutePath());
            if (row == null) {
                ContentValues values = readFile(file);
                values.put("date_added", System.currentTimeMillis() / 1000);
                db.insert("files", null, values);
            } else if (row[1] != file.lastModified() / 1000 || row[2] != file.length()) {
                db.update("files", readFile(file), "_id = ?", new String[]{String.valueOf(row[0])});
            }
        }
    }

    /**
     * Media files of the tree, leaving out hidden folders, folders with a .nomedia file and the
     * apps' private folders, as the device's scanner does.
     */
    private static void collect(File dir, List<File> out, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null || depth > 16 || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                if (!(depth == 1 && "Android".equals(dir.getName()) && ("data".equals(name) || "obb".equals(name)))) {
                    collect(child, out, depth + 1);
                }
            } else if (mediaTypeOf(name) != TYPE_NONE) {
                out.add(child);
            }
        }
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static int mediaTypeOf(String name) {
        String mime = MIME_TYPES.get(extensionOf(name));
        if (mime == null) {
            return TYPE_NONE;
        }
        return mime.startsWith("image/") ? TYPE_IMAGE : mime.startsWith("video/") ? TYPE_VIDEO : TYPE_AUDIO;
    }

    /**
     * The row facts of a file as the device's scanner reads them: names, folder (bucket), size,
     * dates, and from the content the dimensions, EXIF orientation, place and date taken, or a
     * video's duration.
     */
    private static ContentValues readFile(File file) {
        ContentValues values = new ContentValues();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File parent = file.getParentFile();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        String mime = MIME_TYPES.get(extensionOf(name));
        values.put("mime_type", mime);
        int mediaType = mediaTypeOf(name);
        values.put("media_type", mediaType);
        if (parent != null) {
            values.put("bucket_id", parent.getAbsolutePath().toLowerCase().hashCode());
            values.put("bucket_display_name", parent.getName());
        }
        values.put("volume_name", "external_primary");
        if (!file.exists()) {
            return values;
        }
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        long dateTaken = file.lastModified();
        if (mediaType == TYPE_IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (Exception ignored) {
            }
            int width = options.outWidth, height = options.outHeight;
            try {
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                if (width <= 0 || height <= 0) {
                    width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                }
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        values.put("orientation", 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        values.put("orientation", 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        values.put("orientation", 270);
                        break;
                    default:
                        values.put("orientation", 0);
                }
                float[] latLong = new float[2];
                if (exif.getLatLong(latLong)) {
                    values.put("latitude", latLong[0]);
                    values.put("longitude", latLong[1]);
                }
                String original = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                if (original != null) {
                    dateTaken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(original).getTime();
                }
            } catch (Exception ignored) {
            }
            values.put("width", Math.max(width, 0));
            values.put("height", Math.max(height, 0));
        } else if (mediaType == TYPE_VIDEO || mediaType == TYPE_AUDIO) {
            values.put("duration", durationOf(file));
        }
        values.put("datetaken", dateTaken);
        return values;
    }

    /**
     * Duration in ms from the media retriever, or else from the movie header (mvhd) of an MP4.
     */
    private static long durationOf(File file) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    return Long.parseLong(duration);
                }
            } finally {
                retriever.release();
            }
        } catch (Exception ignored) {
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) Math.min(in.length(), 4 * 1024 * 1024)];
            in.readFully(data);
            for (int i = 4; i + 4 <= data.length; i++) {
                if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                    int p = i + 4;
                    boolean v1 = data[p] == 1;
                    p += 4 + (v1 ? 16 : 8);
                    long timescale = readUnsigned(data, p, 4);
                    long duration = readUnsigned(data, p + 4, v1 ? 8 : 4);
                    return timescale > 0 ? duration * 1000 / timescale : 0;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    private static long readUnsigned(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length && offset + i < data.length; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    private long idOf(String path) {
        Cursor cursor = db.query("files", new String[]{"_id"}, "_data = ?", new String[]{path}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static void putValue(ContentValues row, String key, Object value) {
        if (value == null) {
            row.putNull(key);
        } else if (value instanceof Long) {
            row.put(key, (Long) value);
        } else if (value instanceof Integer) {
            row.put(key, (Integer) value);
        } else if (value instanceof Double) {
            row.put(key, (Double) value);
        } else if (value instanceof Float) {
            row.put(key, (Float) value);
        } else if (value instanceof Boolean) {
            row.put(key, (Boolean) value ? 1 : 0);
        } else {
            row.put(key, value.toString());
        }
    }
}
