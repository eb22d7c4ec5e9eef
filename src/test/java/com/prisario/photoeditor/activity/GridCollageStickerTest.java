/*
 * Drives the collage's sticker tools until the sticker view holds its limit of seven, then checks
 * that an eighth is refused. Two text stickers come from the text tool and the text editor's add
 * option, and five picture stickers come from the second row of the sticker group list. Sticker
 * additions are waited for, since they land asynchronously. The touch helper taps a view at a
 * given point and lets the UI settle.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.CollageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.photo.editor.R;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;

/** Text and picture stickers on the collage, seven at most. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCollageStickerTest {

    @Before
    public void setUp() {
        useAppStorage();
    }

    @Test
    public void textAndPictureStickersUpToSeven() throws Exception {
        File a = picture("DCIM/Camera/red.jpg", 60, 40, Color.RED);
        File b = picture("DCIM/Camera/blue.jpg", 60, 40, Color.BLUE);
        appStarted();
        GridCollageActivity activity = openCollage(a, b);
        StickerView stickers = activity.findViewById(R.id.sticker_view);

        // the text tool starts with a text sticker; a touch on it opens the input, typing sets its text
        activity.findViewById(R.id.layout_text).performClick();
        // The text tool adds its sticker asynchronously, so the count is polled until it is 1.
        waitFor(() -> stickers.getStickerCount() == 1);
        TextSticker text = (TextSticker) stickers.getCurrentSticker();
        // Clears the selection so that the tap below is what selects the sticker and opens the
        // text input.
        stickers.setHandlingSticker(null);
        // getMappedCenter gives the sticker's centre in view coordinates, after its transform.
        touch(stickers, text.getMappedCenter());
        EditText input = activity.findViewById(R.id.sticker_text_input);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sticker_text_input_container).getVisibility());
        // Typing updates the sticker's text at once, with no confirm step.
        input.setText("Summer");
        assertEquals("Summer", text.getText());

        // a second text sticker from the editor
        activity.findViewById(R.id.sticker_option_add).performClick();
        // The add option adds synchronously: the count is 2 straight after the click.
        assertEquals(2, stickers.getStickerCount());
        // Back closes the text editor, and settle lets the panel change finish before the sticker
        // tool is opened.
        activity.onBackPressed();
        settle();

        // picture stickers from the built-in group
        activity.findViewById(R.id.layout_sticker).performClick();
        settle();
        RecyclerView groups = activity.findViewById(R.id.folder_recycler_view);
        // Row 1 of the group list opens a picture list, which needs at least six items because the
        // refused eighth sticker uses index 5.
        item(groups, 1).performClick();
        settle();
        RecyclerView pictures = activity.findViewById(R.id.sticker_recycler);
        for (int i = 0; i < 5; i++) {
            // Captured inside the loop so each lambda waits for exactly one more sticker than that
            // pass started with.
            int before = stickers.getStickerCount();
            item(pictures, i).performClick();
            waitFor(() -> stickers.getStickerCount() == before + 1);
        }
        // Two text stickers plus five picture stickers reach the limit of seven.
        assertEquals(7, stickers.getStickerCount());
        int pictureStickers = 0;
        for (Sticker sticker : stickers.getStickers()) {
            pictureStickers += sticker instanceof DrawableSticker ? 1 : 0;
        }
        assertEquals(5, pictureStickers);

        // an eighth is refused with a notice
        item(pictures, 5).performClick();
        settle();
        assertEquals(7, stickers.getStickerCount());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends a down and an up event at the same point 10 ms apart, with no modifier keys, which
     * reads as a tap; settle lets any panel the tap opens lay out before the caller checks it.
     */
    private static void touch(View view, PointF at) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
        settle();
    }
}
