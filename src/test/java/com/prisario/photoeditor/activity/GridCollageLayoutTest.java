/*
 * Walks one collage through its layout panels in a single test: three solid-colour photos are
 * opened in GridCollageActivity, then the template, border, ratio and background panels are each
 * opened, used and closed with back. After each step the test settles or waits on the
 * JigsawModelLayout, whose template, padding, space, radius, size and background object are the
 * values checked. Sliders are moved through their change listeners rather than by touch, and the
 * device picture for the background comes back through a simulated activity result.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.CollageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import app.photo.editor.R;
import com.prisario.photoeditor.myview.ColorSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.prisario.photoeditor.myview.template.entity.PhotoCountType;
import com.prisario.photoeditor.myview.template.entity.TemplateItem;
import com.prisario.photoeditor.myview.template.util.TemplateProvider;

/** The collage's layout: template, border, ratio and background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCollageLayoutTest {

    @Before
    public void setUp() {
        useAppStorage();
    }

    @Test
    public void templateBorderRatioAndBackgrounds() throws Exception {
        File a = picture("DCIM/Camera/red.jpg", 60, 40, Color.RED);
        File b = picture("DCIM/Camera/green.jpg", 60, 40, Color.GREEN);
        File c = picture("DCIM/Camera/blue.jpg", 60, 40, Color.BLUE);
        appStarted();
        GridCollageActivity activity = openCollage(a, b, c);
        JigsawModelLayout jigsaw = activity.findViewById(R.id.jigsaw_layout);
        List<TemplateItem> templates = TemplateProvider.getInstance(activity).getTemplates(PhotoCountType.THREE_PHOTO);

        // the first template for three photos, a square at screen width, the photos in its cells
        assertSame(templates.get(0), jigsaw.getTemplateEntity());
        // Cells load their photos asynchronously, so the layout is checked only after every cell
        // has a drawable and a width.
        waitFor(() -> loaded(jigsaw, 3));
        assertEquals(jigsaw.getWidth(), jigsaw.getHeight());
        List<JigsawModelView> cells = jigsaw.getModelViewList();
        assertEquals(a.getAbsolutePath(), cells.get(0).getCollagePhoto().getPath());
        // In the first template the three cells sit side by side, each ending at or before the
        // next begins.
        assertTrue(cells.get(0).getRight() <= cells.get(1).getLeft());
        assertTrue(cells.get(1).getRight() <= cells.get(2).getLeft());

        // another template from the template tab
        activity.findViewById(R.id.layout_item).performClick();
        settle();
        RecyclerView templateList = activity.findViewById(R.id.template_recycler);
        item(templateList, 2).findViewById(R.id.template_image).performClick();
        settle();
        assertSame(templates.get(2), jigsaw.getTemplateEntity());
        // Template 2 stacks the cells instead: the first is taller than the second, and the second
        // ends above the third.
        assertTrue(cells.get(0).getHeight() > cells.get(1).getHeight());
        assertTrue(cells.get(1).getBottom() <= cells.get(2).getTop());
        activity.findViewById(R.id.template_change).performClick();
        // The change button picks some template, checked only to belong to the three-photo list.
        assertTrue(templates.contains(jigsaw.getTemplateEntity()));
        activity.onBackPressed();
        settle();

        // border: padding, space and corners
        activity.findViewById(R.id.layout_margin).performClick();
        settle();
        drag(activity.findViewById(R.id.PADDING_SEEK), 20);
        drag(activity.findViewById(R.id.SPACE_SEEK), 16);
        drag(activity.findViewById(R.id.RADIUS_SEEK), 30);
        settle();
        assertEquals(20, jigsaw.getPaddingLeft());
        assertEquals(16, jigsaw.getSpace());
        assertEquals(30, jigsaw.getRadius());
        // With padding 20 the first cell starts 20 pixels from the layout's left edge.
        assertEquals(20, jigsaw.getModelViewList().get(0).getLeft());
        activity.onBackPressed();
        settle();

        // ratio: 16:9 fills the width of the collage area
        activity.findViewById(R.id.layout_option).performClick();
        settle();
        activity.findViewById(R.id.ratio_16_9).performClick();
        settle();
        View area = activity.findViewById(R.id.collage_container);
        assertEquals(area.getWidth(), jigsaw.getWidth());
        // 16:9 keeps the area's width and divides it by 16/9; for a width of 480 the height is
        // 270, with 1 allowed for rounding.
        assertEquals(Math.round(area.getWidth() / (16 / 9f)), jigsaw.getHeight(), 1);
        activity.findViewById(R.id.ratio_1_1).performClick();
        settle();
        assertEquals(jigsaw.getWidth(), jigsaw.getHeight());
        activity.onBackPressed();
        settle();

        // background: a colour from the palette
        activity.findViewById(R.id.layout_color).performClick();
        settle();
        RecyclerView folders = activity.findViewById(R.id.folder_list);
        item(folders, 3).performClick();
        settle();
        ColorSeekBar colorBar = activity.findViewById(R.id.COLOR_SEEK);
        drag(colorBar, 40);
        activity.findViewById(R.id.CONFIRM_BUTTON).performClick();
        settle();
        // The stored background is the colour the bar maps progress 40 to, applied on confirm.
        assertEquals(colorBar.progressToValue(40), jigsaw.getBackgroundObj());

        // a texture
        item(folders, 4).performClick();
        settle();
        RecyclerView textures = activity.findViewById(R.id.TEXTURE_LIST);
        item(textures, 2).performClick();
        activity.findViewById(R.id.CONFIRM_BUTTON).performClick();
        settle();
        assertTrue(jigsaw.getBackgroundObj() instanceof Drawable);

        // a picture of one's own, picked from the device, then blurred
        File ground = picture("Pictures/ground.png", 80, 40, Color.RED);
        item(folders, 2).performClick();
        settle();
        RecyclerView images = activity.findViewById(R.id.image_list);
        item(images, 0).performClick();
        // Picking from the device starts an ACTION_PICK activity; its result is delivered directly
        // with the test file's Uri.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ground)));
        waitFor(() -> jigsaw.getBackgroundObj() instanceof Bitmap);
        assertEquals(ground.getAbsolutePath(), jigsaw.getBackgroundImagePath());
        Bitmap sharp = (Bitmap) jigsaw.getBackgroundObj();
        SeekBar blur = activity.findViewById(R.id.blur_seek_bar);
        blur.setProgress(50);
        // The listener's stop call is made by hand, as setProgress alone does not report the end
        // of a drag.
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        // The blurred picture is made in the background, so the wait is for a new Bitmap instance
        // other than the sharp one.
        waitFor(() -> jigsaw.getBackgroundObj() != sharp && jigsaw.getBackgroundObj() instanceof Bitmap);
        assertEquals(50, jigsaw.getBackgroundBlurProgress());
        activity.findViewById(R.id.panel_confirm).performClick();
        settle();
        assertEquals(ground.getAbsolutePath(), jigsaw.getBackgroundImagePath());

        // transparent, then the picture again
        item(folders, 1).performClick();
        // Transparent stores 0 as the background and puts a foreground on the collage area.
        assertEquals(0, jigsaw.getBackgroundObj());
        assertNotNull(((FrameLayout) area).getForeground());
        // A second tap on the transparent entry brings back the previous picture, with the same
        // path, and removes the foreground.
        item(folders, 1).performClick();
        assertTrue(jigsaw.getBackgroundObj() instanceof Bitmap);
        assertEquals(ground.getAbsolutePath(), jigsaw.getBackgroundImagePath());
        assertEquals(null, ((FrameLayout) area).getForeground());
        activity.onBackPressed();
        settle();

        // the colour and texture rows of the bottom bar
        activity.findViewById(R.id.layout_image).performClick();
        settle();
        ViewGroup bottom = activity.findViewById(R.id.bottom_panel_container);
        // The colour row is taken from the last child of the bottom panel, the one just opened.
        ViewGroup colours = bottom.getChildAt(bottom.getChildCount() - 1).findViewById(R.id.swatch_list);
        colours.getChildAt(2).performClick();
        // Swatch 2 of the row is expected to apply the third value of the brush_colors array.
        assertEquals(activity.getResources().getIntArray(R.array.brush_colors)[2], jigsaw.getBackgroundObj());
        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.layout_background).performClick();
        settle();
        ViewGroup textureRow = bottom.getChildAt(bottom.getChildCount() - 1).findViewById(R.id.swatch_list);
        // Choosing a texture from the background row replaces the picture, so its path is cleared.
        textureRow.getChildAt(1).performClick();
        assertTrue(jigsaw.getBackgroundObj() instanceof Drawable);
        assertEquals("", jigsaw.getBackgroundImagePath());
    }

    /** Every cell shows its photo. */
    static boolean loaded(JigsawModelLayout jigsaw, int count) {
        // A count mismatch means the template's cells are not all built yet.
        if (jigsaw.getModelViewList().size() != count) {
            return false;
        }
        for (JigsawModelView cell : jigsaw.getModelViewList()) {
            if (cell.getDrawable() == null || cell.getWidth() == 0) {
                return false;
            }
        }
        return true;
    }

    /** The user moves a slider to a value. */
    static void drag(SeekBar bar, int progress) {
        // The listener is the one the activity registered on the bar, read through the Robolectric
        // shadow.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgress on its own reports fromUser as false, so the call with true is made
        // explicitly, between start and stop as a real drag would be.
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }
}
