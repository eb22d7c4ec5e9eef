/*
 * Records a stroke as its start point, its latest point and a smoothed path, and renders it
 * whenever draw is called. lineTo extends the path and moves the end point. draw builds a fresh
 * round-capped stroke paint, lets the layer's apply and then the pen's drawCursor change it, in
 * that order, and draws either the path or a shape spanning the start and end points.
 */
package com.prisario.photoeditor.myview.paint.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.prisario.photoeditor.myview.paint.BrushLayer;
import com.prisario.photoeditor.myview.paint.ShapeType;

/**
 * One drawn stroke, in picture coordinates: its pen, shape, paint source and width, and the
 * points the finger went through.
 */
public class StrokeCursor {
    private final PenDrawer pen;
    private final ShapeType shape;
    private final BrushLayer color;
    private final float size;
    private final Bitmap original;
    private final Path path = new Path();
    private float startX, startY, endX, endY;

    public StrokeCursor(PenDrawer pen, ShapeType shape, BrushLayer color, float size, Bitmap original, float x, float y) {
        this.pen = pen;
        this.shape = shape;
        this.color = color;
        this.size = size;
        this.original = original;
        startX = endX = x;
        startY = endY = y;
        path.moveTo(x, y);
    }

    /**
     * The picture before any stroke; the eraser paints it back.
     */
    public Bitmap getOriginal() {
        return original;
    }

    public PenDrawer getPen() {
        return pen;
    }

    public void lineTo(float x, float y) {
        // Each step curves to the midpoint of the last and new points, with the last point as
        // control; from end (0,0) a new point (10,4) ends the curve at (5,2), leaving the rest for
        // draw's final lineTo.
        path.quadTo(endX, endY, (x + endX) / 2, (y + endY) / 2);
        endX = x;
        endY = y;
    }

    public void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (color != null) {
            color.apply(paint);
        }
        // The pen runs after the layer, so its changes to the paint win.
        pen.drawCursor(this, paint);
        switch (shape) {
            case LINE:
                canvas.drawLine(startX, startY, endX, endY, paint);
                break;
            case HOLLOW_ROUND_RECT:
                // The corner radius is twice the stroke width, so a width of 5 gives a radius of
                // 10; min and max let a drag in any direction give a positive rectangle.
                canvas.drawRoundRect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY), size * 2, size * 2, paint);
                break;
            case HOLLOW_OVAL:
                canvas.drawOval(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY), paint);
                break;
            case ARROW:
                canvas.drawLine(startX, startY, endX, endY, paint);
                double angle = Math.atan2(endY - startY, endX - startX);
                // The head barbs are four widths long and turned 150 degrees either side of the
                // line's direction, so they point back along it; a width of 5 gives 20 px barbs.
                float head = size * 4;
                for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                    canvas.drawLine(endX, endY, (float) (endX + head * Math.cos(angle + side)), (float) (endY + head * Math.sin(angle + side)), paint);
                }
                break;
            // HAND_WRITE falls here.
            default:
                if (startX == endX && startY == endY) {
                    // A tap leaves a dot.
                    canvas.drawPoint(startX, startY, paint);
                } else {
                    // Drawing a copy keeps the stored path ending at the last midpoint, so later
                    // lineTo calls keep smoothing from there.
                    Path drawn = new Path(path);
                    drawn.lineTo(endX, endY);
                    canvas.drawPath(drawn, paint);
                }
                break;
        }
    }
}
