/*
 * Registers two apps with Robolectric's package manager, one taking a single image by ACTION_SEND
 * and one several by ACTION_SEND_MULTIPLE, then syncs two Trip pictures and selects both.
 * ShareActivity.start on a host activity yields the intent that builds the share screen. The test
 * counts the apps offered for two files and then for one, taps an app, and inspects the intent it
 * receives, including its URI grants. Last, it checks that a RESULT_OK result for that intent
 * finishes the screen.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.gallery.media.SelectionManager;
import app.media.loader.MediaDbManager;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.MediaItem;

/** The apps that take the selection, and the intent sent to the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    @Before
    public void freshProcess() {
        Screens.freshProcess();
    }

    /**
     * Registers an activity in package org.example plus name whose filter takes the given action
     * with the default category and image data, so a query for sharing images finds it.
     */
    private static void app(String name, String action) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName("org.example." + name, "org.example." + name + ".Send");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(component, filter);
    }

    /**
     * The screen splits the offered apps over two rows, so their counts are summed.
     */
    private static int apps(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.app_recyclerview1)).getAdapter().getItemCount()
                + ((RecyclerView) screen.findViewById(R.id.app_recyclerview2)).getAdapter().getItemCount();
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void theTappedAppGetsTheSelectedFiles() throws Exception {
        app("one", Intent.ACTION_SEND);
        app("many", Intent.ACTION_SEND_MULTIPLE);
        long now = System.currentTimeMillis();
        Screens.picture("Pictures/Trip/beach.jpg", Color.BLUE, now);
        Screens.picture("Pictures/Trip/boat.jpg", Color.GREEN, now - Screens.DAY);
        Screens.sync();
        // The pictures are a day apart, so each of the Trip album's first two day groups holds one
        // of them.
        List<MediaItem> items = new ArrayList<>(MediaDbManager.getInstance().getGroupedItems(Screens.album("Trip")).get(0).getItems());
        items.addAll(MediaDbManager.getInstance().getGroupedItems(Screens.album("Trip")).get(1).getItems());
        // The screen is handed this same object, so its taps show up in selection, as the later
        // size check relies on.
        SelectionManager selection = new SelectionManager();
        selection.replaceSelected(items);

        Screens.appStarted();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.start(host, items, selection);
        // The intent the host started builds the share screen, as a real start would.
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Screens.idle();
        assertEquals(screen.getString(R.string.share_selected_count, 2), ((TextView) screen.findViewById(R.id.select_count)).getText().toString());
        // With two files selected only the ACTION_SEND_MULTIPLE app is offered.
        assertEquals("two files: the apps for several", 1, apps(screen));

        RecyclerView strip = screen.findViewById(R.id.image_recyclerview);
        // The tap on the strip's second picture deselects it, leaving one file, for which only the
        // ACTION_SEND app is offered.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.idle();
        assertEquals(1, selection.getSelected().size());
        assertEquals("one file: the apps for one", 1, apps(screen));

        RecyclerView row = screen.findViewById(R.id.app_recyclerview1);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.idle();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("org.example.one", sent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking with both grant flags ignores any other flags and requires both grants to be
        // set.
        assertEquals("the app may read and write the file", grants, sent.getFlags() & grants);

        // A RESULT_OK returned for the sent intent finishes the share screen.
        shadowOf(screen).receiveResult(sent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }
}
