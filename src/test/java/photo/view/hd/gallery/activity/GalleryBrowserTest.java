/*
 * Robolectric tests that drive MainActivity's GL album browser through GalleryDriver, acting by
 * taps, swipes, multi-finger gestures and back presses and then checking the scene's mode, title,
 * zoom, selection and the Android shadows. Before each test three pictures are written: red and
 * green in DCIM/Camera with fixed noon modification dates, and blue alone in Pictures/Trips. The
 * driver is started on that media and finished after each test. The assertions treat mode 0 as
 * album home, 1 as an album grid and 2 as a single photo. Results that arrive after later frames
 * or loads are waited for with app.await, while immediate effects are asserted at once.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import app.gallery.browser.GalleryDriver;
import app.gallery.browser.GridScene;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;
import app.media.loader.MediaScanner;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.ObjectStack;
import photo.view.hd.gallery.tool.Vector3;
import photo.view.hd.gallery.view.PhotoInfoDialog;

/**
 * The GL album browser of MainActivity, driven through its renderer with the GL stand-in: album
 * home and grid, the photo view and its gestures, back, multi-select, slideshow, the date popup
 * and the date/address bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryBrowserTest {
    // the "more" list of the photo view's bar
    private static final int SLIDESHOW = 0;

    /**
     * Driver for the running activity and GL view; every gesture and wait in these tests goes
     * through it.
     */
    private GalleryDriver app;
    /**
     * The renderer-side scene; the tests read mode, zoom, selection and the feed of albums from
     * it.
     */
    private GridScene scene;
    private MainActivity main;
    /**
     * Kept so the twist test can look up this file's orientation column in MediaStore; it is the
     * only picture in the Trips album.
     */
    private File blue;

    /**
     * Red is dated 2021-03-05 and green 2022-07-19, and the date-popup test checks exactly these
     * dates; the media must exist before start so the first load finds the Camera and Trips
     * albums.
     */
    @Before
    public void startOnMedia() {
        TestMedia.picture("DCIM/Camera/red.jpg", Color.RED).setLastModified(time(2021, 3, 5));
        TestMedia.picture("DCIM/Camera/green.jpg", Color.GREEN).setLastModified(time(2022, 7, 19));
        blue = TestMedia.picture("Pictures/Trips/blue.jpg", Color.BLUE);
        app = GalleryDriver.start();
        scene = app.scene;
        main = app.main;
    }

    @After
    public void finish() {
        // Releases the activity so the next test starts on a fresh one.
        app.finish();
    }

    @Test
    public void albumHomeOpensAnAlbumThenAPhoto() {
        // Home is checked first: Camera is at slot 0 and Trips at slot 1, and the list ends with
        // two sets whose bucketIds are -100 and -200.
        assertEquals(0, scene.getMode());
        assertEquals("Camera", scene.getFeed().getItem(0).name);
        assertEquals("Trips", scene.getFeed().getItem(1).name);
        List<MediaSet> sets = scene.getFeed().getMediaSets();
        assertEquals(-100L, sets.get(sets.size() - 2).bucketId);
        assertEquals(-200L, sets.get(sets.size() - 1).bucketId);

        // Camera holds two photos, so tapping its second slot opens a title of "2/2"
        // (position/count); each back press below goes up one level.
        app.tapSlot(0);
        app.await("the Camera grid", () -> scene.getMode() == 1 && app.title().startsWith("Camera"));

        app.tapSlot(1);
        app.await("photo 2/2", () -> scene.getMode() == 2 && "2/2".equals(app.title()));

        app.back();
        app.await("the grid again", () -> scene.getMode() == 1);
        app.back();
        app.await("home again", () -> scene.getMode() == 0);
    }

    @Test
    public void photoViewSwipesAndZooms() {
        app.tapSlot(0);
        app.tapSlot(0);
        app.await("photo 1/2", () -> "1/2".equals(app.title()));

        // A swipe from 80% to 10% of the width moves to the next photo, and the reverse swipe goes
        // back.
        app.swipe(app.view.getWidth() * 0.8f, app.view.getWidth() * 0.1f);
        app.await("photo 2/2", () -> "2/2".equals(app.title()));
        app.swipe(app.view.getWidth() * 0.1f, app.view.getWidth() * 0.8f);
        app.await("photo 1/2", () -> "1/2".equals(app.title()));

        // The two-finger gesture from 20 to 80 with no turn zooms past 2; back then only resets
        // the zoom to 1 and stays in the photo view.
        app.twoFingers(20, 80, 0);
        assertTrue(scene.getZoom() > 2f);
        app.back();
        assertEquals(1f, scene.getZoom(), 0f);
        assertEquals(2, scene.getMode());

        // Double tap toggles the zoom between 1 and 3.
        app.doubleTap(app.view.getWidth() / 2f, app.view.getHeight() / 2f);
        assertEquals(3f, scene.getZoom(), 0f);
        app.doubleTap(app.view.getWidth() / 2f, app.view.getHeight() / 2f);
        assertEquals(1f, scene.getZoom(), 0f);
    }

    @Test
    public void aShortSwipeKeepsThePhotoAndPinchZoomSnapsBackBetweenOneAndSix() {
        app.tapSlot(0);
        app.tapSlot(0);
        app.await("photo 1/2", () -> "1/2".equals(app.title()));
        float w = app.view.getWidth();
        // From 50% to 45% is 5% of the width, below the eighth the assertion names, so the title
        // stays at 1/2.
        app.swipe(w * 0.5f, w * 0.45f);
        assertEquals("less than an eighth of the width", "1/2", app.title());

        // A pinch from 10 to 120 stops at exactly 6 and one from 120 to 10 returns to exactly 1,
        // so the zoom is held between these bounds.
        app.twoFingers(10, 120, 0);
        assertEquals(6f, scene.getZoom(), 0f);
        app.twoFingers(120, 10, 0);
        assertEquals(1f, scene.getZoom(), 0f);
    }

    @Test
    public void twistTurnsThePhotoAndWritesItsOrientation() {
        // Slot 1 is Trips, whose only photo is blue, hence the title 1/1.
        app.tapSlot(1);
        app.tapSlot(0);
        app.await("photo 1/1", () -> "1/1".equals(app.title()));

        // A 90 degree twist must set both the item's rotation and the MediaStore orientation row
        // of the file.
        app.twoFingers(60, 60, 90);
        MediaItem item = scene.getFirstSelectedItem();
        assertEquals(90, item.rotation);
        assertEquals(90, orientationOf(blue));
    }

    @Test
    public void flingUpShowsTheDetailsAndATapOnAVideoPlaysIt() {
        app.tapSlot(0);
        app.tapSlot(0);
        app.await("photo 1/2", () -> "1/2".equals(app.title()));
        float x = app.view.getWidth() / 2f;
        // An upward drag from 80% to 30% of the height; the extra frame lets the details dialog
        // appear before it is checked.
        app.drag(x, app.view.getHeight() * 0.8f, x, app.view.getHeight() * 0.3f);
        app.frame();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoInfoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        app.back();
        app.back();
        app.await("home", () -> scene.getMode() == 0);
        // A video is added after start, so startLoad rescans and indexOfAlbum waits until the
        // Clips album is in the feed before its slot is tapped.
        TestMedia.video("Movies/Clips/clip.mp4", 2);
        MediaScanner.getInstance().startLoad();
        int clips = indexOfAlbum("Clips");
        app.tapSlot(clips);
        app.tapSlot(0);
        app.await("the video", () -> scene.getMode() == 2);
        DisplayMetrics screen = main.getResources().getDisplayMetrics();
        // A tap at the screen centre on a video starts VideoPlayerActivity with a file-provider
        // URI and the file name without its extension as the title.
        app.tap(screen.widthPixels / 2f, screen.heightPixels / 2f);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(main.getString(R.string.file_provider_authorities), play.getData().getAuthority());
        assertEquals("clip", play.getStringExtra("play_title"));
    }

    @Test
    public void backClosesThePopupThenSelectionThenSlideshowAndZoomThenGoesUpAndExits() {
        // Back is checked in order: a long press enters selection (display mode 1) and back leaves
        // it without leaving the grid.
        app.tapSlot(0);
        app.longPress(0);
        app.back();
        assertEquals(0, scene.getChrome().getDisplayMode());
        assertEquals(1, scene.getMode());

        app.tapSlot(0);
        app.await("photo 1/2", () -> "1/2".equals(app.title()));
        app.tapButton(main.getString(R.string.more));
        assertTrue(app.openPopup() != null);
        app.back();
        app.await("the popup to close", () -> app.openPopup() == null);
        assertEquals(2, scene.getMode());

        // The slideshow is started from the "more" popup; back stops it but keeps the photo view
        // open.
        app.tapButton(main.getString(R.string.more));
        app.tapPopupItem(SLIDESHOW);
        assertTrue(scene.isZooming());
        app.back();
        assertFalse(scene.isZooming());
        assertEquals(2, scene.getMode());

        app.doubleTap(app.view.getWidth() / 2f, app.view.getHeight() / 2f);
        assertEquals(3f, scene.getZoom(), 0f);
        app.back();
        assertEquals(1f, scene.getZoom(), 0f);
        assertEquals(2, scene.getMode());

        // Once nothing is left open, back goes from photo to grid to home, and one more back at
        // home finishes the activity.
        app.back();
        app.await("the grid", () -> scene.getMode() == 1);
        app.back();
        app.await("home", () -> scene.getMode() == 0);
        assertFalse(main.isFinishing());
        app.back();
        assertTrue("the exit interstitial's callback ends the activity", main.isFinishing());
    }

    @Test
    public void longPressSelectsTapsToggleAndTheBarSelectsAllOrNone() {
        // A long press on slot 1 selects one photo; later taps toggle slots while the count label
        // switches between the singular and plural strings.
        app.tapSlot(0);
        app.longPress(1);
        assertEquals(1, scene.getChrome().getDisplayMode());
        assertEquals(1, scene.getSelectionGroups().get(0).mediaItems.size());
        assertTrue(app.shows("1 " + main.getString(R.string.item)));

        app.tapSlot(0);
        assertEquals(2, scene.getSelectionGroups().get(0).mediaItems.size());
        assertTrue(app.shows("2 " + main.getString(R.string.items)));
        app.tapSlot(0);
        assertEquals(1, scene.getSelectionGroups().get(0).mediaItems.size());

        app.tapButton(main.getString(R.string.select_all));
        assertEquals(2, scene.getSelectionGroups().get(0).mediaItems.size());
        assertTrue(app.shows("2 " + main.getString(R.string.items)));
        // Deselect-all removes the selection group entirely, and the label then reads "0" with the
        // singular string.
        app.tapButton(main.getString(R.string.deselect_all));
        assertTrue(scene.getSelectionGroups().isEmpty());
        assertTrue(app.shows("0 " + main.getString(R.string.item)));
    }

    @Test
    public void slideshowShowsThePhotosInTurnAndStartsByItselfAfterTheSetDelay() {
        // The slideshow holds a wake lock while running and, with two photos, goes to 2/2 and
        // wraps back to 1/2; back releases the lock.
        app.tapSlot(0);
        app.tapSlot(0);
        app.await("photo 1/2", () -> "1/2".equals(app.title()));
        app.tapButton(main.getString(R.string.more));
        app.tapPopupItem(SLIDESHOW);
        assertTrue(scene.isZooming());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        app.await("the next photo", () -> "2/2".equals(app.title()));
        // the photo on screen is the one the bar's actions take
        assertTrue(scene.getFirstSelectedItem().filePath.endsWith("red.jpg"));
        app.await("the first again", () -> "1/2".equals(app.title()));
        app.back();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // With autoSlideshow on, opening a photo first shows it still and the slideshow then
        // starts without any tap.
        AppConfig.autoSlideshow = true;
        AppConfig.maxSelection = 2;
        app.back();
        app.tapSlot(1);
        app.await("photo 2/2", () -> "2/2".equals(app.title()));
        assertFalse(scene.isZooming());
        app.await("the slideshow by itself", () -> scene.isZooming());
    }

    @Test
    public void draggingAnAlbumShowsTheDatePopupAndAPhotoItsDate() {
        // Grid order is newest first, so pressing at x 200 and moving to 190 shows green's date as
        // year, one-based month, day; moving left in steps of 20 down to 70 reaches red's date,
        // and lifting the finger hides the popup.
        AppConfig.showPicTime = true;
        app.tapSlot(0);
        app.await("the Camera grid", () -> scene.getMode() == 1 && app.title().startsWith("Camera"));
        float y = app.view.getHeight() / 2f;
        app.down(200, y);
        app.move(190, y);
        assertArrayEquals(new int[]{2022, 7, 19}, app.datePopupDate());
        for (int x = 170; x >= 70; x -= 20) {
            app.move(x, y);
        }
        assertArrayEquals(new int[]{2021, 3, 5}, app.datePopupDate());
        app.up(70, y);
        assertNull(app.datePopupDate());

        app.tapSlot(0);
        app.await("a photo", () -> scene.getMode() == 2);
        File shown = new File(scene.getFirstSelectedItem().filePath);
        // The bar's single line is the shown file's modification date in yyyy-MM-dd form.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(shown.lastModified()));
        app.await("its date under it", () -> app.addressLines().equals(Collections.singletonList(date)));
        // each photo swiped to shows its own date
        app.swipe(app.view.getWidth() * 0.8f, app.view.getWidth() * 0.1f);
        app.await("the next photo's date", () -> app.addressLines().equals(Collections.singletonList("2021-03-05"))
                && scene.getFirstSelectedItem().filePath.endsWith("red.jpg"));
        // and again when it is opened anew from the grid
        app.back();
        app.await("the Camera grid", () -> scene.getMode() == 1);
        app.tapSlot(1);
        app.await("its date again", () -> scene.getMode() == 2
                && app.addressLines().equals(Collections.singletonList("2021-03-05")));
    }

    @Test
    public void theAddressBarShowsTheDateAndTheKnownAddressOfThePhoto() {
        // Both flags on: the bar lists the date, then the address posted for index 0.
        AppConfig.showPicTime = true;
        AppConfig.showPicAddr = true;
        app.tapSlot(0);
        app.tapSlot(0);
        app.await("a photo", () -> scene.getMode() == 2);
        MediaItem item = scene.getFirstSelectedItem();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(item.dateModifiedSec * 1000));

        item.address = "Lisbon";
        MainThreadPoster.getInstance().post(IndexedEntity.createWithIndexAndEntity(0, item));
        assertEquals(Arrays.asList(date, "Lisbon"), app.addressLines());
        // This exact address string leaves only the date line.
        item.address = "unknow address";
        MainThreadPoster.getInstance().post(IndexedEntity.createWithIndexAndEntity(0, item));
        assertEquals(Collections.singletonList(date), app.addressLines());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLayoutThatGetsNoVectorLeavesTheLoaderFreeAndThePoolKeepsItsVectors() throws Exception {
        // Reads the static vecPool by reflection and empties it, so the layoutSlots call with -1,
        // -1 and null runs with no vector available; the vectors are returned afterwards.
        app.settle();
        Field field = GridScene.class.getDeclaredField("vecPool");
        field.setAccessible(true);
        ObjectStack<Vector3> pool = (ObjectStack<Vector3>) field.get(null);
        List<Vector3> taken = drain(pool);
        scene.layoutSlots(-1, -1, null);
        for (Vector3 v : taken) {
            pool.push(v);
        }
        // The reload runs on its own thread and must end within five seconds; if it were still
        // alive it would still be waiting on the layout that got no vector.
        Thread reload = new Thread(() -> scene.onReload(scene.getFeed(), true));
        reload.start();
        reload.join(5000);
        assertFalse("the reload still waits for the dropped layout", reload.isAlive());

        // the main, GL and loader threads take and give back vectors at once
        Thread[] users = new Thread[4];
        // Four threads each pop and push 200000 times at once; afterwards the pool must hold
        // exactly as many vectors as were drained at the start, none lost or added.
        for (int i = 0; i < users.length; i++) {
            users[i] = new Thread(() -> {
                for (int k = 0; k < 200000; k++) {
                    Vector3 v = pool.pop();
                    if (v != null) {
                        pool.push(v);
                    }
                }
            });
            users[i].start();
        }
        for (Thread user : users) {
            user.join();
        }
        List<Vector3> left = drain(pool);
        for (Vector3 v : left) {
            pool.push(v);
        }
        assertEquals(taken.size(), left.size());
    }

    /** Every vector the pool hands out until it gives none. */
    private static List<Vector3> drain(ObjectStack<Vector3> pool) {
        // Pops until the pool returns null, so the pool is left empty; callers push the vectors
        // back.
        List<Vector3> taken = new ArrayList<>();
        for (Vector3 v = pool.pop(); v != null; v = pool.pop()) {
            taken.add(v);
        }
        return taken;
    }

    private static long time(int year, int month, int day) {
        // Months are passed one-based and GregorianCalendar takes them zero-based, so time(2021,
        // 3, 5) is 5 March 2021 at 12:00 local time.
        return new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis();
    }

    private int indexOfAlbum(String name) {
        // A one-element array lets the waiting lambda record the index it found; the value stays
        // -1 until a set with that name appears.
        final int[] index = {-1};
        app.await("the album " + name, () -> {
            List<MediaSet> sets = scene.getFeed().getMediaSets();
            for (int i = 0; i < sets.size(); i++) {
                if (name.equals(sets.get(i).name)) {
                    index[0] = i;
                    return true;
                }
            }
            return false;
        });
        return index[0];
    }

    private int orientationOf(File file) {
        // Looks the file up in MediaStore by its absolute path in _data, asserts a row exists and
        // returns its orientation column.
        try (Cursor c = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.ORIENTATION}, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }
}
