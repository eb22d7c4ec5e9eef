/*
 * Tests saving a grid collage and leaving it with unsaved work, run on native graphics so the
 * written JPEG's pixels can be checked. Each test builds solid-colour pictures, opens the collage
 * on them and waits for the jigsaw cells to load before acting. A finished save is detected by the
 * share activity it starts, whose "path" extra names the written file. The back test covers both
 * answers of the save-or-discard dialog: discard returns the photos to the caller, save starts the
 * share screen.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.CollageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.photo.editor.R;
import app.photoeditor.util.AppPrefs;
import app.photoeditor.util.MediaStoreHelper;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import photo.view.hd.gallery.TestMedia;

/** Saving the collage, and leaving it with unsaved work. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCollageSaveTest {

    /**
     * Runs before each test, so the save test can compare the written file's parent folder against
     * this configured path.
     */
    @Before
    public void setUp() {
        useAppStorage();
        // the folder the gallery's collage action gives (ImageEditLauncher.openCollage)
        AppPrefs.getInstance().setSavePath(new File(Environment.getExternalStorageDirectory(), "DCIM/Collage").getAbsolutePath());
    }

    @Test
    public void saveWritesAJpegOfTheCollageScansItAndOpensShare() throws Exception {
        // Two 60×40 pictures, one solid red and one solid blue, so the saved collage's left and
        // right halves can be told apart by colour alone.
        File a = picture("DCIM/Camera/red.jpg", 60, 40, Color.RED);
        File b = picture("DCIM/Camera/blue.jpg", 60, 40, Color.BLUE);
        storageWithRoom();
        // Only this test queries the media store for the saved file, so only it installs the
        // provider.
        TestMedia.installProvider();
        appStarted();
        GridCollageActivity activity = openCollage(a, b);
        JigsawModelLayout jigsaw = activity.findViewById(R.id.jigsaw_layout);
        // Saving before both cells report loaded could write a collage without its photos.
        waitFor(() -> GridCollageLayoutTest.loaded(jigsaw, 2));

        // the frame is drawn where the screen lays it out, never from another thread
        boolean[] drawnOffMain = {false};
        // The probe view is a child of the collage frame, so its onDraw runs whenever the frame
        // draws its children; if saving rendered the frame on a worker thread, the flag would
        // flip.
        activity.collageFrame.addView(new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                // The |= keeps the flag true once any single draw has happened off the main
                // looper.
                drawnOffMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        });
        // Lets the probe lay out and draw once before the save starts.
        settle();
        activity.findViewById(R.id.save).performClick();
        // Saving finishes asynchronously, and the started share activity is the sign that it is
        // done; peek leaves the intent queued for getNextStartedActivity below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(drawnOffMain[0]);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("path"));
        assertTrue(saved.isFile());
        assertEquals(new File(AppPrefs.getInstance().getSavePath()).getAbsolutePath(), saved.getParent());
        // The name is IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        boolean listed = false;
        // ORs a match over every photo the media store returns, so any single entry with the saved
        // path is enough.
        for (Photo photo : MediaStoreHelper.queryAllPhotos(activity.getContentResolver())) {
            listed |= photo.getPath().equals(saved.getAbsolutePath());
        }
        assertTrue(listed);

        // the default size, the first photo on the left, the second on the right
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        // The output is square at the preferred default width, whatever the sources' 60×40 size.
        assertEquals(AppPrefs.getInstance().getDefaultWidth(), written.getWidth());
        assertEquals(written.getWidth(), written.getHeight());
        // The samples are the centres of the left and right halves on the middle row: for width W,
        // (W/4, W/2) and (3W/4, W/2). The 200 and 60 bounds leave room for JPEG colour drift.
        int left = written.getPixel(written.getWidth() / 4, written.getHeight() / 2);
        int right = written.getPixel(written.getWidth() * 3 / 4, written.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);

        // saved: back leaves at once, with the photos
        activity.onBackPressed();
        // With nothing unsaved, back finishes at once and shows no dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithUnsavedWorkAsksToSaveOrDiscard() throws Exception {
        File a = picture("DCIM/Camera/red.jpg", 60, 40, Color.RED);
        File b = picture("DCIM/Camera/blue.jpg", 60, 40, Color.BLUE);
        storageWithRoom();
        appStarted();
        GridCollageActivity activity = openCollage(a, b);

        // discard: the original photos go back to the picker
        activity.onBackPressed();
        // The newest dialog is the save-or-discard prompt; the activity must not finish while it
        // waits for an answer.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertFalse(activity.isFinishing());
        // The negative button discards the collage.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
        // The result carries the source photos under "PHOTO_DATUM" in the order they were opened,
        // so the first is the red picture.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Photo> photos = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("PHOTO_DATUM");
        assertEquals(2, photos.size());
        assertEquals(a.getAbsolutePath(), photos.get(0).getPath());

        // save: the collage is saved and the share screen opens
        GridCollageActivity second = openCollage(a, b);
        second.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(ShareActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // Saving from the prompt starts the share screen and keeps the collage open underneath.
        assertFalse(second.isFinishing());
    }
}
