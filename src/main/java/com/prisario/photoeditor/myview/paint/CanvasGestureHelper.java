package com.prisario.photoeditor.myview.paint;

/**
 * Turns the detector's gestures into canvas actions: strokes in picture coordinates, and the
 * canvas's zoom and position.
 */
public class CanvasGestureHelper {
    private final PhotoCanvasView canvas;
    private final Object selectionListener;

    /**
     * selectionListener is not used by these canvases; null is passed.
     */
    public CanvasGestureHelper(PhotoCanvasView canvas, Object selectionListener) {
        this.canvas = canvas;
        this.selectionListener = selectionListener;
    }

    public void onStrokeStart(float x, float y) {
        canvas.startStroke(canvas.toPictureX(x), canvas.toPictureY(y));
    }

    public void onStrokeMove(float x, float y) {
        canvas.moveStroke(canvas.toPictureX(x), canvas.toPictureY(y));
    }

    public void onStrokeEnd(float x, float y) {
        canvas.moveStroke(canvas.toPictureX(x), canvas.toPictureY(y));
        canvas.endStroke();
    }

    public void onStrokeCancel() {
        canvas.cancelStroke();
    }

    public void onTransform(float scale, float focusX, float focusY, float dx, float dy) {
        canvas.transform(scale, focusX, focusY, dx, dy);
    }
}
