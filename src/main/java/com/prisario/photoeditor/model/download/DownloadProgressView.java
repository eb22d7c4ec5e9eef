/*
 * Draws a small download mark whose shape depends on an int state. The states are 0 for an arrow
 * over a base line, 1 for an empty ring, 2 for an arc that grows clockwise from the top by the
 * progress fraction, and any other value for nothing. setState and setProgress each store their
 * value and call invalidate, so onDraw reads the new value on the next frame. State 3 also makes
 * the view invisible.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download mark on a list item: 0 a download arrow, 1 waiting (an empty ring), 2 a ring
 * filling with the progress (0..1), 3 nothing (downloaded).
 */
public class DownloadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp converted to pixels; at density 3 that is 6 px.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setState(int state) {
        this.state = state;
        // INVISIBLE rather than GONE keeps the view's space in the row, so neighbours do not shift
        // when a download finishes.
        setVisibility(state == 3 ? INVISIBLE : VISIBLE);
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by a full stroke width so the stroke, centred on the path, stays
        // inside the view. For a 48×48 view with a 6 px stroke, r = 24 - 6 = 18 and the oval spans
        // 6..42.
        float r = size / 2f - paint.getStrokeWidth();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        switch (state) {
            case 0:
                // The shaft runs from the top of the circle to halfway down; the next two lines
                // are the arrowhead meeting its lower end.
                canvas.drawLine(cx, cy - r, cx, cy + r / 2, paint);
                canvas.drawLine(cx - r / 2, cy, cx, cy + r / 2, paint);
                canvas.drawLine(cx + r / 2, cy, cx, cy + r / 2, paint);
                canvas.drawLine(cx - r, cy + r, cx + r, cy + r, paint);
                break;
            case 1:
                canvas.drawOval(oval, paint);
                break;
            case 2:
                // An angle of -90 starts the arc at twelve o'clock. A progress of 0.25 sweeps 90
                // degrees to three o'clock, and 1 closes the ring.
                canvas.drawArc(oval, -90, 360 * progress, false, paint);
                break;
            default:
                break;
        }
    }
}
