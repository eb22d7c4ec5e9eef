/*
 * Each test writes small JPEG files under external storage, wraps them in task items and runs one
 * job through the TaskManager singleton. setUp gives that singleton this test's application and
 * the hidden folder path and file name. run picks the TaskManager check method for a job name and
 * blocks in await until the main looper has delivered onItemsChecked. The jobs write their results
 * back into the item, so targetPath is read afterwards as the final path. The assertions then look
 * at the disk, at MediaStore rows through inMediaStore, and at task rows through getAllFiles and
 * getFiles(false).
 */
package app.file.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.file.model.DocumentItem;
import app.file.model.FileEntity;
import app.file.model.FileItem;
import app.file.model.FolderItem;
import app.storage.SafeStrings;
import photo.view.hd.gallery.TestMedia;

/**
 * The file jobs of the task layer on files written here: copy, move, rename, trash and restore,
 * delete for good, hide and unhide, rotate a hidden item. Each checks the files on disk, the media store rows and the hidden table.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {

    /**
     * Robolectric gives each test a new application, so it is fetched again in setUp.
     */
    private Application app;
    /**
     * Source folder for the pictures; hidden items stay in it under a coded name.
     */
    private File camera;

    /** What a task run reported on the main thread. */
    private static class Result extends CheckTaskRunner.ResultListener {
        /**
         * Null until onItemsChecked runs; await polls this field to know the task ended.
         */
        List<FileItem> passed;
        List<FileItem> failed;
        /**
         * Only the rename test reads this; it is set by onPathsChecked, which alone does not end
         * await.
         */
        List<String> passedPaths;

        @Override
        public void onPathsChecked(List<String> passed, List<String> notPassed) {
            passedPaths = passed;
        }

        @Override
        public void onItemsChecked(List<FileItem> passed, List<FileItem> notPassed) {
            this.passed = passed;
            this.failed = notPassed;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.installProvider();
        // The singleton is set up again on each test so that it uses this test's application and
        // these hidden settings.
        TaskManager.getInstance().init(app)
                .setHiddenFolderPath(Environment.getExternalStorageDirectory() + "/GalleryAndroid3D/Hide_File/")
                .setHiddenFileName(".hide_image");
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
    }

    /**
     * Writes a 4 by 3 RGB JPEG; the hide test later expects width 4 in the hidden row. The folder
     * is made first so ImageIO has a place to write.
     */
    private File picture(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff0000);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * Only sourcePath is set; each test fills in the job's other fields.
     */
    private static FileItem item(File file) {
        FileItem item = new FolderItem();
        item.sourcePath = file.getPath();
        return item;
    }

    /** Waits for the task thread and runs its main-thread callbacks. */
    private static void await(Result result) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds of real time; each round idles the main
        // looper so callbacks posted by the task thread can run.
        for (int i = 0; i < 500 && result.passed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("task finished", result.passed);
    }

    /**
     * The job name only selects the TaskManager method; "delete" and any unknown name go to
     * checkPaths. The dialog launcher is null here.
     */
    private Result run(String job, FileItem item) throws InterruptedException {
        Result result = new Result();
        // A mutable list holding just the one item.
        List<FileItem> items = new ArrayList<>(Collections.singletonList(item));
        switch (job) {
            case "copy":
                TaskManager.getInstance().checkFiles(items, result, null);
                break;
            case "move":
                TaskManager.getInstance().checkBothPaths(items, result, null);
                break;
            case "rename":
                // Rename takes the single item, not the list.
                TaskManager.getInstance().checkFolder(item, result, null);
                break;
            case "trash":
                TaskManager.getInstance().checkMedia(items, result, null);
                break;
            case "hide":
                TaskManager.getInstance().checkHidden(items, result, null);
                break;
            default:
                TaskManager.getInstance().checkPaths(items, result, null);
        }
        await(result);
        return result;
    }

    /**
     * True only when exactly one row in the external Files table has this _data path, so zero or
     * duplicate rows both give false.
     */
    private boolean inMediaStore(String path) {
        Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data=?", new String[]{path}, null);
        try {
            return cursor != null && cursor.getCount() == 1;
        } finally {
            // Closed in finally so the cursor is released even when the count check throws.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Linear search by dataPath; returns null when no row matches.
     */
    private static FileEntity row(List<FileEntity> rows, String path) {
        for (FileEntity row : rows) {
            if (path.equals(row.dataPath)) return row;
        }
        return null;
    }

    @Test
    public void copyToAlbumGivesATakenNameANewOne() throws Exception {
        File source = picture(camera, "a.jpg");
        File album = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");

        FileItem first = item(source);
        first.targetPath = album.getPath();
        // After the job, targetPath holds the file path of the copy, not the album folder.
        assertEquals(1, run("copy", first).passed.size());
        FileItem second = item(source);
        second.targetPath = album.getPath();
        // The same source copied to the same album again does not overwrite a.jpg; it becomes
        // a_1.jpg.
        assertEquals(1, run("copy", second).passed.size());

        File copy = new File(album, "a.jpg");
        File copy1 = new File(album, "a_1.jpg");
        assertEquals(copy.getPath(), first.targetPath);
        assertEquals(copy1.getPath(), second.targetPath);
        // The renamed copy must hold the source's bytes exactly.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy1.toPath()));
        assertTrue(source.exists());
        assertTrue(inMediaStore(copy.getPath()));
        assertTrue(inMediaStore(copy1.getPath()));
    }

    @Test
    public void moveLeavesNothingBehindAndRefusesItsOwnFolder() throws Exception {
        File source = picture(camera, "b.jpg");
        File album = new File(Environment.getExternalStorageDirectory(), "Pictures/Moved");
        FileItem item = item(source);
        item.targetPath = album.getPath();

        // Move writes the file path in the album back into targetPath, as copy does.
        assertEquals(1, run("move", item).passed.size());
        File moved = new File(album, "b.jpg");
        assertEquals(moved.getPath(), item.targetPath);
        assertTrue(moved.exists());
        assertFalse(source.exists());
        assertTrue(inMediaStore(moved.getPath()));
        assertFalse(inMediaStore(source.getPath()));

        FileItem again = item(moved);
        again.targetPath = album.getPath();
        // Moving a file into the folder it is already in is reported as failed and leaves the file
        // in place.
        assertEquals(1, run("move", again).failed.size());
        assertTrue(moved.exists());
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesEmptyOrTakenNames() throws Exception {
        File source = picture(camera, "c.jpg");
        picture(camera, "taken.jpg");

        // A plain FileItem; newName carries no extension and the rename keeps .jpg.
        FileItem item = new FileItem();
        item.sourcePath = source.getPath();
        item.newName = "holiday";
        Result result = run("rename", item);
        // The passed path is the source path from before the rename, not the new one.
        assertEquals(Collections.singletonList(source.getPath()), result.passedPaths);
        File renamed = new File(camera, "holiday.jpg");
        assertTrue(renamed.exists());
        assertFalse(source.exists());
        assertTrue(inMediaStore(renamed.getPath()));

        FileItem empty = new FileItem();
        empty.sourcePath = renamed.getPath();
        empty.newName = "";
        // An empty name fails and leaves the file as it was.
        assertEquals(1, run("rename", empty).failed.size());

        FileItem taken = new FileItem();
        taken.sourcePath = renamed.getPath();
        taken.newName = "taken";
        // A name that another file in the folder already has fails too.
        assertEquals(1, run("rename", taken).failed.size());
        assertTrue(renamed.exists());
    }

    @Test
    public void trashThenRestoreBringsTheFileBack() throws Exception {
        File source = picture(camera, "d.jpg");
        assertTrue(inMediaStore(source.getPath()));

        FileItem trash = item(source);
        // recycle true sends the item to the trash; recycle false on the same job restores it.
        trash.recycle = true;
        trash.dateTaken = 1234L;
        assertEquals(1, run("trash", trash).passed.size());
        // The trash location is only known from targetPath after the job.
        File trashed = new File(trash.targetPath);
        assertTrue(trashed.exists());
        assertFalse(source.exists());
        assertFalse(trashed.getName().contains("."));
        assertFalse(inMediaStore(source.getPath()));
        // getAllFiles still lists trashed rows, while getFiles(false) leaves them out.
        FileEntity row = row(TaskManager.getInstance().getAllFiles(), trashed.getPath());
        assertNotNull(row);
        assertTrue(row.trashTime > 0);
        // The row keeps the original display name even though the trashed file has a name without
        // a dot.
        assertEquals("d.jpg", row.displayName);
        assertNull(row(TaskManager.getInstance().getFiles(false), trashed.getPath()));

        FileItem restore = item(trashed);
        restore.recycle = false;
        assertEquals(1, run("trash", restore).passed.size());
        // Restore puts the file back at the path it came from.
        assertEquals(source.getPath(), restore.targetPath);
        assertTrue(source.exists());
        assertFalse(trashed.exists());
        assertNull(row(TaskManager.getInstance().getAllFiles(), trashed.getPath()));
        assertTrue(inMediaStore(source.getPath()));
    }

    @Test
    public void deleteForGoodRemovesTheTrashedFileAndItsRow() throws Exception {
        File source = picture(camera, "e.jpg");
        FileItem trash = item(source);
        trash.recycle = true;
        // Its result is not checked here; only the trash location in targetPath is needed.
        run("trash", trash);
        File trashed = new File(trash.targetPath);

        // The "delete" job on a trashed file removes both the file and its row.
        assertEquals(1, run("delete", item(trashed)).passed.size());
        assertFalse(trashed.exists());
        assertNull(row(TaskManager.getInstance().getAllFiles(), trashed.getPath()));
    }

    @Test
    public void deleteOfAMissingFileFails() throws Exception {
        // This file is never written, so the delete job reports it as failed.
        Result result = run("delete", item(new File(camera, "missing.jpg")));
        assertEquals(0, result.passed.size());
        assertEquals(1, result.failed.size());
    }

    @Test
    public void hideThenUnhideMovesTheRowBetweenMediaStoreAndHideTable() throws Exception {
        File source = picture(camera, "f.jpg");
        FileItem hide = item(source);
        // encrypt true on the hide job hides the item; rotation and address are stored in the row
        // as orientation and location.
        hide.encrypt = true;
        hide.rotation = 90;
        hide.address = "Harbour";
        assertEquals(1, run("hide", hide).passed.size());
        File hidden = new File(hide.targetPath);
        assertEquals(camera, hidden.getParentFile());
        // The hidden name is the source name coded by SafeStrings.convertName(..., true), kept in
        // the same folder.
        assertEquals(SafeStrings.convertName("f.jpg", true), hidden.getName());
        assertFalse(source.exists());
        assertFalse(inMediaStore(source.getPath()));
        FileEntity row = row(TaskManager.getInstance().getFiles(false), hidden.getPath());
        assertNotNull(row);
        assertTrue(row.encryptTime > 0);
        assertTrue(row.isEncryptFile);
        assertEquals(90, row.orientation);
        assertEquals("Harbour", row.location);
        // Width 4 is the width of the image written by picture.
        assertEquals(4, row.width);

        // A hidden item goes to the trash and back by its row only.
        FileItem trash = item(hidden);
        // encrypted marks the item as already hidden; for such an item trash and restore change
        // only its row, and the file stays.
        trash.encrypted = true;
        trash.recycle = true;
        run("trash", trash);
        assertTrue(hidden.exists());
        assertNull(row(TaskManager.getInstance().getFiles(false), hidden.getPath()));
        assertNotNull(row(TaskManager.getInstance().getAllFiles(), hidden.getPath()));
        // The same item is reused with recycle false to restore the row.
        trash.recycle = false;
        run("trash", trash);
        assertNotNull(row(TaskManager.getInstance().getFiles(false), hidden.getPath()));

        FileItem unhide = item(hidden);
        // encrypt false on the hide job unhides, decoding the name and putting the file back at
        // its source path.
        unhide.encrypt = false;
        assertEquals(1, run("hide", unhide).passed.size());
        assertEquals(source.getPath(), unhide.targetPath);
        assertTrue(source.exists());
        assertFalse(hidden.exists());
        assertNull(row(TaskManager.getInstance().getFiles(false), hidden.getPath()));
        assertTrue(inMediaStore(source.getPath()));
    }

    @Test
    public void rotatingAHiddenItemKeepsTheOrientationInTheHideTable() throws Exception {
        File source = picture(camera, "g.jpg");
        FileItem hide = item(source);
        hide.encrypt = true;
        run("hide", hide);

        // The entity carries the hidden path and 3 by 4 sizes for the 270 degree turn; processFile
        // must return true, and the hide-table row must then hold orientation 270 and width 3.
        FileEntity entity = new FileEntity();
        entity.dataPath = hide.targetPath;
        entity.width = 3;
        entity.height = 4;
        assertTrue(TaskManager.getInstance().processFile(entity, 270));
        FileEntity row = row(TaskManager.getInstance().getFiles(false), hide.targetPath);
        assertEquals(270, row.orientation);
        assertEquals(3, row.width);
    }

    @Test
    public void hiddenNamesDecodeBackAndRefuseOtherNames() {
        // Names with several dots, a space and non-ASCII letters must all survive coding and
        // decoding.
        for (String name : new String[]{"a.jpg", "IMG 2024.01.01.mp4", "Fotografía_ü.png"}) {
            String coded = SafeStrings.convertName(name, true);
            assertFalse(coded.contains("."));
            // The coded name is already in lower case.
            assertEquals(coded.toLowerCase(), coded);
            assertEquals(name, SafeStrings.convertName(coded, false));
        }
        // Decoding a name that was not produced by coding gives null.
        assertNull(SafeStrings.convertName("a.jpg", false));
        assertNull(SafeStrings.convertName("abc", false));
    }

    @Test
    public void hidingAVideoRecordsItsType() throws Exception {
        File video = new File(camera, "clip.mp4");
        // Eight bytes under an .mp4 name stand in place of a picture here.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        // A DocumentItem is used here rather than a FolderItem.
        FileItem hide = new DocumentItem();
        hide.sourcePath = video.getPath();
        hide.encrypt = true;
        assertEquals(1, run("hide", hide).passed.size());
        // The hidden row of this .mp4 is expected to have infoType 1.
        assertEquals(1, row(TaskManager.getInstance().getFiles(false), hide.targetPath).infoType);
    }
}
