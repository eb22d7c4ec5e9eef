/*
 * Keeps finished strokes in strokes and undone ones in redoStrokes. When optimize is set, it also
 * keeps strokeCache, a bitmap with the finished strokes drawn in. Touches pass to the
 * CanvasTouchDetector, whose helper converts screen points through inverse into picture
 * coordinates before startStroke, moveStroke and endStroke run. updateMatrix combines fitMatrix,
 * set on layout, with userMatrix, changed by transform, into viewMatrix and its inverse. onDraw
 * and the coordinate conversion both use these.
 */
package com.prisario.photoeditor.myview.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.myview.paint.core.BrushStroke;
import com.prisario.photoeditor.myview.paint.core.PenDrawer;
import com.prisario.photoeditor.myview.paint.core.StrokeCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws strokes over a picture. The picture is fitted in the view and can be zoomed and moved with
 * two fingers; strokes are kept in picture coordinates, so save() draws them into a copy of the
 * picture at full size. Strokes can be undone and redone.
 */
public class PhotoCanvasView extends View implements BrushStroke {
    /**
     * This class only copies the picture (in save and rebuildCache) and never draws into it.
     */
    private final Bitmap bitmap;
    /**
     * When true, onSizeChanged builds strokeCache, so onDraw draws one bitmap instead of replaying
     * every stroke.
     */
    private final boolean optimize;
    private final CanvasListener listener;
    private CanvasTouchDetector touchDetector;
    private OnStackChangedListener stackListener;
    private DrawTouchDownListener touchDownListener;
    private final List<StrokeCursor> strokes = new ArrayList<>();
    private final List<StrokeCursor> redoStrokes = new ArrayList<>();
    private StrokeCursor currentStroke;
    /**
     * Picture plus finished strokes. It stays null unless optimize is set.
     */
    private Bitmap strokeCache;
    private PenDrawer pen = PenType.BRUSH;
    private ShapeType shape = ShapeType.HAND_WRITE;
    private BrushLayer color = new BrushLayer(Color.RED);
    private float size;
    /**
     * Picture pixels covered by one dp on screen at zoom 1. For example, density 2 with the
     * picture shown at half size gives 4.
     */
    private float unitSize;
    private boolean ready;
    // picture -> view: fit, then the user's zoom and move
    private final Matrix fitMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix viewMatrix = new Matrix();
    /**
     * View to picture. It stays identity until the first layout, so touches before then pass
     * through unchanged.
     */
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PhotoCanvasView(Context context, Bitmap bitmap, boolean optimize, CanvasListener listener, CanvasTouchDetector touchDetector) {
        super(context);
        this.bitmap = bitmap;
        this.optimize = optimize;
        this.listener = listener;
        this.touchDetector = touchDetector;
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Until the view is laid out, the picture is taken to fill the screen's width.
        unitSize = density * Math.max(1f, bitmap.getWidth() / (float) Math.max(1, screenWidth));
        // For example, a 2160 px wide picture on a 1080 px screen at density 3 gives unitSize 6
        // and size 24.
        size = 4 * unitSize;
    }

    public interface OnStackChangedListener {
        void updateUndoRedo(int undoCount, int redoCount);
    }

    public interface DrawTouchDownListener {
        void onSizeHide();
    }

    public void setOnStackChangedListener(OnStackChangedListener listener) {
        this.stackListener = listener;
    }

    public void setOnTouchDownListener(DrawTouchDownListener listener) {
        this.touchDownListener = listener;
    }

    public void setDefaultTouchDetector(CanvasTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    public void setPen(PenDrawer pen) {
        this.pen = pen;
    }

    public PenDrawer getPen() {
        return pen;
    }

    public void setShape(ShapeType shape) {
        this.shape = shape;
    }

    public ShapeType getShape() {
        return shape;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public float getUnitSize() {
        return unitSize;
    }

    public void setColor(BrushLayer color) {
        this.color = color;
    }

    public BrushLayer getColor() {
        return color;
    }

    /**
     * The picture as it was given, without strokes.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getStrokeCount() {
        return strokes.size();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Undo and redo move strokes between the two stacks, last in first out.
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            strokesChanged();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            strokesChanged();
        }
    }

    /**
     * Draws the strokes into a copy of the picture and hands it to the listener.
     */
    public void save() {
        // A mutable ARGB_8888 copy, so it can be drawn on. A stroke still in progress is not
        // included.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (StrokeCursor stroke : strokes) {
            stroke.draw(canvas);
        }
        if (listener != null) {
            listener.onSaved(this, result, null);
        }
    }

    float toPictureX(float x) {
        // viewMatrix only ever holds scale and translation, so each axis maps on its own and the
        // other coordinate can be 0.
        float[] point = {x, 0};
        inverse.mapPoints(point);
        return point[0];
    }

    float toPictureY(float y) {
        float[] point = {0, y};
        inverse.mapPoints(point);
        return point[1];
    }

    void startStroke(float x, float y) {
        // The pen, shape, colour and size are read once here, when the stroke starts.
        currentStroke = new StrokeCursor(pen, shape, color, size, bitmap, x, y);
        invalidate();
    }

    void moveStroke(float x, float y) {
        if (currentStroke != null) {
            currentStroke.lineTo(x, y);
            invalidate();
        }
    }

    void endStroke() {
        if (currentStroke != null) {
            strokes.add(currentStroke);
            // A new stroke discards the redo branch.
            redoStrokes.clear();
            if (strokeCache != null) {
                // Only the new stroke is added to the cache; there is no rebuild.
                currentStroke.draw(new Canvas(strokeCache));
            }
            currentStroke = null;
            notifyStack();
            invalidate();
        }
    }

    /**
     * Drops the stroke without touching either stack.
     */
    void cancelStroke() {
        currentStroke = null;
        invalidate();
    }

    /**
     * Zooms by scale about the focus (kept within 1..4 times the fitted size) and moves by dx,dy.
     */
    void transform(float scale, float focusX, float focusY, float dx, float dy) {
        float[] values = new float[9];
        userMatrix.getValues(values);
        float zoom = values[Matrix.MSCALE_X];
        // Clamps so the total zoom stays within 1..4. For example, at zoom 3 a requested 2 becomes
        // 4/3. The zoom is read from userMatrix's x scale, which always equals its y scale.
        scale = Math.max(1f / zoom, Math.min(4f / zoom, scale));
        userMatrix.postScale(scale, scale, focusX, focusY);
        userMatrix.postTranslate(dx, dy);
        updateMatrix();
    }

    private void strokesChanged() {
        if (strokeCache != null) {
            // A stroke cannot be taken out of a bitmap, so undo and redo rebuild the cache from a
            // fresh copy.
            rebuildCache();
        }
        notifyStack();
        invalidate();
    }

    private void notifyStack() {
        if (stackListener != null) {
            stackListener.updateUndoRedo(strokes.size(), redoStrokes.size());
        }
    }

    private void rebuildCache() {
        strokeCache = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(strokeCache);
        for (StrokeCursor stroke : strokes) {
            stroke.draw(canvas);
        }
    }

    private void updateMatrix() {
        viewMatrix.set(fitMatrix);
        viewMatrix.postConcat(userMatrix);
        // Recomputed on every change so toPictureX and toPictureY match what is drawn.
        viewMatrix.invert(inverse);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit follows the new size, while userMatrix keeps the user's zoom and move.
        fitMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        float[] values = new float[9];
        fitMatrix.getValues(values);
        // Guards the division when the view has zero size.
        if (values[Matrix.MSCALE_X] > 0) {
            unitSize = getResources().getDisplayMetrics().density / values[Matrix.MSCALE_X];
        }
        updateMatrix();
        if (optimize && strokeCache == null) {
            rebuildCache();
        }
        // onReady fires once, at the first nonzero size.
        if (!ready && w > 0 && h > 0) {
            ready = true;
            if (listener != null) {
                listener.onReady(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Everything after this is drawn in picture coordinates, which is how strokes are stored.
        canvas.concat(viewMatrix);
        if (strokeCache != null) {
            canvas.drawBitmap(strokeCache, 0, 0, bitmapPaint);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            for (StrokeCursor stroke : strokes) {
                stroke.draw(canvas);
            }
        }
        if (currentStroke != null) {
            currentStroke.draw(canvas);
        }
        // Drawn after the strokes. PenType's pens draw nothing here.
        pen.draw(canvas, this);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch-down listener is notified before the detector handles the event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchDownListener != null) {
            touchDownListener.onSizeHide();
        }
        return touchDetector != null && touchDetector.onTouchEvent(event);
    }
}
