package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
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

import app.brush.AdjustFragment;
import app.brush.AdjustFragment2;
import app.brush.BrushFragment;
import app.brush.BrushFragment2;
import app.brush.FilterFragment;
import app.photo.editor.R;
import app.photo.editor.edit.EditSession;
import app.photo.editor.edit.filter.AdjustParams;
import app.photo.editor.edit.filter.BeautyFilter;
import app.photo.editor.edit.filter.ImageFilter;
import app.photo.editor.edit.filter.gpu.CollageModelsEvent;
import app.photo.editor.edit.filter.gpu.DownloadFilter;

/** The editor's tools, each through PhotoEditorActivity and its fragment. GL draws nothing here: the
 * GPU tools are checked up to their result reaching the session, not its pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    private PhotoEditorActivity openOnPicture() throws Exception {
        return openEditor(makePicture("tools.jpg"));
    }

    private static void waitForToolClosed(PhotoEditorActivity activity) {
        waitFor(() -> activity.getCurrentTool() == null && !activity.isBusy());
    }

    private static <T extends View> T find(PhotoEditorActivity activity, int id) {
        return activity.getCurrentTool().getView().findViewById(id);
    }

    @Test
    public void cropWithARatioAfterRotatingAndFlippingGivesTheCroppedSize() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        openTool(activity, R.id.tool_crop);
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
        assertTrue(activity.isModified());
    }

    @Test
    public void beautyFilterWithItsStrengthReplacesThePicture() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap before = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_beauty);
        FilterFragment fragment = (FilterFragment) activity.getCurrentTool();
        find(activity, R.id.filter_beauty).performClick();
        GPUImageView view = find(activity, R.id.gpu_image_view);
        assertTrue(view.getFilter() instanceof BeautyFilter);
        SeekBar strength = find(activity, R.id.strength_seek_bar);
        fragment.onProgressChanged(strength, 80, true);
        assertEquals(80, ((ImageFilter) view.getFilter()).getProgress());
        assertEquals("80", ((TextView) find(activity, R.id.strength_text)).getText().toString());
        find(activity, R.id.btn_reset).performClick();
        assertEquals(50, ((ImageFilter) view.getFilter()).getProgress());
        find(activity, R.id.btn_done).performClick();
        waitForToolClosed(activity);
        Bitmap after = EditSession.getInstance().getBitmap();
        assertNotSame(before, after);
        assertEquals(200, after.getWidth());
        assertEquals(100, after.getHeight());
    }

    @Test
    public void filterListEntryZeroKeepsThePicture() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap before = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_filter);
        find(activity, R.id.save).performClick();
        waitForToolClosed(activity);
        assertSame(before, EditSession.getInstance().getBitmap());
    }

    @Test
    public void aDownloadableFilterDownloadsFromTheServerAndThenApplies() throws Exception {
        DownloadServer server = DownloadServer.start();
        try {
            PhotoEditorActivity activity = openOnPicture();
            Bitmap before = EditSession.getInstance().getBitmap();
            openTool(activity, R.id.tool_filter);
            RecyclerView list = find(activity, R.id.filter_list);
            idle();
            int position = -1;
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
                position = list.getAdapter().getItemCount() - 3;
            }
            final int index = position;
            String key = downloadKey(list, index);
            new File(DownloadManager2.getFilterPath(key)).delete();
            assertEquals(0, DownloadManager2.getState(key));
            list.findViewHolderForAdapterPosition(index).itemView.performClick();
            waitFor(() -> DownloadManager2.getState(key) == 3);
            assertTrue(new File(DownloadManager2.getFilterPath(key)).length() > 0);
            idle();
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
            java.lang.reflect.Field f = list.getAdapter().getClass().getDeclaredField("filters");
            f.setAccessible(true);
            Object filter = ((java.util.List<?>) f.get(list.getAdapter())).get(i);
            return filter instanceof DownloadFilter ? ((DownloadFilter) filter).getDownloadKey() : null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void effectsOverlayAndPresetReplaceThePicture() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        for (int position : new int[]{3, 11}) {
            Bitmap before = EditSession.getInstance().getBitmap();
            openTool(activity, R.id.tool_effect);
            RecyclerView list = find(activity, R.id.filterRecyclerView);
            idle();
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
        assertTrue(view.getFilter() instanceof CollageModelsEvent);
        CollageModelsEvent group = (CollageModelsEvent) view.getFilter();
        assertEquals(7, group.getFilters().size());
        find(activity, R.id.id_contrast).performClick();
        SeekBar seekBar = find(activity, R.id.seek_bar);
        seekBar.setProgress(80);
        AdjustParams contrast = (AdjustParams) group.getFilters().get(3);
        assertEquals(80, contrast.getProgress());
        assertEquals("30", ((TextView) find(activity, R.id.text_view)).getText().toString());
        // hold compare: the unadjusted picture
        View compare = find(activity, R.id.compare_button);
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(view.getFilter() instanceof CollageModelsEvent);
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertSame(group, view.getFilter());
        find(activity, R.id.reset_button).performClick();
        assertEquals(50, contrast.getProgress());
        assertTrue(contrast.isDefaultValue());
        find(activity, R.id.id_sharpen).performClick();
        seekBar.setProgress(40);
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
        assertEquals(6, group.getFilters().size());
        find(activity, R.id.adjust_vignette).performClick();
        SeekBar seekBar = find(activity, R.id.seek_bar);
        seekBar.setProgress(70);
        assertEquals(70, ((AdjustParams) group.getFilters().get(5)).getProgress());
        assertEquals("70", ((TextView) find(activity, R.id.seek_value)).getText().toString());
        find(activity, R.id.reset).performClick();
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
        assertNotSame(before, after);
        assertEquals(200, after.getWidth());
        assertEquals(100, after.getHeight());
    }

    private static PhotoCanvasView canvasOf(PhotoEditorActivity activity) {
        ViewGroup container = find(activity, R.id.canvas_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof PhotoCanvasView) {
                return (PhotoCanvasView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no canvas");
    }

    /** The view point over picture pixel x,y. */
    private static float[] viewPoint(PhotoCanvasView canvas, Bitmap picture, float x, float y) {
        float scale = Math.min(canvas.getWidth() / (float) picture.getWidth(), canvas.getHeight() / (float) picture.getHeight());
        float left = (canvas.getWidth() - picture.getWidth() * scale) / 2;
        float top = (canvas.getHeight() - picture.getHeight() * scale) / 2;
        return new float[]{left + x * scale, top + y * scale};
    }

    @Test
    public void doodleShapesColoursSizesUndoRedoEndUpInThePicture() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap picture = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_doodle);
        BrushFragment fragment = (BrushFragment) activity.getCurrentTool();
        PhotoCanvasView canvas = canvasOf(activity);
        waitFor(() -> canvas.getWidth() > 0);
        View undo = find(activity, R.id.btn_undo);
        View redo = find(activity, R.id.btn_redo);
        assertFalse(undo.isEnabled());
        // a colour: entry 1 of brush_colors is black
        RecyclerView colors = find(activity, R.id.color_list);
        colors.scrollToPosition(1);
        idle();
        colors.findViewHolderForAdapterPosition(1).itemView.performClick();
        float[] a = viewPoint(canvas, picture, 20, 50);
        float[] b = viewPoint(canvas, picture, 180, 50);
        drag(canvas, a[0], a[1], b[0], b[1]);
        assertTrue(undo.isEnabled());
        assertEquals(1, canvas.getStrokeCount());
        for (int tool : new int[]{R.id.tool_line, R.id.tool_rect, R.id.tool_oval, R.id.tool_arrow}) {
            find(activity, tool).performClick();
            float[] c = viewPoint(canvas, picture, 30, 20);
            float[] d = viewPoint(canvas, picture, 90, 80);
            drag(canvas, c[0], c[1], d[0], d[1]);
        }
        assertEquals(5, canvas.getStrokeCount());
        find(activity, R.id.btn_undo).performClick();
        assertEquals(4, canvas.getStrokeCount());
        assertTrue(redo.isEnabled());
        find(activity, R.id.btn_redo).performClick();
        assertEquals(5, canvas.getStrokeCount());
        assertFalse(redo.isEnabled());
        // a size step, then the eraser (four times as wide)
        fragment.onSizeChanged(2);
        float brushSize = canvas.getSize();
        find(activity, R.id.tool_eraser).performClick();
        assertSame(PenType.ERASER, canvas.getPen());
        assertEquals(brushSize * 4, canvas.getSize(), 0.01f);
        float[] e = viewPoint(canvas, picture, 150, 10);
        float[] f = viewPoint(canvas, picture, 150, 90);
        drag(canvas, e[0], e[1], f[0], f[1]);
        find(activity, R.id.btn_done).performClick();
        waitForToolClosed(activity);
        Bitmap result = EditSession.getInstance().getBitmap();
        assertNotSame(picture, result);
        // the black freehand stroke crosses the red half at y 50
        int pixel = result.getPixel(50, 50);
        assertTrue("stroke drawn: " + Integer.toHexString(pixel), Color.red(pixel) < 100);
        // the eraser painted the original back over the strokes it crossed
        int erased = result.getPixel(150, 50);
        assertTrue(Integer.toHexString(erased), Color.blue(erased) > 150 && Color.red(erased) < 100);
    }

    @Test
    public void mosaicBrushesEraserUndoRedoAndApply() throws Exception {
        PhotoEditorActivity activity = openOnPicture();
        Bitmap picture = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_mosaic);
        PhotoCanvasView canvas = canvasOf(activity);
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
        waitFor(() -> canvas.getColor().getBitmap() != null && canvas.getColor().getBitmap().getWidth() == picture.getWidth());
        drag(canvas, a[0], a[1] + 10, b[0], b[1] + 10);
        // a texture brush, then the eraser
        find(activity, R.id.btn_tool_1_2_3).performClick();
        drag(canvas, a[0], a[1] - 10, b[0], b[1] - 10);
        find(activity, R.id.btn_tool_2).performClick();
        assertSame(PenType.ERASER, canvas.getPen());
        drag(canvas, a[0], a[1], b[0], b[1]);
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
        assertEquals(200, result.getWidth());
    }
}
