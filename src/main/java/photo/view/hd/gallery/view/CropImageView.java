/*
 * An image view that draws crop overlays over the image and lets the user pick one overlay, then
 * move or resize it by touch. Each overlay's matrix is kept in step with the image through the
 * overridden postTranslate, zoomTo and onLayout, followed by refreshCropRect. Touch handling reads
 * and changes picking state on the hosting CropActivity: while waitingToPick, touches only change
 * which overlay is focused, and on release the focused one is selected and the others are hidden.
 * After that, a down event starts dragging the overlay under the finger, move events drag it, and
 * release zooms to it.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import photo.view.hd.gallery.activity.CropActivity;

public class CropImageView extends ImageViewTouchBase {
    /**
     * The overlay being dragged between a down and an up event, or null when no drag is active.
     */
    CropOverlay activeHandle = null;

    /**
     * The hit code from getHandleAt at touch-down; it is passed to moveHandle, and 32 selects move
     * instead of resize.
     */
    int hitMode;
    /**
     * Position of the previous touch event, so each move applies only the change since that event.
     */
    float lastX;
    float lastY;
    public ArrayList<CropOverlay> handles = new ArrayList<>();

    public CropImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Zooms so the crop rectangle takes about 60% of the view, then keeps it on screen.
    private void zoomToHandle(CropOverlay cropOverlay) {
        Rect rect = cropOverlay.cropRect;
        float width = (float) rect.width();
        float height = (float) rect.height();
        float scale = getScale();
        // The target scale is never below 1; for a 1000x800 view, a 200x200 crop rect and scale 1,
        // min(5*0.6, 4*0.6) gives 2.4.
        float max = Math.max(1.0f, Math.min((((float) getWidth()) / width) * 0.6f, (((float) getHeight()) / height) * 0.6f) * scale);
        // Zooming happens only when the target differs from the current scale by more than 10%, so
        // small changes do not restart the zoom.
        if (Math.abs(max - getScale()) / max > 0.1d) {
            float[] center = {cropOverlay.imageCropRect.centerX(), cropOverlay.imageCropRect.centerY()};
            getImageMatrix().mapPoints(center);
            zoomTo(max, center[0], center[1], 300.0f);
        }
        keepHandleInside(cropOverlay);
    }

    private void keepHandleInside(CropOverlay cropOverlay) {
        Rect rect = cropOverlay.cropRect;
        // The left shift needed takes priority over the right one and the top over the bottom: a
        // rect with left -30 against a left edge of 0 pans by +30 horizontally.
        int max = Math.max(0, getLeft() - rect.left);
        int min = Math.min(0, getRight() - rect.right);
        int max2 = Math.max(0, getTop() - rect.top);
        int min2 = Math.min(0, getBottom() - rect.bottom);
        if (max == 0) {
            max = min;
        }
        if (max2 == 0) {
            max2 = min2;
        }
        if (max != 0 || max2 != 0) {
            panBy(max, max2);
        }
    }

    // Focuses the first overlay under the touch point; a hit result of 1 means no hit.
    private void updateHandlesFocus(MotionEvent motionEvent) {
        for (int i = 0; i < this.handles.size(); i++) {
            CropOverlay cropOverlay = this.handles.get(i);
            // All overlays are disabled first, so at most one, the first hit in list order, ends
            // up enabled.
            cropOverlay.setEnabled(false);
            cropOverlay.refreshCropRect();
        }
        int i2 = 0;
        while (true) {
            if (i2 >= this.handles.size()) {
                break;
            }
            CropOverlay overlay = this.handles.get(i2);
            if (overlay.getHandleAt(motionEvent.getX(), motionEvent.getY()) == 1) {
                i2++;
            } else {
                if (!overlay.isEnabled()) {
                    overlay.setEnabled(true);
                    overlay.refreshCropRect();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void postTranslate(float f, float f2) {
        super.postTranslate(f, f2);
        for (int i = 0; i < this.handles.size(); i++) {
            CropOverlay cropOverlay = this.handles.get(i);
            // Overlays follow every pan of the image by applying the same translation to their own
            // matrix.
            cropOverlay.matrix.postTranslate(f, f2);
            cropOverlay.refreshCropRect();
        }
    }

    @Override
    protected void zoomTo(float f, float f2, float f3) {
        super.zoomTo(f, f2, f3);
        for (CropOverlay cropOverlay : this.handles) {
            // After a zoom the full image matrix is copied, not just the scale change, so the
            // overlays match the image exactly.
            cropOverlay.matrix.set(getImageMatrix());
            cropOverlay.refreshCropRect();
        }
    }

    public void addHandle(CropOverlay cropOverlay) {
        this.handles.add(cropOverlay);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < this.handles.size(); i++) {
            this.handles.get(i).draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        // Overlay matrices are resynced only once a bitmap is shown, and the enabled overlay is
        // then re-zoomed to fit the new view size.
        if (displayedBitmap.getBitmap() != null) {
            for (CropOverlay cropOverlay : this.handles) {
                cropOverlay.matrix.set(getImageMatrix());
                cropOverlay.refreshCropRect();
                if (cropOverlay.enabled) {
                    zoomToHandle(cropOverlay);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The view must be hosted by a CropActivity; any other context makes this cast throw
        // ClassCastException.
        CropActivity cropActivity = (CropActivity) getContext();
        if (cropActivity.touchLocked) {
            return false;
        }
        int action = motionEvent.getAction();
        // Action 0, 1 and 2 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_MOVE.
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    if (cropActivity.waitingToPick) {
                        updateHandlesFocus(motionEvent);
                    } else if (this.activeHandle != null) {
                        this.activeHandle.moveHandle(this.hitMode, motionEvent.getX() - this.lastX, motionEvent.getY() - this.lastY);
                        this.lastX = motionEvent.getX();
                        this.lastY = motionEvent.getY();
                        keepHandleInside(this.activeHandle);
                    }
                }
            } else {
                // Releasing while picking confirms the focused overlay: it becomes
                // selectedOverlay, all others are hidden and picking mode ends.
                if (cropActivity.waitingToPick) {
                    int i = 0;
                    while (true) {
                        if (i >= this.handles.size()) {
                            break;
                        }
                        CropOverlay cropOverlay = this.handles.get(i);
                        if (cropOverlay.isEnabled()) {
                            cropActivity.selectedOverlay = cropOverlay;
                            for (int i2 = 0; i2 < this.handles.size(); i2++) {
                                if (i2 != i) {
                                    this.handles.get(i2).setHidden(true);
                                }
                            }
                            zoomToHandle(cropOverlay);
                            ((CropActivity) getContext()).waitingToPick = false;
                            // Returning here skips the recentring below, so the zoom toward the
                            // chosen overlay is not undone.
                            return true;
                        }
                        i++;
                    }
                } else if (this.activeHandle != null) {
                    zoomToHandle(this.activeHandle);
                    this.activeHandle.setMode(CropOverlay.DragMode.None);
                }
                // Clears the drag on every release, so a later move without a new down moves
                // nothing.
                this.activeHandle = null;
            }
        } else if (!cropActivity.waitingToPick) {
            int i3 = 0;
            while (true) {
                if (i3 >= this.handles.size()) {
                    break;
                }
                CropOverlay overlay = this.handles.get(i3);
                int handleAt = overlay.getHandleAt(motionEvent.getX(), motionEvent.getY());
                if (handleAt != 1) {
                    this.hitMode = handleAt;
                    this.activeHandle = overlay;
                    this.lastX = motionEvent.getX();
                    this.lastY = motionEvent.getY();
                    // Hit code 32 drags the whole rectangle, and any other non-1 code resizes it.
                    overlay.setMode(this.hitMode == 32 ? CropOverlay.DragMode.Move : CropOverlay.DragMode.Grow);
                    break;
                } else {
                    i3++;
                }
            }
        } else {
            updateHandlesFocus(motionEvent);
        }
        int action2 = motionEvent.getAction();
        if (action2 != 1) {
            // Releases always recenter the image, while moves recenter only at scale 1, where the
            // image should stay fixed.
            if (action2 == 2 && getScale() == 1.0f) {
                center(true, true);
            }
        } else {
            center(true, true);
        }
        return true;
    }
}
