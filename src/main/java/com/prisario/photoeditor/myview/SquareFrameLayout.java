/*
 * Forces a square by measuring one side exactly at the size of the other. The squareByWidth XML
 * attribute picks which side leads and defaults to width.
 */
package com.prisario.photoeditor.myview;

import photo.view.hd.gallery.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;


public class SquareFrameLayout extends FrameLayout {
    private boolean squareByWidth;

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareFrameLayout, 0, 0);
        squareByWidth = a.getBoolean(R.styleable.SquareFrameLayout_squareByWidth, true);
        // Recycling returns the attribute array to the framework once the flag has been read.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareByWidth) {
            // Height becomes EXACTLY the width spec's size whatever that spec's mode. Under
            // UNSPECIFIED that size may be 0, which gives a zero height.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
