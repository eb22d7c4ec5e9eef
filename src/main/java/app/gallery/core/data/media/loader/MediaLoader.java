/*
 * Scans the device's MediaStore in the background and builds the gallery's album list.
 * doInBackground first handles expired trash entries. It then fills the shared albums list with
 * video albums and image albums grouped by parent folder, and appends a trash album and a private
 * album. Finally it sorts each non-empty album newest-first by taken date and drops AlbumStore
 * entries whose folders are gone. Loaded videos are also cloned into videoItems for
 * filterVideosByAlbums, and the listener hears onLoadStarted before the work and onLoadFinished
 * after it, through AsyncTask's main-thread callbacks.
 */
package app.gallery.core.data.media.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lb.library.FileUtil;
import com.lb.library.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.gallery.media.MediaSetManager;
import app.media.loader.AlbumStore;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.GalleryFolders;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.StoragePaths;

/**
 * A loader for retrieving MediaItem collections
 */
public class MediaLoader extends AsyncTask<Void, Void, Void>
{
    /**
     * Content URIs are built by appending the numeric media id, so id 42 gives the images external
     * URI followed by /42.
     */
    public static final String IMAGE_URI_PREFIX = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/";
    public static final String VIDEO_URI_PREFIX = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/";
    /**
     * The loaders read columns by position, so this order fixes their indices: 0 id, 1 file path,
     * 2 size, 3 display name, 4 MIME type, 5 title, 6 bucket id, 8 date taken, 9 added, 10
     * modified, 11 width, 12 height, 13 orientation. Reordering it breaks those reads.
     */
    public static final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE};
    /**
     * Read by position in loadVideoAlbums: index 3 is duration and 7 the bucket display name,
     * while 0 to 2, 4 to 6 and 8 to 12 match the image layout.
     */
    public static final String[] VIDEO_PROJECTION = new String[]{MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT};
    /**
     * Clones of loaded videos outside the favorites folder; filled only by loadVideoAlbums and
     * read by filterVideosByAlbums.
     */
    private List<MediaItem> videoItems;
    /**
     * Result list that both loaders append to and getAlbums returns directly; nothing in this
     * class clears it.
     */
    private List<MediaSet> albums;
    private Context context;
    private LoadListener listener;

    public MediaLoader(Context context)
    {

        this.videoItems = new ArrayList<MediaItem>();
        this.albums = new ArrayList<MediaSet>();
        this.context = context;
    }

    /**
     * Each album whose path no longer exists is moved from albums into removeList; the iterator's
     * remove lets entries be dropped mid-walk without a ConcurrentModificationException.
     */
    private void moveNonexistentAlbums(List<MediaSet> albums,
                                       List<MediaSet> removeList)
    {
        Iterator<MediaSet> iterator = albums.iterator();
        while (iterator.hasNext())
        {
            MediaSet mediaSet = iterator.next();
            if (!FileUtil.exists(mediaSet.path))
            {
                removeList.add(mediaSet);
                iterator.remove();
            }
        }
    }

    /**
     * Builds the album of hidden (private) items.
     */
    private MediaSet createPrivateAlbum()
    {
        List<MediaItem> mediaList = MediaSetManager.getInstance().loadImages();
        MediaSet mediaSet = new MediaSet();
        mediaSet.getItems().clear();
        // Fixed negative bucket id that marks the private album, next to -100 for the trash.
        mediaSet.bucketId = -200L;
        mediaSet.name = MyApplication.instance.getApplicationContext().getString(R.string.privacy);
        // The album path follows the folder of the first hidden item; with no hidden items it
        // falls back to a fixed folder under external storage.
        if (mediaList.size() > 0)
        {
            mediaSet.path = new File(mediaList.get(0).filePath).getParentFile()
                    .getAbsolutePath();
        } else
            mediaSet.path = Environment.getExternalStorageDirectory() + "/GalleryAndroid3D/Hide_File";

        for (MediaItem mediaItem : mediaList)
        {
            Log.d("loadPrivateData", "mediaItem===" + mediaItem.toString());
            mediaItem.parentMediaSet = mediaSet;
            mediaSet.addItem(mediaItem);
        }
        return mediaSet;
    }

    /**
     * Builds the trash album.
     */
    private MediaSet createTrashAlbum()
    {
        List<MediaItem> mediaList = MediaSetManager.getInstance().loadTrashItems();
        MediaSet mediaSet = new MediaSet();
        mediaSet.bucketId = -100L;
        // Trashed items take the restore menu (GridScene.isCurrentLocked).
        mediaSet.isLocked = true;
        mediaSet.name = MyApplication.instance.getApplicationContext().getString(R.string.trash);
        // The path uses the localized trash name, so it changes with the device language.
        mediaSet.path = Environment.getExternalStorageDirectory() + "/GalleryAndroid3D/" + mediaSet.name;

        for (MediaItem mediaItem : mediaList)
        {
            mediaItem.setParentMediaSet(mediaSet);
            mediaSet.addItem(mediaItem);
        }
        if (mediaSet.getItemCount() == 1)
        {
            // The only item is a placeholder: add the default image entry
            if (mediaSet.getItems().get(0).mediaId == -1L)
            {
                MediaItem mediaItem = new MediaItem();
                // The id is the hash of the lower-cased default path, so the same path always
                // yields the same id, and contentUri reuses it as an image id.
                mediaItem.mediaId = GalleryFolders.defaultImagePath.toLowerCase().hashCode();
                mediaItem.filePath = GalleryFolders.defaultImagePath;
                mediaItem.contentUri = IMAGE_URI_PREFIX + mediaItem.mediaId;
                mediaItem.parentMediaSet = mediaSet;
                mediaSet.addItem(mediaItem);
            }
        }
        return mediaSet;
    }

    /**
     * Orders each album's items newest first by getDateTakenMs: for taken times 2000 and 1000 the
     * comparator returns -1 and 2000 comes first. Equal times keep their order because
     * Collections.sort is stable. Null or empty item lists are skipped.
     */
    private void sortItemsByDate()
    {
        if (albums == null || albums.isEmpty())
        {
            return;
        }

        // Holds the albums list's monitor while sorting; this only excludes code that also
        // synchronizes on the same list.
        synchronized (albums)
        {
            for (int i = 0; i < albums.size(); i++)
            {
                List<MediaItem> items = albums.get(i).getItems();
                if (items == null || items.isEmpty())
                {
                    continue;
                }
                Collections.sort(items, new Comparator<MediaItem>()
                {

                    @Override
                    public int compare(MediaItem item1, MediaItem item2)
                    {
                        if (item1.getDateTakenMs() > item2.getDateTakenMs())
                        {
                            return -1;
                        } else if (item1.getDateTakenMs() < item2.getDateTakenMs())
                        {
                            return 1;
                        } else
                        {
                            return 0;
                        }
                    }
                });
            }
        }
    }

    /**
     * Drops from AlbumStore any hidden album whose folder no longer exists; the store is written
     * only when at least one album is missing.
     */
    private void removeMissingAlbums(Context context)
    {
        //All albums kept in the album store
        List<MediaSet> saveAlbums = AlbumStore.getInstance().getHiddenAlbums();
        List<MediaSet> temp = new ArrayList<MediaSet>();
        //Move nonexistent albums to temp
        moveNonexistentAlbums(saveAlbums, temp);
        if (!temp.isEmpty())
        {
            //Remove nonexistent albums from the album store
            AlbumStore.getInstance().removeAlbums(temp);
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // Runs before any loading, so the trash album is built after expired entries are handled.
        FileOperations.deleteExpiredItems(MediaSetManager.getInstance().loadTrashItems());
        // Videos load before images, so the list starts with video folders. An image whose album
        // already counts as present joins that album instead of adding a new one.
        loadVideoAlbums();
        loadImageAlbums();
        // Trash and private albums go after all folder albums; the later sort reorders items
        // inside albums, not the albums themselves.
        albums.add(createTrashAlbum());
        albums.add(createPrivateAlbum());
        //Sort the items of each album by taken date
        sortItemsByDate();
        //Delete nonexistent albums
        removeMissingAlbums(context);
        return null;
    }

    /**
     * Returns the live list, not a copy; read it after onLoadFinished, since doInBackground keeps
     * appending to it until then.
     */
    public List<MediaSet> getAlbums()
    {
        return albums;
    }

    /*
     * @param mediaSetList buckets 文件夹集
     * @return itemList videos whose folder is not one of the given buckets
     * */
    public List<MediaItem> filterVideosByAlbums(List<MediaSet> mediaSetList)
    {
        // Returns the videos whose parent folder string exactly equals no given album path. For
        // example, /sdcard/Movies/a.mp4 has parent /sdcard/Movies and is left out when an album
        // has that path. Call it after loadVideoAlbums, as videoItems is empty before that.
        List<String> paths = new ArrayList<String>();
        for (MediaSet bucket : mediaSetList)
        {
            paths.add(bucket.path);
        }

        List<MediaItem> itemList = new ArrayList<MediaItem>();

        MediaItem mMediaItem = null;

        for (int i = 0; i < videoItems.size(); i++)
        {
            mMediaItem = videoItems.get(i);

            String path = new File(mMediaItem.filePath).getParent();

            if (!paths.contains(path))
            {
                itemList.add(mMediaItem);
            }
        }

        return itemList;

    }

    /**
     * Queries external images newest-added first and builds one MediaItem per row. Items are
     * grouped into albums keyed by parent folder, new albums are appended to the shared list, and
     * that same list is returned.
     */
    public List<MediaSet> loadImageAlbums()
    {
        Cursor imageCursor = null;
        try
        {
            imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " desc ");
            while (imageCursor.moveToNext())
            {
                if (AppConfig.hidePic)
                {


                    long size = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));

                    // With hidePic ("hide pictures") on, images under 50 * 1024 = 51200 bytes are skipped.
                    if (size < 50 * 1024)
                        continue;
                }

                MediaItem mediaItem = new MediaItem();

                MediaSet mediaSet = new MediaSet();
                mediaItem.filePath = imageCursor.getString(1);
                //Skip files without path
                if (null == mediaItem.filePath)
                {
                    continue;
                }
                File file = new File(mediaItem.filePath);
                // Skips rows whose file is absent and zero-length, whose parent folder File
                // reports length 0, or whose path GalleryFolders reports as hidden.
                if (!file.exists() && file.length() == 0 || file.getParentFile() != null && file.getParentFile().length() == 0 || GalleryFolders.isHiddenPath(mediaItem.getFilePath()))
                {
                    continue;
                }
                // The default image stays out of folder albums; createTrashAlbum can add it to the
                // trash album instead.
                if (TextUtils.equals(mediaItem.filePath,GalleryFolders.defaultImagePath)){
                    continue;
                }
                mediaItem.mediaId = imageCursor.getInt(0);
                // A null size becomes "0", which the check further down then replaces with the
                // file's length on disk.
                mediaItem.size = imageCursor.getString(2) == null ? "0" : imageCursor.getString(2);
                mediaItem.caption = imageCursor.getString(3);
                mediaItem.setMimeType(imageCursor.getString(4));
                // 1 = image
                mediaItem.setMediaType(1);
                mediaItem.title = imageCursor.getString(5);

                mediaItem.dateTakenMs = imageCursor.getLong(8);
                mediaItem.setDateTaken(imageCursor.getLong(8));
                mediaItem.dateAddedSec = imageCursor.getLong(9);
                mediaItem.dateModifiedSec = imageCursor.getLong(10);
                // Width and height come as strings and are parsed; null becomes 0, while a
                // non-numeric value throws and the catch below ends the whole scan.
                mediaItem.width = Integer.valueOf(imageCursor.getString(11) == null ? "0" : imageCursor.getString(11));
                mediaItem.height = Integer.valueOf(imageCursor.getString(12) == null ? "0" : imageCursor.getString(12));
                mediaItem.rotation = imageCursor.getInt(13);
                // A taken date of 0 means the column was empty, so the file's last-modified time
                // in milliseconds is used instead.
                if (0 == mediaItem.dateTakenMs)
                {
                    mediaItem.dateTakenMs = new File(mediaItem.getFilePath()).lastModified();
                }
                mediaItem.setLastModify(mediaItem.dateTakenMs);
                mediaItem.contentUri = IMAGE_URI_PREFIX + mediaItem.mediaId;
                mediaSet.bucketId = imageCursor.getInt(6);
                mediaSet.path = file.getParentFile().getAbsolutePath();
                // Image album names come from the folder name, while video albums use the bucket
                // display name column.
                mediaSet.name = new File(mediaSet.path).getName();
                mediaItem.parentMediaSet = mediaSet;
                mediaItem.setAddress("unknow address");
                mediaItem.setBucketId((int) mediaSet.bucketId);
                mediaItem.setBucketName(mediaSet.name == null ? "unknow_album" : mediaSet.name);

                /** 查找不到size时，在本地读取 */
                if (mediaItem.size == null || mediaItem.size.equals("0"))
                {
                    mediaItem.size = new File(mediaItem.filePath).length() + "";
                }

                // Membership goes through MediaSet.equals. When an equal album exists, the item is
                // added to each album whose path matches exactly, the new mediaSet is not listed,
                // and the item's parentMediaSet stays that unlisted set.
                if (!albums.contains(mediaSet))
                {
                    mediaSet.addItem(mediaItem);
                    mediaSet.setSortMode(mediaSet.getSortMode() + 1);
                    albums.add(mediaSet);
                } else
                {
                    for (int j = 0; j < albums.size(); j++)
                    {
                        MediaSet tempMS = albums.get(j);
                        if (tempMS.path.equals(mediaSet.path))
                        {
                            tempMS.addItem(mediaItem);
                            tempMS.setSortMode(tempMS.getSortMode() + 1);
                        }
                    }
                }

                mediaSet.name.equals("New albums");
            }
        } catch (Exception ex)
        {
            // Any exception, including a null cursor, ends the scan; albums built so far stay in
            // the list.
            Log.d("ERROR", "IMAGE ---eror");
        } finally
        {

            // The cursor is closed on every path, including after an exception.
            if (imageCursor != null)
            {
                imageCursor.close();
            }
        }
        return albums;

    }

    /**
     * Builds video albums the same way as loadImageAlbums. Rows with a non-positive duration are
     * dropped after their fields are read, and kept videos outside the favorites folder are also
     * cloned into videoItems.
     */
    public List<MediaSet> loadVideoAlbums()
    {
        Cursor videoCursor = null;

        try
        {

            videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, MediaStore.Video.Media.DATE_ADDED + " desc");
            LogUtil.log("videoCursor", "videoCursor==" + videoCursor.getCount() + ", position=" + videoCursor.getPosition());

            while (videoCursor.moveToNext())
            {
                MediaItem mediaItem = new MediaItem();
                MediaSet mediaSet = new MediaSet();

                mediaItem.mediaId = videoCursor.getInt(0);
                mediaItem.filePath = videoCursor.getString(1);

                //Skip files without path
                if (null == mediaItem.filePath)
                {
                    continue;
                }
                File file = new File(mediaItem.filePath);
                if (!file.exists() && file.length() == 0 || file.getParentFile() != null && file.getParentFile().length() == 0 || GalleryFolders.isHiddenPath(mediaItem.getFilePath()))
                {
                    continue;
                }

                mediaItem.size = videoCursor.getString(2);
                mediaItem.duration = videoCursor.getLong(3);
                mediaItem.setMimeType(videoCursor.getString(4));
                // 3 = video
                mediaItem.setMediaType(3);
                mediaItem.title = videoCursor.getString(5);

                mediaItem.dateTakenMs = videoCursor.getLong(8);
                mediaItem.setDateTaken(videoCursor.getLong(8));
                mediaItem.dateAddedSec = videoCursor.getLong(9);
                mediaItem.dateModifiedSec = videoCursor.getLong(10);
                mediaItem.width = videoCursor.getInt(11);
                mediaItem.height = videoCursor.getInt(12);

                if (0 == mediaItem.dateTakenMs)
                {
                    mediaItem.dateTakenMs = new File(mediaItem.getFilePath()).lastModified();
                }

                mediaItem.setLastModify(mediaItem.dateTakenMs);

                mediaItem.contentUri = VIDEO_URI_PREFIX + mediaItem.mediaId;

                mediaSet.bucketId = videoCursor.getInt(6);
                mediaSet.name = videoCursor.getString(7);
                mediaSet.path = file.getParentFile().getAbsolutePath();
                mediaItem.parentMediaSet = mediaSet;
                mediaItem.setAddress("unknow address");

                // A zero or unknown duration keeps the video out of both the albums and
                // videoItems.
                if (mediaItem.duration <= 0)
                {
                    continue;
                }

                if (!albums.contains(mediaSet))
                {
                    mediaSet.addItem(mediaItem);
                    mediaSet.setMediaType(mediaSet.getMediaType() + 1);
                    albums.add(mediaSet);
                } else
                {
                    for (int j = 0; j < albums.size(); j++)
                    {
                        MediaSet tempMS = albums.get(j);
                        if (tempMS.path.equals(mediaSet.path))
                        {
                            tempMS.addItem(mediaItem);
                            tempMS.setMediaType(tempMS.getMediaType() + 1);
                        }
                    }
                }
                // A plain substring test, so any path containing the favorites folder text is left
                // out of videoItems.
                if (!mediaItem.filePath.contains(StoragePaths.favoriteDir))
                {
                    videoItems.add((MediaItem) mediaItem.clone());
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (videoCursor != null)
            {
                videoCursor.close();
            }
        }

        return albums;

    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        // Runs on the main thread after doInBackground returns, so the listener can read getAlbums
        // here.
        if (listener != null)
        {
            listener.onLoadFinished();
        }
    }

    public void setListener(LoadListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Runs on the main thread before doInBackground, so only a listener set before execute
        // receives onLoadStarted.
        if (listener != null)
        {
            listener.onLoadStarted();
        }
    }

    /**
     * A Loader interface to listen whether data is loaded
     */
    public interface LoadListener
    {
        void onLoadStarted();

        void onLoadFinished();
    }
}
