/*
 * Helpers shared by the editor tests running under Robolectric. makePicture writes a two-colour
 * JPEG to external storage, open clears the EditSession singleton and starts an editor activity on
 * the picture, and waitFor runs the main looper until a condition holds or 30 seconds pass. The
 * touch helpers build MotionEvent sequences and hand them straight to a view, so gestures go
 * through that view's own touch handling.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.photo.editor.edit.EditSession;

/** Shared steps of the editor tests: a picture made at run time, the editor opened on it, waiting. */
final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** A 200 x 100 JPEG: left half red, right half blue. */
    static File makePicture(String name) throws Exception {
        // ARGB_8888 keeps full colour before compression; the left rectangle covers x 0 to 99 and
        // the right x 100 to 199, so every column is either red or blue.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 100, paint);
        // The file goes under external storage so the editor opens it by a file Uri; mkdirs
        // returning false for an existing folder is harmless here.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so decoded colours are close to pure red and blue but
            // not exact, which is why the tests compare against thresholds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Decodes a picture file (through a stream: decodeFile does not run on this JDK). */
    static Bitmap decode(File file) throws Exception {
        // The stream is closed by try-with-resources after decoding; decodeStream returns null if
        // the bytes are not an image.
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }

    /** Runs the main looper until the condition holds (background threads get time too). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, so a condition that never holds fails the test after 30
        // seconds instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs every main-looper task already due, including results posted back from
            // worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            // SystemClock.sleep advances Robolectric's clock so delayed main-thread messages come
            // due, while Thread.sleep below gives worker threads real time to progress.
            SystemClock.sleep(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked failure, since this helper declares
                // no checked exceptions.
                throw new RuntimeException(e);
            }
        }
        // One more pass runs tasks posted by the same work that made the condition true, so
        // callers see a settled UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends PhotoEditorActivity> T open(Class<T> type, Intent intent) {
        // The session is a shared singleton; clearing its bitmap first keeps a picture left over
        // from an earlier test from satisfying the wait below.
        EditSession.getInstance().setBitmap(null);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The editor is ready only when its picture has reached the session and it reports no
        // background work.
        waitFor(() -> EditSession.getInstance().getBitmap() != null && !activity.isBusy());
        return activity;
    }

    static PhotoEditorActivity openEditor(File picture) {
        return open(PhotoEditorActivity.class, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Clicks a tool button and waits for its screen. */
    static void openTool(PhotoEditorActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
    }

    /** A one-finger drag across the view, in view coordinates. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t; the moves step 1/5 of the way each, so a drag from x 0
        // to x 100 reports 20, 40, 60, 80 and 100 at t+10 to t+50, then lifts at t+60.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            float f = i / 5f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * A tap is a down and an up at the same point 10 ms apart, with no moves between.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
