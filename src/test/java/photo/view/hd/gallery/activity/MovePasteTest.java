/*
 * Tests MoveActivity, which lists albums as add-to destinations below a new-album header, and
 * PasteActivity, which browses folders from the storage root and returns the one chosen. Pictures
 * are written with Screens.picture and synced into the app's media database before the app starts.
 * MoveActivity.start is called on a plain host activity, and the intent it fires is used to build
 * the screen. Copies finish off the main thread, so results on disk are awaited with
 * Screens.waitUntil. Screens.freshProcess runs before and after each test.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.media.loader.MediaDbManager;
import app.media.loader.MediaScanner;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.GalleryFolders;

/** Picking the album to add to, and the folder to paste into; a new album. */
@RunWith(RobolectricTestRunner.class)
public class MovePasteTest {

    @Before
    public void freshProcess() {
        Screens.freshProcess();
    }

    private static ListView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * A real row view is built from the adapter and the position doubles as the id, so the list's
     * click listener receives what a touch would give it.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The app's media database row of the file, or null. */
    private static MediaItem row(File file) {
        for (MediaItem each : MediaDbManager.getInstance().getAllItems()) {
            if (file.getAbsolutePath().equals(each.filePath)) {
                return each;
            }
        }
        return null;
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void theChosenAlbumReceivesTheItems() {
        // beach is the newest picture and cat is one day older, so each album has exactly one
        // item.
        long now = System.currentTimeMillis();
        File beach = Screens.picture("Pictures/Trip/beach.jpg", Color.BLUE, now);
        Screens.picture("Pictures/Home/cat.jpg", Color.RED, now - Screens.DAY);
        Screens.sync();
        // The row is read after the sync and before the app starts, so the screen gets a database
        // item.
        MediaItem item = row(beach);
        Screens.appStarted();
        // A plain host activity captures the intent MoveActivity.start fires; building the screen
        // from it carries the same extras as a real start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoveActivity.start(host, new ArrayList<>(Collections.singletonList(item)));
        MoveActivity screen = Robolectric.buildActivity(MoveActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView albums = list(screen, R.id.move_listview);
        // At least three rows are expected: the header plus the Trip and Home albums.
        assertTrue(albums.getAdapter().getCount() >= 3);

        // the header opens the new album dialog
        tap(albums, 0);
        AlertDialog newAlbum = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(newAlbum.isShowing());
        // The dialog opens with a name already filled in.
        assertFalse(((EditText) newAlbum.findViewById(R.id.dialog_edittext)).getText().toString().isEmpty());
        newAlbum.findViewById(R.id.dialog_cancel).performClick();

        int home = -1, trip = -1;
        // The search starts at 1 to skip the header. An album that is not found stays at -1, and
        // tapping that position fails.
        for (int i = 1; i < albums.getAdapter().getCount(); i++) {
            String name = ((GroupEntity) albums.getAdapter().getItem(i)).getBucketName();
            home = "Home".equals(name) ? i : home;
            trip = "Trip".equals(name) ? i : trip;
        }
        tap(albums, trip);
        // The latest dialog is still the cancelled new-album one, so tapping the source album
        // opened nothing new.
        assertFalse("the item's own album is not a destination", ShadowDialog.getLatestDialog().isShowing());

        tap(albums, home);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // The copy keeps its file name inside the destination album's folder under the storage
        // root.
        final File copied = new File(Environment.getExternalStorageDirectory(), "Pictures/Home/beach.jpg");
        Screens.waitUntil(() -> copied.isFile());
        Screens.waitUntil(screen::isFinishing);
        // The screen reports RESULT_OK only after the copy, so both waits come first.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** A new album made from the list's header receives the item. */
    @Test
    public void aNewAlbumFromTheHeaderReceivesTheItem() {
        // the app's album folder was fixed, as on a device, on the storage it first saw
        ShadowEnvironment.setExternalStorageDirectory(new File(GalleryFolders.rootDir).getParentFile().toPath());
        File beach = Screens.picture("Pictures/Trip/beach.jpg", Color.BLUE, System.currentTimeMillis());
        Screens.sync();
        Screens.appStarted();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoveActivity.start(host, new ArrayList<>(Collections.singletonList(row(beach))));
        MoveActivity screen = Robolectric.buildActivity(MoveActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        tap(list(screen, R.id.move_listview), 0);
        AlertDialog newAlbum = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) newAlbum.findViewById(R.id.dialog_edittext)).setText("Holiday");
        newAlbum.findViewById(R.id.dialog_confirm).performClick();
        // After the name is confirmed, the latest dialog is the copy confirmation, and this click
        // accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The expected location comes from GalleryFolders, so the test follows wherever the app
        // puts new albums.
        File copied = new File(GalleryFolders.getAlbumFile("Holiday"), "beach.jpg");
        Screens.waitUntil(copied::isFile);
        Screens.waitUntil(screen::isFinishing);
        // The source file remains, so adding to an album copies and does not move.
        assertTrue(beach.isFile());
        // the copy's row comes with the app's next sync of the media store
        MediaScanner.getInstance().startLoad();
        Screens.waitUntil(() -> row(copied) != null);
        assertEquals("Holiday", row(copied).getBucketName());
        // The source row still belongs to Trip, so the new row is a separate entry.
        assertEquals("Trip", row(beach).getBucketName());
    }

    @Test
    public void pasteBrowsesMakesAFolderAndReturnsThePath() {
        File root = Environment.getExternalStorageDirectory();
        Screens.picture("Pictures/Trip/beach.jpg", Color.BLUE, System.currentTimeMillis());
        Screens.appStarted();
        // The operation extra decides the label shown and is returned unchanged in the result.
        PasteActivity screen = Robolectric.buildActivity(PasteActivity.class,
                new Intent().putExtra("operation", 4)).setup().get();
        assertEquals(screen.getString(R.string.move), ((TextView) screen.findViewById(R.id.move_text)).getText().toString());
        ListView folders = list(screen, R.id.paste_grid);

        // the storage root: pasting there is refused
        tap(folders, 0);
        TextView path = screen.findViewById(R.id.paste_dir);
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        screen.findViewById(R.id.paste_here).performClick();
        assertEquals(screen.getString(R.string.select_dir), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        int pictures = -1;
        // A folder that is not found leaves -1, and the tap would fail.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("Pictures".equals(((File) folders.getAdapter().getItem(i)).getName())) {
                pictures = i;
            }
        }
        tap(folders, pictures);
        screen.findViewById(R.id.new_folder).performClick();
        AlertDialog newFolder = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) newFolder.findViewById(R.id.edit)).setText("Kept");
        newFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The folder is created through the main looper, so it is idled before the disk is
        // checked.
        Screens.idleMain();
        assertTrue(new File(root, "Pictures/Kept").isDirectory());

        screen.findViewById(R.id.paste_here).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The returned path is Pictures, not Kept, so making a folder does not move into it.
        assertEquals(new File(root, "Pictures").getAbsolutePath(), result.getStringExtra("path"));
        assertEquals(4, result.getIntExtra("operation", -1));
        assertTrue(screen.isFinishing());
    }
}
