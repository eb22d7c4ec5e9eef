/*
 * Tests the photo editor's host activity as the gallery reaches it, with a media store provider
 * installed before each test. The first test opens a picture through the gallery preview's edit
 * button, checks the editor loaded it at full size, then saves it and follows the share intent to
 * the written file, checking its folder, size and media store entry. The second runs the gallery's
 * collage action first and checks that a later editor save still goes to Pictures.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.junit.Before;

import android.database.Cursor;
import android.provider.MediaStore;

import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.activity.PhotoPreviewActivity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.FileOperations;

import java.io.File;
import java.util.ArrayList;

import app.photo.editor.R;
import app.photo.editor.edit.EditSession;

/** The editor's host: open, save, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    @Before
    public void installMediaStore() {
        TestMedia.installProvider();
    }

    @Test
    public void editActionOpensThePictureAndSaveWritesANewScannedFile() throws Exception {
        // From the checks below, makePicture's file is 200×100.
        File picture = makePicture("edit.jpg");
        // the gallery's preview of the picture, and its edit button
        MediaItem item = new MediaItem();
        item.filePath = picture.getAbsolutePath();
        item.mimeType = "image/jpeg";
        ArrayList<MediaItem> list = new ArrayList<>();
        list.add(item);
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        // The preview intent this call starts, with the one-item list and index 0, is what the
        // preview activity is built from.
        PhotoPreviewActivity.startPreview(gallery, list, null, 0);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // the preview drops a click within half a second of the last one (of any test in this JVM)
        waitFor(() -> preview.findViewById(R.id.imagePager_edit).performClick()
                && shadowOf(preview).peekNextStartedActivity() != null);
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), intent.getComponent().getClassName());
        // The edit intent carries the picture as a file Uri in its data.
        assertEquals(Uri.fromFile(picture), intent.getData());

        PhotoEditorActivity editor = open(PhotoEditorActivity.class, intent);
        // The editor loads its bitmap into the EditSession singleton without scaling it down.
        Bitmap shown = EditSession.getInstance().getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());

        editor.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("path"));
        assertTrue(saved.isFile());
        // A new file goes to Pictures on external storage, never over the source picture.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures"), saved.getParentFile());
        assertNotEquals(picture, saved);
        Bitmap written = decode(saved);
        assertEquals(200, written.getWidth());
        assertEquals(100, written.getHeight());
        // the gallery's media store lists the new file
        try (Cursor cursor = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "_data=?", new String[]{saved.getAbsolutePath()}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void saveAfterTheGalleryOpenedTheCollageStaysInPictures() throws Exception {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        // With an empty list, the collage action only starts the picker; any save folder it sets
        // for collages must not carry over to the editor.
        FileOperations.makeCollage(gallery, new ArrayList<MediaItem>());
        assertEquals(PictureSelectActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        PhotoEditorActivity editor = openEditor(makePicture("after-collage.jpg"));
        editor.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        File saved = new File(shadowOf(editor).getNextStartedActivity().getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures"), saved.getParentFile());
    }

    /**
     * Compares through equals, which for File compares the paths.
     */
    private static void assertNotEquals(Object a, Object b) {
        assertFalse(a.equals(b));
    }
}
