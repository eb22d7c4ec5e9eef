/*
 * Tests the similar-photo scan and its preview under Robolectric with native graphics, so the scan
 * works on real decoded pixels. Before each test, three dated pictures are written into the album
 * Trip: two are expected to form a group and one is expected to stand apart. scan() opens the scan
 * screen, waits until it finishes and hands its intent to the results screen, then opens that
 * screen. The tests then check the grouping, the preselection, the selection actions and the
 * preview's delete. Each test starts and ends on a fresh process, so no app state passes between
 * tests.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.view.ImageGroupAdapter;

/** The similar-photo scan, its groups and the similar-photo preview, on real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotosTest {

    /**
     * original and nearCopy are the pair expected to fall into one group; different must be in no
     * group and must survive the deletion.
     */
    private File original, nearCopy, different;

    /** A picture of the similar-photo rule in the album Trip, last changed at time. */
    private static File picture(String name, int x, int y, int shade, long time) {
        // The name, position and shade go to TestMedia.square unchanged; the modification time is
        // set only after the file has been written.
        File file = TestMedia.square("Pictures/Trip/" + name, x, y, shade);
        file.setLastModified(time);
        return file;
    }

    @Before
    public void nearCopiesAndADifferentPicture() throws Exception {
        // The app state is reset before any file is written, so the sync below starts from an
        // empty state and sees all three pictures.
        Screens.freshProcess();
        // One base time dates the pictures one minute apart: original is now, nearCopy is now
        // minus 60 s and different is now minus 120 s. This makes original the newest of the pair.
        long now = System.currentTimeMillis();
        original = picture("a.jpg", 10, 10, 0, now);
        nearCopy = picture("a_copy.jpg", 12, 10, 8, now - 60_000);
        different = picture("b.jpg", 90, 60, 0, now - 120_000);
        Screens.sync();
    }

    /**
     * Returns the results screen opened from the same intent the scan screen started, so whatever
     * the scan put in that intent reaches the results screen.
     */
    private SimilarPhotoActivity scan() {
        SimilarPhotoScanActivity scanScreen = Robolectric.buildActivity(SimilarPhotoScanActivity.class).setup().get();
        // The scan has not finished when setup returns, so the test polls until the scan screen
        // has started its next activity.
        Screens.waitUntil(() -> shadowOf(scanScreen).peekNextStartedActivity() != null);
        assertTrue(scanScreen.isFinishing());
        Intent results = shadowOf(scanScreen).getNextStartedActivity();
        assertEquals(SimilarPhotoActivity.class.getName(), results.getComponent().getClassName());
        SimilarPhotoActivity screen = Robolectric.buildActivity(SimilarPhotoActivity.class, results).setup().get();
        Screens.idle();
        return screen;
    }

    /**
     * Assumes the list's adapter is an ImageGroupAdapter; any other adapter type fails here with a
     * ClassCastException.
     */
    private static ImageGroupAdapter adapter(SimilarPhotoActivity screen) {
        return (ImageGroupAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter();
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void theLookAlikesAreGroupedPreselectedAndDeleted() {
        SimilarPhotoActivity screen = scan();
        ImageGroupAdapter adapter = adapter(screen);
        // Only the pair forms a section, so the section count is 1 and the item count is 2;
        // different belongs to no group.
        assertEquals("one group", 1, adapter.getSectionCount());
        assertEquals(2, adapter.countAllItems());
        List<MediaItem> selected = adapter.getSelection().getSelected();
        assertEquals("all but the first of the group", 1, selected.size());
        assertEquals(screen.getString(R.string.selected_count, 1), ((TextView) screen.findViewById(R.id.select_count)).getText().toString());
        final File chosen = new File(selected.get(0).filePath);
        // The preselected item is nearCopy, so original, the newer file, is the one left
        // unselected.
        assertEquals("the newer one is kept", nearCopy, chosen);

        // the selection menu offers the details of a single item
        screen.findViewById(R.id.select_menu).performClick();
        // The popup is taken from the application's shadow, as the latest popup window shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.select_more_details).getVisibility());
        menu.getContentView().findViewById(R.id.select_more_add_to).performClick();
        assertEquals(MoveActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // no password yet: hiding asks for one
        screen.findViewById(R.id.select_hide).performClick();
        // No password has been set since the fresh process, so hiding opens the password screen
        // instead of hiding the file.
        assertEquals(SetPasswordActivtiy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.select_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // The delete runs after the dialog's OK click, so the test waits for the file to
        // disappear, then checks that the ungrouped picture was not touched.
        Screens.waitUntil(() -> !chosen.exists());
        assertTrue(different.exists());
    }

    @Test
    public void theSimilarPreviewShowsAndDeletesOne() {
        SimilarPhotoActivity screen = scan();
        // The copy puts the group's images in adapter order, and index 1 below opens the preview
        // at the second of them.
        List<MediaItem> items = new ArrayList<>(adapter(screen).getAllImages());
        PhotoPreviewSimilarPhotoActivity.start(screen, items, 1, null);
        PhotoPreviewSimilarPhotoActivity preview = Robolectric.buildActivity(PhotoPreviewSimilarPhotoActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.preview_view_pager);
        assertEquals("opens at the tapped picture", 1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());

        final File shown = new File(items.get(1).filePath);
        Screens.tap(preview.findViewById(R.id.imagePager_menu));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // This preview shows no edit entry in its menu.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.popup_tarsh_edit).getVisibility());
        menu.getContentView().findViewById(R.id.popup_tarsh_empty).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        Screens.waitUntil(() -> !shown.exists());
        // The pager's item count drops from 2 to 1 once the deleted picture is gone, and the
        // screen stays open with the one that is left.
        Screens.waitUntil(() -> pager.getAdapter().getCount() == 1);
        assertFalse(preview.isFinishing());
    }
}
