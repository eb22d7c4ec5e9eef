/*
 * Text view with 10dp vertical padding. When selected, it draws a rounded underline 3dp thick
 * across the middle half of its width, near the bottom.
 */
package com.prisario.photoeditor.myview;

import photo.view.hd.gallery.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;


import com.lb.library.DensityUtil;

public class UnderLineTextView extends TextView {
    private int thickness;
    private int lineColor;

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int patting = DensityUtil.dp2px(context, 10f);
        setPadding(0, patting, 0, patting);
        thickness = DensityUtil.dp2px(context, 3f);
        lineColor = context.getResources().getColor(R.color.underlineColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Resets the text paint's colour, because the underline step leaves it set to lineColor.
        getPaint().setColor(getCurrentTextColor());
        super.onDraw(canvas);
        if (isSelected()) {
            getPaint().setStrokeCap(Paint.Cap.ROUND);
            getPaint().setColor(lineColor);
            getPaint().setStrokeWidth(thickness);
            // The line runs from a quarter to three quarters of the width; width 200 gives 50 to
            // 150. Setting y one thickness above the bottom keeps the stroke inside the view.
            canvas.drawLine(getWidth() >> 2, getHeight() - thickness, getWidth() * 3 >> 2, getHeight() - thickness, getPaint());
        }
    }
}
