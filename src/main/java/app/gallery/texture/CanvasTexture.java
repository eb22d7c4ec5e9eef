/*
 * Keeps one bitmap and canvas for the current size and repaints them only when the uploader asks.
 * setSize and invalidate just mark the texture dirty. getBitmap then creates the bitmap if it has
 * to and runs layoutBackground and renderContent once for each dirty mark. drawScaled wraps
 * GalleryGLView.drawTexture with a temporary alpha.
 */
package app.gallery.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.view.GalleryGLView;

/**
 * A texture whose pixels a subclass paints on a canvas. invalidate() asks for a new paint before
 * the next draw.
 */
public abstract class CanvasTexture extends BasicTexture {
    private final Bitmap.Config config;
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean dirty = true;

    public CanvasTexture(Bitmap.Config config) {
        this.config = config;
    }

    protected abstract void layoutBackground();

    protected abstract void renderContent(Canvas canvas, Bitmap content, int width, int height);

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        // A call with the same size keeps the bitmap and its painted pixels. A new size recycles
        // the bitmap so that getBitmap allocates one at that size.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            dirty = true;
        }
    }

    public void invalidate() {
        dirty = true;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public Bitmap getBitmap() {
        // A zero or negative side gives no bitmap instead of a failing createBitmap.
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
            canvas = new Canvas(bitmap);
            // A new bitmap is blank, so it must be painted even if nothing called invalidate.
            dirty = true;
        }
        if (dirty) {
            // The flag is cleared before painting, so an invalidate made during layoutBackground
            // or renderContent still causes a repaint on the next call.
            dirty = false;
            layoutBackground();
            renderContent(canvas, bitmap, width, height);
        }
        return bitmap;
    }

    public void draw(GalleryGLView view, GL11 gl, int x, int y) {
        view.drawTexture(this, x, y);
    }

    /**
     * Draws at scale around the anchor, a fraction of the size (0.5, 0.5 is the centre), with the
     * view's alpha times alpha.
     */
    public void drawScaled(GalleryGLView view, GL11 gl, int x, int y, float anchorX, float anchorY, float alpha,
                           float scale) {
        float w = width * scale;
        float h = height * scale;
        // For example, width 100, scale 0.5 and anchorX 0.5 give w 50 and left x + 25, so the
        // centre stays at x + 50.
        float left = x + (width - w) * anchorX;
        float top = y + (height - h) * anchorY;
        // The view's alpha is put back afterwards so later draws are not dimmed.
        float saved = view.getDrawAlpha();
        view.setAlpha(saved * alpha);
        view.drawTexture(this, left, top, w, h);
        view.setAlpha(saved);
    }
}
