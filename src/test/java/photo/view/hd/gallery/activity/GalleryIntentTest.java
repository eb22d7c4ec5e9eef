/*
 * Robolectric tests for MainActivity when it is opened by another app with VIEW or PICK, and for
 * the security-tip banner of the private album. Each test writes two Camera pictures and one Trips
 * picture, then starts its own GalleryDriver, so finish only runs when one was started. The photo
 * that is shown is read from the scene's first selected item, and MediaStore ids are looked up by
 * file path to build or check content URIs.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import app.gallery.browser.GalleryDriver;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;

/**
 * MainActivity started by other apps (VIEW of a picture, PICK of one) and its security-question
 * banner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryIntentTest {
    /**
     * Position of the floating menu's item that opens the private album, as tapped by the
     * security-tip test.
     */
    private static final int PRIVACY = 5;

    private GalleryDriver app;
    private File green;

    @Before
    public void makeMedia() {
        TestMedia.picture("DCIM/Camera/red.jpg", Color.RED);
        // Kept because both VIEW tests open this picture and check it.
        green = TestMedia.picture("DCIM/Camera/green.jpg", Color.GREEN);
        TestMedia.picture("Pictures/Trips/blue.jpg", Color.BLUE);
    }

    @After
    public void finish() {
        if (app != null) {
            app.finish();
        }
    }

    /**
     * Returns null when nothing is selected yet, so the wait condition can be false instead of
     * throwing.
     */
    private String shownPath() {
        MediaItem item = app.scene.getFirstSelectedItem();
        return item == null ? null : item.filePath;
    }

    @Test
    public void viewOfAPictureOpensItsFolderAtThatPicture() {
        // A VIEW of a file URI must open the photo view at that picture inside its Camera folder
        // (two photos, so the title ends with "/2") without a slideshow.
        app = GalleryDriver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(green)));
        app.await("the picture in its folder", () -> app.scene.getMode() == 2 && green.getPath().equals(shownPath()));
        assertEquals("Camera", app.scene.getFeed().getSelectedSet().name);
        assertTrue(app.title().endsWith("/2"));
        assertTrue(!app.scene.isZooming());
    }

    @Test
    public void viewWithTheSlideshowExtraStartsASlideshowAtThatPicture() {
        app = GalleryDriver.start();
        // A content URI built from the picture's MediaStore id, with a bucketId query set to the
        // hash code of the lowercased parent folder path; it is given to a reopened activity along
        // with the slideshow extra.
        Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + mediaId(green)
                + "?bucketId=" + green.getParent().toLowerCase().hashCode());
        app = app.reopen(new Intent(Intent.ACTION_VIEW, picture).putExtra("slideshow", true));
        app.await("the slideshow", () -> app.scene.isZooming() && app.scene.getMode() == 2);
        assertEquals("Camera", app.scene.getFeed().getSelectedSet().name);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pickReturnsTheUriOfTheTappedPicture() {
        // PICK puts the scene in pick mode; settle lets the grid lay out its slots so the item at
        // slot 1 can be read before it is tapped.
        app = GalleryDriver.start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertTrue(app.scene.isPickMode());
        app.tapSlot(0);
        app.await("the Camera grid", () -> app.scene.getMode() == 1);
        app.settle();
        MediaItem tapped = app.scene.getSlotView(1).item;
        app.tapSlot(1);
        // Tapping a photo in pick mode returns RESULT_OK with a MediaStore URI ending in that
        // item's _ID and finishes the activity, without opening the photo view.
        app.await("the result", () -> app.main.isFinishing());
        assertEquals(1, app.scene.getMode());
        assertEquals(Activity.RESULT_OK, shadowOf(app.main).getResultCode());
        Uri result = shadowOf(app.main).getResultIntent().getData();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), result.getAuthority());
        assertEquals(String.valueOf(mediaId(new File(tapped.filePath))), result.getLastPathSegment());
    }

    @Test
    public void securityTipShowsInThePrivateAlbumOpensTheQuestionAndCountsItsClosing() {
        // Both flags are set before start; the tip stays hidden on home and shows only once the
        // private album is open.
        AppConfig.flagV = true;
        AppConfig.privacyUnlocked = true;
        app = GalleryDriver.start();
        View tip = app.main.findViewById(R.id.set_security_tip_layout);
        assertEquals(View.GONE, tip.getVisibility());
        app.openFloatingMenu();
        app.tapPopupItem(PRIVACY);
        app.await("the private album", () -> app.scene.getMode() == 1 && app.scene.isPrivacyMode());
        assertEquals(View.VISIBLE, tip.getVisibility());

        app.main.findViewById(R.id.ll_security_tip_layout).performClick();
        assertEquals(SetSecurityActivtiy.class.getName(), shadowOf(app.main).getNextStartedActivity().getComponent().getClassName());

        int closed = AppSettings.getInstance().getCloseTip();
        // Closing the tip hides it, raises the stored close count by one and clears flagV.
        app.main.findViewById(R.id.close_security_tip).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(closed + 1, AppSettings.getInstance().getCloseTip());
        assertTrue(!AppConfig.flagV);
    }

    private long mediaId(File file) {
        // Returns the MediaStore _ID of the row whose _data is the file's absolute path, asserting
        // that the row exists.
        try (Cursor c = app.main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }
}
