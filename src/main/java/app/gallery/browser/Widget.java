/*
 * Base for GL-drawn widgets. It holds position, size and selected state, and gives no-op draw,
 * touch and frame hooks that subclasses override after adding themselves to the listener lists in
 * onRegister.
 */
package app.gallery.browser;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.view.GalleryGLView;

// UI 小控件基类：统一组件注册、触摸、点击状态和绘制生命周期。
public abstract class Widget {
    public float posX = 0.0f;
    public float posY = 0.0f;
    public float width = 0.0f;
    public float height = 0.0f;
    public boolean selected = false;
    private long lastTouchTime;

    public final float getHeight() {
        return height;
    }

    public final float getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns false and restarts the window when more than 500 ms have passed since the last
     * window start; otherwise returns true without restarting it. Taps at 0, 300 and 600 ms give
     * false, true, false.
     */
    public boolean isRepeatTap() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastTouchTime) > 500) {
            lastTouchTime = now;
            return false;
        }
        return true;
    }

    public abstract void onRegister(GalleryGLView galleryGLView, GalleryGLView.DrawListeners drawListeners);

    public void onSelectedChanged() {
    }

    public void onSizeChanged() {
    }

    /**
     * Calls onSelectedChanged only when the value actually changes; setSize below does the same
     * for onSizeChanged.
     */
    public void setSelected(boolean selected2) {
        if (selected != selected2) {
            selected = selected2;
            onSelectedChanged();
        }
    }

    public final void setPosition(float px, float py) {
        posX = px;
        posY = py;
    }

    public final void setSize(float newWidth, float newHeight) {
        if (width != newWidth || height != newHeight) {
            width = newWidth;
            height = newHeight;
            onSizeChanged();
        }
    }

    /**
     * By default accepts every point.
     */
    public boolean containsPoint(float x, float y) {
        return true;
    }

    public void onPreDraw(GalleryGLView view, GL11 gl) {
    }

    public boolean onTouch(MotionEvent event) {
        return false;
    }

    public void onDraw(GalleryGLView view, GL11 gl) {
    }

    public void onPostDraw(GalleryGLView view, GL11 gl) {
    }

    public boolean onFrame(GalleryGLView view, float frameTime) {
        return false;
    }
}
