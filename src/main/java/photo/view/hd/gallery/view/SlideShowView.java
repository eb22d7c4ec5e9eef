/*
 * Runs a timed picture loop. loadNext, on the UI thread, asks the BitmapSource for a picture on
 * the IO executor, and the result is posted back to show. show swaps the picture in, starts a
 * one-second fade and schedules loadNext again after the interval. onDraw draws the old picture
 * opaque and the new one over it with rising alpha. The running flag is cleared by stop and on
 * detach, and while it is false pending results and runnables do nothing.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import d.b.a.a.b.concurrent.ExecutorProvider;
import photo.view.hd.gallery.tool.AppConfig;

/**
 * Full-screen slideshow: every few seconds the next bitmap is loaded from the data source on a
 * worker thread and cross-faded over the current one.
 */
public class SlideShowView extends View {

    /**
     * Supplies the next picture, at most about targetSize pixels on its longer side, or null.
     */
    public interface BitmapSource {
        Bitmap loadBitmap(Context context, int targetSize);
    }

    private static final long FADE_MILLIS = 1000;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();
    private BitmapSource source;
    private Bitmap current;
    private Bitmap previous;
    private long fadeStart;
    private boolean running;
    private int shownCount;

    private final Runnable loadNext = new Runnable() {
        @Override
        public void run() {
            // Read once into a local, so the worker uses the source that was current when this
            // ran, even if setDataSource changes it later.
            final BitmapSource src = source;
            if (!running || src == null) {
                return;
            }
            final Context context = getContext().getApplicationContext();
            final int targetSize = getTargetSize();
            ExecutorProvider.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    // A failing source counts as one with no picture: show(null) still schedules
                    // the next attempt.
                    try {
                        bitmap = src.loadBitmap(context, targetSize);
                    } catch (Exception ignored) {
                    }
                    final Bitmap loaded = bitmap;
                    // Posted back to the UI thread, because show changes the drawn bitmaps and
                    // posts runnables.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            show(loaded);
                        }
                    });
                }
            });
        }
    };

    public SlideShowView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setKeepScreenOn(true);
    }

    /**
     * Sets the source and starts the show at once.
     */
    public void setDataSource(BitmapSource source) {
        this.source = source;
        running = true;
        // Drops a load already waiting out its interval, so the show starts at once.
        removeCallbacks(loadNext);
        post(loadNext);
    }

    public void stop() {
        running = false;
        removeCallbacks(loadNext);
    }

    /**
     * Number of pictures shown so far.
     */
    public int getShownCount() {
        return shownCount;
    }

    public Bitmap getCurrentBitmap() {
        return current;
    }

    /**
     * The longer side of the display, whatever the orientation: a 1080 x 2340 display gives 2340.
     */
    private int getTargetSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * spanCount 3 gives 3000 + 1000 = 4000 ms, and a value of 0 or less counts as 1, giving 2000
     * ms. The wait starts only after the picture has arrived, so load time adds to it.
     */
    private long getInterval() {
        // The slide time setting in seconds, plus the fade.
        return Math.max(1, AppConfig.spanCount) * 1000L + FADE_MILLIS;
    }

    private void show(Bitmap bitmap) {
        if (!running) {
            return;
        }
        // A null picture leaves the current picture and the count unchanged; only the next attempt
        // is scheduled.
        if (bitmap != null) {
            previous = current;
            current = bitmap;
            fadeStart = SystemClock.uptimeMillis();
            shownCount++;
            invalidate();
        }
        postDelayed(loadNext, getInterval());
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fraction of the fade that has passed: 250 ms in gives 0.25, so the new picture is
        // drawn at alpha 63. Before the first picture fadeStart is 0, so progress is 1.
        float progress = Math.min(1f, (SystemClock.uptimeMillis() - fadeStart) / (float) FADE_MILLIS);
        if (previous != null && progress < 1f) {
            drawFit(canvas, previous, 255);
        }
        if (current != null) {
            drawFit(canvas, current, (int) (255 * progress));
        }
        // Redraws every frame until the fade ends, then releases the old picture so it is not
        // drawn again.
        if (progress < 1f) {
            postInvalidateOnAnimation();
        } else {
            previous = null;
        }
    }

    private void drawFit(Canvas canvas, Bitmap bitmap, int alpha) {
        // Fit-centre: a 2000 x 1000 bitmap in a 1080 x 1920 view scales by 0.54 to 1080 x 540 and
        // sits 690 from the top.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // Both draws share this one paint, so the alpha is set on every call.
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, null, dst, paint);
    }
}
