/*
 * Maps a file path to a MediaStore table, column set and row reader by looking up its extension
 * category in MimeTypes, then inserts, queries, deletes and rewrites MediaStore rows matched by
 * their _data path. The class is a lazily created singleton, and init must run before any method
 * that touches the resolver or context, because both stay null until then. insertFile builds a row
 * for a new path from the metadata in the row of an original path, found through queryItem.
 * updateFileOrFolder moves single rows, or whole folders whose rows it finds through
 * getPathsInFolder. Folders are matched by a bucket id computed as the hashCode of the lowercased
 * folder path, and every method that writes or searches bucket ids uses that same formula.
 */
package media.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.file.model.FileEntity;
import photo.view.hd.gallery.tool.StorageUtils;

import com.lb.library.CloseUtil;
import com.lb.library.FileUtil;
import com.lb.library.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {

    private static final String tag = "morgan_" + MediaStoreHelper.class.getSimpleName();

    /**
     * The generic files table, used for uncategorised extensions; updateMediaStore and
     * getPathsInFolder always use it whatever the file type.
     */
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");
    public static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * The order here does not matter to readImage, which finds each column by name; "isprivate" is
     * given as a literal name rather than a MediaStore constant, and readImage reads it the same
     * way.
     */
    private static final String[] imageProjection = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.ORIENTATION, "isprivate"};

    /**
     * Used only below Android Q, where readVideo also reads latitude, longitude and resolution;
     * from Q on, video queries use fileProjection instead.
     */
    private static final String[] videoProjection = {MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.VideoColumns.BOOKMARK, "isprivate"};

    /**
     * Exactly the columns readFile reads; it has no latitude, longitude or "isprivate" column, so
     * files read through it leave those entity fields at their defaults.
     */
    private static final String[] fileProjection = {MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DURATION};

    /**
     * Has no bucket or dimension columns, matching readAudio, which never reads them.
     */
    private static final String[] audioProjection = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.BOOKMARK, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, };

    /**
     * Must branch exactly as readItem does, because each reader asks the cursor for columns by
     * name and only finds those this projection requested. On Q and later a video is still queried
     * in videosUri (see getUri), but with the generic file columns.
     */
    private String[] getProjection(String path) {
        MimeTypes.MimeType mimeType = MimeTypes.getMimeType(path);
        LogUtil.log(tag, "fileType：" + mimeType.category + "，mimeType：" + mimeType.mimeType);
        int category = mimeType.category;
        switch (category) {
            case 1:
                return audioProjection;
            case 2:
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? fileProjection : videoProjection;
            case 4:
                return imageProjection;
            default:
                return fileProjection;
        }
    }

    /**
     * Private so instances come only from getInstance.
     */
    private MediaStoreHelper() {
    }

    private static MediaStoreHelper instance;

    /**
     * Creates the single instance on first call, rechecking under the class lock so two threads
     * arriving together build only one.
     */
    public static MediaStoreHelper getInstance() {
        if (instance == null) {
            synchronized (MediaStoreHelper.class) {
                if (instance == null) {
                    instance = new MediaStoreHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Selects the table from the extension category: 1 goes to audio, 2 to video, 4 to images, and
     * anything else to the files table. For example "clip.mp4" goes to videosUri and "notes.txt"
     * to filesUri.
     */
    private Uri getUri(String path) {
        int category = MimeTypes.getMimeType(path).category;
        switch (category) {
            case 1:
                return audioUri;
            case 2:
                return videosUri;
            case 4:
                return imagesUri;
            default:
                return filesUri;
        }
    }

    /**
     * Mirrors getProjection case by case, so the reader chosen here finds every column it looks
     * up; if the two disagreed, getColumnIndex would return -1 for a missing column. For example a
     * video below Q gets videoProjection and readVideo, and on Q and later fileProjection and
     * readFile.
     */
    private FileEntity readItem(String path, Cursor cursor) {
        int category = MimeTypes.getMimeType(path).category;
        switch (category) {
            case 1:
                return readAudio(cursor);
            case 2:
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? readFile(cursor) : readVideo(cursor);
            case 4:
                return readImage(cursor);
            default:
                return readFile(cursor);
        }
    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved the cursor onto
     * a row first.
     */
    private FileEntity readFile(Cursor cursor) {
        FileEntity entity = new FileEntity();
        entity.mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        entity.title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
        entity.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
        entity.bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
        entity.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
        entity.dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        entity.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
        entity.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));
        entity.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
        entity.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH));
        entity.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT));
        entity.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION));
        return entity;
    }

    private FileEntity readImage(Cursor cursor) {
        FileEntity entity = new FileEntity();
        entity.mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        entity.title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
        // DISPLAY_NAME here and in the other readers comes from Files.FileColumns, but it names
        // the same "_display_name" column the image projection requested.
        entity.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
        entity.bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        entity.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        entity.dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        entity.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        entity.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
        entity.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        entity.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
        entity.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        entity.latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
        entity.longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
        entity.orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
        // Read as a string by the same literal name the projection used.
        entity.isPrivate = cursor.getString(cursor.getColumnIndex("isprivate"));
        return entity;
    }

    private FileEntity readVideo(Cursor cursor) {
        FileEntity entity = new FileEntity();
        entity.mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        entity.title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        entity.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
        entity.bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        entity.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        entity.dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        entity.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        entity.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
        entity.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
        entity.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
        entity.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
        // Latitude, longitude and resolution are read only below Q; other columns are read on
        // every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            entity.latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE));
            entity.longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
            entity.resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
        }
        entity.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        // Bookmark is stored as a string on the entity even though the column holds a position
        // value.
        entity.bookmark = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BOOKMARK));
        entity.isPrivate = cursor.getString(cursor.getColumnIndex("isprivate"));
        return entity;
    }

    private FileEntity readAudio(Cursor cursor) {
        FileEntity entity = new FileEntity();
        entity.mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        entity.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        entity.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
        entity.dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        entity.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
        entity.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
        entity.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        entity.bookmark = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK));
        entity.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        entity.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        return entity;
    }

    /**
     * Both are null until init runs; insert, queryItem, insertFile and the update and delete
     * methods all depend on them.
     */
    private Context context;
    private ContentResolver resolver;

    /**
     * Keeps the application context, not the passed one, so the singleton does not hold a
     * shorter-lived context; the resolver is taken from the passed context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.resolver = context.getContentResolver();
    }

    /**
     * Inserts a row built from an existing entity. The table and the extra columns depend on the
     * extension of item.dataPath. A null item is ignored.
     */
    public void insert(FileEntity item) {
        if (item == null) {
            return;
        }
        // Log text means "adding file to media library", followed by the entity.
        LogUtil.log(tag, "--->>> 新增文件到媒体库：" + item.toString());
        try {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Files.FileColumns.TITLE, item.title);
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, item.displayName);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, item.mimeType);
            values.put(MediaStore.Files.FileColumns.DATA, item.dataPath);
            values.put(MediaStore.Files.FileColumns.SIZE, item.size);
            // Latitude and longitude are put under literal names for every category, audio and
            // plain files included.
            values.put("latitude", item.latitude);
            values.put("longitude", item.longitude);

            Uri uri = getUri(item.dataPath);
            // The category is looked up again to decide which extra columns to add; the target uri
            // set inside each branch is the same one getUri just chose.
            int category = MimeTypes.getMimeType(item.dataPath).category;
            // Images carry dimensions, bucket, orientation, bookmark, the "isprivate" flag and
            // date taken, all copied unchanged from the entity.
            if (category == 4) {
                values.put(MediaStore.Files.FileColumns.WIDTH, item.width);
                values.put(MediaStore.Files.FileColumns.HEIGHT, item.height);
                values.put(MediaStore.Files.FileColumns.BUCKET_ID, item.bucketId);

                values.put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, item.bucketName);
                values.put(MediaStore.Files.FileColumns.ORIENTATION, item.orientation);
                values.put("bookmark", item.bookmark);
                values.put("isprivate", item.isPrivate);

                values.put(MediaStore.Files.FileColumns.DATE_TAKEN, item.dateTaken);

                uri = imagesUri;
            } else if (category == 2) {
                values.put(MediaStore.Files.FileColumns.WIDTH, item.width);
                values.put(MediaStore.Files.FileColumns.HEIGHT, item.height);
                values.put(MediaStore.Files.FileColumns.DURATION, item.duration);
                values.put(MediaStore.Files.FileColumns.BUCKET_ID, item.bucketId);

                values.put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, item.bucketName);
                values.put(MediaStore.Files.FileColumns.RESOLUTION, item.resolution);
                values.put("bookmark", item.bookmark);
                values.put("isprivate", item.isPrivate);

                values.put(MediaStore.Files.FileColumns.DATE_TAKEN, item.dateTaken);

                uri = videosUri;
            } else if (category == 1) {

                values.put(MediaStore.Files.FileColumns.DURATION, item.duration);
                values.put(MediaStore.Files.FileColumns.ALBUM, item.album);
                values.put(MediaStore.Files.FileColumns.ARTIST, item.artist);

            }

            // A null result means the provider did not create a row, so the path is handed to the
            // media scanner for indexing instead.
            Uri rs = resolver.insert(uri, values);
            if (rs != null) {
                Log.e(tag, "--->>> 新增文件到媒体库成功");
            } else {
                Log.e(tag, "--->>> 新增文件到媒体库失败");
                // 通知媒体库更新文件
                MediaScannerConnection.scanFile(context, new String[]{item.dataPath}, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "--->>> 新增文件到媒体库异常");
        }
    }

    /**
     * Deletes rows in the table chosen by the path's extension whose _data equals the path
     * exactly; for example "/sdcard/a.jpg" is removed from imagesUri. Returns true only when at
     * least one row went away, and false on no match or any exception.
     */
    public boolean deleteFromMediaStore(String absolutePath) {
        boolean deleted = false;
        try {
            Uri uri = getUri(absolutePath);
            int row = resolver.delete(uri, "_data=?", new String[]{absolutePath});
            if (row > 0) {
                deleted = true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * The two paths play different roles: originFilePath picks the table, projection and reader
     * through its extension, while fileAbsolutePath is the _data value matched. Only the first
     * matching row is read. It returns null when there is no row, the cursor is null or the query
     * throws, and the cursor is closed in every case.
     */
    public FileEntity queryItem(String originFilePath, String fileAbsolutePath) {
        FileEntity rs = null;

        String[] args = {fileAbsolutePath};
        Cursor cursor = null;
        try {
            String[] projection = getProjection(originFilePath);
            cursor = resolver.query(getUri(originFilePath), projection, "_data=?", args, null);
            if (cursor != null && cursor.moveToFirst()) {
                rs = readItem(originFilePath, cursor);
            }
        } catch (Exception e) {
            if (LogUtil.enabled) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.log(tag, "--- >>> 查询媒体库文件信息：" + (rs != null ? rs.toString() : "null"));
        return rs;
    }

    /**
     * Creates a media row for fileAbsolutePath whose type and metadata come from the existing row
     * of originFilePath; nothing happens when either path is null or empty.
     */
    public void insertFile(String originFilePath, String fileAbsolutePath) {

        if (TextUtils.isEmpty(originFilePath) || TextUtils.isEmpty(fileAbsolutePath)) {
            return;
        }

        File file = new File(fileAbsolutePath);
        // Taking the path back from File gives its normalised form, which is what is stored in
        // _data.
        String filePath = file.getPath();

        try {

            // The MIME type and category come from the original path, so a copy with a different
            // extension is still stored with the original's type.
            MimeTypes.MimeType mimeType = MimeTypes.getMimeType(originFilePath);

            ContentValues values = new ContentValues();

            values.put(MediaStore.Files.FileColumns.DATA, filePath);
            values.put(MediaStore.Files.FileColumns.TITLE, FileUtil.getNameWithoutSuffix(filePath));
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, FileUtil.getFileName(filePath));
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType.mimeType);

            // If the original has no row, the new path is handed to the media scanner instead.
            FileEntity item = queryItem(originFilePath, originFilePath);
            if (item == null) {
                MediaScannerConnection.scanFile(context, new String[]{fileAbsolutePath}, null, null);
                return;
            }

            // Size, location and the per-category fields are copied from the original's row, not
            // measured from the new file.
            values.put(MediaStore.Files.FileColumns.SIZE, item.size);
            values.put("latitude", item.latitude);
            values.put("longitude", item.longitude);

            int category = mimeType.category;
            if (category == 4) {
                values.put(MediaStore.Files.FileColumns.WIDTH, item.width);
                values.put(MediaStore.Files.FileColumns.HEIGHT, item.height);
                // The bucket id is the hashCode of the lowercased parent folder, the same formula
                // getPathsInFolder and updateMediaStore use, so folder lookups find this row. For
                // "/sdcard/DCIM/a.jpg" it is "/sdcard/dcim".hashCode(). A path with no parent
                // makes getParent return null, and the resulting exception is caught below.
                values.put(MediaStore.Files.FileColumns.BUCKET_ID, file.getParent().toLowerCase().hashCode());
                // The bucket name comes from the new path, so the row sits in the new file's
                // folder, not the original's.
                values.put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, StorageUtils.getParentFolderName(filePath));

                values.put(MediaStore.Files.FileColumns.ORIENTATION, item.orientation);

                values.put(MediaStore.Files.FileColumns.DATE_TAKEN, item.dateTaken);

            } else if (category == 2) {
                values.put(MediaStore.Files.FileColumns.WIDTH, item.width);
                values.put(MediaStore.Files.FileColumns.HEIGHT, item.height);
                values.put(MediaStore.Files.FileColumns.BUCKET_ID, file.getParent().toLowerCase().hashCode());
                values.put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, StorageUtils.getParentFolderName(filePath));

                values.put(MediaStore.Files.FileColumns.DURATION, item.duration);
                values.put(MediaStore.Files.FileColumns.DATE_TAKEN, item.dateTaken);

                String resolution = item.resolution;
                // A missing resolution is stored as an empty string rather than null; album and
                // artist below are handled the same way.
                if (resolution == null) {
                    resolution = "";
                }
                values.put(MediaStore.Files.FileColumns.RESOLUTION, resolution);
            } else if (category == 1) {

                values.put(MediaStore.Files.FileColumns.DURATION, item.duration);
                String album = item.album;
                if (album == null) {
                    album = "";
                }
                values.put(MediaStore.Files.FileColumns.ALBUM, album);
                String artist = item.artist;
                if (artist == null) {
                    artist = "";
                }
                values.put(MediaStore.Files.FileColumns.ARTIST, artist);
            }

            LogUtil.log(tag, "--->>> 新增文件到媒体库：" + values.toString());
            // The insert targets the table chosen by the original path's extension, matching the
            // category used to build the values.
            Uri rs = resolver.insert(getUri(originFilePath), values);
            if (rs != null) {
                LogUtil.log(tag, "--->>> 新增文件到媒体库成功");
            } else {
                LogUtil.log(tag, "--->>> 新增文件到媒体库失败");
                // 通知媒体库更新文件
                MediaScannerConnection.scanFile(context, new String[]{fileAbsolutePath}, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(tag, "--->>> 新增文件到媒体库异常");
        }
    }

    /**
     * Decides by looking at newPath on disk, so the rename or move must already have happened
     * there. When newPath is a folder, every row whose bucket id matches oldPath is moved into it;
     * rows in deeper subfolders have their own bucket ids and are not included. Otherwise the
     * single row for oldPath is updated.
     */
    public void updateFileOrFolder(String oldPath, String newPath) {
        if (new File(newPath).isDirectory()) {
            List<String> paths = getPathsInFolder(oldPath);
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths) {
                    updateMediaStore(path, newPath);
                }
            }
        } else {
            updateMediaStore(oldPath, newPath);
        }
    }

    /**
     * Rewrites the row whose _data equals oldPath so it points at the new location, always in the
     * files table. When newPath is a folder, the old file name is appended: old "/sdcard/A/x.jpg"
     * with new folder "/sdcard/B" becomes "/sdcard/B/x.jpg", with bucket id
     * "/sdcard/b".hashCode(). Otherwise newPath is the full new file path and the bucket comes
     * from its parent.
     */
    private void updateMediaStore(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return;
        }
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            long newBucketId;
            if (newFile.isDirectory()) {
                newBucketId = newFile.getPath().toLowerCase().hashCode();
                newPath = newFile.getPath() + File.separator + oldFile.getName();
            } else {
                newBucketId = newFile.getParent().toLowerCase().hashCode();
            }
            String selection = "_data=?";
            String[] selectionArgs = new String[]{oldPath};
            ContentValues values = new ContentValues();
            // Title, display name and bucket name are all derived again from the final newPath, so
            // they match the new name.
            values.put(MediaStore.Files.FileColumns.DATA, newPath);
            values.put(MediaStore.Files.FileColumns.BUCKET_ID, newBucketId);
            values.put(MediaStore.Files.FileColumns.TITLE, FileUtil.getNameWithoutSuffix(newPath));
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, FileUtil.getFileName(newPath));
            values.put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, StorageUtils.getParentFolderName(newPath));
            Log.e(tag, "--->>> 更新媒体库文件：" + values.toString());
            int rows = resolver.update(filesUri, values, selection, selectionArgs);
            if (rows != -1) {
                LogUtil.log(tag, "--->>> 更新媒体库文件成功");
            } else {
                LogUtil.log(tag, "--->>> 更新媒体库文件失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(tag, "--->>> 更新媒体库文件异常");
        }
    }

    /**
     * Finds the _data paths of rows filed directly under the folder by recomputing its bucket id
     * with the lowercase-path hash. The int hash widens to long with its sign kept, so a negative
     * hash is passed as a text argument like "-12345". Returns an empty list, never null, when
     * nothing matches or the query fails.
     */
    public List<String> getPathsInFolder(String absolutePath) {
        List<String> paths = new ArrayList<>();
        long bucketId = new File(absolutePath).getPath().toLowerCase().hashCode();
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        String selection = MediaStore.Files.FileColumns.BUCKET_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(bucketId)};
        Cursor cursor = null;
        try {
            cursor = resolver.query(filesUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
        }
        return paths;
    }

    /**
     * Updates a single row only; unlike updateFileOrFolder it never expands a folder into its
     * member rows.
     */
    public void updateMedia(String originPath, String newPath) {
        updateMediaStore(originPath, newPath);
    }
}
