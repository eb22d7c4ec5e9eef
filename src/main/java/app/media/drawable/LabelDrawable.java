/*
 * Draws into its bounds the pressed highlight first, then the icon centred in a column at the left
 * or right end, then the label centred vertically. The Style's paint is shared, so setAlpha and
 * setColorFilter change it for every drawable built with the same Style.
 */
package app.media.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * A menu entry: an icon in a column of its own followed by the label, on a light background while
 * pressed.
 */
public class LabelDrawable extends Drawable {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};
    private final String label;
    private final Drawable icon;
    private final Style style;
    private final Paint pressPaint = new Paint();
    private boolean pressed;

    public LabelDrawable(String label, Drawable icon, Style style) {
        this.label = label == null ? "" : label;
        this.icon = icon;
        this.style = style;
        pressPaint.setColor(0x40ffffff);
    }

    @Override
    public int getIntrinsicWidth() {
        // For example, iconColumn 48 and text measuring 100.2 give 48 + 101 + 24 = 173: the icon
        // column, the text, and half a column of margin at the end.
        return style.iconColumn + (int) Math.ceil(style.paint.measureText(label)) + style.iconColumn / 2;
    }

    @Override
    public int getIntrinsicHeight() {
        // ascent is negative, so descent minus ascent is the full height of a text line.
        return Math.max(style.iconSize, (int) Math.ceil(style.paint.descent() - style.paint.ascent()));
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        // The icon gets the pressed state or an empty state so that selector icons follow the
        // highlight.
        if (icon != null) {
            icon.setState(pressed ? PRESSED : NORMAL);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (pressed) {
            canvas.drawRect(b, pressPaint);
        }
        // With iconAfterLabel the icon takes the last iconColumn pixels and the text starts half a
        // column in. Otherwise the text starts after the icon's column.
        int iconLeft = style.iconAfterLabel ? b.right - style.iconColumn : b.left;
        if (icon != null) {
            // For example, a column of 48 and an icon of 24 put the icon 12 px into its column.
            int l = iconLeft + (style.iconColumn - style.iconSize) / 2;
            int t = b.centerY() - style.iconSize / 2;
            icon.setBounds(l, t, l + style.iconSize, t + style.iconSize);
            icon.draw(canvas);
        }
        TextPaint paint = style.paint;
        float x = style.iconAfterLabel ? b.left + style.iconColumn / 2f : b.left + style.iconColumn;
        // Puts the middle of the ascent–descent box on the centre line. For example, ascent -30
        // and descent 8 give a baseline of centerY + 11.
        float baseline = b.centerY() - (paint.ascent() + paint.descent()) / 2f;
        canvas.drawText(label, x, baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        style.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        style.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The label and the highlight leave parts of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * iconColumn: width of the icon's column; iconSize: the icon's side; iconAfterLabel puts the
     * icon at the right end.
     */
    public static class Style {
        final int iconColumn;
        final int iconSize;
        final TextPaint paint;
        final boolean iconAfterLabel;

        public Style(int iconColumn, int iconSize, TextPaint paint, boolean iconAfterLabel) {
            this.iconColumn = iconColumn;
            this.iconSize = iconSize;
            this.paint = paint;
            this.iconAfterLabel = iconAfterLabel;
        }
    }
}
