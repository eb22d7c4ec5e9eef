/*
 * Drives MainActivity's gallery through GalleryDriver over three one-colour JPEGs in DCIM/Camera
 * and Pictures/Trips, and checks what each selection action does to files, media-database rows,
 * toasts, dialogs and started activities. Tests act on the scene through slot taps, long presses,
 * button texts and popup positions. Results arrive later, so tests wait with app.await on
 * conditions about files, scene mode, feed counts, toasts or rows. As the awaits use it, scene
 * mode 0 is the album home, 1 an open album grid and 2 a single photo. Each test ends with
 * app.finish.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.gallery.browser.GalleryDriver;
import app.gallery.browser.GridScene;
import app.media.loader.MediaDataTest;
import app.media.loader.MediaDbManager;
import app.media.loader.MediaScanner;
import app.photoeditor.util.MediaStoreHelper;
import app.storage.SafeStrings;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.FavoritePathStore;
import photo.view.hd.gallery.view.PhotoInfoDialog;

/**
 * The selection actions of MainActivity's bars and their "more" lists: each hands the selected
 * photos on to FileOperations or to another screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActionsTest {
    // the "more" list of the selection bar for one photo, in its order
    private static final int MOVE = 1, COPY = 2, DETAILS = 3, SET_AS = 4, ROTATE_RIGHT = 6;
    // the floating menu on the album home, with the trash shown
    private static final int PRIVACY = 5, TRASH = 6;

    /**
     * The driver is started before each test. Its scene and main activity are kept in the next two
     * fields for shorter calls.
     */
    private GalleryDriver app;
    private GridScene scene;
    private MainActivity main;

    @Before
    public void startOnMedia() {
        TestMedia.picture("DCIM/Camera/red.jpg", Color.RED);
        TestMedia.picture("DCIM/Camera/green.jpg", Color.GREEN);
        TestMedia.picture("Pictures/Trips/blue.jpg", Color.BLUE);
        // room for the trash, where the app measures it
        ShadowStatFs.registerStats(MediaStoreHelper.externalStorageRoot, 1000000, 1000000, 1000000);
        // Started only after the pictures and the storage stats are in place.
        app = GalleryDriver.start();
        scene = app.scene;
        main = app.main;
    }

    @After
    public void finish() {
        app.finish();
    }

    private String text(int id) {
        return main.getString(id);
    }

    /** Opens the Camera album and selects its photo at the slot by a long press. */
    private File selectInCamera(int slot) {
        // Expects the Camera album at slot 0 of the home feed. The returned file is the first item
        // of the first selection group, which is the photo just pressed.
        app.tapSlot(0);
        app.await("the Camera grid", () -> scene.getMode() == 1);
        app.longPress(slot);
        return new File(scene.getSelectionGroups().get(0).mediaItems.get(0).filePath);
    }

    /** The OK of the dialog now shown. */
    private Dialog confirm() {
        // A frame is run before the dialog is read, so the dialog the tap caused is the latest
        // one. The dialog is returned so callers can still read its texts after OK.
        app.frame();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        return dialog;
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The app's media database row of the file, once the condition holds for it. */
    private MediaItem row(File file, java.util.function.Predicate<MediaItem> condition) {
        // A one-element array lets the lambda store its match. If several rows match, the last one
        // wins. await fails if no row ever matches.
        MediaItem[] found = {null};
        app.await("the row of " + file, () -> {
            for (MediaItem each : MediaDbManager.getInstance().getAllItems()) {
                if (file.getAbsolutePath().equals(each.filePath) && condition.test(each)) {
                    found[0] = each;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void openAlbum(String name) {
        // The album may reach the feed late, so the test first waits for its name, then taps its
        // slot and waits for the grid.
        app.await("the album " + name, () -> {
            for (int i = 0; i < scene.getFeed().getItemCount(); i++) {
                if (name.equals(scene.getFeed().getItem(i).name)) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < scene.getFeed().getItemCount(); i++) {
            if (name.equals(scene.getFeed().getItem(i).name)) {
                app.tapSlot(i);
                break;
            }
        }
        app.await(name + " open", () -> scene.getMode() == 1);
    }

    @Test
    public void deleteSendsThePhotoToTheTrashAndRestoreBringsItBack() {
        // the trash is off by default: a retention of 0 days, and no menu entry
        AppSettings.getInstance().setTrashTime(30);
        // hideTrash false puts the trash in the floating menu at position TRASH.
        AppConfig.thumbnailSize = 30;
        AppConfig.hideTrash = false;
        File photo = selectInCamera(0);
        // In select mode, tapping slot 1 adds the second photo, so two photos go to the trash,
        // which later counts 2.
        app.tapSlot(1);
        app.tapButton(text(R.string.delete));
        confirm();
        // A trashed file keeps its folder, and its name becomes SafeStrings.convertName(name,
        // true). Restoring applies convertName with false.
        File trashed = new File(photo.getParentFile(), SafeStrings.convertName(photo.getName(), true));
        app.await("the photos in the trash", () -> !photo.exists() && trashed.exists()
                && ShadowToast.showedToast(text(R.string.delete_success)));

        // the albums are read again when the app comes back
        app.leaveFor(1000);
        app.home();
        app.openFloatingMenu();
        app.tapPopupItem(TRASH);
        // -100 is the album id of the trash view, and a feed count of 2 means both deleted photos
        // are there.
        app.await("the trash with the photos", () -> scene.getMode() == 1
                && app.openAlbumId() == -100L && scene.getFeed().getItemCount() == 2);
        // part of the trash: the restored photo leaves the trash view at once
        app.longPress(0);
        String restored = scene.getSelectionGroups().get(0).mediaItems.get(0).filePath;
        File back = new File(photo.getParentFile(), SafeStrings.convertName(new File(restored).getName(), false));
        app.tapButton(text(R.string.main_restore));
        Dialog restore = confirm();
        assertEquals(text(R.string.main_restore), shown(restore, R.id.dialog_title));
        assertEquals(text(R.string.msg_restore), shown(restore, R.id.dialog_message));
        // Only the restored photo leaves the trash view. The single remaining item must have a
        // different path from the restored file.
        app.await("one photo back, one left in the trash", () -> back.exists() && scene.getFeed().getItemCount() == 1
                && !scene.getFeed().getItem(0).getItems().get(0).filePath.equals(back.getPath()));
        app.await("the header counting one", () -> app.title().endsWith("(1)"));
        // The restored file must get a media-database row again.
        row(back, any -> true);

        // the last one deleted for good: the trash opened again is empty
        app.longPress(0);
        File last = new File(scene.getSelectionGroups().get(0).mediaItems.get(0).filePath);
        app.tapButton(text(R.string.delete));
        confirm();
        // Deleting inside the trash removes the file for good. The trash is then empty, so the
        // scene returns to the album home.
        app.await("the last photo gone, the album home back", () -> !last.exists() && scene.getMode() == 0);
        app.openFloatingMenu();
        app.tapPopupItem(TRASH);
        // The empty trash shows "(0)" in its title. allMatch is true on an empty set, and any item
        // left in the selected set must have mediaId -1.
        app.await("the trash empty", () -> scene.getMode() == 1 && app.openAlbumId() == -100L && app.title().endsWith("(0)")
                && scene.getFeed().getSelectedSet().getItems().stream().allMatch(item -> item.mediaId == -1L));
    }

    @Test
    public void hideMovesThePhotoToThePrivateAlbumAndUnhideBringsItBack() {
        // With a safe password stored, hiding goes ahead straight away instead of asking for a
        // password first.
        AppSettings.getInstance().setSafePassword("1234");
        File photo = selectInCamera(0);
        app.tapButton(text(R.string.encrypt));
        // A hidden file is renamed the same way as a trashed one: convertName with true, in the
        // same folder.
        File hidden = new File(photo.getParentFile(), SafeStrings.convertName(photo.getName(), true));
        app.await("the photo hidden", () -> !photo.exists() && hidden.exists()
                && ShadowToast.showedToast(text(R.string.hide_success)));

        app.leaveFor(1000);
        // unlocked already (the lock pads have tests of their own)
        AppConfig.privacyUnlocked = true;
        app.home();
        app.openFloatingMenu();
        app.tapPopupItem(PRIVACY);
        // The private album opens in privacy mode with the one hidden photo.
        app.await("the private album with the photo", () -> scene.getMode() == 1 && scene.isPrivacyMode()
                && scene.getFeed().getItemCount() == 1);
        app.longPress(0);
        app.tapButton(text(R.string.un_encrypt));
        app.await("the photo back", () -> photo.exists() && !hidden.exists());
    }

    @Test
    public void anActionWithNothingSelectedOnlySaysSo() {
        // Deselect all leaves nothing selected. After that, delete only shows the R.string.toast
        // toast and no dialog, share starts nothing, and the file is untouched.
        File photo = selectInCamera(0);
        app.tapButton(text(R.string.deselect_all));
        app.tapButton(text(R.string.delete));
        assertEquals(text(R.string.toast), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
        app.tapButton(text(R.string.share));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(photo.exists());
    }

    @Test
    public void shareSendsFileProviderUrisOfTheSelection() {
        selectInCamera(0);
        // Sharing one photo gives ACTION_SEND with a content Uri under the file-provider authority
        // and the read-grant flag.
        app.tapButton(text(R.string.share));
        Intent one = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        Uri stream = one.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(text(R.string.file_provider_authorities), stream.getAuthority());
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        app.longPress(0);
        // Two photos are now selected, so sharing gives ACTION_SEND_MULTIPLE with a jpeg type.
        app.tapSlot(1);
        app.tapButton(text(R.string.share));
        Intent two = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
        ArrayList<Uri> streams = two.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("image/jpeg", two.getType());
        for (Uri each : streams) {
            // Each Uri is mapped back to a file by dropping its first path segment and resolving
            // the rest under external storage. For example, "/x/DCIM/Camera/red.jpg" becomes
            // DCIM/Camera/red.jpg.
            File shared = new File(Environment.getExternalStorageDirectory(), each.getPath().replaceFirst("^/[^/]+/", ""));
            assertTrue(shared.exists());
            row(shared, any -> true);
        }
    }

    @Test
    public void favouriteTakesThePhotoToFavoriteAndUnfavouriteBackToItsFolder() {
        File photo = selectInCamera(0);
        MediaItem item = scene.getSelectionGroups().get(0).mediaItems.get(0);
        app.tapButton(text(R.string.favorite));
        confirm();
        // Favouriting moves the file under its own name to DCIM/Favorite, and its row's bucket
        // becomes "Favorite".
        File favourite = new File(Environment.getExternalStorageDirectory(), "DCIM/Favorite/" + photo.getName());
        app.await("the photo in Favorite", favourite::exists);
        assertTrue(!photo.exists());
        assertEquals("Favorite", row(favourite, any -> true).getBucketName());
        // FavoritePathStore keeps the original folder under the key mediaId followed by the file
        // name. Unfavouriting later puts the file back in that folder.
        assertEquals(photo.getParent(), FavoritePathStore.getPath(item.mediaId + photo.getName(), ""));

        app.leaveFor(1000);
        app.home();
        openAlbum("Favorite");
        app.longPress(0);
        app.tapButton(text(R.string.un_favorite));
        // The confirmation shown for unfavouriting carries the back tip in its second message.
        assertEquals(text(R.string.unFavotire_back_tip), shown(confirm(), R.id.dialog_message2));
        app.await("the photo in its folder", photo::exists);
        assertTrue(!favourite.exists());
        assertEquals("Camera", row(photo, any -> true).getBucketName());
    }

    @Test
    public void editAndCollageOfAPhotoOpenTheEditorScreens() {
        // The first tap opens the Camera album and the second opens its first photo, which is
        // scene mode 2.
        app.tapSlot(0);
        app.tapSlot(0);
        app.await("a photo", () -> scene.getMode() == 2);
        String shown = scene.getFirstSelectedItem().filePath;
        app.tapButton(text(R.string.edit));
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(Uri.parse("file://" + shown), edit.intent.getData());

        app.tapButton(text(R.string.collage));
        ShadowActivity.IntentForResult collage = shadowOf(main).getNextStartedActivityForResult();
        // Collage is started by class name, with SELECTED_PATH holding only the shown path.
        // DCIM/Collage exists afterwards.
        assertEquals("com.prisario.photoeditor.activity.PictureSelectActivity", collage.intent.getComponent().getClassName());
        assertEquals(Arrays.asList(shown), collage.intent.getStringArrayListExtra("SELECTED_PATH"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Collage").isDirectory());
    }

    @Test
    public void copyAndMoveTakeTheFolderChosenOnThePasteScreen() {
        File trips = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips");
        File photo = selectInCamera(0);
        app.tapButton(text(R.string.more));
        app.tapPopupItem(COPY);
        // Copy starts PasteActivity for a result with request code 120. Its reply is given by hand
        // with the folder in "path" and operation 3; the move below uses operation 4.
        ShadowActivity.IntentForResult paste = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PasteActivity.class.getName(), paste.intent.getComponent().getClassName());
        assertEquals(120, paste.requestCode);
        shadowOf(main).receiveResult(paste.intent, Activity.RESULT_OK, new Intent()
                .putExtra("path", trips.getPath()).putExtra("operation", 3));
        confirm();
        app.await("a copy in Trips", () -> new File(trips, photo.getName()).exists());
        // A copy leaves the original file in place.
        assertTrue(photo.exists());
        // the copy's media-store row comes in with the sync that the media-store observer starts
        row(new File(trips, photo.getName()), each -> "Trips".equals(each.getBucketName()));
        row(photo, any -> true);

        File moved = new File(Environment.getExternalStorageDirectory(), "Pictures/Moved");
        app.home();
        File second = selectInCamera(0);
        app.tapButton(text(R.string.more));
        app.tapPopupItem(MOVE);
        paste = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(paste.intent, Activity.RESULT_OK, new Intent()
                .putExtra("path", moved.getPath()).putExtra("operation", 4));
        confirm();
        // A move leaves no file behind, and the moved file's row gets the bucket "Moved".
        app.await("the photo moved", () -> new File(moved, second.getName()).exists() && !second.exists());
        row(new File(moved, second.getName()), each -> "Moved".equals(each.getBucketName()));
    }

    @Test
    public void moreListRotatesShowsDetailsAndSetsAs() {
        File photo = selectInCamera(0);
        app.tapButton(text(R.string.more));
        app.tapPopupItem(ROTATE_RIGHT);
        // Rotating right writes an orientation of 90 into the photo's MediaStore row.
        app.await("the orientation written", () -> orientationOf(photo) == 90);

        // A long press selects a photo again before the next actions.
        app.longPress(0);
        app.tapButton(text(R.string.more));
        app.tapPopupItem(DETAILS);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoInfoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        app.tapButton(text(R.string.more));
        app.tapPopupItem(SET_AS);
        // Set-as wraps ACTION_ATTACH_DATA in a chooser. The data is a file-provider Uri that ends
        // with the photo's name, and the file itself stays where it was.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(text(R.string.file_provider_authorities), attach.getData().getAuthority());
        assertTrue(attach.getData().getPath().endsWith("/" + photo.getName()));
        assertTrue(photo.exists());
        row(photo, any -> true);
    }

    @Test
    @Config(shadows = MediaDataTest.Places.class)
    public void detailsFromAScreenAboveTheMainOneShowThePlace() {
        // The Places shadow supplies place names; this maps the picture's coordinates to "Lisbon".
        MediaDataTest.Places.put(38.7223, -9.1393, "Lisbon");
        File photo = MediaDataTest.picture("Pictures/Lisbon/tram.jpg", System.currentTimeMillis(), 38.7223, -9.1393);
        // A scan is started, and the row is awaited until it has a location.
        MediaScanner.getInstance().startLoad();
        MediaItem item = row(photo, MediaItem::hasLocation);
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent().putExtra("group_entity", Screens.album("Lisbon"))).setup().get();
        // The details dialog is opened from AlbumImageActivity, a screen above the main one. The
        // place text is filled in later, hence the await.
        Dialog details = DetailActivity.start(album, item);
        app.await("the place", () -> shown(details, R.id.location_details).contains("Lisbon"));
        assertEquals(photo.getPath(), shown(details, R.id.path_details));
    }

    /**
     * Reads the ORIENTATION column of the MediaStore row whose _data equals the file's path, or -1
     * when there is no such row. try-with-resources closes the cursor.
     */
    private int orientationOf(File file) {
        try (Cursor c = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.ORIENTATION}, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
