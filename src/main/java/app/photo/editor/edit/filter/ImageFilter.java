package app.photo.editor.edit.filter;

import app.photo.editor.edit.filter.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A beauty filter with a strength (progress 0..100, default 50). Pinch and pan on the preview
 * zoom and move the picture on screen only; the rendered result is always the whole picture.
 */
public abstract class ImageFilter extends GpuFilter {
    private int progress = 50;
    private float zoom = 1f;
    private float offsetX;
    private float offsetY;

    protected ImageFilter(GPUImageFilter delegate, int nameRes) {
        super(delegate, nameRes);
    }

    public abstract void setStrength(float strength);

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * scale is the change from the last pinch step: 0.2 zooms in by 20%. The zoom stays in 1..4.
     */
    public void setScale(float scale) {
        zoom = Math.max(1f, Math.min(4f, zoom * (1f + scale)));
    }

    /**
     * dx and dy are scroll distances, positive when the finger moves left or up.
     */
    public void translate(float dx, float dy) {
        offsetX -= dx;
        offsetY -= dy;
    }

    public float getZoom() {
        return zoom;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * The preview keeps the zoomed picture over the whole view, so it stores the offset it used.
     */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }
}
