package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that can fill from its middle: with double origin set, the filled part runs from the
 * centre to the thumb, either way.
 */
public class DoubleOriSeekBar extends AppCompatSeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean doubleOri;

    public DoubleOriSeekBar(Context context) {
        this(context, null);
    }

    public DoubleOriSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setDoubleOri(boolean doubleOri) {
        this.doubleOri = doubleOri;
        // The plain bar shows no fill of its own while the centre fill is drawn.
        getProgressDrawable().setLevel(doubleOri ? 0 : getProgress() * 10000 / Math.max(1, getMax()));
        invalidate();
    }

    public boolean isDoubleOri() {
        return doubleOri;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (doubleOri) {
            getProgressDrawable().setLevel(0);
            int left = getPaddingLeft();
            int width = getWidth() - left - getPaddingRight();
            float centre = left + width / 2f;
            float thumb = left + width * getProgress() / (float) Math.max(1, getMax());
            float y = getHeight() / 2f;
            paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2f);
            canvas.drawLine(centre, y, thumb, y, paint);
        }
        super.onDraw(canvas);
    }
}
