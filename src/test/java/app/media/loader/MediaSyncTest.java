/*
 * Drives the sync end to end on real files: each test writes pictures or videos under external
 * storage, runs sync(), and reads the image table back through MediaDbManager.getAllItems. The
 * base class empties storage, table and provider before every test, so the asserted row counts
 * cover exactly the files the test made. The row helper looks one row up by the File a test
 * created.
 */
package app.media.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;

import org.junit.Test;

import java.io.File;
import java.util.List;

import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.MediaItem;

/**
 * The sync: MediaScanner.startLoad brings the files under external storage, through the
 * media provider, into the app's table image; a changed file is re-read, a deleted one leaves.
 */
public class MediaSyncTest extends MediaDataTest {

    @Test
    public void syncBringsNewChangedAndDeletedFilesIntoTheTable() {
        // minutesAgo drops the milliseconds, so the date taken is checked below with a one-second
        // tolerance.
        File beach = picture("Pictures/Trip/beach.jpg", minutesAgo(2));
        File cat = picture("Pictures/Home/cat.jpg", minutesAgo(3));
        // The 4 given here comes back as a duration of 4000 in the row.
        File clip = TestMedia.video("DCIM/Video/clip.mp4", 4);
        sync();

        MediaItem beachRow = row(beach);
        assertEquals("Trip", beachRow.getBucketName());
        // Media types follow the MediaStore file table: 1 for an image, 3 for a video.
        assertEquals(1, beachRow.getMediaType());
        assertEquals(32, beachRow.getWidth());
        assertEquals(24, beachRow.getHeight());
        assertEquals(String.valueOf(beach.length()), beachRow.getSize());
        assertEquals(minutesAgo(2), beachRow.getDateTaken(), 1000);
        assertEquals("Home", row(cat).getBucketName());
        MediaItem clipRow = row(clip);
        assertEquals(3, clipRow.getMediaType());
        assertEquals(4000, clipRow.getDuration());

        // a file written again, one deleted, one new
        TestMedia.picture(beach.getPath().substring(STORAGE.getPath().length() + 1), Color.GREEN);
        // The rewritten file gets a time five seconds past now, in whole seconds, so it cannot
        // equal the time the first sync stored, even when both writes fall in the same second.
        beach.setLastModified(System.currentTimeMillis() / 1000 * 1000 + 5000);
        cat.delete();
        File dog = picture("Pictures/Home/dog.jpg", minutesAgo(1));
        sync();

        // Three rows: beach, clip and the new dog; cat's row is gone.
        assertEquals(3, MediaDbManager.getInstance().getAllItems().size());
        assertNull(row(cat));
        assertEquals("Home", row(dog).getBucketName());
        assertEquals(String.valueOf(beach.length()), row(beach).getSize());
    }

    @Test
    public void aSyncWithNothingChangedKeepsTheRows() {
        File beach = picture("Pictures/Trip/beach.jpg", minutesAgo(2));
        sync();
        long lastModify = row(beach).getLastModify();

        sync();

        assertEquals(1, MediaDbManager.getInstance().getAllItems().size());
        // An unchanged lastModify shows the second sync left the row as it was.
        assertEquals(lastModify, row(beach).getLastModify());
    }

    /**
     * From Android Q the provider keeps no place for a picture; the sync then reads the EXIF GPS
     * tags itself, south and west giving negative degrees.
     */
    @Test
    public void withoutAPlaceFromTheProviderTheSyncReadsTheGpsTags() {
        File park = picture("DCIM/Camera/park.jpg", minutesAgo(5), -33.8568, -70.6483);
        ContentValues noPlace = new ContentValues();
        noPlace.putNull(MediaStore.Images.ImageColumns.LATITUDE);
        noPlace.putNull(MediaStore.Images.ImageColumns.LONGITUDE);
        // The update must hit exactly one provider row, so the provider already lists the file
        // before the sync; nulling its place makes the sync fall back to the EXIF tags.
        assertEquals(1, app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, noPlace,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{park.getPath()}));

        sync();

        Cursor cursor = MediaDbManager.getInstance().openDatabase().rawQuery(
                "SELECT latitude, longitude FROM image WHERE _data = ?", new String[]{park.getPath()});
        try {
            cursor.moveToFirst();
            // The tags hold seconds in thousandths: 70.6483 is written as 70/1, 38/1, 53880/1000
            // with W, and reads back as about -70.6483, well inside 0.001.
            assertEquals(-33.8568, cursor.getDouble(0), 0.001);
            assertEquals(-70.6483, cursor.getDouble(1), 0.001);
        } finally {
            cursor.close();
            MediaDbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Scans the whole table on each call; null means no row carries that path, and a row that is
     * found must have its parent media set filled in.
     */
    static MediaItem row(File file) {
        List<MediaItem> items = MediaDbManager.getInstance().getAllItems();
        for (MediaItem item : items) {
            if (file.getPath().equals(item.getFilePath())) {
                assertNotNull(item.parentMediaSet);
                return item;
            }
        }
        return null;
    }
}
