/*
 * Lays the text out with a StaticLayout and sizes the bitmap from the style or from the measured
 * text. It draws once in the constructor so that width and height are known. After the upload the
 * bitmap is recycled, and getBitmap renders it again on the next request.
 */
package app.gallery.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;

import photo.view.hd.gallery.tool.DimenUtils;

/**
 * A text rendered to a bitmap with a TextStyle. With maxWidth set the label is that wide and the
 * lines wrap and align inside it; otherwise it is as wide as the text plus the padding.
 */
public class TextLabel extends BasicTexture {
    private final String text;
    private final TextStyle style;
    private Bitmap bitmap;

    public TextLabel(String text) {
        this(text, new TextStyle());
    }

    public TextLabel(String text, TextStyle style) {
        this.text = text == null ? "" : text;
        this.style = style;
        bitmap = render();
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public String getText() {
        return text;
    }

    private Bitmap render() {
        TextStyle s = style;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(s.textSize > 0 ? s.textSize : DimenUtils.spToPx(16));
        paint.setColor(s.color);
        paint.setTypeface(s.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        int textWidth = (int) Math.ceil(paint.measureText(text));
        // For example, text measuring 80.3 px rounds up to 81, and with padding 4 the label is 89
        // wide unless maxWidth is set.
        int w = s.maxWidth > 0 ? s.maxWidth : textWidth + 2 * s.padding;
        // This is the wrap width inside the padding. It is at least 1 so that StaticLayout still
        // gets a positive width when maxWidth is no more than twice the padding.
        int layoutWidth = Math.max(1, w - 2 * s.padding);
        Layout.Alignment align = s.align == 1 ? Layout.Alignment.ALIGN_CENTER
                : s.align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        StaticLayout layout = new StaticLayout(text, paint, layoutWidth, align, 1f, 0f, false);
        int lines = layout.getLineCount();
        if (s.maxLines > 0 && lines > s.maxLines) {
            lines = s.maxLines;
        }
        // getLineTop(lines) is the bottom of the last kept line. For example, 5 laid-out lines
        // with maxLines 2 give the height of two lines, and the clip below hides the rest.
        int textHeight = layout.getLineTop(lines);
        int h = s.height > 0 ? s.height : textHeight + 2 * s.padding;
        int top;
        int vertical = s.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Centring ignores the padding, bottom gravity leaves the padding below the text, and any
        // other gravity pads the top. For example, h 100 and textHeight 40 give top 30 when
        // centred, or 56 at the bottom with padding 4.
        if (vertical == Gravity.CENTER_VERTICAL) {
            top = (h - textHeight) / 2;
        } else if (vertical == Gravity.BOTTOM) {
            top = h - textHeight - s.padding;
        } else {
            top = s.padding;
        }
        // Each side is at least 1 because createBitmap rejects a zero size.
        Bitmap b = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // Moves the origin to the padded corner. The clip keeps wrapped lines past maxLines, or
        // text taller than a fixed height, off the bitmap.
        canvas.translate(s.padding, top);
        canvas.clipRect(0, 0, layoutWidth, textHeight);
        layout.draw(canvas);
        return b;
    }

    @Override
    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = render();
        }
        return bitmap;
    }

    @Override
    public void onUploaded(Bitmap b) {
        bitmap = null;
        b.recycle();
    }

    /**
     * align: 0 left, 1 centre, 2 right. gravity: Gravity flags for the vertical place inside
     * height. height 0 fits the text; maxWidth 0 fits the text; textSize 0 is 16sp.
     */
    public static class TextStyle {
        public int align;
        public float textSize;
        public boolean bold;
        public int maxWidth;
        public int maxLines;
        public int padding;
        public int gravity;
        public int height;
        public int color = 0xffffffff;
    }
}
