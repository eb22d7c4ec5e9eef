/*
 * Draws a translucent black rounded rectangle over the whole view, then a white circle outline at
 * its centre. The circle's radius comes from setRadius, which also triggers a redraw.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lb.library.DensityUtil;

public class RoundDotView extends View {
    private final Paint paint;
    private final int cornerRadius;
    private final RectF bounds;
    private float radius;

    public RoundDotView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        cornerRadius = DensityUtil.dp2px(context, 6f);
        // Integer division gives a stroke one sixth of the corner radius. For example, a 6dp
        // radius of 18px gives a 3px stroke.
        paint.setStrokeWidth(cornerRadius / 6);
        bounds = new RectF(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0x80000000);
        // Right and bottom are refreshed on every draw so the rectangle follows size changes; left
        // and top stay 0.
        bounds.bottom = getHeight();
        bounds.right = getWidth();
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The shifts halve width and height, so the circle sits at the integer centre.
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, radius, paint);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
