/*
 * Displays a bitmap fitted into the view, shades everything outside a crop rectangle held in
 * screen coordinates, and turns touches into moves or corner drags of that rectangle. The setters,
 * rotation and layout all call resetCropRect, which refits the picture through imageMatrix and
 * rebuilds imageRect and a starting cropRect. This replaces any crop the user had made.
 * getCroppedImage maps cropRect back to bitmap pixels. getCroppedImageAsync runs that on a new
 * thread and posts the result to the listener through a handler on the main looper.
 */
package com.prisario.photoeditor.myview.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture with a crop rectangle over it. The rectangle is moved by dragging its inside
 * and resized by dragging a corner; with a fixed aspect ratio it keeps that shape. The picture can
 * be rotated and flipped first. The crop result is made off the UI thread and delivered to the
 * listener on it.
 */
public class CropImageView extends View {
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * Bound to the main looper, so results posted from the worker thread reach the listener on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    /** Maps the (rotated, flipped) picture onto the view. */
    private final Matrix imageMatrix = new Matrix();
    /** The picture's bounds on screen. */
    private final RectF imageRect = new RectF();
    /** The crop rectangle on screen. */
    private final RectF cropRect = new RectF();
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private OnCropImageCompleteListener listener;
    /**
     * Set on ACTION_DOWN and read by each ACTION_MOVE. Any other action sets it back to 0.
     */
    private int touchMode;
    /**
     * Position of the previous event, so each move shifts the rectangle by the change since then
     * rather than since the down point.
     */
    private float lastX, lastY;
    /**
     * How close a touch must be to a corner, on both axes, to grab it. At density 2 this is 48 px.
     */
    private final float touchSlop;
    /**
     * Smallest width and height that a corner drag leaves the rectangle.
     */
    private final float minSize;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 40 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Every setter goes through resetCropRect, so changing the picture or the ratio discards
        // the current crop.
        resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixedAspectRatio = fixed;
        resetCropRect();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCropRect();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Rotates the picture clockwise by a multiple of 90 degrees.
     */
    public void rotateImage(int degrees) {
        // Width and height may swap after a rotation, so the fit and the crop rectangle are
        // recomputed.
        bitmap = transformed(new Matrix(), degrees, false, false);
        resetCropRect();
    }

    public void flipImageHorizontally() {
        // A flip keeps the bitmap's size, so imageRect and cropRect stay valid and only a redraw
        // is needed. The rectangle then covers the mirrored content at the same screen spot.
        bitmap = transformed(new Matrix(), 0, true, false);
        invalidate();
    }

    public void flipImageVertically() {
        bitmap = transformed(new Matrix(), 0, false, true);
        invalidate();
    }

    /**
     * Returns a new bitmap built from the current one. With no bitmap it returns null, so the
     * callers leave the field null.
     */
    private Bitmap transformed(Matrix matrix, int degrees, boolean flipX, boolean flipY) {
        if (bitmap == null) {
            return null;
        }
        matrix.postRotate(degrees);
        matrix.postScale(flipX ? -1 : 1, flipY ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The part of the picture under the crop rectangle, in picture pixels.
     */
    public Bitmap getCroppedImage() {
        // With no bitmap this returns null. Before layout, while imageRect is still empty, it
        // returns the whole bitmap.
        if (bitmap == null || imageRect.width() <= 0) {
            return bitmap;
        }
        // Bitmap pixels per screen pixel. imageRect keeps the bitmap's aspect ratio, so one factor
        // serves both axes. For example, a 2000 px wide bitmap shown 500 px wide gives 4, and a
        // crop starting 50 px right of imageRect.left begins at pixel 200.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        // Width and height are cut so the region never runs past the bitmap's edge. The
        // Math.max(1, …) below keeps createBitmap from getting a zero size.
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    /**
     * Crops on a background thread; the listener gets the result on the UI thread.
     */
    public void getCroppedImageAsync() {
        // Each call starts its own thread. The listener field is read only when the posted
        // runnable runs, so the result goes to whichever listener is set at that moment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CropResult result = new CropResult(getCroppedImage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout gives the first nonzero size, so this is where a bitmap set earlier gets its
        // rectangle.
        resetCropRect();
    }

    /**
     * Fits the picture in the view and puts the largest rectangle of the ratio over it.
     */
    private void resetCropRect() {
        // With no bitmap or no size there is nothing to fit. imageRect and cropRect keep their
        // previous values and only a redraw is requested.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        // CENTER scales uniformly and centres the picture, so imageRect becomes its on-screen box,
        // with gaps on one axis.
        imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageRect);
        cropRect.set(imageRect);
        // Picks the largest centred aspectX:aspectY rectangle inside imageRect. For example, an
        // 800x400 imageRect at 1:1 has 2 > 1, so the crop keeps the full height and gets a width
        // of 400 with left = centerX − 200.
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            if (imageRect.width() / imageRect.height() > ratio) {
                float width = imageRect.height() * ratio;
                cropRect.left = imageRect.centerX() - width / 2;
                cropRect.right = cropRect.left + width;
            } else {
                float height = imageRect.width() / ratio;
                cropRect.top = imageRect.centerY() - height / 2;
                cropRect.bottom = cropRect.top + height;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
        // Four strips fill imageRect outside the crop. The top and bottom strips span the full
        // width; the side strips cover only the crop's height, so none of them overlap.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, framePaint);
    }

    // touch modes: 0 none, 1 move, 2..5 the corners left-top, right-top, left-bottom, right-bottom
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are checked before the inside, so a touch near a corner resizes even
                // when it lands inside the rectangle.
                touchMode = cornerAt(x, y);
                if (touchMode == 0 && cropRect.contains(x, y)) {
                    touchMode = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // The offset is clamped so the rectangle cannot leave imageRect. For example,
                    // with 10 px of room on the right, a 30 px drag moves it only 10 px.
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else if (touchMode > 1) {
                    moveCorner(x, y);
                }
                invalidate();
                break;
            // Up, cancel and pointer events end the drag.
            default:
                touchMode = 0;
                break;
        }
        // Stored after every event, including down, so the first move is measured from the down
        // point.
        lastX = x;
        lastY = y;
        return true;
    }

    private int cornerAt(float x, float y) {
        // Corners are tested in the order left-top, right-top, left-bottom, right-bottom. When the
        // rectangle is narrower than twice touchSlop, several can match and the earlier one wins.
        boolean left = Math.abs(x - cropRect.left) < touchSlop;
        boolean right = Math.abs(x - cropRect.right) < touchSlop;
        boolean top = Math.abs(y - cropRect.top) < touchSlop;
        boolean bottom = Math.abs(y - cropRect.bottom) < touchSlop;
        if (left && top) return 2;
        if (right && top) return 3;
        if (left && bottom) return 4;
        if (right && bottom) return 5;
        return 0;
    }

    private void moveCorner(float x, float y) {
        // The finger is clamped to imageRect first, so a dragged corner never leaves the picture.
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        RectF r = new RectF(cropRect);
        // The dragged edge stops minSize short of the opposite edge. For example, with right at
        // 300 and minSize 80, left can go no further than 220.
        if (touchMode == 2 || touchMode == 4) r.left = Math.min(x, r.right - minSize);
        else r.right = Math.max(x, r.left + minSize);
        if (touchMode == 2 || touchMode == 3) r.top = Math.min(y, r.bottom - minSize);
        else r.bottom = Math.max(y, r.top + minSize);
        if (fixedAspectRatio) {
            // The width leads; the height follows the ratio, anchored at the fixed edge.
            float height = r.width() * aspectY / aspectX;
            if (touchMode == 2 || touchMode == 3) r.top = r.bottom - height;
            else r.bottom = r.top + height;
            // If the height the ratio needs would push past the picture, the whole step is dropped
            // and cropRect keeps its old value. For example, at 4:3 a width of 400 needs a height
            // of 300.
            if (r.top < imageRect.top || r.bottom > imageRect.bottom) {
                return;
            }
        }
        // Edits happen on the copy r, so a rejected step leaves cropRect untouched.
        cropRect.set(r);
    }

    /**
     * Called on the UI thread by getCroppedImageAsync.
     */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The bitmap it holds is null when no image was set.
     */
    public static class CropResult {
        private final Bitmap bitmap;

        public CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
