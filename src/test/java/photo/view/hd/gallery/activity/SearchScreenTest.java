/*
 * Runs the search screen on three pictures: two in Trip, 62 days apart, and one in Home, synced
 * into the app's database. Home is then saved as an excluded path, and the screen lists it as its
 * single history entry. The test types a query, checks the results and their day sections, taps a
 * month chip, goes back twice, and clears the history through its confirm dialog, which also
 * empties the excluded paths. Screens.freshProcess runs before and after the test so no singleton
 * outlives its application.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.gallery.adapter.SelectableGroupAdapter;
import app.gallery.media.MediaSetManager;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;
import photo.view.hd.gallery.R;

/** The search page, results by day, a refining chip, back, clearing the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Before
    public void freshProcess() {
        Screens.freshProcess();
    }

    /**
     * Counts the results as the adapter's items across all its day groups.
     */
    private static int results(SearchActivity screen) {
        RecyclerView grid = screen.findViewById(R.id.recyclerview);
        return ((SelectableGroupAdapter) grid.getAdapter()).countAllItems();
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void searchRefineBackAndClearHistory() {
        // 62 days is more than any month's length, so the two Trip pictures fall on different days
        // and in different months.
        long now = System.currentTimeMillis();
        Screens.picture("Pictures/Trip/beach.jpg", Color.BLUE, now);
        Screens.picture("Pictures/Trip/boat.jpg", Color.GREEN, now - 62 * Screens.DAY);
        Screens.picture("Pictures/Home/cat.jpg", Color.RED, now);
        Screens.sync();
        // Saved after the sync, Home becomes the one entry of the history box checked below.
        MediaSetManager.getInstance().saveExcludedPaths(Arrays.asList("Home"));
        Screens.appStarted();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Runs the IO queue and the main looper so the page has loaded before any assertion.
        Screens.idle();

        // the default page: time groups and the history
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_layout).getVisibility());
        assertTrue(((RecyclerView) screen.findViewById(R.id.time_recyclerview)).getAdapter().getItemCount() > 0);
        ViewGroup history = screen.findViewById(R.id.history_flex_box);
        assertEquals(1, history.getChildCount());
        assertEquals("Home", ((TextView) history.getChildAt(0).findViewById(R.id.history_text)).getText().toString());
        // a change to the data rebuilds the page; the results keep one header decoration
        RecyclerView grid = screen.findViewById(R.id.recyclerview);
        // The count is recorded first so the check compares before and after the rebuild that
        // posting IndexedEntity 3 triggers, not against a fixed number.
        int decorations = grid.getItemDecorationCount();
        MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(3));
        Screens.idle();
        assertEquals(decorations, grid.getItemDecorationCount());

        ((EditText) screen.findViewById(R.id.search_edittext)).setText("Trip");
        Screens.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_layout).getVisibility());
        assertEquals(2, results(screen));
        SelectableGroupAdapter adapter = (SelectableGroupAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter();
        assertEquals("one group a day", 2, adapter.getSectionCount());

        // a chip refines the results (the first chips are the months)
        RecyclerView chips = screen.findViewById(R.id.recommend_recyclerview);
        assertEquals(View.VISIBLE, chips.getVisibility());
        // The two Trip pictures can't share a month, so the first month chip keeps exactly one of
        // them.
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.idle();
        assertEquals(1, results(screen));

        // The first back drops the chip's refinement and restores both results; the second leaves
        // the search for the default page.
        screen.onBackPressed();
        Screens.idle();
        assertEquals(2, results(screen));

        screen.onBackPressed();
        Screens.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_layout).getVisibility());

        // Clearing needs the dialog's OK; afterwards the history box is empty and so are the
        // stored excluded paths.
        screen.findViewById(R.id.history_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(0, history.getChildCount());
        assertTrue(MediaSetManager.getInstance().getExcludedPaths().isEmpty());
    }
}
