/*
 * Wraps a Drawable as a sticker sized to its intrinsic size, at least 1 by 1, with bounds set once
 * to fill that size.
 */
package com.prisario.photoeditor.myview.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A picture sticker.
 */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        // getIntrinsicWidth gives -1 when a drawable has no intrinsic size; the floor of 1 keeps
        // the division in place finite.
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.draw(canvas);
    }
}
