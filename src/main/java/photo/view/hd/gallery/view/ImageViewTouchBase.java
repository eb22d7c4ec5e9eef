/*
 * Displays a RotatedBitmap through two matrices: baseMatrix, which computeBaseMatrix rebuilds from
 * the bitmap's rotation and the view size, and suppMatrix, which holds zoom and pan and is changed
 * by zoomTo, postTranslate and center. Each change ends with setImageMatrix(getImageMatrix()),
 * which hands the view the product of the two. A bitmap set before the view has a width is kept in
 * a runnable and applied in onLayout. Every later layout refits the base matrix but keeps the zoom
 * and pan.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import photo.view.hd.gallery.tool.RotatedBitmap;

/**
 * An ImageView that shows a RotatedBitmap fitted to the view (the base matrix) with zoom and pan
 * on top (the supplementary matrix). getImageMatrix returns the two combined.
 */
public class ImageViewTouchBase extends ImageView {

    protected final Matrix baseMatrix = new Matrix();
    /**
     * Relative to the fit: scale 1 with no translation leaves the picture exactly where the base
     * matrix places it.
     */
    protected final Matrix suppMatrix = new Matrix();
    /**
     * getImageMatrix reuses this one object on every call, so a caller that holds its result sees
     * it change on the next call.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * Starts as an empty RotatedBitmap rather than null, so onLayout and center can call getBitmap
     * before any picture is set.
     */
    protected RotatedBitmap displayedBitmap = new RotatedBitmap(null);
    protected float maxZoom = 4f;
    /**
     * Holds the latest call made while the width was still 0. A newer call replaces it, so only
     * the last one runs after layout.
     */
    private Runnable onLayoutRunnable;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap fitted to the view; resetSupp drops the current zoom and pan.
     */
    public void setImageRotateBitmapResetBase(final RotatedBitmap bitmap, final boolean resetSupp) {
        // Without a width the fit scale would divide by zero, so the call waits for onLayout.
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageRotateBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        displayedBitmap = bitmap;
        super.setImageBitmap(bitmap.getBitmap());
        if (bitmap.getBitmap() != null) {
            computeBaseMatrix(bitmap, baseMatrix);
        } else {
            baseMatrix.reset();
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageMatrix());
        // Zoom is allowed until the picture is four times its full size on its more constrained
        // axis, and never less than 1. A rotated 4000 x 3000 picture in a 1000 x 800 view gives
        // max(4, 3.75) = 4, so maxZoom is 16.
        maxZoom = bitmap.getBitmap() == null ? 1f : Math.max(1f, 4f * Math.max(
                bitmap.getRotatedWidth() / (float) getWidth(), bitmap.getRotatedHeight() / (float) getHeight()));
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageRotateBitmapResetBase(new RotatedBitmap(bitmap), resetSupp);
    }

    private void computeBaseMatrix(RotatedBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getRotatedWidth();
        float h = bitmap.getRotatedHeight();
        matrix.reset();
        // Fits the whole picture, but never enlarges it more than 3 times.
        float scale = Math.min(Math.min(viewWidth / w, 3f), Math.min(viewHeight / h, 3f));
        // The rotation is applied first, so the scale and centring below work in the rotated width
        // and height. A 4000 x 3000 picture in a 1080 x 1920 view gets scale min(0.27, 0.64) =
        // 0.27, is drawn 1080 x 810 and is shifted 555 down. A 100 x 100 picture is held at 3 and
        // drawn 300 x 300, centred.
        matrix.postConcat(bitmap.getRotationMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The field is cleared before running because the deferred call sets it again if the width
        // is still 0.
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        }
        // Each later layout refits the base to the new size, while suppMatrix keeps the zoom and
        // pan.
        if (displayedBitmap.getBitmap() != null) {
            computeBaseMatrix(displayedBitmap, baseMatrix);
            setImageMatrix(getImageMatrix());
        }
    }

    /**
     * The base (fit) matrix followed by the zoom and pan.
     */
    @Override
    public Matrix getImageMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * Zoom level read from suppMatrix alone: 1 is the fit, 2 is twice the fit. The base scale is
     * not included.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture on screen: centred on an axis where it is smaller than the view, and with
     * no gap at the edges where it is larger.
     */
    protected void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = displayedBitmap.getBitmap();
        if (bitmap == null) {
            return;
        }
        // Starts from the unrotated bitmap bounds. The image matrix includes the rotation, so the
        // mapped rect is the picture as drawn.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(rect);
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                // With a view 1920 high and a picture drawn 810 high at top 100, deltaY = (1920 -
                // 810) / 2 - 100 = 455, which moves its top to 555.
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageMatrix());
    }

    protected void postTranslate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        // A ratio to the current zoom, so after the post-scale suppMatrix scales by exactly scale:
        // going from 2 to 3 posts 1.5 around the given point. Only the upper end is capped.
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageMatrix());
        center(true, true);
    }

    /**
     * Animates the zoom over durationMs.
     */
    public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        // Linear in time from the scale at the call. From 1 to 3 over 300 ms the step is 2/300 per
        // ms, so the frame at 150 ms asks for 2.
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                // Clamped so that a late last frame still lands exactly on the target. That frame
                // also stops the reposting.
                float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
                if (currentMs < durationMs) {
                    postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Moves the picture without the correction in center, so it may leave the view's edges until
     * center is called.
     */
    public void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageMatrix());
    }
}
