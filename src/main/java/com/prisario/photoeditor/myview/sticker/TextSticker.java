/*
 * Builds a sticker from text laid over a stretched background drawable, using two paints that
 * share one text style: a filled one and an outline one. resizeText turns the text, its style and
 * the background's insets into a cached StaticLayout plus a cached width and height. drawContent
 * paints only from that cache. The typeface, bold, italic, underline and upper-case setters re-run
 * resizeText themselves. Text, size, alignment and background setters do not, so the cache and
 * size keep their old values until resizeText is called.
 */
package com.prisario.photoeditor.myview.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text sticker: the text laid out inside a background drawable, with insets (left, top, right,
 * bottom) that keep it inside the drawable's shape. Call resizeText() after changing the text, its
 * size, alignment or background, so the layout and the sticker's size follow.
 */
public class TextSticker extends Sticker {
    private final Context context;
    /**
     * Fill paint for the text; drawContent also sets or clears its shadow layer on each draw.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outline paint; resizeText copies the text style into it, then makes it a stroke again.
     */
    private final TextPaint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable background;
    /**
     * Insets in pixels between the sticker's edges and the text area, used for both sizing and
     * placement.
     */
    private int left, top, right, bottom;
    private String text = "";
    private float textSize = 24;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private Typeface typeface;
    private boolean bold, italic, underline, upperCase;
    private int strokeColor;
    private int shadowColor;
    /**
     * Built only by resizeText; the constructor's call guarantees it exists before any draw.
     */
    private StaticLayout layout;
    private int width, height;

    public TextSticker(Context context, Drawable background, int padding) {
        this(context, background, padding, padding, padding, padding);
    }

    public TextSticker(Context context, Drawable background, int left, int top, int right, int bottom) {
        this.context = context;
        textPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, e.g. 6 px at density 3.
        strokePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setBackground(background, left, top, right, bottom);
        resizeText();
    }

    public void setBackground(Drawable background, int left, int top, int right, int bottom) {
        this.background = background;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    /**
     * In sp.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public Layout.Alignment getTextAlign() {
        return alignment;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        resizeText();
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        resizeText();
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        resizeText();
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
        resizeText();
    }

    public boolean isUpperCase() {
        return upperCase;
    }

    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
        resizeText();
    }

    /**
     * An outline of this colour around the letters; 0 draws none.
     */
    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * A soft shadow of this colour under the letters; 0 draws none.
     */
    public void setShadowColor(int color) {
        this.shadowColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Lays the text out again and sizes the sticker: the background's own size, or larger when
     * the text with its insets needs more room.
     */
    public void resizeText() {
        // scaledDensity turns sp into pixels and follows the user's font scale, e.g. 24 sp at 2.0
        // gives 48 px.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        // A null typeface gives the default family in the asked style.
        Typeface face = Typeface.create(typeface, style);
        textPaint.setTypeface(face);
        textPaint.setTextSize(textSize * density);
        textPaint.setUnderlineText(underline);
        // Italic and bold are faked when the face has no such style.
        textPaint.setTextSkewX(italic && (face.getStyle() & Typeface.ITALIC) == 0 ? -0.25f : 0f);
        textPaint.setFakeBoldText(bold && (face.getStyle() & Typeface.BOLD) == 0);
        // set() copies every setting, style and stroke width included, so the stroke style and
        // width must be put back after it.
        strokePaint.set(textPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        String shown = upperCase ? text.toUpperCase() : text;
        int textWidth = 0;
        // The -1 limit keeps trailing empty lines; the widest hard line wins, e.g. lines of 40 px
        // and 90 px give 90.
        for (String line : shown.split("\n", -1)) {
            textWidth = Math.max(textWidth, (int) Math.ceil(textPaint.measureText(line)));
        }
        int backgroundWidth = background == null ? 0 : background.getIntrinsicWidth();
        int backgroundHeight = background == null ? 0 : background.getIntrinsicHeight();
        // With a 200 px wide background and insets of 20 and 20, text of 90 px keeps 200, while
        // text of 300 px widens the sticker to 340.
        width = Math.max(Math.max(1, backgroundWidth), textWidth + left + right);
        // The text area is the width less the insets, at least 1 because StaticLayout needs a
        // positive width; being at least the widest line, it causes no extra wrapping.
        layout = new StaticLayout(shown, textPaint, Math.max(1, width - left - right), alignment, 1f, 0f, false);
        height = Math.max(Math.max(1, backgroundHeight), layout.getHeight() + top + bottom);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (background != null) {
            // The background is stretched to the sticker's current size on every draw.
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        canvas.save();
        // The text block sits in the middle of the room the insets leave.
        canvas.translate(left, top + (height - top - bottom - layout.getHeight()) / 2f);
        if (shadowColor != 0) {
            // Radius of 4 dp with a 2 px offset down and right; because it sits on the fill paint,
            // the outline layout never gets it.
            textPaint.setShadowLayer(4 * context.getResources().getDisplayMetrics().density, 2, 2, shadowColor);
        } else {
            textPaint.clearShadowLayer();
        }
        if (strokeColor != 0) {
            strokePaint.setColor(strokeColor);
            // The outline is a second layout of the same, already upper-cased text at the same
            // width, built on each draw and drawn first so the fill covers its inner half.
            new StaticLayout(layout.getText(), strokePaint, layout.getWidth(), alignment, 1f, 0f, false).draw(canvas);
        }
        layout.draw(canvas);
        // Undoes the translation so the canvas returns to the caller unchanged.
        canvas.restore();
    }
}
