package com.prisario.photoeditor.myview.paint.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A pen: it may change the paint a stroke is drawn with (drawCursor) and draw helpers over the
 * picture (draw).
 */
public interface PenDrawer {
    PenDrawer getSelf();

    void draw(Canvas canvas, BrushStroke stroke);

    void drawCursor(StrokeCursor cursor, Paint paint);
}
