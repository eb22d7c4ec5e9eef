/*
 * Drives each editor tool end to end: open the editor on a fresh 200 x 100 red and blue picture,
 * click the tool's button, work its controls, press its confirm button and wait until no tool is
 * current and the activity is idle. Results are read from the EditSession singleton, where a
 * replaced picture shows up as a new Bitmap instance. The doodle and mosaic tests map picture
 * pixels to canvas coordinates so strokes land on known parts of the picture, and pixel checks use
 * thresholds loose enough for JPEG loss.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadServer;
import com.prisario.photoeditor.myview.GPUImageView;
import com.prisario.photoeditor.myview.paint.PenType;
import com.prisario.photoeditor.myview.paint.PhotoCanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import app.brush.AdjustFragment;
import app.brush.AdjustFragment2;
import app.brush.BrushFragment2;
import app.photo.editor.R;
import app.photo.editor.edit.EditSession;
import app.photo.editor.edit.filter.AdjustParams;
import app.photo.editor.edit.filter.BasicFilter;
import app.photo.editor.edit.filter.BeautyFilter;
import app.photo.editor.edit.filter.ImageFilter;
import app.photo.editor.edit.filter.SoftenFilter;
import app.photo.editor.edit.filter.gpu.CollageModelsEvent;
import app.photo.editor.edit.filter.gpu.DownloadFilter;

/** The editor's tools, each through PhotoEditorActivity and its fragment. GL draws nothing here: the
 * GPU tools are checked up to their result reaching the session, not its pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    private PhotoEditorActivity openOnPicture() throws Exception {
        // Every test rewrites the same file name, so each starts from an identical picture.
        return openEditor(makePicture("tools.jpg"));
    }

    private static void waitForToolClosed(PhotoEditorActivity activity) {
        // Both halves are needed: the tool fragment closes before its result is stored, and
        // reading the session in between could see the old bitmap.
        waitFor(() -> activity.getCurrentTool() == null && !activity.isBusy());
    }

    private static <T extends View> T find(PhotoEditorActivity activity, int id) {
        // Looks inside the current tool's view only, so it can be used only while a tool is open;
        // ids shared by several tools resolve to the open one.
        return activity.getCurrentTool().getView().findViewById(id);
    }

    @Test
    public void cropWithARatioAfterRotatingAndFlippingGivesTheCroppedSize() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        openTool(activity, R.id.tool_crop);
        // Rotation swaps width and height; the two flips mirror pixels but leave the size as it
        // was.
        find(activity, R.id.btn_rotate).performClick();
        find(activity, R.id.btn_flip_horizontal).performClick();
        find(activity, R.id.btn_flip_vertical).performClick();
        find(activity, R.id.ratio_1_1).performClick();
        idle();
        find(activity, R.id.btn_done).performClick();
        waitForToolClosed(activity);
        Bitmap result = EditSession.getInstance().getBitmap();
        // 200 x 100 turned upright is 100 x 200; the largest square of it is 100 x 100.
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        // The activity is expected to flag the picture as edited once a crop is applied.
        assertTrue(activity.isModified());
    }

    /** The user drags the slider's thumb from its left end to fraction of its track. */
    private static void slide(SeekBar bar, float fraction) {
        // The thumb's range is the width between the paddings, so a fraction of 0 lands on the
        // left padding edge.
        float left = bar.getPaddingLeft();
        float track = bar.getWidth() - left - bar.getPaddingRight();
        float y = bar.getHeight() / 2f;
        // For example, a width of 300 with 16 px padding on each side gives a track of 268;
        // fraction 0.2 drags from x 16 to x 69.6.
        drag(bar, left, y, left + track * fraction, y);
    }

    @Test
    public void beautyFiltersWithTheirStrengthReplaceThePicture() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap before = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_beauty);
        GPUImageView view = find(activity, R.id.gpu_image_view);
        SeekBar strength = find(activity, R.id.strength_seek_bar);
        TextView value = find(activity, R.id.strength_text);
        int[] buttons = {R.id.filter_basic, R.id.filter_beauty, R.id.filter_soften};
        Class<?>[] types = {BasicFilter.class, BeautyFilter.class, SoftenFilter.class};
        // Each filter gets a distinct strength so the later check can tell whose value the slider
        // shows.
        float[] fractions = {0.2f, 0.8f, 0.6f};
        for (int i = 0; i < 3; i++) {
            find(activity, buttons[i]).performClick();
            assertSame(types[i], view.getFilter().getClass());
            // Every filter is expected to start at the middle value 50 when first chosen.
            assertEquals(50, strength.getProgress());
            slide(strength, fractions[i]);
            // Touch positions round to whole progress steps, so the slider may land one off, for
            // example 19 or 21 for a fraction of 0.2.
            assertEquals(Math.round(fractions[i] * 100), strength.getProgress(), 1);
            // The filter's own progress must follow the slider and the label must show the same
            // number, so all three stay in step.
            assertEquals(strength.getProgress(), ((ImageFilter) view.getFilter()).getProgress());
            assertEquals(String.valueOf(strength.getProgress()), value.getText().toString());
        }
        // each filter keeps its own strength
        find(activity, R.id.filter_beauty).performClick();
        assertEquals(((ImageFilter) view.getFilter()).getProgress(), strength.getProgress());
        // 80 is the fraction 0.8 set for the beauty filter in the loop, not the 60 last set for
        // soften, which shows each filter stores its strength separately.
        assertEquals(80, strength.getProgress(), 1);
        find(activity, R.id.btn_reset).performClick();
        // Reset brings both the filter and the slider back to 50.
        assertEquals(50, ((ImageFilter) view.getFilter()).getProgress());
        assertEquals(50, strength.getProgress());
        find(activity, R.id.btn_done).performClick();
        waitForToolClosed(activity);
        Bitmap after = EditSession.getInstance().getBitmap();
        assertNotSame(before, after);
        // Filtering keeps the picture's 200 x 100 size even though the result is a new bitmap.
        assertEquals(200, after.getWidth());
        assertEquals(100, after.getHeight());
    }

    @Test
    public void filterListEntryZeroKeepsThePicture() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap before = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_filter);
        // Saving with nothing chosen keeps the first list entry, and the session must keep the
        // very same Bitmap instance.
        find(activity, R.id.save).performClick();
        waitForToolClosed(activity);
        assertSame(before, EditSession.getInstance().getBitmap());
    }

    @Test
    public void aDownloadableFilterDownloadsFromTheServerAndThenApplies() throws Exception {
        // A local server stands in for the download host; it is stopped in the finally block so a
        // failing assertion does not leave it running for later tests.
        DownloadServer server = DownloadServer.start();
        try {
            PhotoEditorActivity activity = openOnPicture();
            Bitmap before = EditSession.getInstance().getBitmap();
            openTool(activity, R.id.tool_filter);
            RecyclerView list = find(activity, R.id.filter_list);
            idle();
            int position = -1;
            // Only bound holders are checked, since findViewHolderForAdapterPosition returns null
            // for rows not laid out.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (list.findViewHolderForAdapterPosition(i) != null && isDownloadFilter(list, i)) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                // Off screen: scroll to the first downloadable entry.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                idle();
                // After scrolling to the end, the entry three from the last is taken as the
                // downloadable one.
                position = list.getAdapter().getItemCount() - 3;
            }
            final int index = position;
            String key = downloadKey(list, index);
            // Removing any cached file makes the download start from state 0, so the test does not
            // pass on a file left by an earlier run.
            new File(DownloadManager2.getFilterPath(key)).delete();
            assertEquals(0, DownloadManager2.getState(key));
            list.findViewHolderForAdapterPosition(index).itemView.performClick();
            // The first click starts the download; the wait ends when the manager reports state 3,
            // after which the file must be non-empty.
            waitFor(() -> DownloadManager2.getState(key) == 3);
            assertTrue(new File(DownloadManager2.getFilterPath(key)).length() > 0);
            idle();
            // A second click on the same row applies the now-local filter to the preview.
            list.findViewHolderForAdapterPosition(index).itemView.performClick();
            GPUImageView view = find(activity, R.id.gpu_image_view);
            assertTrue(view.getFilter() instanceof DownloadFilter);
            find(activity, R.id.save).performClick();
            waitForToolClosed(activity);
            assertNotSame(before, EditSession.getInstance().getBitmap());
        } finally {
            server.stop();
        }
    }

    private static boolean isDownloadFilter(RecyclerView list, int i) {
        return downloadKey(list, i) != null;
    }

    private static String downloadKey(RecyclerView list, int i) {
        try {
            // The adapter keeps its filters in a private field named filters, read by reflection;
            // a renamed field or changed type makes this throw.
            java.lang.reflect.Field f = list.getAdapter().getClass().getDeclaredField("filters");
            f.setAccessible(true);
            Object filter = ((java.util.List<?>) f.get(list.getAdapter())).get(i);
            // Entries that are not DownloadFilter give null, which isDownloadFilter treats as not
            // downloadable.
            return filter instanceof DownloadFilter ? ((DownloadFilter) filter).getDownloadKey() : null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void effectsOverlayAndPresetReplaceThePicture() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        // The tool is reopened for each position, and before is taken inside the loop, so each
        // save must replace the picture left by the previous one.
        for (int position : new int[]{3, 11}) {
            Bitmap before = EditSession.getInstance().getBitmap();
            openTool(activity, R.id.tool_effect);
            RecyclerView list = find(activity, R.id.filterRecyclerView);
            idle();
            // Scrolling first makes the row bound; otherwise its view holder would be null.
            list.scrollToPosition(position);
            idle();
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            find(activity, R.id.save).performClick();
            waitForToolClosed(activity);
            assertNotSame(before, EditSession.getInstance().getBitmap());
        }
    }

    @Test
    public void adjustSevenTabsCompareResetAndSave() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap before = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_adjust);
        GPUImageView view = find(activity, R.id.gpuimageview);
        idle();
        // The adjust tool shows its changes through one group filter holding seven adjustments.
        assertTrue(view.getFilter() instanceof CollageModelsEvent);
        CollageModelsEvent group = (CollageModelsEvent) view.getFilter();
        assertEquals(7, group.getFilters().size());
        find(activity, R.id.id_contrast).performClick();
        SeekBar seekBar = find(activity, R.id.seek_bar);
        seekBar.setProgress(80);
        // Contrast is the fourth filter of the group (index 3).
        AdjustParams contrast = (AdjustParams) group.getFilters().get(3);
        assertEquals(80, contrast.getProgress());
        // The label reads 30 for progress 80, the distance from the reset value 50: 80 − 50 = 30.
        assertEquals("30", ((TextView) find(activity, R.id.text_view)).getText().toString());
        // hold compare: the unadjusted picture
        View compare = find(activity, R.id.compare_button);
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // While compare is held the view shows a different filter, so the user sees the picture
        // without adjustments.
        assertFalse(view.getFilter() instanceof CollageModelsEvent);
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Releasing must restore the same group instance, not a rebuilt one, so earlier settings
        // survive.
        assertSame(group, view.getFilter());
        find(activity, R.id.reset_button).performClick();
        assertEquals(50, contrast.getProgress());
        assertTrue(contrast.isDefaultValue());
        find(activity, R.id.id_sharpen).performClick();
        seekBar.setProgress(40);
        // Sharpen is index 5, and the same slider now drives it after switching tabs.
        assertEquals(40, ((AdjustParams) group.getFilters().get(5)).getProgress());
        find(activity, R.id.save_button).performClick();
        waitForToolClosed(activity);
        assertNotSame(before, EditSession.getInstance().getBitmap());
    }

    @Test
    public void adjustSixItemsResetAndSave() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap before = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_tune);
        GPUImageView view = find(activity, R.id.gpu_image_view);
        idle();
        CollageModelsEvent group = (CollageModelsEvent) view.getFilter();
        // This second adjust tool groups six filters, with vignette last at index 5.
        assertEquals(6, group.getFilters().size());
        find(activity, R.id.adjust_vignette).performClick();
        SeekBar seekBar = find(activity, R.id.seek_bar);
        seekBar.setProgress(70);
        assertEquals(70, ((AdjustParams) group.getFilters().get(5)).getProgress());
        // Unlike the contrast label, this one shows the raw progress, 70 for 70.
        assertEquals("70", ((TextView) find(activity, R.id.seek_value)).getText().toString());
        // hold compare: the unadjusted picture
        View compare = find(activity, R.id.adjust_compare);
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(view.getFilter() instanceof CollageModelsEvent);
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertSame(group, view.getFilter());
        find(activity, R.id.reset).performClick();
        // Reset here returns vignette to 0, not to a middle value.
        assertEquals(0, ((AdjustParams) group.getFilters().get(5)).getProgress());
        find(activity, R.id.save).performClick();
        waitForToolClosed(activity);
        assertNotSame(before, EditSession.getInstance().getBitmap());
    }

    @Test
    public void autoFixSaveHandsTheRenderedPictureBack() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap before = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_auto_fix);
        find(activity, R.id.save).performClick();
        waitForToolClosed(activity);
        Bitmap after = EditSession.getInstance().getBitmap();
        // Auto fix applies without further input and still hands back a new bitmap of the same 200
        // x 100 size.
        assertNotSame(before, after);
        assertEquals(200, after.getWidth());
        assertEquals(100, after.getHeight());
    }

    /** Opens the doodle tool and waits for its canvas to be laid out. */
    private static PhotoCanvasView openDoodle(PhotoEditorActivity activity) {
        openTool(activity, R.id.tool_doodle);
        PhotoCanvasView canvas = canvasOf(activity);
        // viewPoint divides by the canvas size; with a width of 0 the scale would be 0 and every
        // stroke would collapse onto one point.
        waitFor(() -> canvas.getWidth() > 0);
        return canvas;
    }

    private static PhotoCanvasView canvasOf(PhotoEditorActivity activity) {
        ViewGroup container = find(activity, R.id.canvas_container);
        // The first PhotoCanvasView child of the container is used; an AssertionError ends the
        // test if there is none.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof PhotoCanvasView) {
                return (PhotoCanvasView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no canvas");
    }

    /** The view point over picture pixel x,y. */
    private static float[] viewPoint(PhotoCanvasView canvas, Bitmap picture, float x, float y) {
        // The picture is fitted whole and centred: for a 400 x 300 canvas and the 200 x 100
        // picture, scale is min(2, 3) = 2, left 0 and top 50, so pixel 10,70 maps to 20,190.
        float scale = Math.min(canvas.getWidth() / (float) picture.getWidth(), canvas.getHeight() / (float) picture.getHeight());
        float left = (canvas.getWidth() - picture.getWidth() * scale) / 2;
        float top = (canvas.getHeight() - picture.getHeight() * scale) / 2;
        return new float[]{left + x * scale, top + y * scale};
    }

    /** A drag on the canvas from picture pixel x1,y1 to x2,y2. */
    private static void stroke(PhotoCanvasView canvas, Bitmap picture, float x1, float y1, float x2, float y2) {
        float[] a = viewPoint(canvas, picture, x1, y1);
        float[] b = viewPoint(canvas, picture, x2, y2);
        drag(canvas, a[0], a[1], b[0], b[1]);
    }

    private static void pickColour(RecyclerView colors, int position) {
        // Only laid-out rows have view holders, so the swatch is scrolled into view before it is
        // clicked.
        colors.scrollToPosition(position);
        idle();
        colors.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Whether a pixel within 3 of x,y passes the test. */
    private static boolean near(Bitmap bitmap, int x, int y, java.util.function.IntPredicate test) {
        // Searches a 7 x 7 square centred on x,y; x and y must lie at least 3 pixels inside the
        // bitmap, since getPixel rejects coordinates outside it.
        for (int i = x - 3; i <= x + 3; i++) {
            for (int j = y - 3; j <= y + 3; j++) {
                if (test.test(bitmap.getPixel(i, j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean black(int c) {
        // Each channel must be under 60, which allows for JPEG noise and antialiasing but excludes
        // the red and blue halves.
        return Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    @Test
    public void doodleShapesColoursSizesUndoRedoEndUpInThePicture() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap picture = EditSession.getInstance().getBitmap();
        PhotoCanvasView canvas = openDoodle(activity);
        View undo = find(activity, R.id.btn_undo);
        View redo = find(activity, R.id.btn_redo);
        // Undo starts disabled because no stroke has been drawn.
        assertFalse(undo.isEnabled());
        // sizes: the strip's first dot is 2 units; the strip folds after a pick, a touch opens it
        // again, and its third dot is 7 units
        ViewGroup sizes = find(activity, R.id.size_view);
        sizes.getChildAt(0).performClick();
        assertEquals(2 * canvas.getUnitSize(), canvas.getSize(), 0.01f);
        // idleFor advances the clock a second so the strip's fold animation finishes before the
        // next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sizes.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sizes.getChildAt(2).performClick();
        assertEquals(7 * canvas.getUnitSize(), canvas.getSize(), 0.01f);
        // colours from brush_colors: 1 black, 5 green
        RecyclerView colors = find(activity, R.id.color_list);
        pickColour(colors, 1);
        // freehand across both halves, then line, rectangle (green), oval and arrow side by side
        stroke(canvas, picture, 10, 70, 190, 70);
        assertTrue(undo.isEnabled());
        find(activity, R.id.tool_line).performClick();
        stroke(canvas, picture, 10, 10, 40, 40);
        find(activity, R.id.tool_rect).performClick();
        pickColour(colors, 5);
        stroke(canvas, picture, 50, 10, 90, 40);
        pickColour(colors, 1);
        find(activity, R.id.tool_oval).performClick();
        stroke(canvas, picture, 100, 10, 140, 40);
        find(activity, R.id.tool_arrow).performClick();
        stroke(canvas, picture, 150, 10, 190, 40);
        // Five strokes: freehand, line, rectangle, oval and arrow.
        assertEquals(5, canvas.getStrokeCount());
        undo.performClick();
        assertEquals(4, canvas.getStrokeCount());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(5, canvas.getStrokeCount());
        // Redo is disabled again once the undone stroke is restored, as nothing is left to redo.
        assertFalse(redo.isEnabled());
        // the eraser, four times as wide, paints the picture back
        find(activity, R.id.tool_eraser).performClick();
        assertSame(PenType.ERASER, canvas.getPen());
        // 7 units times four gives 28 units.
        assertEquals(28 * canvas.getUnitSize(), canvas.getSize(), 0.01f);
        // The eraser runs down x 120 from y 55 to 95, crossing the freehand stroke in the blue
        // half.
        stroke(canvas, picture, 120, 55, 120, 95);
        find(activity, R.id.btn_done).performClick();
        waitForToolClosed(activity);
        Bitmap result = EditSession.getInstance().getBitmap();
        assertNotSame(picture, result);
        assertTrue("freehand", near(result, 50, 70, EditorToolsTest::black));
        assertTrue("line", near(result, 25, 25, EditorToolsTest::black));
        // The rectangle's left edge at x 50 is green, the only stroke picked in swatch 5.
        assertTrue("rectangle", near(result, 50, 25, c -> Color.green(c) > 130 && Color.red(c) < 120));
        // The rectangle's inside at 70,25 keeps the red of the left half, so the shape is drawn as
        // an outline only.
        assertTrue("rectangle, hollow", Color.red(result.getPixel(70, 25)) > 200);
        assertTrue("oval", near(result, 100, 25, EditorToolsTest::black));
        // The oval spans x 100 to 140 in the blue half; its centre at 120,25 stays blue.
        assertTrue("oval, hollow", Color.blue(result.getPixel(120, 25)) > 200);
        assertTrue("arrow", near(result, 170, 25, EditorToolsTest::black));
        int erased = result.getPixel(120, 70);
        // At 120,70 the black freehand line was erased, so the blue half must show again; the hex
        // value in the message helps when it does not.
        assertTrue("erased " + Integer.toHexString(erased), Color.blue(erased) > 150 && Color.red(erased) < 100);
    }

    @Test
    public void doodleDrawsInTheTickedSwatchBeforeAnyPick() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap picture = EditSession.getInstance().getBitmap();
        PhotoCanvasView canvas = openDoodle(activity);
        // swatch 8, #E91E63, is ticked at start; the stroke crosses the red half
        stroke(canvas, picture, 10, 50, 90, 50);
        find(activity, R.id.btn_done).performClick();
        waitForToolClosed(activity);
        // The check needs blue above 70 and green under 60, which the red half underneath alone
        // does not pass, so the pink stroke must be there.
        assertTrue(near(EditSession.getInstance().getBitmap(), 50, 50, c -> Color.blue(c) > 70 && Color.green(c) < 60));
    }

    @Test
    public void mosaicBrushesEraserUndoRedoAndApply() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap picture = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_mosaic);
        PhotoCanvasView canvas = canvasOf(activity);
        // The canvas must be laid out before picture pixels can be mapped to view points.
        waitFor(() -> canvas.getWidth() > 0);
        View undo = find(activity, R.id.btn_undo);
        View redo = find(activity, R.id.btn_redo);
        float[] a = viewPoint(canvas, picture, 10, 50);
        float[] b = viewPoint(canvas, picture, 190, 50);
        // pixelate (selected at start)
        drag(canvas, a[0], a[1], b[0], b[1]);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        // blurred pattern, made off the UI thread
        find(activity, R.id.btn_tool_1).performClick();
        // The pattern is ready only when its bitmap exists at the picture's width; drawing earlier
        // would use an unfinished pattern.
        waitFor(() -> canvas.getColor().getBitmap() != null && canvas.getColor().getBitmap().getWidth() == picture.getWidth());
        // Each brush gets its own row, 10 view pixels above or below the first, so the strokes do
        // not cover one another.
        drag(canvas, a[0], a[1] + 10, b[0], b[1] + 10);
        // a texture brush, then the eraser
        find(activity, R.id.btn_tool_1_2_3).performClick();
        drag(canvas, a[0], a[1] - 10, b[0], b[1] - 10);
        find(activity, R.id.btn_tool_2).performClick();
        assertSame(PenType.ERASER, canvas.getPen());
        drag(canvas, a[0], a[1], b[0], b[1]);
        // Four strokes: pixelate, blur, texture and eraser.
        assertEquals(4, canvas.getStrokeCount());
        undo.performClick();
        assertTrue(redo.isEnabled());
        assertEquals(3, canvas.getStrokeCount());
        redo.performClick();
        assertEquals(4, canvas.getStrokeCount());
        assertFalse(redo.isEnabled());
        find(activity, R.id.btn_apply).performClick();
        waitForToolClosed(activity);
        Bitmap result = EditSession.getInstance().getBitmap();
        assertNotSame(picture, result);
        // Applying keeps the picture's width while returning a new bitmap.
        assertEquals(200, result.getWidth());
    }
}
