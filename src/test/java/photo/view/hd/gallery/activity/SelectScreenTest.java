/*
 * Starts the gallery through GalleryDriver on three pictures, two in Trip and one in Home, each
 * dated a day apart, and then opens the select screen with Home as its target folder. The test
 * first waits until the main screen's feed holds all three pictures, since the select screen
 * starts from the albums already read. It checks both tabs, selects one picture and then all, and
 * confirms with the delete-source option. It then polls the real file threads until the Trip files
 * appear in Home and are gone from Trip.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.gallery.adapter.GroupedPhotoAdapter;
import app.gallery.browser.GalleryDriver;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

/** Adding photos to an album from the picture tab and the album tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectScreenTest {

    /**
     * app is started in setup and finished after the test; home is the target folder handed to the
     * select screen as key_path.
     */
    private GalleryDriver app;
    private File home;

    @Before
    public void theGalleryOnThreePictures() {
        Screens.freshProcess();
        TestMedia.picture("Pictures/Trip/beach.jpg", Color.BLUE).setLastModified(System.currentTimeMillis());
        TestMedia.picture("Pictures/Trip/boat.jpg", Color.GREEN).setLastModified(System.currentTimeMillis() - Screens.DAY);
        TestMedia.picture("Pictures/Home/cat.jpg", Color.RED).setLastModified(System.currentTimeMillis() - 2 * Screens.DAY);
        home = new File(Environment.getExternalStorageDirectory(), "Pictures/Home");
        app = GalleryDriver.start();
    }

    @After
    public void finish() {
        app.finish();
        // freshProcess runs only after the app has finished, so the next test starts on new
        // singletons.
        Screens.freshProcess();
    }

    @Test
    public void selectAllThenDoneMovesThePhotosIntoTheAlbum() {
        // the screen starts from the albums the main screen has read, once all are read
        app.await("the albums' pictures", () -> {
            int pictures = 0;
            // The loop counts over a copy of the feed's list, so loading that changes the list
            // between polls does not disturb the count.
            for (MediaSet album : new java.util.ArrayList<>(app.scene.getFeed().getMediaSets())) {
                pictures += album.getItemCount();
            }
            // Three is the number of pictures placed in setup.
            return pictures >= 3;
        });
        SelectActivity screen = Robolectric.buildActivity(SelectActivity.class,
                new Intent().putExtra("key_path", home.getAbsolutePath())).setup().get();
        Screens.idle();
        ViewPager pages = screen.findViewById(R.id.main_viewpager);
        // Two pages: the picture tab and the album tab.
        assertEquals(2, pages.getAdapter().getCount());
        RecyclerView pictures = (RecyclerView) pages.getChildAt(0);
        GroupedPhotoAdapter adapter = (GroupedPhotoAdapter) pictures.getAdapter();
        assertTrue("the three pictures (and the app's default picture)", adapter.countAllItems() >= 3);

        // the album tab lists the albums
        pages.setCurrentItem(1);
        Screens.idle();
        // At least Trip and Home are listed.
        assertTrue(((RecyclerView) pages.getChildAt(1)).getAdapter().getItemCount() >= 2);
        // Back on the picture tab, the clicks below land on the first page's views.
        pages.setCurrentItem(0);

        // select one, then all
        pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_image_select).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_to_select_all).getVisibility());
        screen.findViewById(R.id.image_to_select_all).performClick();

        screen.findViewById(R.id.image_to_complete).performClick();
        Dialog move = ShadowDialog.getLatestDialog();
        // delete_source makes the operation a move rather than a copy, which the last assertion
        // checks on beach.jpg.
        move.findViewById(R.id.delete_source).performClick();
        move.findViewById(R.id.dialog_button_ok).performClick();
        // The move runs on the file tasks' own threads, so waitUntil sleeps and idles until both
        // files exist, for at most 20 s.
        Screens.waitUntil(() -> new File(home, "beach.jpg").isFile() && new File(home, "boat.jpg").isFile());
        // cat.jpg was already in Home and stays there.
        assertTrue(new File(home, "cat.jpg").isFile());
        assertTrue("moved, not copied", !new File(Environment.getExternalStorageDirectory(), "Pictures/Trip/beach.jpg").exists());
    }
}
