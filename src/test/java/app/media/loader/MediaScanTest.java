package app.media.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.lb.library.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import d.b.a.a.b.concurrent.ExecutorProvider;
import media.provider.MediaProviderStandIn;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaItem;

/**
 * The media sync: pictures written to external storage reach the app's media database (table
 * image) through the media provider stand-in, grouped into one album per folder; a changed file
 * is re-read and a deleted one leaves the table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScanTest {

    @Test
    public void scanMirrorsExternalStorageIntoImageTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaProviderStandIn.AUTHORITY;
        Robolectric.buildContentProvider(MediaProviderStandIn.class).create(info);

        File root = Environment.getExternalStorageDirectory();
        File trip = writeJpeg(new File(root, "Pictures/Trip/beach.jpg"), 8, 6, Color.BLUE);
        File home = writeJpeg(new File(root, "Pictures/Home/cat.jpg"), 4, 4, Color.RED);
        long now = System.currentTimeMillis() / 1000 * 1000;
        trip.setLastModified(now - 60_000);
        home.setLastModified(now - 120_000);
        MediaProviderStandIn.register(app);

        sync();

        Cursor cursor = MediaDbManager.getInstance().openDatabase().rawQuery(
                "SELECT _data, bucket_name, media_type, width, height, _size FROM image ORDER BY _data", null);
        try {
            assertEquals(2, cursor.getCount());
            cursor.moveToNext();
            assertEquals(home.getAbsolutePath(), cursor.getString(0));
            assertEquals("Home", cursor.getString(1));
            assertEquals(1, cursor.getInt(2));
            assertEquals(4, cursor.getInt(3));
            assertEquals(home.length(), cursor.getLong(5));
            cursor.moveToNext();
            assertEquals(trip.getAbsolutePath(), cursor.getString(0));
            assertEquals("Trip", cursor.getString(1));
            assertEquals(8, cursor.getInt(3));
            assertEquals(6, cursor.getInt(4));
        } finally {
            cursor.close();
            MediaDbManager.getInstance().closeDatabase();
        }

        // the timeline: newest first
        List<MediaItem> items = MediaDbManager.getInstance().getAllItems();
        assertEquals(2, items.size());
        assertEquals(trip.getAbsolutePath(), items.get(0).getFilePath());

        // one album per folder, by name, each with its picture
        List<GroupEntity> albums = MediaDbManager.getInstance().getBucketGroups();
        assertEquals(2, albums.size());
        assertEquals("Home", albums.get(0).getBucketName());
        assertEquals(home.getParent(), albums.get(0).getAlbumPath());
        assertEquals(1, albums.get(0).getMediaItems().size());
        assertEquals("Trip", albums.get(1).getBucketName());
        assertEquals(trip.getAbsolutePath(), albums.get(1).getMediaItems().get(0).getFilePath());

        // a changed file is re-read, a deleted one leaves the table
        writeJpeg(trip, 16, 12, Color.GREEN);
        trip.setLastModified(System.currentTimeMillis() + 5_000);
        assertTrue(home.delete());
        sync();

        items = MediaDbManager.getInstance().getAllItems();
        assertEquals(1, items.size());
        assertEquals(trip.getAbsolutePath(), items.get(0).getFilePath());
        assertEquals(16, items.get(0).getWidth());
        assertEquals(String.valueOf(trip.length()), items.get(0).getSize());
        assertFalse(MediaDbManager.getInstance().getBucketGroups().isEmpty());
    }

    /**
     * Runs the app's sync and waits until its serial worker is done.
     */
    private static void sync() throws InterruptedException {
        MediaScanner.getInstance().startLoad();
        final CountDownLatch done = new CountDownLatch(1);
        ExecutorProvider.getSerialExecutor().execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    private static File writeJpeg(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
