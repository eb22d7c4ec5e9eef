/*
 * Exercises the editor's sticker and text tools under Robolectric with native graphics, so
 * exported bitmaps carry real pixels to check. Each test opens the editor on a made picture, opens
 * a tool and drives its panels by clicks. It then saves or confirms and reads the session bitmap
 * that the export replaces. The helpers look up views inside the open tool, click list rows once
 * they are laid out, and mimic a keyboard by changing the display height. One test starts a local
 * DownloadServer to serve the sticker catalogue and stops it when done.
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

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.FileUtil;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadServer;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.myview.ColorSeekBar;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.time.Duration;

import app.photo.editor.R;
import app.photo.editor.edit.EditSession;
import app.photoeditor.util.AppPrefs;

/** Stickers and text on the photo, exported onto it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextTest {

    private static <T extends View> T find(PhotoEditorActivity activity, int id) {
        // Searches only the open tool's view, so it fails when no tool is open; calls belong
        // between openTool and the tool closing.
        return activity.getCurrentTool().getView().findViewById(id);
    }

    private static void clickItem(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns a holder only for a laid-out row, hence the
        // scroll and idle first; the second idle lets work posted by the click run.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The visible part of the window changes by the given height, as when a keyboard comes or goes. */
    private static void keyboard(PhotoEditorActivity activity, int change) {
        View decor = activity.getWindow().getDecorView();
        // The pass before the height change shows a global-layout listener the starting height and
        // the pass after shows it the new one, so the change between them is what it measures.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // A negative change shrinks the display as a rising keyboard does; the same positive
        // change restores it.
        display.setHeight(ShadowDisplay.getDefaultDisplay().getHeight() + change);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void builtInStickersAtMostSevenExportedOntoThePhoto() throws Exception {
        PhotoEditorActivity activity = openEditor(makePicture("sticker.jpg"));
        Bitmap photo = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_sticker);
        StickerView stickerView = find(activity, R.id.sticker_view);
        RecyclerView groups = find(activity, R.id.group_list);
        idle();
        // Row 0 of the groups is the add entry, so row 1 is the built-in group, with 15 images.
        clickItem(groups, 1);
        assertEquals(View.VISIBLE, find(activity, R.id.image_panel).getVisibility());
        RecyclerView images = find(activity, R.id.image_list);
        assertEquals(15, images.getAdapter().getItemCount());
        // The count climbs by one per click, 1 through 7, and each is awaited before the next
        // click.
        for (int i = 0; i < 7; i++) {
            final int count = i + 1;
            clickItem(images, i);
            waitFor(() -> stickerView.getStickerCount() == count);
        }
        // The eighth image is refused with a dialog; idling after it shows no sticker arrives
        // late, so the count stays seven.
        clickItem(images, 7);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertTrue(notice.isShowing());
        idle();
        assertEquals(7, stickerView.getStickerCount());
        notice.dismiss();
        // back first closes the image panel, not the tool
        activity.onBackPressed();
        assertEquals(View.GONE, find(activity, R.id.image_panel).getVisibility());
        find(activity, R.id.save_image).performClick();
        // Saving closes the tool and exports in the background, so the result is read only once
        // the tool is gone and the activity is no longer busy.
        waitFor(() -> activity.getCurrentTool() == null && !activity.isBusy());
        Bitmap result = EditSession.getInstance().getBitmap();
        // The export puts a new bitmap in the session rather than drawing into the old one.
        assertNotSame(photo, result);
        assertEquals(200, result.getWidth());
        // the photo is still there around the stickers, and a sticker covers the middle
        int corner = result.getPixel(3, 3);
        // The hex pixel value is the failure message; a reddish corner, red above 150 and blue
        // below 100, shows the photo survives where no sticker sits, while a green middle at (100,
        // 50) shows a sticker drawn there.
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 150 && Color.blue(corner) < 100);
        int middle = result.getPixel(100, 50);
        assertTrue(Integer.toHexString(middle), Color.green(middle) > 150);
    }

    @Test
    public void saveWithTheStickerListOpenClosesTheTool() throws Exception {
        PhotoEditorActivity activity = openEditor(makePicture("sticker3.jpg"));
        openTool(activity, R.id.tool_sticker);
        StickerView stickerView = find(activity, R.id.sticker_view);
        idle();
        clickItem(find(activity, R.id.group_list), 1);
        clickItem(find(activity, R.id.image_list), 0);
        waitFor(() -> stickerView.getStickerCount() == 1);
        find(activity, R.id.save_image).performClick();
        // Only the busy flag is awaited; the tool must be closed by then even though the image
        // list was open when saving.
        waitFor(() -> !activity.isBusy());
        assertNull(activity.getCurrentTool());
    }

    @Test
    public void aDownloadedGroupComesFromTheServer() throws Exception {
        // the catalogue's "love" group, not downloaded yet (downloaded files outlive one test)
        FileUtil.delete(new File(DownloadUrls.altPathPrefix + "love"));
        DownloadServer server = DownloadServer.start();
        try {
            PhotoEditorActivity activity = openEditor(makePicture("sticker2.jpg"));
            openTool(activity, R.id.tool_sticker);
            StickerView stickerView = find(activity, R.id.sticker_view);
            RecyclerView groups = find(activity, R.id.group_list);
            // add, the built-in group, then the catalogue's two sticker groups: asked for now, or
            // kept from a request within the day (the settings and files outlive one test)
            waitFor(() -> groups.getAdapter().getItemCount() == 4);
            // Version 1 shows the catalogue now stored is the one the server returns.
            assertEquals("1", AppPrefs.getInstance().getDataVersionCode());
            // Row 3 is the group not yet downloaded, so the tap opens the download dialog instead
            // of the image panel.
            clickItem(groups, 3);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ButtonProgressView button = dialog.findViewById(R.id.download_button);
            button.performClick();
            // The first click starts the download and state 2 marks it done; the second click then
            // closes the dialog and opens the group's three images.
            waitFor(() -> button.getState() == 2);
            button.performClick();
            idle();
            assertFalse(dialog.isShowing());
            RecyclerView images = find(activity, R.id.image_list);
            assertEquals(View.VISIBLE, find(activity, R.id.image_panel).getVisibility());
            assertEquals(3, images.getAdapter().getItemCount());
            clickItem(images, 0);
            waitFor(() -> stickerView.getStickerCount() == 1);
        } finally {
            // Stopping in finally keeps the server from outliving a failed assertion.
            server.stop();
        }
    }

    @Test
    public void textAddEditStyleAtMostSevenExported() throws Exception {
        PhotoEditorActivity activity = openEditor(makePicture("text.jpg"));
        Bitmap photo = EditSession.getInstance().getBitmap();
        openTool(activity, R.id.tool_text);
        // The looper is advanced by 100 ms of fake time, then the test waits for the tool's first
        // text sticker and a laid-out view, since the taps below need a width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StickerView stickerView = find(activity, R.id.sticker_view);
        waitFor(() -> stickerView.getStickerCount() == 1 && stickerView.getWidth() > 0);
        // edit: leave the selection, then touch the text
        tap(stickerView, 1, 1);
        assertNull(stickerView.getCurrentSticker());
        tap(stickerView, stickerView.getWidth() / 2f, stickerView.getHeight() / 2f);
        TextSticker sticker = stickerView.getCurrentTextSticker();
        assertNotNull(sticker);
        assertEquals(View.VISIBLE, find(activity, R.id.text_panel_root).getVisibility());
        // the keyboard comes up: the panel stays for typing; it goes when the keyboard goes
        keyboard(activity, -800);
        assertEquals(View.VISIBLE, find(activity, R.id.text_panel_root).getVisibility());
        ((EditText) find(activity, R.id.text_input)).setText("Hello");
        assertEquals("Hello", sticker.getText());
        keyboard(activity, 800);
        assertEquals(View.INVISIBLE, find(activity, R.id.text_panel_root).getVisibility());
        assertEquals("Hello", sticker.getText());

        // background style
        find(activity, R.id.text_background).performClick();
        idle();
        RecyclerView styles = find(activity, R.id.background_recycler_view);
        clickItem(styles, 1);
        // Background style 1 sets the sticker's text colour to the dark style colour.
        assertEquals(activity.getResources().getColor(R.color.text_style_dark), sticker.getTextColor());
        // back closes the sub-panel, not the tool
        activity.onBackPressed();
        assertEquals(View.VISIBLE, find(activity, R.id.edit_panel).getVisibility());
        // colours: text, outline, shadow
        find(activity, R.id.text_color).performClick();
        idle();
        ColorSeekBar seekBar = find(activity, R.id.seek_bar);
        // One seek bar serves every colour target: after choosing text, outline or shadow, a
        // progress of 30, 60 or 90 maps through progressToValue to that target's colour.
        seekBar.setProgress(30);
        assertEquals(seekBar.progressToValue(30), sticker.getTextColor());
        find(activity, R.id.color_outline).performClick();
        seekBar.setProgress(60);
        assertEquals(seekBar.progressToValue(60), sticker.getStrokeColor());
        find(activity, R.id.color_opacity).performClick();
        seekBar.setProgress(90);
        assertEquals(seekBar.progressToValue(90), sticker.getShadowColor());
        activity.onBackPressed();
        // alignment and styles
        find(activity, R.id.text_typeface).performClick();
        idle();
        // Left, middle and right give ALIGN_NORMAL, ALIGN_CENTER and ALIGN_OPPOSITE.
        find(activity, R.id.text_left).performClick();
        assertSame(Layout.Alignment.ALIGN_NORMAL, sticker.getTextAlign());
        find(activity, R.id.text_middle).performClick();
        assertSame(Layout.Alignment.ALIGN_CENTER, sticker.getTextAlign());
        find(activity, R.id.text_right).performClick();
        assertSame(Layout.Alignment.ALIGN_OPPOSITE, sticker.getTextAlign());
        find(activity, R.id.text_bold).performClick();
        find(activity, R.id.text_italic).performClick();
        find(activity, R.id.text_underline).performClick();
        assertTrue("bold", sticker.isBold());
        assertTrue("italic", sticker.isItalic());
        assertTrue("underline", sticker.isUnderline());
        // Sans-serif clears bold and underline; italic is not checked after it.
        find(activity, R.id.text_sans_serif).performClick();
        assertFalse(sticker.isBold() || sticker.isUnderline());
        // the two fonts from assets: the text takes another width in each
        int sans = sticker.getWidth();
        find(activity, R.id.text_mountain).performClick();
        int crafty = sticker.getWidth();
        find(activity, R.id.text_seriff).performClick();
        int zeyada = sticker.getWidth();
        assertTrue(sans + " " + crafty + " " + zeyada, sans != crafty && crafty != zeyada && sans != zeyada);
        activity.onBackPressed();

        // at most seven
        for (int i = 1; i < 7; i++) {
            find(activity, R.id.text_new).performClick();
        }
        assertEquals(7, stickerView.getStickerCount());
        find(activity, R.id.text_new).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(7, stickerView.getStickerCount());
        ShadowDialog.getLatestDialog().dismiss();

        // Done, like save, exports in the background and closes the tool, so the same wait
        // applies.
        find(activity, R.id.btn_done).performClick();
        waitFor(() -> activity.getCurrentTool() == null && !activity.isBusy());
        Bitmap result = EditSession.getInstance().getBitmap();
        assertNotSame(photo, result);
        int corner = result.getPixel(3, 3);
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 150 && Color.blue(corner) < 100);
    }
}
