package app.media.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.time.Duration;

/**
 * Watching: MediaScanner.registerObservers (MainActivity) makes a change to the media
 * provider's images a rescan through MediaStoreObserver, once the changes stop for 3 s and at
 * least 6 s after the previous rescan.
 */
public class MediaWatchTest extends MediaDataTest {

    @Before
    public void watch() {
        MediaScanner.getInstance().registerObservers(app);
    }

    @After
    public void stopWatching() {
        MediaScanner.getInstance().unregisterObservers(app);
    }

    @Test
    public void aNewPictureInTheProviderIsRescannedAfterAQuietSpell() {
        File beach = picture("DCIM/Camera/beach.jpg", minutesAgo(1));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, beach.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        idle(2900);
        assertTrue(MediaDbManager.getInstance().getAllItems().isEmpty());
        idle(3200);
        assertEquals(paths(beach), paths(MediaDbManager.getInstance().getAllItems()));
    }

    @Test
    public void eachChangePutsTheRescanOffAndRescansComeSixSecondsApart() {
        File beach = picture("DCIM/Camera/beach.jpg", minutesAgo(2));
        changed();
        idle(2000);
        changed();
        idle(2000);
        assertTrue(MediaDbManager.getInstance().getAllItems().isEmpty());

        // rescanned by now; a change right after that rescan waits 6 s from it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        changed();
        drainSerialExecutor();
        assertEquals(paths(beach), paths(MediaDbManager.getInstance().getAllItems()));
        File sea = picture("DCIM/Camera/sea.jpg", minutesAgo(1));
        idle(4500);
        assertEquals(1, MediaDbManager.getInstance().getAllItems().size());
        idle(1600);
        assertEquals(paths(sea, beach), paths(MediaDbManager.getInstance().getAllItems()));
    }

    private void changed() {
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    /** Lets the given time pass on the main looper, then waits for any rescan it started. */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        drainSerialExecutor();
    }
}
