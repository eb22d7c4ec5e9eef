/*
 * Maps seek-bar progress onto a colour gradient through eight fixed stops, and draws the track and
 * thumb itself instead of using the platform drawable. progressToValue turns a progress value into
 * a colour interpolated between two neighbouring stops. onDraw uses that colour to fill the thumb
 * and places the thumb by progress along the gradient track. Progress 0 means no colour and shows
 * a light grey thumb.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar over a colour spectrum. Progress 0 is no colour (transparent); the rest runs from
 * white through the hues to black.
 */
public class ColorSeekBar extends AppCompatSeekBar {
    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean startTouch;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With max 100, progress values 1..100 cover the stops in 99 steps; 0 is kept for
        // transparent.
        setMax(100);
        setProgressDrawable(null);
        thumbPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The colour at a progress value: 0 gives 0 (transparent).
     */
    public int progressToValue(int progress) {
        if (progress <= 0) {
            return Color.TRANSPARENT;
        }
        // Progress 1 maps to position 0 and max maps to position 7. For progress 50: 49/99×7 ≈
        // 3.46, so index 3 (green) and fraction 0.46 toward cyan, giving rgb(0, 255, 118).
        float position = (progress - 1) / (float) Math.max(1, getMax() - 1) * (COLORS.length - 1);
        // At progress == max the position is exactly 7. Clamping the index to 6 with fraction 1
        // yields black instead of reading past the array.
        int index = Math.min(COLORS.length - 2, (int) position);
        float fraction = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    /**
     * While the thumb is held, it is drawn larger.
     */
    public void setIsStartTouch(boolean startTouch) {
        this.startTouch = startTouch;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float y = getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        // The gradient is rebuilt on every draw to match the current width. The Math.max guard
        // keeps its end point distinct from its start when the width is zero.
        trackPaint.setShader(new LinearGradient(left, 0, Math.max(left + 1, right), 0, COLORS, null, Shader.TileMode.CLAMP));
        trackPaint.setStrokeWidth(density * 4f);
        canvas.drawLine(left, y, right, y, trackPaint);
        // The thumb is placed by progress/max across the padded track, so 0 sits at the left edge.
        float x = left + (right - left) * getProgress() / (float) Math.max(1, getMax());
        int color = progressToValue(getProgress());
        thumbPaint.setColor(color == Color.TRANSPARENT ? Color.LTGRAY : color);
        canvas.drawCircle(x, y, density * (startTouch ? 12f : 8f), thumbPaint);
    }
}
