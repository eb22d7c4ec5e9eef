/*
 * Keeps a local SQLite copy of media rows in an "image" table and the album order in an "album"
 * table, and turns them into MediaItem and GroupEntity objects for the gallery screens. Most
 * operations get the one shared writable database through openDatabase and release it in a finally
 * block with closeDatabase. A reference count closes the connection only when the last holder
 * releases it, so nested calls such as getBucketGroups calling getItemsByBucket keep it open.
 * Reads build each MediaItem with fillMediaItem and writes turn items back into columns with
 * toContentValues, so the two must change together when a column is added. Grouped reads either
 * aggregate with SQL GROUP BY or split a time-ordered cursor into runs that share a day label.
 */
package app.media.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.gallery.core.data.media.loader.MediaLoader;
import com.lb.library.AppContextHolder;
import com.lb.library.CloseUtil;
import com.lb.library.LogUtil;
import media.store.MimeTypes;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.entity.NamedKey;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.GalleryFolders;
import photo.view.hd.gallery.tool.TimeFormatter;

/**
 * Process-wide access point to the media database; every query method catches its own exceptions
 * and returns an empty or partial result rather than throwing.
 */
public class MediaDbManager {

    /**
     * Bucket ids for fixed DCIM folders, computed once and spliced as integers into the SQL
     * filters of getBucketGroups and getGroupedItems.
     */
    private static final int cameraBucketId, screenshotBucketId, collageBucketId, favoriteBucketId;
    static {
        // Each id is the String.hashCode of the lowercased absolute path, so a filter matches only
        // rows whose bucket_id was made by the same hash of the same path.
        cameraBucketId = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera").toLowerCase().hashCode();
        screenshotBucketId = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots").toLowerCase().hashCode();
        int videoBucketId = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Video").toLowerCase().hashCode();
        collageBucketId = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collage").toLowerCase().hashCode();
        favoriteBucketId = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Favorite").toLowerCase().hashCode();
        int downloadBucketId = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath().toLowerCase().hashCode();
    }

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static MediaDbManager instance;

    private final MediaDbHelper helper;
    /**
     * The one connection shared by all holders; openDatabase assigns it only when the count goes
     * from zero to one, and closeDatabase closes it when the count returns to zero.
     */
    private SQLiteDatabase database;

    /**
     * Number of current holders of the database. Each openDatabase must be matched by exactly one
     * closeDatabase, or the connection stays open or is closed under another holder.
     */
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building a manager and a helper.
     */
    public static MediaDbManager getInstance() {
        if (null == instance) {
            synchronized (MediaDbManager.class) {
                if (null == instance) {
                    instance = new MediaDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * The helper is built from the context held by AppContextHolder, so that holder must be set
     * before the first getInstance call.
     */
    private MediaDbManager() {
        helper = new MediaDbHelper(AppContextHolder.getInstance().getContext());
    }

    /**
     * Copies an image row into the item, fills gaps from the file on disk, and attaches a parent
     * MediaSet and content URI. getColumnIndex returns -1 for a missing column, so the cursor must
     * carry every column read here; callers pass SELECT * or image.* results.
     */
    private static void fillMediaItem(Cursor cursor, MediaItem mediaItem) {
        mediaItem.setMediaId(cursor.getLong(cursor.getColumnIndex("_id")));
        mediaItem.setFilePath(cursor.getString(cursor.getColumnIndex("_data")));
        // Size is kept as a decimal string; a stored 0 is replaced by the file's current length,
        // which File.length also reports as 0 when the file does not exist.
        mediaItem.setSize(cursor.getLong(cursor.getColumnIndex("_size"))+"");
        mediaItem.setTitle(new File(mediaItem.filePath).getName());
        if(mediaItem.getSize().equals("0")){
            mediaItem.setSize(new File(mediaItem.getFilePath()).length()+"");
        }
        mediaItem.setDateTaken(cursor.getLong(cursor
                .getColumnIndex("_time")));
        long lastModify = cursor.getLong(cursor.getColumnIndex("last_modify"));
        // A zero last_modify or _time falls back to the file's modification time, so rows without
        // stored times still get a sort key.
        mediaItem.setLastModify(lastModify==0?new File(mediaItem.getFilePath()).lastModified():lastModify);
        if(mediaItem.getDateTaken()==0){
            mediaItem.setDateTaken(new File(mediaItem.getFilePath()).lastModified());
        }
        mediaItem.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        mediaItem.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        // Address columns land in fields under other names (address_country into house number,
        // address_thoroughfare into country, and so on); toContentValues writes each field back to
        // the same column, so the pairing round-trips.
        mediaItem.setHouseNumber(cursor.getString(cursor.getColumnIndex("address_country")));
        mediaItem.setStreet(cursor.getString(cursor.getColumnIndex("address_admin_area")));
        mediaItem.setDistrict(cursor.getString(cursor.getColumnIndex("address_sub_admin_area")));
        mediaItem.setCity(cursor.getString(cursor.getColumnIndex("address_locality")));
        mediaItem.setProvince(cursor.getString(cursor.getColumnIndex("address_sub_locality")));
        mediaItem.setCountry(cursor.getString(cursor.getColumnIndex("address_thoroughfare")));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        // Missing address and bucket name get fixed placeholder strings; getAddressGroups binds
        // the same address placeholder to leave such rows out.
        mediaItem.setAddress(address==null?"unknow address":address);
        String full_address = cursor.getString(cursor.getColumnIndex("full_address"));
        mediaItem.setFullAddress(full_address==null?"unknow address":full_address);
        mediaItem.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
        mediaItem.setBucketId(cursor.getInt(cursor.getColumnIndex("bucket_id")));
        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_name"));
        mediaItem.setBucketName(bucketName==null?"unknow_album":bucketName);
        mediaItem.setRotation(cursor.getInt(cursor.getColumnIndex("orientation")));
        mediaItem.setCollectTime(cursor.getLong(cursor.getColumnIndex("collect_time")));
        mediaItem.setEncryptTime(cursor.getLong(cursor.getColumnIndex("encrypt_time")));
        mediaItem.setDeleteTime(cursor.getLong(cursor.getColumnIndex("delete_time")));
        mediaItem.setExcludeTime(cursor.getLong(cursor.getColumnIndex("exclude_time")));
        mediaItem.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        mediaItem.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        mediaItem.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));

        // look up mime type from the file path
        MimeTypes.MimeType mimeType = MimeTypes.getMimeType(mediaItem.filePath);
        // With no match the mime type keeps whatever the new or cloned item already held.
        if (mimeType != null) {
            mediaItem.setMimeType(mimeType.mimeType);
        }

        // Each item gets its own MediaSet for its folder: bucket id and name from the row, path
        // from the file's parent directory.
        MediaSet mediaSet = new MediaSet();
        mediaSet.bucketId=mediaItem.getBucketId();
        mediaSet.name=mediaItem.getBucketName();
        mediaSet.path=new File(mediaItem.filePath).getParentFile().getAbsolutePath();
        mediaItem.parentMediaSet = mediaSet;
        // Media type 1 gets an image content URI and type 3 a video URI, both ending in the row's
        // _id; other types get no URI.
        if(mediaItem.getMediaType()==1){
            mediaItem.contentUri = MediaLoader.IMAGE_URI_PREFIX+mediaItem.mediaId;
        }else if(mediaItem.getMediaType()==3){
            mediaItem.contentUri = MediaLoader.VIDEO_URI_PREFIX+mediaItem.mediaId;
        }
        // For any type other than 1 the favorite flag follows the path, true when it contains the
        // DCIM/Favorite folder under external storage; type 1 items keep the flag they already
        // had.
        if(mediaItem.getMediaType()!=1){
            if(mediaItem.getFilePath()!=null&&mediaItem.getFilePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Favorite")){
                mediaItem.setFavorite(true);
            }else{
                mediaItem.setFavorite(false);
            }
        }
    }
    /**
     * Seeds a time bucket from its first, newest item: dateTaken and trashTime both start at that
     * item's time and later serve as the upper and lower bounds for getGroupedItems group 8. Count
     * is set to 1 and never raised; getTimeGroups uses it only to tell an empty bucket from a
     * started one.
     */
    private void fillAlbumGroup(GroupEntity group,MediaItem mediaItem){
        group.setDateTaken(mediaItem.getDateTaken());
        group.setTrashTime(mediaItem.getDateTaken());
        group.setPath(mediaItem.getFilePath());
        group.setOrientation(0);
        group.setCount(1);
    }
    /**
     * Removes every album row in its own open and close cycle; failures are printed and otherwise
     * ignored.
     */
    public void clearAlbums(){
        SQLiteDatabase database = openDatabase();
        try{
            database.delete("album",null,null);
        }catch (SQLException s){
            s.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    /**
     * Example: getBucketGroups opens (count 1), each getItemsByBucket call opens (2) and closes
     * (1), and only the outer finally brings the count to 0 and closes the connection.
     */
    public synchronized void closeDatabase() {
        int count = openCount.decrementAndGet();
        if (count == 0) {
            CloseUtil.close(null, database);
        }
    }

    /**
     * Builds a full image-table row, one column per MediaItem field, the inverse of fillMediaItem.
     * Every column is written, so an update with these values overwrites all stored fields,
     * including times and address, with the item's current values.
     */
    public ContentValues toContentValues(MediaItem mediaItem,String bucketname) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", mediaItem.getMediaId());
        contentValues.put("_data", mediaItem.getFilePath());
        contentValues.put("_size", mediaItem.getSize());
        contentValues.put("_time", mediaItem.getDateTaken());
        contentValues.put("last_modify", mediaItem.getLastModify());
        contentValues.put("longitude", mediaItem.getLongitude());
        contentValues.put("latitude", mediaItem.getLatitude());
        contentValues.put("address_country", mediaItem.getHouseNumber());
        contentValues.put("address_admin_area", mediaItem.getStreet());
        contentValues.put("address_sub_admin_area", mediaItem.getDistrict());
        contentValues.put("address_locality", mediaItem.getCity());
        contentValues.put("address_sub_locality", mediaItem.getProvince());
        contentValues.put("address_thoroughfare", mediaItem.getCountry());
        contentValues.put("address", mediaItem.getAddress());
        contentValues.put("full_address", mediaItem.getFullAddress());
        contentValues.put("media_type", mediaItem.getMediaType());
        contentValues.put("bucket_id", mediaItem.getBucketId());
        // A non-empty bucketname argument overrides the item's own name; insertItems and
        // updateBucketNames pass the name already stored for that bucket.
        if(TextUtils.isEmpty(bucketname)){
            contentValues.put("bucket_name", mediaItem.getBucketName());
        }else{
            contentValues.put("bucket_name", bucketname);
        }
        contentValues.put("orientation", mediaItem.getRotation());
        contentValues.put("collect_time", mediaItem.getCollectTime());
        contentValues.put("encrypt_time", mediaItem.getEncryptTime());
        contentValues.put("delete_time", mediaItem.getDeleteTime());
        contentValues.put("exclude_time", mediaItem.getExcludeTime());
        contentValues.put("width", mediaItem.getWidth());
        contentValues.put("height", mediaItem.getHeight());
        contentValues.put("duration", mediaItem.getDuration());
        return contentValues;
    }

    /**
     * Delete the item
     *
     * @param mediaItems
     */
    public int deleteItems(List<MediaItem> mediaItems) {
        // Rows are deleted by file path, so every row with that path goes. The count is the number
        // of list items that removed at least one row: a path listed twice counts once, since its
        // second delete finds nothing.
        SQLiteDatabase database = null;
        int count = 0;
        try {
            database = openDatabase();
            // The deletes share one transaction, so they commit together or not at all.
            database.beginTransaction();
            int c;
            for (MediaItem mediaItem : mediaItems) {
                c = database.delete("image", "_data = ?",
                        new String[] { mediaItem.getFilePath() });
                if (c > 0) {
                    count++;
                }
            }
            // Reached only if every delete ran; otherwise endTransaction in finally rolls back the
            // whole batch.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are logged only when LogUtil logging is enabled, and the method still returns
            // normally.
            if (LogUtil.enabled)
                LogUtil.error("DBManager", e.getMessage());
        } finally {
            if (null != database) {
                database.endTransaction();
            }
            closeDatabase();
        }
        return count;
    }

    /**将得到的MediaItem插入到数据中
     * @param mediaItems
     * @return
     */
    public int insertItems(List<MediaItem> mediaItems) {
        // A null or empty list returns 0 before the database is opened, so no close is needed.
        if (mediaItems == null || mediaItems.isEmpty()) {
            return 0;
        }
        // Both maps get the same keys in one pass, one entry per distinct bucket id, so their
        // sorted order matches and index i names the same bucket in each.
        SparseArray<String> bucketMedisItemMap = new SparseArray<>();
        SparseArray<Long> bucketExcludetimeMap = new SparseArray<>();
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);
            int bucketId = mediaItem.getBucketId();
            bucketMedisItemMap.put(bucketId, null);
            bucketExcludetimeMap.put(bucketId, 0L);
        }
        int count = 0;
        // Opened outside the try, yet the finally still releases it once the try is entered.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < bucketMedisItemMap.size(); i++) {
                int key = bucketMedisItemMap.keyAt(i);
                // Reads one existing row of the bucket (limit 1) for its stored name and exclude
                // time. A bucket not yet in the table keeps null and 0L, so its new items use
                // their own bucket name and are not excluded.
                Cursor cursor = database.query("image",
                        new String[] { "bucket_name",
                                "exclude_time" },
                        "bucket_id=?",
                        new String[] { String.valueOf(key) }, null, null, null, "1");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        bucketMedisItemMap.setValueAt(i, cursor.getString(0));
                        bucketExcludetimeMap.setValueAt(i, cursor.getLong(1));
                    }
                    cursor.close();
                }
            }

            // each item gets its own modify time, one millisecond apart
            long lastModify = System.currentTimeMillis();
            for (MediaItem mediaItem : mediaItems) {
                // Distinct values keep list order as the tiebreaker where queries sort by _time
                // and then last_modify: three items inserted at 1000 get 1000, 1001 and 1002.
                mediaItem.setLastModify(lastModify);
                lastModify++;
                int bucketId = mediaItem.getBucketId();
                String bucketname = bucketMedisItemMap.get(bucketId);
                // New items inherit the bucket's exclusion, so a file added to an excluded folder
                // stays out of queries that require exclude_time = 0.
                mediaItem.setExcludeTime(bucketExcludetimeMap.get(bucketId));
                // insert returns -1 when the row could not be added; only successful inserts are
                // counted.
                if (database.insert("image", null,
                        toContentValues(mediaItem,bucketname)) != -1) {
                    count++;
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException s) {
            s.printStackTrace();
        } finally {
            if(null!=database){
                database.endTransaction();
            }
            closeDatabase();
        }
        return count;
    }

    /**
     * Only the first holder fetches a writable database from the helper; later holders get the
     * same reference. synchronized keeps a second caller from reading the field before the first
     * caller has assigned it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        int count = openCount.incrementAndGet();
        if (count == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public List<GroupEntity> getAddressGroups(){
        List<GroupEntity> videoGroups = new ArrayList<>();
        // Groups non-excluded rows by address, counting rows and summing _size per address; the
        // HAVING clause compares _time with the group's max(_time). Results are sorted by address,
        // ignoring case.
        String sql = "SELECT [address], count([bucket_id]), [_data], [orientation], sum([_size]), [_time] FROM image WHERE [address] != ? AND exclude_time = 0 GROUP BY [address] HAVING _time = max(_time) ORDER BY [address] COLLATE NOCASE";

        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(sql, new String[]{"unknow address"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupEntity group = new GroupEntity();
                    String bucketName = cursor.getString(0);
                    // Rows with an empty address or the literal unknow_address label are skipped
                    // here in Java rather than in SQL.
                    if (TextUtils.equals(bucketName, "") || TextUtils.equals(bucketName, "unknow_address")) {
                        continue;
                    }
                    group.setBucketName(bucketName);
                    group.setCount(cursor.getInt(1));
                    group.setPath(cursor.getString(2));
                    group.setOrientation(cursor.getInt(3));
                    group.setSize(cursor.getLong(4));
                    group.setLastModify(cursor.getLong(5));
                    // Group id 5 makes getGroupedItems select by exact address, with the bucket
                    // name set above as the bound value.
                    group.setGroupId(5);
                    videoGroups.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
            closeDatabase();
        }
        return videoGroups;
    }
    public List<GroupEntity> getBucketGroups(){
        List<GroupEntity> bucketGroups = new ArrayList<>();
        // Camera, screenshot and collage buckets are left out of the folder list and only
        // non-excluded rows are counted.
        String sql = "SELECT [bucket_id], [bucket_name], count([bucket_id]), [_data], [orientation], sum([_size]) FROM image WHERE exclude_time = 0 AND bucket_id != "+collageBucketId+" AND bucket_id != "+screenshotBucketId+" AND bucket_id != "+cameraBucketId+" GROUP BY [bucket_id] HAVING _time = max(_time) ORDER BY [bucket_name] COLLATE NOCASE";
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupEntity group = new GroupEntity();
                    group.setBucketId(cursor.getInt(0));
                    String bucketName = cursor.getString(1);
                    group.setBucketName(bucketName);
                    group.setCount(cursor.getInt(2));
                    group.setPath(cursor.getString(3));
                    // Album path and last-modified time come from the folder of the _data value
                    // the grouped row returns, not from stored columns.
                    group.setAlbumPath(GalleryFolders.getParentPath(group.getPath()));
                    group.setOrientation(cursor.getInt(4));
                    group.setSize(cursor.getLong(5));
                    group.setLastModify(GalleryFolders.getParentLastModified(group.getPath()));
                    bucketGroups.add(group);
                }
            }
            // Runs after the cursor loop; each getItemsByBucket call opens and closes the database
            // again, which the reference count turns into a nested hold rather than a real close.
            for (int i = 0; i < bucketGroups.size(); i++) {
                GroupEntity group = bucketGroups.get(i);
                List<MediaItem> items = getItemsByBucket(group.getBucketId());
                group.setMediaItems(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
            closeDatabase();
        }
        return bucketGroups;
    }
    /**
     * Returns the stored album order only: path, name, sort and list type, with no counts or cover
     * paths.
     */
    public List<GroupEntity> getAlbumGroups(){
        List<GroupEntity> albumGroups = new ArrayList<>();
        String sql = "SELECT * FROM album order by [sort]";
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupEntity group = new GroupEntity();
                    // Columns are read by position: 1 path, 2 name, 3 sort, 4 list type,
                    // skipping column 0. This depends on the album table's column order.
                    group.setAlbumPath(cursor.getString(1));
                    String bucketName = cursor.getString(2);
                    group.setBucketName(bucketName);
                    group.setSort(cursor.getInt(3));
                    group.setListType(cursor.getInt(4));
                    albumGroups.add(group);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
            closeDatabase();
        }
        return albumGroups;
    }
    /**
     * Finds rows that have coordinates but no resolved address: longitude and latitude must both
     * be non-zero and address_country must be null.
     */
    public List<MediaItem> getItemsWithoutAddress(){
        List<MediaItem> items = new ArrayList<>();
        String sql = "SELECT * FROM image WHERE longitude != 0 AND latitude != 0 AND address_country is null ";
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaItem mediaItem = new MediaItem();
                    MediaDbManager.fillMediaItem(cursor, mediaItem);
                    items.add(mediaItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
            closeDatabase();
        }
        return items;
    }
    public List<MediaItem> getAllItems() {
        List<MediaItem> mediaItems = new ArrayList<>();
        // Only non-excluded rows; AppConfig.showHidden switches the sort to oldest first,
        // otherwise newest first.
        String sql = String.format("SELECT * FROM image WHERE exclude_time = 0 ORDER BY [_time] %s",
                AppConfig.showHidden?"ASC":"DESC");
        MediaItem templateItem = new MediaItem();
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row starts from a clone of one empty template item before fillMediaItem
                    // fills it.
                    MediaItem mediaItem = (MediaItem) templateItem.clone();
                    MediaDbManager.fillMediaItem(cursor, mediaItem);
                    mediaItems.add(mediaItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
            closeDatabase();
        }
        return mediaItems;
    }
    public List<ImageGroup> getGroupedItems(GroupEntity groupEntity){
        List<ImageGroup> groups = new ArrayList<>();
        String sql;
        // Default filter is the group's own bucket; the group ids below replace or extend it.
        String whereStr="WHERE bucket_id = "+ groupEntity.getBucketId();
        String[] selectionArgs = null;
        String order = AppConfig.showHidden?"ASC":"DESC";
        // Group ids select the filter: 1 camera bucket, 2 collected items and the Favorite
        // folder, 3 media type 3, 4 collage bucket, 5 exact address, 6 the group's bucket plus
        // screenshots, and 8 a _time range. Any other id filters by the group's own bucket id.
        // None of these filters test exclude_time.
        if(groupEntity.getGroupId()==1){
            whereStr = "WHERE bucket_id = "+cameraBucketId;
        }else if(groupEntity.getGroupId()==2){
            // the favourites: the pictures the app put in DCIM/Favorite
            whereStr = "WHERE collect_time > 0 OR bucket_id = "+favoriteBucketId;
        }else if(groupEntity.getGroupId()==3){
            whereStr = "WHERE media_type = 3";
        }else if(groupEntity.getGroupId()==4){
            whereStr = "WHERE bucket_id = "+ collageBucketId;
        }else if(groupEntity.getGroupId()==5){
            whereStr = "WHERE address = ?";
            // The address text goes in as a bound argument; every other filter splices only
            // integers into the SQL.
            selectionArgs = new String[]{String.valueOf(groupEntity.getBucketName())};
        }else if(groupEntity.getGroupId()==6){
            whereStr += " OR bucket_id = "+ screenshotBucketId;
        }else  if(groupEntity.getGroupId()==8){
            long dateTaken = groupEntity.getDateTaken();
            // A dateTaken of -1, which getTimeGroups sets on its this-year group, means up to now.
            // Example: dateTaken -1 and trashTime 1000 give _time <= now AND _time >= 1000.
            dateTaken = dateTaken==-1L?System.currentTimeMillis():dateTaken;
            whereStr = "WHERE _time <= " +dateTaken+ " AND _time >= "+groupEntity.getTrashTime();
        }
        // last_modify breaks ties between rows with equal _time, in the same direction as _time.
        sql=String.format("SELECT image.* FROM image %1$s ORDER BY [_time] %2$s, [last_modify] %3$s",whereStr,order,order);
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(sql, selectionArgs);
            if (cursor == null) {
                return groups;
            }
            ImageGroup group = null;
            String title=null;
            while (cursor.moveToNext()) {
                MediaItem mediaItem = new MediaItem();
                fillMediaItem(cursor, mediaItem);
                String groupTitle = TimeFormatter.getDayLabel(AppContextHolder.getInstance().getContext(),mediaItem.getDateTaken());
                // A new ImageGroup starts whenever the day label differs from the previous row's,
                // so groups follow the cursor's time order and a label met again later starts
                // another group.
                if(group==null||!groupTitle.equals(title)){
                    group = new ImageGroup();
                    groups.add(group);
                    title = groupTitle;
                }
                group.setTitle(groupTitle);
                List<MediaItem> items = group.getItems();
                items.add(mediaItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
            closeDatabase();
        }
        return groups;
    }
    /**
     * Returns every row of the bucket newest first, excluded rows included, since exclude_time is
     * not tested.
     */
    public List<MediaItem> getItemsByBucket(int bucketId) {
        List<MediaItem> mediaItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery("SELECT * FROM image WHERE bucket_id = ? ORDER BY [_time] DESC", new String[]{String.valueOf(bucketId)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaItem mediaItem = new MediaItem();
                    MediaDbManager.fillMediaItem(cursor, mediaItem);
                    mediaItems.add(mediaItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
            closeDatabase();
        }
        return mediaItems;
    }
    /**
     * Builds one query from the keys: the list must hold at least one key, since only the first
     * builds the SELECT as a free-text match; each later key with key 1 or 2 adds an exact AND
     * clause and any other key adds nothing. Results are split into day-labelled groups as in
     * getGroupedItems.
     */
    public List<ImageGroup> searchItems(List<NamedKey> constraintValues){
        List<ImageGroup> groups = new ArrayList<>();
        String sql=null;
        List<String> sqlArgs = new ArrayList<>();
        for (int i = 0; i < constraintValues.size(); i++) {
            NamedKey namedKey = constraintValues.get(i);
            String constraintName = namedKey.getName();
            if(i==0){// the first key matches path, address or a formatted date; later keys narrow the result
                // date1 to date4 are the local-time day of _time, with milliseconds divided by
                // 1000, in the forms yyyyMMdd, yyyy-MM-dd, yyyy.MM.dd and yyyy.MM.
                sql = "SELECT * ,strftime('%Y%m%d',date(_time/1000, 'unixepoch', 'localtime')) as date1 ," +
                        "strftime('%Y-%m-%d',date(_time/1000, 'unixepoch', 'localtime')) as date2 ," +
                        "strftime('%Y.%m.%d',date(_time/1000, 'unixepoch', 'localtime')) as date3," +
                        " strftime('%Y.%m',date(_time/1000, 'unixepoch', 'localtime')) as date4 FROM image " +
                        "WHERE (exclude_time = 0 AND (_data like ? OR full_address like ?" +
                        " OR date1 like ? OR date2 like ?" +
                        " OR date3 like ?)";
                // One pattern is bound to all five placeholders: path, full address and three date
                // forms. Example: key "beach" binds "%beach%" five times.
                String pattern = "%"+constraintName+"%";
                for (int j = 0; j < 5; j++) {
                    sqlArgs.add(pattern);
                }
            }else{
                if(namedKey.getKey()==1){
                    // date4 is compared exactly, so the value must be in year.month form with a
                    // two-digit month.
                    sql+=" AND date4 = ?";
                    sqlArgs.add(String.valueOf(constraintName));
                }else if(namedKey.getKey()==2){
                    sql+=" AND address = ?";
                    sqlArgs.add(String.valueOf(constraintName));
                }
            }
        }
        String order = AppConfig.showHidden?"ASC":"DESC";
        // The closing parenthesis ends the group opened after WHERE, so every added AND clause
        // sits inside it.
        sql+= ") ORDER BY [_time] "+ order+", [last_modify] "+ order;
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(sql, sqlArgs.toArray(new String[0]));
            if (cursor == null) {
                return groups;
            }
            ImageGroup group = null;
            String title=null;
            while (cursor.moveToNext()) {
                MediaItem mediaItem = new MediaItem();
                fillMediaItem(cursor, mediaItem);
                String groupTitle = TimeFormatter.getDayLabel(AppContextHolder.getInstance().getContext(),mediaItem.getDateTaken());
                // Same run-splitting as getGroupedItems: a label change starts a new ImageGroup.
                if(group==null||!groupTitle.equals(title)){
                    group = new ImageGroup();
                    groups.add(group);
                    title = groupTitle;
                }
                group.setTitle(groupTitle);
                List<MediaItem> items = group.getItems();
                items.add(mediaItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
            closeDatabase();
        }
        return groups;
    }
    /**
     * Splits non-excluded rows, newest first, into four fixed recent ranges and, for older items,
     * one group per relative date label. Each group has group id 8 and carries an upper bound in
     * dateTaken and a lower bound in trashTime, which getGroupedItems uses to fetch its items.
     */
    public List<GroupEntity> getTimeGroups(Context context){
        List<GroupEntity> timeGroups = new ArrayList<>();
        String dateSql = "SELECT image.*, date(_time/1000, 'unixepoch', 'localtime') as date FROM image WHERE exclude_time = 0 ORDER BY [_time] DESC, [last_modify] DESC";
        GroupEntity mLastWeek = new GroupEntity(8,context.getResources().getString(R.string.last_week));
        GroupEntity mLastMonth = new GroupEntity(8,context.getResources().getString(R.string.last_month));
        GroupEntity mThisYear = new GroupEntity(8,context.getResources().getString(R.string.this_year));
        GroupEntity mLastYear = new GroupEntity(8,context.getResources().getString(R.string.last_year));
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(dateSql, null);
            String date = null;
            if (cursor != null) {
                GroupEntity group = null;
                while (cursor.moveToNext()) {
                    MediaItem mediaItem = new MediaItem();
                    fillMediaItem(cursor, mediaItem);
                    long dateTaken = mediaItem.getDateTaken();
                    // Items after the start of last year go only to the fixed ranges, and each
                    // range is tested on its own, so one item can count toward last week, last
                    // month and this year at once.
                    if(TimeFormatter.isAfterLastYearStart(dateTaken)){
                        if(TimeFormatter.isInLastWeek(dateTaken)){
                            // The first item met is the newest and sets both bounds; later items
                            // only lower trashTime. Example: times 300, 200 and 100 in the last
                            // week give dateTaken 300 and trashTime 100.
                            if(mLastWeek.getCount()==0){
                                fillAlbumGroup(mLastWeek,mediaItem);
                            }else{
                                mLastWeek.setTrashTime(dateTaken);
                            }
                        }
                        if(TimeFormatter.isInLastMonth(dateTaken)){
                            if(mLastMonth.getCount()==0){
                                fillAlbumGroup(mLastMonth,mediaItem);
                            }else{
                                mLastMonth.setTrashTime(dateTaken);
                            }
                        }
                        if(TimeFormatter.isInThisYear(dateTaken)){
                            if(mThisYear.getCount()==0){
                                fillAlbumGroup(mThisYear,mediaItem);
                                // The this-year upper bound becomes -1 so getGroupedItems reads it
                                // as now.
                                mThisYear.setDateTaken(-1L);
                            }else{
                                mThisYear.setTrashTime(dateTaken);
                            }
                        }
                        if(TimeFormatter.isInLastYear(dateTaken)){
                            if(mLastYear.getCount()==0){
                                fillAlbumGroup(mLastYear,mediaItem);
                            }else{
                                mLastYear.setTrashTime(dateTaken);
                            }
                        }
                    }else{
                        // Older items get a relative label; rows are newest first, so a change of
                        // label closes the current group and the next one begins.
                        String groupTitle = TimeFormatter.getRelativeDateLabel(AppContextHolder.getInstance().getContext(),mediaItem.getDateTaken());
                        // same label as the previous item: extend that group's range
                        if(group!=null&&groupTitle.equals(date)){
                            group.setTrashTime(mediaItem.getDateTaken());
                        }
                        if(group==null||!groupTitle.equals(date)){
                            group = new GroupEntity();
                            group.setGroupId(8);
                            group.setBucketName(groupTitle);
                            group.setDateTaken(mediaItem.getDateTaken());
                            group.setTrashTime(mediaItem.getDateTaken());
                            group.setPath(mediaItem.getFilePath());
                            group.setOrientation(0);
                            timeGroups.add(group);
                            date = groupTitle;
                        }
                    }

                }
            }
            // Each insert goes to index 0, so adding last year first and last week last leaves the
            // order last week, last month, this year, last year, followed by the label groups.
            if(mLastYear.getCount()>0){
                timeGroups.add(0,mLastYear);
            }
            if(mThisYear.getCount()>0){
                timeGroups.add(0,mThisYear);
            }
            if(mLastMonth.getCount()>0){
                timeGroups.add(0,mLastMonth);
            }
            if(mLastWeek.getCount()>0){
                timeGroups.add(0,mLastWeek);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(cursor, null);
            closeDatabase();
        }
        return timeGroups;
    }
    /**
     * Rewrites the album table from the list in list order.
     */
    public void replaceAlbums(List<GroupEntity> groups) {
        // clearAlbums runs in its own open and close cycle before this transaction, so the delete
        // is already done if the inserts then fail.
        clearAlbums();
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for(int i=0;i<groups.size();i++){
                GroupEntity group = groups.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("album_path", group.getAlbumPath());
                contentValues.put("album_name", group.getBucketName());
                // Sort order is the list index, and getAlbumGroups reads albums back in this
                // order. The list type (1 normal, 2 pinned to top) is stored in the "type" column.
                contentValues.put("sort", i);
                contentValues.put("type", group.getListType());
                // With CONFLICT_REPLACE a row that conflicts with an existing one replaces it
                // instead of failing.
                database.insertWithOnConflict("album",null,contentValues,SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (SQLException s) {
            s.printStackTrace();
        } finally {
            if(null!=database){
                database.endTransaction();
            }
            closeDatabase();
        }
    }
    /**
     * Works on a database passed in by the caller and never opens or closes it, so the caller
     * keeps ownership. Marks the first N albums in sort order as type 2, where N is the album list
     * divide value from AppSettings.
     */
    public void saveAlbums(SQLiteDatabase database){
        List<GroupEntity> groups = new ArrayList<>();
        int count = AppSettings.getInstance().getAlbumListDivide();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM album order by [sort]", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupEntity group = new GroupEntity();
                    group.setAlbumPath(cursor.getString(1));
                    String bucketName = cursor.getString(2);
                    group.setBucketName(bucketName);
                    group.setSort(cursor.getInt(3));
                    group.setListType(cursor.getInt(4));
                    groups.add(group);
                }
            }
            database.beginTransaction();
            for(int i=0;i<groups.size();i++){
                // Example: a divide value of 3 with five albums sets type 2 on the first three,
                // matched by album_path, and leaves the other two unchanged; a value of 0 or less
                // changes nothing.
                if(i<count){
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("type",2);
                    database.update("album",contentValues,"[album_path] = ?",new String[]{groups.get(i).getAlbumPath()});
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException s) {
            s.printStackTrace();
        } finally {
            if(null!=database){
                database.endTransaction();
            }
            CloseUtil.close(cursor, null);
        }
    }
    /**
     * Stamps last_modify with now and rewrites every column of the row with this _id, keeping the
     * item's own bucket name.
     */
    public void updateItemRecord(MediaItem mediaItem) {
        try {
            SQLiteDatabase database = openDatabase();
            mediaItem.setLastModify(System.currentTimeMillis());
            ContentValues contentValues = toContentValues(mediaItem,null);
            database.update("image", contentValues,
                    "[_id] = ?",
                    new String[] { String.valueOf(mediaItem.getMediaId()) });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }
    /**
     * Same write as updateItemRecord: last_modify set to now, then every column of the row with
     * this _id rewritten from the item.
     */
    public void updateItem(MediaItem mediaItem) {
        try {
            SQLiteDatabase database = openDatabase();
            mediaItem.setLastModify(System.currentTimeMillis());
            ContentValues contentValues = toContentValues(mediaItem,null);

            database.update("image", contentValues,
                    "[_id] = ?",
                    new String[] { String.valueOf(mediaItem.getMediaId()) });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }
    /**
     * Updates the items, keeping the bucket name already stored for each bucket.
     * @param mediaItems
     * @return
     */
    public int updateBucketNames(List<MediaItem> mediaItems){
        SQLiteDatabase database = null;
        // One entry per distinct bucket id; each gets the bucket_name of the first row its query
        // returns, or stays null if the bucket has no rows yet.
        SparseArray<String> bucketMedisItemMap = new SparseArray<>();
        for(MediaItem item : mediaItems){
            bucketMedisItemMap.put(item.getBucketId(),null);
        }
        int count = 0;
        try {
            database = openDatabase();
            database.beginTransaction();
            for (int i = 0; i < bucketMedisItemMap.size(); i++) {
                int key = bucketMedisItemMap.keyAt(i);
                Cursor cursor = database.query("image",new String[]{"bucket_name"},"bucket_id=?"
                        , new String[]{String.valueOf(key)}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        bucketMedisItemMap.setValueAt(i, cursor.getString(0));
                    }
                    cursor.close();
                }
            }
            ContentValues contentValues;
            // each item gets its own modify time, one millisecond apart
            long lastModify = System.currentTimeMillis();
            for(MediaItem mediaItem:mediaItems){
                // A null name makes toContentValues fall back to the item's own name. Rows are
                // matched by _id, and the count is the number of items whose row was found.
                String bucketname = bucketMedisItemMap.get(mediaItem.getBucketId());
                mediaItem.setLastModify(lastModify);
                lastModify++;
                contentValues = toContentValues(mediaItem,bucketname);
                int c = database.update("image", contentValues,
                        "[_id] = ?",
                        new String[] { String.valueOf(mediaItem.getMediaId()) });
                if (c > 0) {
                    count++;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null!=database){
                database.endTransaction();
            }
            closeDatabase();
        }
        return count;
    }
    public void updateOrientation(MediaItem mediaItem,int orientation) {
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            // Writes only orientation, width and height, so other stored fields stay as they are;
            // orientation comes from the argument, width and height from the item.
            contentValues.clear();
            contentValues.put("orientation", orientation);
            contentValues.put("width", mediaItem.getWidth());
            contentValues.put("height", mediaItem.getHeight());

            database.update("image", contentValues,
                    "[_id] = ?",
                    new String[] { String.valueOf(mediaItem.getMediaId()) });
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null!=database){
                database.endTransaction();
            }
            closeDatabase();
        }
    }
    /**
     * Writes only longitude and latitude per row, in one transaction. address_country is left
     * alone, so a row given non-zero coordinates while that column is null is returned by
     * getItemsWithoutAddress.
     */
    public void updateLocations(List<MediaItem> mediaItems){
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            for(MediaItem mediaItem : mediaItems){
                ContentValues contentValues = new ContentValues();
                contentValues.put("longitude", mediaItem.getLongitude());
                contentValues.put("latitude", mediaItem.getLatitude());

                database.update("image", contentValues,
                        "[_id] = ?",
                        new String[] { String.valueOf(mediaItem.getMediaId()) });
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null!=database){
                database.endTransaction();
            }
            closeDatabase();
        }
    }
}
