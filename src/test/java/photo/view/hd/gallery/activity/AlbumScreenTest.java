/*
 * Tests AlbumImageActivity on an album "Trip" holding two pictures dated three days apart. The
 * setup writes the pictures, syncs, looks up the album and only then calls appStarted, so every
 * screen is built over media that is already indexed. Each test opens the screen with the group as
 * the "group_entity" extra. The "more" button and the toolbar menu show list popups, and choose
 * drives them by matching each row's title resource, not its position. The select-mode test runs
 * as one chain, so each step relies on the selection state the step before it left behind.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.gallery.adapter.SelectableGroupAdapter;
import app.popupmenu.MenuItem2;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.TempStore;
import photo.view.hd.gallery.view.GalleryRecyclerView;
import photo.view.hd.gallery.view.PhotoInfoDialog;

/** The album grid, its select mode, and its toolbar menu. */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreenTest {

    /**
     * The album under test, looked up after the sync. Every test opens the screen on it.
     */
    private GroupEntity trip;

    @Before
    public void twoPicturesOnTwoDays() {
        Screens.freshProcess();
        long now = System.currentTimeMillis();
        // The two times are now and now minus three days, so the grid gets two day sections. The
        // newer picture comes first, as the first test checks.
        Screens.picture("Pictures/Trip/today.jpg", Color.RED, now);
        Screens.picture("Pictures/Trip/before.jpg", Color.GREEN, now - 3 * Screens.DAY);
        // The order matters here: the pictures are written first, then synced, then the album is
        // looked up.
        Screens.sync();
        trip = Screens.album("Trip");
        Screens.appStarted();
    }

    /**
     * Runs the full activity lifecycle with the group in "group_entity", then calls Screens.idle
     * so callers assert on the screen after that idling.
     */
    private static AlbumImageActivity open(GroupEntity group) {
        AlbumImageActivity screen = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent().putExtra("group_entity", group)).setup().get();
        Screens.idle();
        return screen;
    }

    /**
     * The grid's adapter is cast to SelectableGroupAdapter, so this throws ClassCastException if
     * the grid ever gets a different adapter.
     */
    private static SelectableGroupAdapter adapter(AlbumImageActivity screen) {
        return (SelectableGroupAdapter) ((GalleryRecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter();
    }

    /** Taps the row of the shown list popup titled title. */
    private static void choose(int title) {
        // Reads the popup the application showed most recently. The assertion fails if that popup
        // was already dismissed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is cast to MenuItem2, so the popup's adapter must hold MenuItem2 items.
            if (((MenuItem2) rows.getItem(i)).getTitleResId() == title) {
                // The click passes the row's view with position i and id i; here the id is simply
                // the position.
                list.performItemClick(rows.getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no row has that title. The message gives the title's text, not its
        // resource number.
        throw new AssertionError("no row " + RuntimeEnvironment.getApplication().getString(title));
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void anAlbumIsGroupedByDayAndAnEmptyGroupSaysSo() {
        AlbumImageActivity screen = open(trip);
        GalleryRecyclerView grid = screen.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        SelectableGroupAdapter adapter = adapter(screen);
        // Two day sections and two items in all. Position 0 is a section header, so the first
        // entity is the newest picture.
        assertEquals(2, adapter.getSectionCount());
        assertEquals(2, adapter.countAllItems());
        assertTrue(adapter.isSectionHeader(0));
        assertEquals("today.jpg", new java.io.File(adapter.getAllEntities().get(0).filePath).getName());

        // A bare group with only id 2 set. The expected text is the favourites' empty message, so
        // the screen treats group 2 as favourites.
        GroupEntity favourites = new GroupEntity();
        favourites.setGroupId(2);
        AlbumImageActivity empty = open(favourites);
        View emptyView = empty.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(empty.getString(R.string.favorite_album_no_item),
                ((TextView) emptyView.findViewById(R.id.empty_message)).getText().toString());
        // When the group is empty, the grid is hidden and only the empty view shows.
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void selectModeSelectsAndActsOnTheSelection() {
        AlbumImageActivity screen = open(trip);
        GalleryRecyclerView grid = screen.findViewById(R.id.recyclerview);
        // Adapter position 1 is the first picture, because position 0 is the header. The long
        // press turns on edit mode.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        SelectableGroupAdapter adapter = adapter(screen);
        assertTrue(adapter.getSelectionManager().isEditMode());
        // Child 1 of the title switcher is the select-mode title. Child 0, checked at the end of
        // the test, is the normal title.
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.title_switcher)).getDisplayedChild());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_bottom).getVisibility());
        assertEquals(screen.getString(R.string.share_selected_count, 1),
                ((TextView) screen.findViewById(R.id.select_count)).getText().toString());

        // details of the one selected item
        screen.findViewById(R.id.bottom_menu_more).performClick();
        // With one item selected, the exif row of the "more" list opens a PhotoInfoDialog. It is
        // dismissed so that later getLatestDialog checks see only newer dialogs.
        choose(R.string.main_exif);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoInfoDialog);
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.select_all).performClick();
        assertEquals(2, adapter.getSelectionManager().getSelected().size());

        screen.findViewById(R.id.bottom_menu_share).performClick();
        // getNextStartedActivity consumes the intent, so each later check sees only the start that
        // follows it.
        assertEquals(ShareActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // no password yet: hiding asks for one first
        screen.findViewById(R.id.bottom_menu_private).performClick();
        // No safe password is stored in this test, so hiding first starts SetPasswordActivtiy.
        assertEquals(SetPasswordActivtiy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.bottom_menu_more).performClick();
        choose(R.string.main_add_to_album);
        assertEquals(MoveActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Both selected items are handed over in TempStore under "move_or_cpoy_list" for
        // MoveActivity.
        assertEquals(2, ((List<?>) TempStore.take("move_or_cpoy_list", false)).size());

        // adding to an album ended select mode; select all again, then delete
        screen.findViewById(R.id.select_all).performClick();
        assertEquals(2, adapter.getSelectionManager().getSelected().size());
        // Delete only shows a confirmation dialog here. It is never confirmed, so no file is
        // removed.
        screen.findViewById(R.id.bottom_menu_delete).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back leaves select mode, which puts the title switcher back on child 0.
        screen.onBackPressed();
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.title_switcher)).getDisplayedChild());
    }

    @Test
    public void toolbarMenuViewSizeSlideshowAndSettings() {
        AlbumImageActivity screen = open(trip);
        Screens.idleMain();
        GridLayoutManager layout = (GridLayoutManager) ((GalleryRecyclerView) screen.findViewById(R.id.recyclerview)).getLayoutManager();

        shadowOf(screen).clickMenuItem(R.id.menu_more);
        // The view-size row opens a second list popup, and the small size is picked in that second
        // list.
        choose(R.string.main_pop_view_size);
        choose(R.string.view_size_small);
        // The small size maps to AppConfig.modeThird and is applied to the live grid as a span
        // count of 5.
        assertEquals(AppConfig.modeThird, AppSettings.getInstance().getColumnsSize());
        assertEquals(5, layout.getSpanCount());

        shadowOf(screen).clickMenuItem(R.id.menu_more);
        choose(R.string.play_slide_show);
        // The slideshow starts PhotoPreviewActivity with "is_slide" set to true. Both pictures are
        // handed over in TempStore under "preview_data".
        Intent slideshow = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), slideshow.getComponent().getClassName());
        assertTrue(slideshow.getBooleanExtra("is_slide", false));
        assertEquals(2, ((List<MediaItem>) TempStore.take("preview_data", false)).size());

        shadowOf(screen).clickMenuItem(R.id.menu_more);
        choose(R.string.setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
