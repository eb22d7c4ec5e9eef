/*
 * Two pens behind PenDrawer. Both return themselves from getSelf and draw nothing over the canvas;
 * only ERASER sets a shader in drawCursor.
 */
package com.prisario.photoeditor.myview.paint;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.prisario.photoeditor.myview.paint.core.BrushStroke;
import com.prisario.photoeditor.myview.paint.core.PenDrawer;
import com.prisario.photoeditor.myview.paint.core.StrokeCursor;

/**
 * The brush paints with the chosen colour or texture; the eraser paints the original picture
 * back.
 */
public enum PenType implements PenDrawer {
    BRUSH,
    ERASER {
        @Override
        public void drawCursor(StrokeCursor cursor, Paint paint) {
            // Fills the stroke with the cursor's original bitmap through a clamped shader, so
            // erased areas show that picture at the same coordinates.
            paint.setShader(new BitmapShader(cursor.getOriginal(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    };

    @Override
    public PenDrawer getSelf() {
        return this;
    }

    @Override
    public void draw(Canvas canvas, BrushStroke stroke) {
    }

    @Override
    public void drawCursor(StrokeCursor cursor, Paint paint) {
    }
}
