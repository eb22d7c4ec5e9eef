package com.prisario.photoeditor.myview.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon at one corner of the selected sticker: 0 left-top, 1 right-top, 2 left-bottom,
 * 3 right-bottom.
 */
public class StickerIcon {
    private final Drawable drawable;
    private final int position;
    private int iconPadding = 30;
    private StickerIconEvent iconEvent;
    private float x, y;

    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Half the icon's size: the icon covers iconPadding around its corner point.
     */
    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    boolean contains(float px, float py) {
        // A little more than the icon itself, so it is easy to hit.
        return Math.hypot(px - x, py - y) <= iconPadding * 1.5f;
    }

    void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds((int) (x - iconPadding), (int) (y - iconPadding), (int) (x + iconPadding), (int) (y + iconPadding));
            drawable.draw(canvas);
        }
    }
}
