/*
 * Keeps the app's own media database in step with MediaStore. startLoad queues a LoadTask that
 * runs syncMediaStore. That method gathers the stored rows, including those of hidden albums, and
 * sets aside rows whose files are gone. It then queries MediaStore for images and videos and pairs
 * the results with stored rows by file path to find new and newer items. It writes inserts,
 * updates and deletes through MediaDbManager and posts change events through MainThreadPoster; on
 * Android Q and later it also reads EXIF GPS for new items that lack a location. onChange, called
 * by the ChangeWatcher, posts an index-0 event, and registerObservers attaches one
 * MediaStoreObserver to the external image and video URIs.
 */
package app.media.loader;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.gallery.media.ChangeWatcher;
import app.gallery.media.MediaStoreObserver;

import d.b.a.a.b.concurrent.ExecutorProvider;
import app.gallery.touch.EntityListHolder;
import app.gallery.touch.FlagSet;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;
import app.gallery.touch.Maker;
import app.gallery.touch.Manufacturer;

import com.lb.library.AppContextHolder;
import com.lb.library.FileUtil;
import com.lb.library.CloseUtil;

import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaScanner implements ChangeWatcher.ChangeListener {
    @SuppressLint("StaticFieldLeak")
    private static MediaScanner instance;

    /**
     * Static state shared by every fillEntity call, even across separate syncs: the last raw date
     * taken seen, and how many rows in a row have repeated it.
     */
    private static long lastDateTaken;
    private static long dateTakenCounter;

    private final Context context = AppContextHolder.getInstance().getContext();
    private ChangeWatcher loader;
    private final MediaStoreObserver observer = new MediaStoreObserver();

    /**
     * Registers this scanner as the ChangeWatcher's listener so its callbacks reach onChange.
     */
    private MediaScanner() {
        loader = new ChangeWatcher(context);
        loader.setListener(this);
    }

    /**
     * Walks with an Iterator so rows can be removed mid-scan. Afterwards originItems keeps only
     * rows whose file still exists, and moveItems has gained the rest.
     */
    private void moveMissing(List<MediaItem> originItems, List<MediaItem> moveItems) {
        Iterator<MediaItem> iterator = originItems.iterator();
        while (iterator.hasNext()) {
            MediaItem item = iterator.next();
            if (!FileUtil.exists(item.getFilePath())) {
                moveItems.add(item);
                iterator.remove();
            }
        }
    }


    /**
     * Removes and returns the first row with this exact path, or null if none matches. Because
     * matched rows leave the list, each stored row pairs with at most one MediaStore row.
     */
    private MediaItem removeByPath(List<MediaItem> items, String path) {
        Iterator<MediaItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            MediaItem item = iterator.next();
            if (path.equals(item.getFilePath())) {
                iterator.remove();
                return item;
            }
        }
        return null;
    }

    /**
     * Creates the instance on first use; the second null check inside the class lock stops two
     * racing threads from each building one.
     */
    public static MediaScanner getInstance() {
        if (null == instance) {
            synchronized (MediaScanner.class) {
                if (null == instance) {
                    instance = new MediaScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the cursor's current row into entity. A zero size or zero date taken falls back to
     * the file's length or last-modified time. Location and the bookmark column are read inside
     * try blocks, so a failing read stops the coordinates being set at that point and sets the
     * collect time to 0.
     */
    public static void fillEntity(Cursor cursor, MediaItem entity) {
        int columnIndex;
        entity.setMediaId(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
        entity.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        entity.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)));
        entity.setSize("" + cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));

        if (entity.getSize().equals("0")) {
            entity.setSize(new File(entity.getFilePath()).length() + "");
        }

        long date_taken = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN));
        if (date_taken == 0) {
            date_taken = new File(entity.getFilePath()).lastModified();
        }
        // equal dates taken are spread apart by a running counter
        if (date_taken == lastDateTaken) {
            // Rows are read newest first, so repeats arrive together: taken values 5000, 5000,
            // 5000, 4000 become 5000, 5001, 5002, 4000.
            dateTakenCounter++;
            entity.setDateTaken(date_taken + dateTakenCounter);
        } else {
            dateTakenCounter = 0;
            lastDateTaken = date_taken;
            entity.setDateTaken(date_taken);
        }

        long date_modified = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
        long last_modify;
        // A zero date modified falls back to the file's last-modified time. MediaStore keeps
        // seconds; the database keeps milliseconds.
        if (0L == date_modified) {
            last_modify = new File(entity.getFilePath()).lastModified();
        } else {
            last_modify = date_modified * 1000;
        }

        entity.setLastModify(last_modify);

        int longitude_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE);
        int latitude_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE);
        try {
            entity.setLongitude(cursor.getDouble(longitude_index));
            entity.setLatitude(cursor.getDouble(latitude_index));
        } catch (Exception ignored) {
        }


        // The address and a missing bucket name get fixed placeholder text.
        entity.setAddress("unknow address");
        entity.setMediaType(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)));
        entity.setBucketId(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)));
        entity.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        String bucket_display_name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
        if (bucket_display_name == null) {
            bucket_display_name = "unknow_album";
        }
        entity.setBucketName(bucket_display_name);
        long bookmark;
        try {
            // The bookmark column is not a MediaStore constant; if reading it throws, the collect
            // time is 0.
            columnIndex = cursor.getColumnIndex("bookmark");
            bookmark = cursor.getLong(columnIndex);
        } catch (Exception ignored) {
            bookmark = 0;
        }
        entity.setCollectTime(bookmark);

        entity.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)));
        entity.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)));
        entity.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));

    }

    /**
     * Asks the external Files table for image and video rows, newest date taken first. It builds a
     * MediaItem only for rows whose DATA file exists, each a clone of one blank template. Any
     * exception discards what was read and returns an empty list, and the finally block closes the
     * cursor on every path.
     */
    private List<MediaItem> queryImages(Context context) {
        Cursor cursor = null;
        try {
            List<MediaItem> mediaItems = new ArrayList<>();
            MediaItem mediaItem = new MediaItem();
            try {
                String where = MediaStore.Files.FileColumns.MEDIA_TYPE + " in ("
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ", "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") ";
                cursor = context.getContentResolver().query(
                        MediaStore.Files.getContentUri("external"),
                        null,
                        where,
                        null,
                        MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");
                if (cursor != null) {
                    mediaItems = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        if (FileUtil.exists(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)))) {
                            MediaItem entity = (MediaItem) mediaItem.clone();
                            fillEntity(cursor, entity);
                            mediaItems.add(entity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An empty result makes the sync insert and update nothing. Deletions come from
                // file checks alone, so a failed query removes no stored row.
                mediaItems = new ArrayList<>(1);
            }
            return mediaItems;
        } finally {
            CloseUtil.close(cursor, null);
        }
    }

    /**
     * Order matters here. Missing files are split off before matching, so a row whose file
     * vanished is deleted rather than paired. Stored rows still unmatched after the loop, whose
     * file exists but which MediaStore did not return, are left untouched.
     */
    private void syncMediaStore(Context context) {
        List<MediaItem> originMediaItems = MediaDbManager.getInstance().getAllItems();
        // the rows of excluded albums follow their files too
        for (MediaSet set : AlbumStore.getInstance().getHiddenAlbums()) {
            originMediaItems.addAll(MediaDbManager.getInstance().getItemsByBucket((int) set.bucketId));
        }
        List<MediaItem> insertItems = new ArrayList<>();
        List<MediaItem> missingItems = new ArrayList<>();
        List<MediaItem> updateItems = new ArrayList<>();
        // Find missing items
        moveMissing(originMediaItems, missingItems);

        // Find new and updated items
        List<MediaItem> queryMediaItems = queryImages(context);
        for (MediaItem mediaItem : queryMediaItems) {
            MediaItem originItem = removeByPath(originMediaItems, mediaItem.getFilePath());
            if (null == originItem) {
                insertItems.add(mediaItem);
            } else {
                // A match counts as changed only when MediaStore's modified time is newer; the
                // stored exclude time is copied over so the update keeps it.
                if (originItem.getLastModify() < mediaItem.getLastModify()) {
                    mediaItem.setExcludeTime(originItem.getExcludeTime());
                    updateItems.add(mediaItem);
                }
            }
        }

        // Each write runs only when its list has rows, inserts first, then updates, then deletes.
        if (!insertItems.isEmpty()) {
            MediaDbManager.getInstance().insertItems(insertItems);
        }
        if (!updateItems.isEmpty()) {
            MediaDbManager.getInstance().updateBucketNames(updateItems);
        }
        if (!missingItems.isEmpty()) {
            MediaDbManager.getInstance().deleteItems(missingItems);
        }

        if (!missingItems.isEmpty() || !insertItems.isEmpty() || !updateItems.isEmpty()) {
            // The flags report, in order, whether anything was inserted, updated or removed.
            MainThreadPoster.getInstance().post(new FlagSet(!insertItems.isEmpty(),
                    !updateItems.isEmpty(), !missingItems.isEmpty()));
            // Only inserts carry the new items themselves, followed by the Maker and then the
            // Manufacturer event.
            if (!insertItems.isEmpty()) {
                // trigger listener
                EntityListHolder changed = EntityListHolder.create(insertItems);
                MainThreadPoster.getInstance().post(changed);
                // trigger listener
                MainThreadPoster.getInstance().post(Maker.create());
                // trigger listener
                MainThreadPoster.getInstance().post(Manufacturer.create());
            }
        }
        // 更新新增项目的位置信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<MediaItem> itemsHaveLatLng = null;
            for (MediaItem mediaItem : insertItems) {
                // An item counts as located when either coordinate is non-zero; one with both at 0
                // goes to the EXIF reader.
                boolean hasLatLng = mediaItem.getLongitude() != 0 || mediaItem.getLatitude() != 0;
                if (!hasLatLng) {
                    try {
                        // Any failure reading or parsing one file's EXIF is caught below and only
                        // skips that item.
                        ExifInterface exif = new ExifInterface(mediaItem.getFilePath());
                        String latitudeStr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longitudeStr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
                            // EXIF stores each coordinate as three rationals, degrees, minutes and
                            // seconds, like "40/1,26/1,4614/100". Turning slashes into commas
                            // gives six numbers, so the pairs divide into 40, 26 and 46.14.
                            latitudeStr = latitudeStr.replace("/", ",");
                            longitudeStr = longitudeStr.replace("/", ",");
                            String[] latitudeSplit = latitudeStr.split(",");
                            String[] longitudeSplit = longitudeStr.split(",");
                            float s1 = latitudeSplit.length >= 2 ? Float.parseFloat(latitudeSplit[0]) / Float.parseFloat(latitudeSplit[1]) : 0;
                            float f1 = latitudeSplit.length >= 4 ? Float.parseFloat(latitudeSplit[2]) / Float.parseFloat(latitudeSplit[3]) : 0;
                            float m1 = latitudeSplit.length >= 6 ? Float.parseFloat(latitudeSplit[4]) / Float.parseFloat(latitudeSplit[5]) : 0;

                            float s2 = longitudeSplit.length >= 2 ? Float.parseFloat(longitudeSplit[0]) / Float.parseFloat(longitudeSplit[1]) : 0;
                            float f2 = longitudeSplit.length >= 4 ? Float.parseFloat(longitudeSplit[2]) / Float.parseFloat(longitudeSplit[3]) : 0;
                            float m2 = longitudeSplit.length >= 6 ? Float.parseFloat(longitudeSplit[4]) / Float.parseFloat(longitudeSplit[5]) : 0;

                            // Traced: 40 + 26/60 + 46.14/3600 is about 40.4462; any missing pair
                            // counts as 0.
                            double latitude = s1 + (f1 / 60) + (m1 / 3600);
                            double longitude = s2 + (f2 / 60) + (m2 / 3600);
                            // south and west are negative
                            if ("S".equals(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) latitude = -latitude;
                            if ("W".equals(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) longitude = -longitude;
                            mediaItem.setLatitude(latitude);
                            mediaItem.setLongitude(longitude);
                            // The list is made only once some item gets coordinates, so a sync
                            // with no EXIF hits allocates nothing.
                            if (null == itemsHaveLatLng) {
                                itemsHaveLatLng = new ArrayList<>();
                            }
                            itemsHaveLatLng.add(mediaItem);
                        }
                    } catch (Exception ignore) {

                    }
                }
            }
            // Inserted rows were already written without these coordinates, so the found locations
            // go in through a separate update.
            if (null != itemsHaveLatLng) {
                if (!itemsHaveLatLng.isEmpty()) {
                    MediaDbManager.getInstance().updateLocations(itemsHaveLatLng);
                }
            }
        }

        // Tells the ChangeWatcher the sync has ended, after all database writes and posts above.
        if (loader != null) {
            loader.onSyncFinished();
        }
    }

    @Override
    public void onChange(List<Object> list) {
        // Ignores the list and always posts an IndexedEntity for index 0.
        MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(0));
    }

    public void registerObservers(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Descendant URIs are also observed only on Android Q and later, where the second argument
        // is true.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, observer);
        resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, observer);
    }

    public void startLoad() {
        // Each call queues one complete sync on the executor, so the sync runs off the calling
        // thread.
        ExecutorProvider.getSerialExecutor().execute(new LoadTask(context));
    }

    public void unregisterObservers(Context context) {
        // Unregistering the single observer drops both the image and the video registration.
        context.getContentResolver().unregisterContentObserver(observer);
    }


    /**
     * Runs one syncMediaStore pass with the context captured when it was queued; as an inner class
     * it reaches the scanner's loader field.
     */
    private class LoadTask implements Runnable {
        private Context context;

        LoadTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            syncMediaStore(context);
        }
    }
}
