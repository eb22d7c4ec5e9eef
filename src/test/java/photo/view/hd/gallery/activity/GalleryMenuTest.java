/*
 * Drives the gallery's home screen through GalleryDriver under Robolectric with native graphics,
 * after writing three pictures and two videos to emulated storage. Each test opens the floating
 * popup with floatingMenu, which taps an entry by its position, and then checks the activity
 * started, the dialog shown, or the scene's mode and album feed. The position constants must match
 * the popup's order in the state each test is in: TRASH shares position 6 with SETTINGS and is
 * only valid once AppConfig.hideTrash is cleared. app.await waits for a labelled condition
 * wherever the app loads off the main thread.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.gallery.browser.GalleryDriver;
import app.gallery.browser.GridScene;
import app.media.loader.AlbumStore;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.StoragePaths;

/**
 * MainActivity's floating menu (the icon at the top right) and the selection actions of its
 * bars, on pictures written at run time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryMenuTest {
    // the floating menu on the album home, in its order
    private static final int SEARCH = 0, NEW_ALBUM = 3, EXCLUDE = 4, PRIVACY = 5, SETTINGS = 6;
    // with the trash shown (it is hidden by default)
    private static final int TRASH = 6;
    // on an album page
    private static final int LAYOUT = 1, SLIDE = 0, GROUP = 1;

    /**
     * Set anew before each test; scene and main are shortcuts to the driver's own scene and
     * activity.
     */
    private GalleryDriver app;
    private GridScene scene;
    private MainActivity main;

    /**
     * The storage root is set before any media is written, so the TestMedia paths resolve under
     * it.
     */
    @Before
    public void startOnMedia() {
        // the Video album's folder was fixed, as on a device, on the storage the app first saw
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.videoDir).getParentFile().getParentFile().toPath());
        // All five files exist before GalleryDriver.start, so the app starts with them already on
        // storage.
        TestMedia.picture("DCIM/Camera/red.jpg", Color.RED);
        TestMedia.picture("DCIM/Camera/green.jpg", Color.GREEN);
        TestMedia.picture("Pictures/Trips/blue.jpg", Color.BLUE);
        TestMedia.video("Skate/run.mp4", 2);
        TestMedia.video("DCIM/Video/clip_own.mp4", 2);
        app = GalleryDriver.start();
        scene = app.scene;
        main = app.main;
    }

    @After
    public void finish() {
        app.finish();
    }

    /**
     * Reads the names in feed order, so indexOf on the result gives the same position that
     * getFeed().getItem expects.
     */
    private List<String> albumNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < scene.getFeed().getItemCount(); i++) {
            names.add(scene.getFeed().getItem(i).name);
        }
        return names;
    }

    /**
     * Each call opens the menu again before tapping. Two calls in a row, as in the layout test,
     * tap one position in the first popup and another in whatever popup the second open shows.
     */
    private void floatingMenu(int item) {
        app.openFloatingMenu();
        app.tapPopupItem(item);
    }

    @Test
    public void floatingMenuOpensSearchNewAlbumAndSettings() {
        floatingMenu(SEARCH);
        // getNextStartedActivity removes the intent it returns, so the later checks in this test
        // see only the starts that follow.
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        floatingMenu(NEW_ALBUM);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("Holiday");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The confirm button starts SelectActivity for a result rather than creating the folder
        // itself.
        ShadowActivity.IntentForResult select = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectActivity.class.getName(), select.intent.getComponent().getClassName());
        // The literal request codes here and for settings are asserted as they stand, so a change
        // to MainActivity's codes must be matched in this test.
        assertEquals(20000, select.requestCode);
        // Only the suffix is checked, so the test does not depend on the storage root's absolute
        // path.
        assertTrue(select.intent.getStringExtra("key_path").endsWith("/Holiday"));

        floatingMenu(SETTINGS);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(300, settings.requestCode);
    }

    @Test
    public void aNewAlbumNameWithASlashIsRefused() {
        floatingMenu(NEW_ALBUM);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.dialog_edittext);
        // The field rejects the whole input rather than only stripping the slash: "Trip/2020"
        // becomes "", not "Trip2020".
        name.setText("Trip/2020");
        assertEquals("", name.getText().toString());

        name.setText("Trip 2020");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        ShadowActivity.IntentForResult select = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(select.intent.getStringExtra("key_path").endsWith("/Trip 2020"));
    }

    @Test
    public void floatingMenuExcludesAnAlbumFromHome() {
        // the Video album lists each video once, its own folder's too
        app.await("the Video album", () -> albumNames().contains("Video"));
        // 2 is the number of videos written in setup (Skate/run.mp4 and DCIM/Video/clip_own.mp4);
        // if the album's own folder were counted twice the count would be 3.
        assertEquals(2, scene.getFeed().getItem(albumNames().indexOf("Video")).getItemCount());
        floatingMenu(EXCLUDE);
        View excludeList = main.findViewById(R.id.ll_exclude);
        app.await("the album list", () -> excludeList.getVisibility() == View.VISIBLE);
        RecyclerView rows = main.findViewById(R.id.exclue_recycler);
        // A one-element array lets the lambda hand back the row it found, because captured locals
        // must be effectively final.
        final View[] trips = {null};
        // Only rows already attached to the RecyclerView are searched, so this also waits for the
        // list to lay out the Trips row.
        app.await("the Trips row", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if ("Trips".equals(((TextView) row.findViewById(R.id.album_item_title)).getText().toString())) {
                    trips[0] = row;
                    return true;
                }
            }
            return false;
        });
        trips[0].findViewById(R.id.exclude_switch).performClick();
        // The click is confirmed through AlbumStore's hidden list rather than the UI; the path
        // suffix is matched because the root varies.
        app.await("Trips stored as excluded", () -> {
            for (MediaSet set : AlbumStore.getInstance().getHiddenAlbums()) {
                if (set.path.endsWith("/Trips")) {
                    return true;
                }
            }
            return false;
        });

        app.back();
        // Back is pressed twice: the first press leaves the exclude list open, and only the second
        // hides it.
        assertEquals("the first back closes the menu", View.VISIBLE, excludeList.getVisibility());
        app.back();
        assertEquals(View.GONE, excludeList.getVisibility());
        // Camera must also be present, so an empty feed in the middle of a reload cannot satisfy
        // the wait.
        app.await("home without Trips", () -> !albumNames().contains("Trips") && albumNames().contains("Camera"));
        // the Video album lists its videos once after the list closes
        app.await("the Video album", () -> albumNames().contains("Video"));
        assertEquals(2, scene.getFeed().getItem(albumNames().indexOf("Video")).getItemCount());
        // and home has its floating menu again
        floatingMenu(SEARCH);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHideTrashSettingHidesTheTrashAlbumOnHome() {
        // The trash album's name is read from resources, so the check follows the app's locale.
        String trash = main.getString(R.string.trash);
        // The feed settles before the first check, so an empty feed cannot pass the "no trash"
        // half of it.
        app.settle();
        assertTrue(albumNames().contains("Camera") && !albumNames().contains(trash));
        floatingMenu(SETTINGS);
        // Robolectric does not launch the started activity, so the settings screen is built here
        // directly.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // The switch starts in the hidden state, so a single click is what makes the trash appear
        // on home.
        settings.get().findViewById(R.id.hide_trash_bin_switch).performClick();
        // The settings screen goes through the rest of its lifecycle before the home feed is
        // checked.
        settings.pause().stop().destroy();
        app.await("home with the trash", () -> albumNames().contains(trash));
    }

    @Test
    public void floatingMenuOpensTheTrashAndThePrivateAlbum() {
        // Clearing the flag first puts the trash entry at position 6 in the popup that opens next.
        AppConfig.hideTrash = false;
        floatingMenu(TRASH);
        // The mode and album id values are asserted as they stand; the back press below returns
        // the scene to mode 0.
        app.await("the trash", () -> scene.getMode() == 1 && app.openAlbumId() == -100L);
        app.back();
        app.await("home", () -> scene.getMode() == 0);

        floatingMenu(PRIVACY);
        app.await("the private album's lock", () -> scene.getMode() == 5
                && app.openAlbumId() == -200L);
    }

    @Test
    public void layoutSwitchesAnAlbumBetweenGridAndTimeStacks() {
        // Slot 0 is the first album on home, which the wait below labels as the Camera grid.
        app.tapSlot(0);
        app.await("the Camera grid", () -> scene.getMode() == 1);
        floatingMenu(LAYOUT);
        // GROUP is tapped in the popup that opens after LAYOUT; SLIDE later uses that same second
        // popup to return to mode 1.
        floatingMenu(GROUP);
        app.await("time stacks", () -> scene.getMode() == 3);
        floatingMenu(LAYOUT);
        floatingMenu(SLIDE);
        app.await("the grid", () -> scene.getMode() == 1);
    }
}
