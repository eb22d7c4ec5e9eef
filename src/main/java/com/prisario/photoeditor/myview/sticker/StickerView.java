/*
 * Keeps a list of stickers, drawn in list order so the last is on top, and one selected sticker
 * that gets a border and corner icons. Each gesture's down first tests the icons, then the
 * stickers from the top, and copies the selected matrix into downMatrix. Every move rebuilds the
 * matrix from that copy plus the gesture's total change. Icon gestures go to their
 * StickerIconEvent, which may call back into removeCurrentSticker or zoomAndRotateCurrentSticker.
 * Stickers added before the view has a size wait in unplaced until onSizeChanged centres them.
 */
package com.prisario.photoeditor.myview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.photo.editor.edit.EditSession;

/**
 * A layer of stickers over a picture. A touch selects the top sticker under it (the selected one
 * shows a border and its corner icons); one finger moves it, two fingers scale and rotate it, and
 * the corner icons run their events (delete, zoom).
 */
public class StickerView extends FrameLayout {
    /**
     * List order is both draw order and hit-test order in reverse: the last sticker is drawn on
     * top and found first.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Stickers added while the view had no size; onSizeChanged places and clears them.
     */
    private final List<Sticker> unplaced = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The selected sticker, or null for none.
     */
    private Sticker handlingSticker;
    /**
     * The icon the current gesture went down on; while set, moves go to its event instead of
     * dragging the sticker.
     */
    private StickerIcon currentIcon;
    private StickerListener listener;
    private boolean locked;
    private boolean constrained;
    private boolean borderVisible = true;
    private boolean handleEnabled = true;
    /**
     * One-shot: cleared by the first size change that has a previous size.
     */
    private boolean requestStickerReset;
    private int minDistance;
    // touch state
    private float downX, downY;
    /**
     * Distance and angle at the gesture's start, measured from the sticker's centre for an icon
     * gesture or between the two fingers for a pinch; the distance is kept at least 1 so dividing
     * by it is finite.
     */
    private float oldDistance, oldRotation;
    /**
     * The selected sticker's matrix when the gesture started; each move restarts from it.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Set by a second finger and cleared only at ACTION_UP.
     */
    private boolean twoFingers;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // The border is 1 dp wide.
        borderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /**
     * A locked view ignores touches.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Keeps each sticker's centre inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
        invalidate();
    }

    public void setHandleEnabled(boolean handleEnabled) {
        this.handleEnabled = handleEnabled;
        invalidate();
    }

    /**
     * The smallest size, in pixels, the zoom icon lets a sticker shrink to.
     */
    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public void addStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * After the next size change, the stickers are moved and scaled with the view.
     */
    public void setRequestStickerReset(boolean reset) {
        this.requestStickerReset = reset;
    }

    /**
     * Adds the sticker in the middle of the view, at most half its size, and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Appended last, so the new sticker is drawn on top.
        stickers.add(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        handlingSticker = sticker;
        invalidate();
    }

    private void place(Sticker sticker) {
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        // Fit within half the view, never enlarged; view 1000x800 and sticker 400x600 give min(1,
        // 1.25, 0.667) = 0.667, so it is 267x400 at (367, 200).
        float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    public TextSticker getCurrentTextSticker() {
        return handlingSticker instanceof TextSticker ? (TextSticker) handlingSticker : null;
    }

    /**
     * Selects the sticker, or clears the selection with null (so that nothing selected is drawn
     * into a saved picture).
     */
    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    /**
     * Keeps the sticker's centre where it was after its size changed (new text or style).
     */
    public void updateSticker(Sticker sticker) {
        invalidate();
    }

    public void removeCurrentSticker() {
        if (handlingSticker != null) {
            // Also dropped from unplaced, so a later size change does not place a removed sticker.
            stickers.remove(handlingSticker);
            unplaced.remove(handlingSticker);
            handlingSticker = null;
            invalidate();
        }
    }

    /**
     * Scales and rotates the selected sticker about its centre so that its corner follows the
     * touch.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Relies on oldDistance, oldRotation and downMatrix from the icon's ACTION_DOWN in
        // onTouchEvent.
        if (handlingSticker == null) {
            return;
        }
        PointF center = handlingSticker.getMappedCenter();
        float distance = (float) Math.hypot(event.getX() - center.x, event.getY() - center.y);
        float rotation = (float) Math.toDegrees(Math.atan2(event.getY() - center.y, event.getX() - center.x));
        Matrix matrix = handlingSticker.getMatrix();
        // Starting from downMatrix makes the scale and turn the total since the down: a touch that
        // began 100 px from the centre and is now 150 px away scales by 1.5.
        matrix.set(downMatrix);
        float scale = distance / oldDistance;
        // getCurrentScale here reads the matrix just reset to downMatrix, so this is the shorter
        // side as it would be after scaling.
        float size = Math.min(handlingSticker.getWidth(), handlingSticker.getHeight()) * handlingSticker.getCurrentScale() * scale;
        // Shrinking below minDistance is refused, growing is always allowed, and rotation applies
        // either way.
        if (size >= minDistance || scale >= 1f) {
            matrix.postScale(scale, scale, center.x, center.y);
        }
        matrix.postRotate(rotation - oldRotation, center.x, center.y);
        invalidate();
    }

    /**
     * The stickers alone (no border or icons) on a transparent bitmap of the picture's size, over
     * the picture being edited. sx and sy map view pixels to picture pixels.
     */
    public Bitmap exportBitmap(float sx, float sy, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The sticker layer lies over the session picture, so the result keeps the photo.
        Bitmap photo = EditSession.getInstance().getBitmap();
        if (photo != null) {
            // The photo is stretched to width x height.
            canvas.drawBitmap(photo, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        // Applied after the photo is drawn, so only the stickers are mapped: with sx 2, a sticker
        // at view x 100 lands at picture x 200.
        canvas.scale(sx, sy);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scales every matrix about the origin by the width ratio and the height ratio; going from
        // 500 to 1000 wide moves a sticker at x 100 to x 200 and doubles its width. The ratios
        // differ if the aspect ratio changes.
        if (requestStickerReset && oldw > 0 && oldh > 0) {
            requestStickerReset = false;
            for (Sticker sticker : stickers) {
                sticker.getMatrix().postScale(w / (float) oldw, h / (float) oldh);
            }
        }
        // Placed after the reset scaling, so new stickers are not scaled twice.
        for (Sticker sticker : unplaced) {
            place(sticker);
        }
        unplaced.clear();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so stickers lie over them.
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        // A locked view shows neither border nor icons.
        if (handlingSticker != null && !locked) {
            float[] c = handlingSticker.getMappedCorners();
            if (borderVisible) {
                // Corners come as left-top, right-top, left-bottom, right-bottom, so these are the
                // top, left, right and bottom edges.
                canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
                canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
                canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
                canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
            }
            if (handleEnabled) {
                // Recomputed on each draw because the matrix may have changed since the last one.
                placeIcons();
                for (StickerIcon icon : icons) {
                    icon.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to FrameLayout's own handling.
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                twoFingers = false;
                currentIcon = null;
                // Icons win over any sticker under them, but only while a sticker is selected and
                // the handles are shown.
                if (handlingSticker != null && handleEnabled) {
                    placeIcons();
                    for (StickerIcon icon : icons) {
                        if (icon.contains(downX, downY)) {
                            currentIcon = icon;
                            break;
                        }
                    }
                }
                if (currentIcon != null) {
                    PointF center = handlingSticker.getMappedCenter();
                    oldDistance = Math.max(1f, (float) Math.hypot(downX - center.x, downY - center.y));
                    oldRotation = (float) Math.toDegrees(Math.atan2(downY - center.y, downX - center.x));
                    downMatrix.set(handlingSticker.getMatrix());
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionDown(this, event);
                    }
                    // An icon touch returns before the hit test, so the selection stays as it is.
                    return true;
                }
                Sticker touched = findStickerAt(downX, downY);
                boolean alreadySelected = touched != null && touched == handlingSticker;
                // A down on empty space clears the selection.
                handlingSticker = touched;
                if (touched != null) {
                    // The touched sticker comes to the top.
                    stickers.remove(touched);
                    stickers.add(touched);
                    downMatrix.set(touched.getMatrix());
                    if (listener != null) {
                        listener.onStickerSelected(touched, alreadySelected);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third is ignored.
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    twoFingers = true;
                    oldDistance = Math.max(1f, spacing(event));
                    oldRotation = rotation(event);
                    downMatrix.set(handlingSticker.getMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionMove(this, event);
                    }
                } else if (handlingSticker != null) {
                    Matrix matrix = handlingSticker.getMatrix();
                    matrix.set(downMatrix);
                    if (twoFingers && event.getPointerCount() >= 2) {
                        // Fingers 200 px apart at the start and 300 px now give a scale of 1.5
                        // about their midpoint, plus the change in their angle.
                        float scale = spacing(event) / oldDistance;
                        float midX = (event.getX(0) + event.getX(1)) / 2f;
                        float midY = (event.getY(0) + event.getY(1)) / 2f;
                        matrix.postScale(scale, scale, midX, midY);
                        matrix.postRotate(rotation(event) - oldRotation, midX, midY);
                    } else if (!twoFingers) {
                        // A one-finger drag applies the total offset since the down.
                        matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    }
                    if (constrained) {
                        PointF center = handlingSticker.getMappedCenter();
                        // Clamps the centre into the view: with a width of 1000 and a centre at x
                        // 1100, dx is -100.
                        float dx = Math.max(0, Math.min(getWidth(), center.x)) - center.x;
                        float dy = Math.max(0, Math.min(getHeight(), center.y)) - center.y;
                        matrix.postTranslate(dx, dy);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The icon's up runs here, which is where a delete icon removes the sticker.
                if (currentIcon != null && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionUp(this, event);
                }
                currentIcon = null;
                twoFingers = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Puts each icon on its corner of the selected sticker.
     */
    private void placeIcons() {
        float[] c = handlingSticker.getMappedCorners();
        for (StickerIcon icon : icons) {
            // Positions are clamped to 0..3; position 3 reads c[6] and c[7], the right-bottom
            // corner.
            int p = Math.max(0, Math.min(3, icon.getPosition()));
            icon.setPosition(c[p * 2], c[p * 2 + 1]);
        }
    }

    private Sticker findStickerAt(float x, float y) {
        // Searched from the top, so the visible sticker wins where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float rotation(MotionEvent event) {
        // Angle in degrees of the line from pointer 1 to pointer 0; the difference between two of
        // these is the twist of the fingers.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
