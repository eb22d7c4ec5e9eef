/*
 * Draws a filled bar with a centred label, both chosen from the state and the progress. setState
 * and setProgress redraw at once, and setProgress also picks the state.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.photo.editor.R;

/**
 * A download button that shows its own progress: state 0 "download", 1 downloading (filled to the
 * progress, 0..100, with the percentage), 2 "use" once the progress reaches 100 or the group is
 * already on the device.
 */
public class ButtonProgressView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private float progress;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(context.getResources().getColor(R.color.download_button));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Progress of 100 or more switches to the use state; anything below, even after reaching
        // use, means downloading.
        state = progress >= 100f ? 2 : 1;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public String getText() {
        switch (state) {
            case 1:
                // Shows the rounded percentage, so progress 37.6 shows 38%.
                return Math.round(progress) + "%";
            case 2:
                return getContext().getString(R.string.use);
            default:
                return getContext().getString(R.string.download);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only while downloading is the fill partial: progress 25 on a 200 px wide view fills 50
        // px. States 0 and 2 fill the whole width.
        float width = state == 1 ? getWidth() * progress / 100f : getWidth();
        canvas.drawRect(0, 0, width, getHeight(), fillPaint);
        // Ascent is negative, so subtracting half of descent plus ascent from the middle centres
        // the text vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(getText(), getWidth() / 2f, y, textPaint);
    }
}
