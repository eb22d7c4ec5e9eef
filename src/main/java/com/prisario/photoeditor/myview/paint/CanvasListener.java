package com.prisario.photoeditor.myview.paint;

import android.graphics.Bitmap;

import com.prisario.photoeditor.myview.paint.core.BrushStroke;

/**
 * onReady comes once the canvas is laid out (its unit size is then known); onSaved brings the
 * picture with the strokes drawn in.
 */
public interface CanvasListener {
    void onSaved(BrushStroke canvas, Bitmap bitmap, Runnable afterSave);

    void onReady(BrushStroke canvas);
}
