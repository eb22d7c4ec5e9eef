/*
 * Walks the tools of one photo in a three-photo collage in a single test, so each step starts from
 * the state the previous one left. Filter and adjust first apply to all photos, then a tap selects
 * the first cell and its filter, adjust, flip, rotate, crop, mosaic, replace and delete tools run
 * on that photo in turn. The crop result's path becomes the mosaic's input, replace swaps the
 * first cell's photo, and delete shrinks the collage from three photos to one. Result screens are
 * answered through receiveResult, without launching them.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.CollageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.photo.editor.R;
import app.photo.editor.edit.filter.AdjustParams;
import app.photo.editor.edit.filter.gpu.CollageModelsEvent;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.prisario.photoeditor.myview.template.entity.PhotoCountType;
import com.prisario.photoeditor.myview.template.util.TemplateProvider;

/**
 * The tools of one photo of the collage. Legacy graphics: the tool panel's circular reveals are
 * render-thread animations, which only the legacy mode plays to their end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GridCollageToolsTest {

    @Before
    public void setUp() {
        useAppStorage();
    }

    @Test
    public void filterAdjustCropMosaicRotateFlipReplaceAndDelete() throws Exception {
        // Three 60×40 pictures make the collage; the 40×60 yellow one is held back as the
        // replacement photo.
        File a = picture("DCIM/Camera/red.jpg", 60, 40, Color.RED);
        File b = picture("DCIM/Camera/green.jpg", 60, 40, Color.GREEN);
        File c = picture("DCIM/Camera/blue.jpg", 60, 40, Color.BLUE);
        File d = picture("DCIM/Camera/yellow_tall.jpg", 40, 60, Color.YELLOW);
        appStarted();
        GridCollageActivity activity = openCollage(a, b, c);
        JigsawModelLayout jigsaw = activity.findViewById(R.id.jigsaw_layout);
        waitFor(() -> GridCollageLayoutTest.loaded(jigsaw, 3));

        // a filter and an adjustment for all photos
        activity.findViewById(R.id.layout_photo).performClick();
        settle();
        // Row 4 of the photo list applies sepia to every photo at once.
        item(activity.findViewById(R.id.PHOTO_LIST), 4).performClick();
        for (CollagePhoto each : jigsaw.getImagePaths()) {
            assertEquals(R.string.filter_sepia, each.getFilter().getNameRes());
        }
        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.layout_photo_ratio).performClick();
        settle();
        // The fourth tab's slider lands in entry 3 of each photo's adjust filter list, as the loop
        // below reads it.
        activity.findViewById(R.id.adjust_tab_fourth).performClick();
        GridCollageLayoutTest.drag(activity.findViewById(R.id.adjust_seek_bar), 70);
        for (CollagePhoto each : jigsaw.getImagePaths()) {
            assertEquals(70, ((AdjustParams) ((CollageModelsEvent) each.getAdjustFilter()).getFilters().get(3)).getProgress());
        }
        activity.onBackPressed();
        settle();

        // a tap selects a photo and opens its tools
        JigsawModelView cell = jigsaw.getModelViewList().get(0);
        CollagePhoto photo = cell.getCollagePhoto();
        cell.performClick();
        settle();
        assertTrue(cell.isNeedDrawBoundary());
        assertSame(cell, jigsaw.getCurrentSelectedView());
        View toolPanel = activity.findViewById(R.id.collage_tool_panel);
        // A tool panel whose bottom edge meets its parent's height has slid fully into view.
        assertEquals(((View) toolPanel.getParent()).getHeight(), toolPanel.getBottom());

        // filter
        activity.findViewById(R.id.tool_filter).performClick();
        settle();
        RecyclerView filters = activity.findViewById(R.id.filter_list);
        // Row 5 is mono and, with a cell selected, applies only to that photo.
        item(filters, 5).performClick();
        assertEquals(R.string.filter_mono, photo.getFilter().getNameRes());
        activity.onBackPressed();
        View filterPanel = activity.findViewById(R.id.filter_panel);
        // The second lambda builds the failure message from the panel's visibility and parent,
        // should the wait time out.
        waitFor(() -> !filterPanel.isShown(), () -> "vis " + filterPanel.getVisibility() + " " + filterPanel.getParent());

        // adjust: the first slider (brightness) set to 80 on release
        activity.findViewById(R.id.tool_adjust).performClick();
        settle();
        // The search is scoped to the tool panel because the whole-collage adjust panel used
        // earlier has a seek bar with the same id.
        GridCollageLayoutTest.drag(activity.findViewById(R.id.collage_tool_panel).findViewById(R.id.adjust_seek_bar), 80);
        AdjustParams brightness = (AdjustParams) ((CollageModelsEvent) photo.getAdjustFilter()).getFilters().get(0);
        assertEquals(80, brightness.getProgress());
        activity.onBackPressed();
        settle();

        // flip and rotate change what the cell shows
        activity.findViewById(R.id.tool_flip_horizontal).performClick();
        assertTrue(photo.isFlipHorizontal());
        activity.findViewById(R.id.tool_rotate).performClick();
        // After a 90° turn, the 60×40 picture the cell shows becomes taller than it is wide.
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        assertEquals(90, photo.getRotation());
        assertTrue(shown.getHeight() > shown.getWidth());
        activity.findViewById(R.id.tool_flip_vertical).performClick();
        // Passes unless both flip flags are set at once; the horizontal flag was true before the
        // vertical flip.
        assertFalse(photo.isFlipHorizontal() == photo.isFlipVertical() && photo.isFlipVertical());

        // crop in the editor's crop screen: its file replaces the photo's, the original stays
        activity.findViewById(R.id.tool_crop).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the photo's current path, which is still the original red picture
        // after the flips and the rotation.
        assertEquals(a.getAbsolutePath(), crop.getStringExtra("CROP_PATH"));
        // The crop result file is written for real, so the path handed back exists on disk.
        File cropped = picture("PhotoEditor/.crop/1.jpg", 30, 40, Color.RED);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("CROP_PATH", cropped.getAbsolutePath()));
        assertEquals(cropped.getAbsolutePath(), photo.getPath());
        // The cropped file replaces the working path, while getOriginalPath keeps the first
        // source.
        assertEquals(a.getAbsolutePath(), photo.getOriginalPath());

        // mosaic likewise
        activity.findViewById(R.id.tool_mosaic).performClick();
        Intent mosaic = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MosaicActivity.class.getName(), mosaic.getComponent().getClassName());
        // Mosaic is handed the cropped file, so per-photo edits stack on one another.
        assertEquals(cropped.getAbsolutePath(), mosaic.getStringExtra("MOSAIC_PATH"));
        File pixelated = picture("PhotoEditor/.mosaic/1.jpg", 30, 40, Color.GRAY);
        shadowOf(activity).receiveResult(mosaic, Activity.RESULT_OK, new Intent().putExtra("MOSAIC_PATH", pixelated.getAbsolutePath()));
        assertEquals(pixelated.getAbsolutePath(), photo.getPath());

        // replace with a photo chosen in the picker
        activity.findViewById(R.id.tool_replace).performClick();
        Intent replace = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectActivity.class.getName(), replace.getComponent().getClassName());
        assertEquals("PICTURE_SELECT_ACTIVITY_SELECT_ONE", replace.getAction());
        // A select-one picker result holds a single Photo under "PHOTO_DATUM", and it replaces
        // both the collage's first entry and the cell's photo.
        shadowOf(activity).receiveResult(replace, Activity.RESULT_OK, new Intent().putExtra("PHOTO_DATUM", new Photo(d.getAbsolutePath())));
        assertEquals(d.getAbsolutePath(), jigsaw.getImagePaths().get(0).getPath());
        assertEquals(d.getAbsolutePath(), cell.getCollagePhoto().getPath());

        // delete: the others get a template for two; the last photo cannot go
        activity.findViewById(R.id.tool_delete).performClick();
        settle();
        assertEquals(2, jigsaw.getItemCount());
        assertEquals(b.getAbsolutePath(), jigsaw.getImagePaths().get(0).getPath());
        assertTrue(TemplateProvider.getInstance(activity).getTemplates(PhotoCountType.TWO_PHOTO).contains(jigsaw.getTemplateEntity()));
        assertNull(jigsaw.getCurrentSelectedView());
        // Each later delete needs a fresh tap, because a delete clears the selection.
        jigsaw.getModelViewList().get(0).performClick();
        settle();
        activity.findViewById(R.id.tool_delete).performClick();
        settle();
        assertEquals(1, jigsaw.getItemCount());
        jigsaw.getModelViewList().get(0).performClick();
        settle();
        // With one photo left, delete changes nothing and shows a toast instead.
        activity.findViewById(R.id.tool_delete).performClick();
        assertEquals(1, jigsaw.getItemCount());
        assertEquals(activity.getString(R.string.delete_last_photo_hint), ShadowToast.getTextOfLatestToast());

        // a second tap on the selected photo closes its tools
        JigsawModelView last = jigsaw.getModelViewList().get(0);
        last.performClick();
        settle();
        assertFalse(last.isNeedDrawBoundary());
        View tools = activity.findViewById(R.id.collage_tool_panel);
        // A top edge at or below the parent's height means the tool panel has slid out of view.
        assertTrue(tools.getTop() >= ((View) tools.getParent()).getHeight());
    }
}
