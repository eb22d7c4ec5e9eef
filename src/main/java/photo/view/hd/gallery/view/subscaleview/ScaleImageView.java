/*
 * Shows a drawable through baseMatrix, a fit-centre computed whenever the drawable or the size
 * changes, and suppMatrix, which holds zoom and pan and is reset at those same moments. Pinch and
 * double tap change suppMatrix through zoomBy, and drags translate it in onScroll. Every change
 * goes through applyMatrix, which corrects the position and gives the view baseMatrix followed by
 * suppMatrix. onTouchEvent keeps the gesture from the parent while the image is zoomed or touched
 * with two fingers. A mostly horizontal drag that meets the image's edge lets the parent take the
 * gesture again.
 */
package photo.view.hd.gallery.view.subscaleview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A zoomable image: the picture is fitted to the view, pinch or double tap zooms it (up to the
 * max scale) and a drag pans it. A single tap is a click. While zoomed in, horizontal drags stay
 * with the image until it reaches its edge, so a pager around it only turns the page from there.
 */
public class ScaleImageView extends ImageView {

    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for reading suppMatrix; the zoom level is its scale entry.
     */
    private final float[] values = new float[9];
    /**
     * Reused by getDisplayRect, so the rect it returns changes on the next call.
     */
    private final RectF rect = new RectF();
    private float maxScale = 3f;
    private boolean zoomEnabled = true;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls ImageView's setScaleType directly, because this class's override ignores every
        // call.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture, which
                // scrolls and double taps need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout, so the second tap of a double tap never
                // counts as a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    resetZoom();
                } else {
                    // From scale 1 with the default max of 3 this zooms to 2.5 around the tap. A
                    // max below 2.5 caps the factor.
                    zoomBy(Math.min(DOUBLE_TAP_SCALE, maxScale), e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isZoomed()) {
                    return false;
                }
                RectF bounds = getDisplayRect();
                // distanceX is the previous position minus the current one. It is negative while
                // the finger moves right, which can only bring in the left edge, so that edge
                // counts once left is at 0 or beyond. The right edge works the same way in the
                // other direction.
                boolean atEdge = bounds != null && ((distanceX < 0 && bounds.left >= 0)
                        || (distanceX > 0 && bounds.right <= getWidth()));
                if (atEdge && Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                    // Hands later moves of this drag to the pager, since the image cannot pan any
                    // further that way.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Negated because the detector reports how far the finger moved back from its last
                // position. applyMatrix then pulls an over-panned image back to the edge.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setMaxScale(float maxScale) {
        // A floor of 1, so the picture is never held below its fitted size.
        this.maxScale = Math.max(1f, maxScale);
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * With zoom off the view acts as a plain image: taps still click.
     */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        if (!enabled) {
            resetZoom();
        }
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public boolean isZoomed() {
        // A small margin, so rounding after zooming back to 1 does not count as zoomed.
        return getScale() > 1.01f;
    }

    public void resetZoom() {
        suppMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Always MATRIX: the fit is computed here.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Any zoom is dropped, since it was relative to the old fit.
        suppMatrix.reset();
        // Without both sizes the base stays the identity. A drawable without an intrinsic size
        // reports -1.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales up as well as down, so a small picture also fills the view along its
            // tighter axis.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamped to [1, maxScale] and applied as a ratio. From 2, with factor 2 and max 3, the
        // target is 3, posted as 1.5 around the focus.
        float target = Math.max(1f, Math.min(maxScale, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the picture centred where it is smaller than the view and edge to edge where larger.
     */
    private void applyMatrix() {
        RectF bounds = getDisplayRect();
        if (bounds != null) {
            float dx = 0, dy = 0;
            int w = getWidth(), h = getHeight();
            if (bounds.width() <= w) {
                // With a view 1080 wide and the image drawn 540 wide at left 100, dx = (1080 -
                // 540) / 2 - 100 = 170, which moves its left edge to 270.
                dx = (w - bounds.width()) / 2 - bounds.left;
            } else if (bounds.left > 0) {
                dx = -bounds.left;
            } else if (bounds.right < w) {
                dx = w - bounds.right;
            }
            if (bounds.height() <= h) {
                dy = (h - bounds.height()) / 2 - bounds.top;
            } else if (bounds.top > 0) {
                dy = -bounds.top;
            } else if (bounds.bottom < h) {
                dy = h - bounds.bottom;
            }
            // Folded into suppMatrix, so the correction lasts and the next gesture starts from the
            // corrected place.
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            // With zoom off the base ImageView handles the touches, so a click still registers.
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // A new touch blocks the parent only when the image is zoomed, so a pager can still
            // swipe an unzoomed image.
            getParent().requestDisallowInterceptTouchEvent(isZoomed());
        }
        // The scale detector sees each event before the gesture detector does.
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // Consumes every event while zoom is on.
        return true;
    }
}
