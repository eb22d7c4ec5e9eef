/*
 * setUp grants the storage permissions, mounts external storage, installs the test media provider
 * and points TaskManager at a hidden folder and file name. picture() writes a small JPEG into
 * DCIM/Camera and inserts its row straight into the MediaDbManager database. The row(...) and
 * hideRow lookups read back the media rows and TaskManager's file entries. Most jobs finish on
 * other threads, so waitFor idles the main looper and polls until the expected state appears. The
 * tests share the database, the static nextId counter and the AppSettings passwords across runs.
 */
package photo.view.hd.gallery.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.file.model.FileEntity;
import app.file.task.TaskManager;
import app.media.loader.MediaDbManager;
import app.media.loader.MediaScanner;
import app.photoeditor.util.MediaStoreHelper;
import app.storage.SafeStrings;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.SetPasswordActivtiy;
import photo.view.hd.gallery.entity.MediaItem;

/**
 * The gallery's file jobs through FileOperations, on pictures written here and known to the
 * app's media database: copy, move, rename, rotate, delete to the trash, delete for good, purge of
 * expired trash, hide and unhide. Each checks the file on disk and the database rows afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFileOperationsTest {

    /**
     * app is the Robolectric application, which serves as the context for each operation; camera
     * is the DCIM/Camera folder where picture() writes its files.
     */
    private Application app;
    private File camera;
    /** The database outlives a test (its manager is a process-wide singleton): ids stay unique. */
    private static long nextId = 1000;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted on the application shadow, so the file jobs take
        // the path where access is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Room for the trash, measured where the app measures it.
        ShadowStatFs.registerStats(MediaStoreHelper.externalStorageRoot, 1000000, 1000000, 1000000);
        // The provider is installed before TaskManager is set up, so each test has a media store
        // in place.
        TestMedia.installProvider();
        // The hidden folder path and file name are set on each run, so hide and trash jobs work in
        // a known place under external storage.
        TaskManager.getInstance().init(app)
                .setHiddenFolderPath(Environment.getExternalStorageDirectory() + "/GalleryAndroid3D/Hide_File/")
                .setHiddenFileName(".hide_image");
        AppConfig.thumbnailSize = 30;
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    }

    /** A picture on disk with its row in the app's media database. */
    private MediaItem picture(String name) throws Exception {
        // The camera folder is created on demand, because external storage starts empty in each
        // test.
        camera.mkdirs();
        File file = new File(camera, name);
        // ImageIO writes a 4 by 3 JPEG whose pixels are all zero, which gives a black picture; the
        // row below records the same width and height.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", file);
        MediaItem item = new MediaItem();
        // The id is taken from the static counter and then incremented, so rows left over from
        // earlier tests in the shared database never share an id.
        item.setMediaId(nextId++);
        item.filePath = file.getPath();
        item.setMimeType("image/jpeg");
        // The bucket id is the hash of the lowercased folder path; moveRecordsTheNewFolder expects
        // the same formula for the destination folder.
        item.setBucketId(camera.getPath().toLowerCase().hashCode());
        item.setBucketName(camera.getName());
        item.setWidth(4);
        item.setHeight(3);
        item.dateTaken = file.lastModified();
        // insertItems must report exactly one inserted row, otherwise the test fails here before
        // any operation runs.
        assertEquals(1, MediaDbManager.getInstance().insertItems(new ArrayList<>(Collections.singletonList(item))));
        return item;
    }

    /**
     * Builds a mutable single-item list, the form each FileOperations call here is given.
     */
    private static List<MediaItem> list(MediaItem item) {
        return new ArrayList<>(Collections.singletonList(item));
    }

    /**
     * Scans every row in order and returns the first with the given media id, or null when none
     * has it; tests use the null to wait for a row to be removed.
     */
    private static MediaItem row(long mediaId) {
        for (MediaItem row : MediaDbManager.getInstance().getAllItems()) {
            if (row.mediaId == mediaId) return row;
        }
        return null;
    }

    /**
     * Matches on dataPath and returns null when no entry has that path, which the tests use to see
     * that an entry is gone.
     */
    private static FileEntity hideRow(List<FileEntity> rows, String path) {
        for (FileEntity row : rows) {
            if (path.equals(row.dataPath)) return row;
        }
        return null;
    }

    /** Runs the main looper while the task and IO threads work, until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out: " + what);
    }

    /**
     * path must not be null, since equals is called on it; rows with a null filePath simply fail
     * to match.
     */
    private static MediaItem row(String path) {
        for (MediaItem row : MediaDbManager.getInstance().getAllItems()) {
            if (path.equals(row.filePath)) return row;
        }
        return null;
    }

    @Test
    public void copyToAlbumReachesTheMediaDatabase() throws Exception {
        MediaItem item = picture("c.jpg");
        File album = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        File copy = new File(album, "c.jpg");

        // The source item keeps its file and its row, so a copy is told apart from a move by both
        // checks below.
        assertTrue(FileOperations.copyFiles(app, list(item), null, album.getPath(), null));
        waitFor("copied", copy::exists);
        assertTrue(new File(item.filePath).exists());
        // The copy's media-store row brings it in with the next sync, which the media-store
        // observer starts on the change.
        MediaScanner.getInstance().startLoad();
        waitFor("copy in the database", () -> row(copy.getPath()) != null);
        // The new row's bucket name comes from the destination folder's name, Trip.
        assertEquals("Trip", row(copy.getPath()).getBucketName());
        assertNotNull(row(item.filePath));
    }

    @Test
    public void moveRecordsTheNewFolder() throws Exception {
        MediaItem item = picture("m.jpg");
        File album = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        File source = new File(item.filePath);
        File moved = new File(album, "m.jpg");

        assertTrue(FileOperations.moveFiles(app, list(item), null, album.getPath(), null));
        // The wait ends only once the same media id carries the new path, so the move must update
        // the row rather than replace it.
        waitFor("row moved", () -> row(item.mediaId) != null && moved.getPath().equals(row(item.mediaId).filePath));
        assertTrue(moved.exists());
        assertFalse(source.exists());
        assertEquals(album.getPath().toLowerCase().hashCode(), row(item.mediaId).getBucketId());
    }

    @Test
    public void renameChangesFileAndRowAndRefusesATakenName() throws Exception {
        MediaItem item = picture("r.jpg");
        MediaItem other = picture("taken.jpg");
        File source = new File(item.filePath);
        File renamed = new File(camera, "holiday.jpg");

        // The new name is given without an extension; taken.jpg already exists, so the call
        // returns false and the source file stays where it is.
        assertFalse(FileOperations.renameFile(app, item, "taken", null));
        assertTrue(source.exists());

        // The name holiday becomes holiday.jpg in the same folder, and the other picture's row
        // keeps its path.
        assertTrue(FileOperations.renameFile(app, item, "holiday", null));
        waitFor("row renamed", () -> renamed.getPath().equals(row(item.mediaId).filePath));
        assertTrue(renamed.exists());
        assertFalse(source.exists());
        assertEquals(other.filePath, row(other.mediaId).filePath);
    }

    @Test
    public void rotateStoresTheOrientation() throws Exception {
        MediaItem item = picture("o.jpg");
        // The rotation is checked without waiting, so the row holds the new orientation as soon as
        // the call returns. At 90 degrees the 4 by 3 size swaps to 3 by 4.
        FileOperations.rotateEntity(item, 90);
        MediaItem row = row(item.mediaId);
        assertEquals(90, row.getRotation());
        assertEquals(3, row.getWidth());
        assertEquals(4, row.getHeight());
    }

    @Test
    public void deleteSendsToTheTrashAndDeleteForGoodRemovesIt() throws Exception {
        MediaItem item = picture("t.jpg");
        File source = new File(item.filePath);
        // The trashed file stays in the same folder, under the name that SafeStrings.convertName
        // gives for t.jpg with true.
        File trashed = new File(camera, SafeStrings.convertName("t.jpg", true));

        assertTrue(FileOperations.deleteFiles(app, list(item), false, null));
        waitFor("row gone", () -> row(item.mediaId) == null);
        assertFalse(source.exists());
        assertTrue(trashed.exists());
        FileEntity trashRow = hideRow(TaskManager.getInstance().getAllFiles(), trashed.getPath());
        assertNotNull(trashRow);
        // The trash entry must carry a positive trashTime; that value is copied into the item that
        // is deleted for good below.
        assertTrue(trashRow.trashTime > 0);

        // "Delete for good" in the trash, after its confirm dialog.
        MediaItem inTrash = new MediaItem();
        inTrash.filePath = trashed.getPath();
        inTrash.setMimeType("image/jpeg");
        inTrash.trashTime = trashRow.trashTime;
        // A bare Activity is built only to host the confirm dialog that deleteMedia shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileOperations.deleteMedia(activity, list(inTrash), null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        waitFor("trashed file deleted", () -> !trashed.exists());
        // Deleting for good removes both the file and its TaskManager entry.
        assertNull(hideRow(TaskManager.getInstance().getAllFiles(), trashed.getPath()));
    }

    @Test
    public void expiredTrashIsDeletedAndFreshTrashKept() throws Exception {
        MediaItem old = picture("old.jpg");
        MediaItem fresh = picture("fresh.jpg");
        FileOperations.deleteFiles(app, list(old), false, null);
        FileOperations.deleteFiles(app, list(fresh), false, null);
        File oldTrash = new File(camera, SafeStrings.convertName("old.jpg", true));
        File freshTrash = new File(camera, SafeStrings.convertName("fresh.jpg", true));
        // both reported, so that no report reaches the next test
        waitFor("both trashed", () -> oldTrash.exists() && freshTrash.exists()
                && row(old.mediaId) == null && row(fresh.mediaId) == null);

        MediaItem oldItem = new MediaItem();
        oldItem.filePath = oldTrash.getPath();
        // Thirty-one days in milliseconds is 31 * 86,400,000 = 2,678,400,000, more than an int can
        // hold, so the long literal keeps the product from overflowing.
        oldItem.trashTime = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
        MediaItem freshItem = new MediaItem();
        freshItem.filePath = freshTrash.getPath();
        freshItem.trashTime = System.currentTimeMillis();
        List<MediaItem> trash = new ArrayList<>();
        trash.add(oldItem);
        trash.add(freshItem);
        // Both items go in one list: the old one is expected to be deleted and the fresh one to
        // stay.
        FileOperations.deleteExpiredItems(trash);
        waitFor("expired deleted", () -> !oldTrash.exists());
        assertTrue(freshTrash.exists());
    }

    @Test
    public void hidingNeedsAPasswordFirst() throws Exception {
        // Both passwords are cleared, so hideFiles returns false, starts the password screen and
        // leaves the file in place.
        AppSettings.getInstance().setSafePassword("");
        AppSettings.getInstance().setPatternSafePassword("");
        MediaItem item = picture("p.jpg");
        assertFalse(FileOperations.hideFiles(app, list(item), null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SetPasswordActivtiy.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(item.filePath).exists());
    }

    @Test
    public void hideThenUnhideMovesTheRowOutOfTheMediaDatabaseAndBack() throws Exception {
        // A safe password is set first, so the hide goes ahead instead of redirecting to the
        // password screen.
        AppSettings.getInstance().setSafePassword("1234");
        MediaItem item = picture("h.jpg");
        File source = new File(item.filePath);
        File hidden = new File(camera, SafeStrings.convertName("h.jpg", true));

        assertTrue(FileOperations.hideFiles(app, list(item), null));
        waitFor("row gone", () -> row(item.mediaId) == null);
        assertTrue(hidden.exists());
        assertFalse(source.exists());
        // The hidden file's entry is looked up in getFiles(false) by its path; its encryptTime is
        // carried into the unhide request.
        FileEntity hideRow = hideRow(TaskManager.getInstance().getFiles(false), hidden.getPath());
        assertNotNull(hideRow);

        // The unhide request is rebuilt from the original media id, bucket and encryptTime, and
        // points at the hidden path. The restored row is then expected under the same id with the
        // original path.
        MediaItem inAlbum = new MediaItem();
        inAlbum.setMediaId(item.mediaId);
        inAlbum.filePath = hidden.getPath();
        inAlbum.setMimeType("image/jpeg");
        inAlbum.setBucketId(item.getBucketId());
        inAlbum.setBucketName(item.getBucketName());
        inAlbum.encryptTime = hideRow.encryptTime;
        FileOperations.decryptFiles(app, list(inAlbum), false, null);
        waitFor("row back", () -> row(item.mediaId) != null);
        assertEquals(source.getPath(), row(item.mediaId).filePath);
        assertTrue(source.exists());
        assertFalse(hidden.exists());
        assertNull(hideRow(TaskManager.getInstance().getFiles(false), hidden.getPath()));
    }

    @Test
    public void aPictureThatCouldNotBeUnhiddenKeepsItsHiddenPath() throws Exception {
        // No file is ever written at this hidden path, so the unhide has nothing to restore.
        File hidden = new File(camera, SafeStrings.convertName("gone.jpg", true));
        MediaItem item = new MediaItem();
        item.filePath = hidden.getPath();
        item.setMimeType("image/jpeg");

        FileOperations.decryptFiles(app, list(item), false, null);
        // The failure is detected by the hide_error toast text, not by a return value; the item's
        // filePath must still be the hidden path afterwards.
        waitFor("the failure shown", () -> app.getString(R.string.hide_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(hidden.getPath(), item.filePath);
    }
}
