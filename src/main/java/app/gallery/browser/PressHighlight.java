/*
 * Shows an icon that swaps to a pressed image while a finger is on or near it, cross-fades back to
 * the normal image, and runs clickAction on release. onTouch drives setImageState, which records
 * the outgoing image and restarts the fade. onDraw blends from that image to the current one until
 * the fade reaches full.
 */
package app.gallery.browser;

import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.BasicTexture;
import app.gallery.texture.ResourceTexture;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.FloatAnimator;
import photo.view.hd.gallery.view.GalleryGLView;

// 支持按钮按下高亮的图标，松手后点击会触发按钮动作。
public final class PressHighlight extends Widget {
    /**
     * Touch slop added on every side of the bounds, so presses just outside still count.
     */
    private static final float radius = DimenUtils.dpToPx(15);
    private Runnable clickAction = null;
    private final FloatAnimator fade = new FloatAnimator(1.0f);
    private int currentImage = 0;
    private int previousImage = 0;
    private int normalImage = 0;
    private int pressImage = 0;
    private boolean pressed = false;

    /**
     * Always false until setImages gives a nonzero normal image. Padded bounds grow by radius each
     * way, and the right and bottom edges are exclusive.
     */
    private boolean hitTest(float x, float y, boolean padded) {
        if (normalImage == 0) {
            return false;
        }
        float left = posX;
        float top = posY;
        float right = left + width;
        float bottom = top + height;
        if (padded) {
            left -= radius;
            top -= radius;
            right += radius;
            bottom += radius;
        }
        return x >= left && y >= top && x < right && y < bottom;
    }

    /**
     * Does nothing when the image is unchanged. Animated changes keep the old image and fade from
     * 0 to 1 over 0.25 starting now; other changes jump straight to full.
     */
    private void setImageState(int newImage, boolean animate) {
        if (currentImage != newImage) {
            if (animate) {
                fade.setValueImmediately(0.0f);
                fade.animateTo(1.0f, 0.25f, SystemClock.uptimeMillis());
                previousImage = currentImage;
            } else {
                fade.setValueImmediately(1.0f);
            }
            currentImage = newImage;
        }
    }

    public final void setClickAction(Runnable action) {
        clickAction = action;
    }

    /**
     * While pressed, only the stored ids change; the press image stays until release.
     */
    public void setImages(int normalImage2, int pressImage2) {
        normalImage = normalImage2;
        pressImage = pressImage2;
        if (!pressed) {
            setImageState(normalImage2, true);
        }
    }

    @Override
    public void onRegister(GalleryGLView baseGlView, GalleryGLView.DrawListeners drawListeners) {
        drawListeners.touchList.add(this);
        drawListeners.drawList.add(this);
        drawListeners.frameList.add(this);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case 0:
            case 2:
                // Down and move both recompute pressed, so dragging off the padded bounds cancels
                // the click and fades back. Pressing shows the press image at once.
                boolean hit = hitTest(event.getX(), event.getY(), true);
                pressed = hit;
                if (hit) {
                    setImageState(pressImage, false);
                    return true;
                }
                setImageState(normalImage, true);
                return true;
            case 1:
                // Runs the action only if the last down or move was inside.
                if (pressed && clickAction != null) {
                    clickAction.run();
                }
                pressed = false;
                setImageState(normalImage, true);
                return true;
            // Cancel clears the press without running the action.
            case 3:
                pressed = false;
                setImageState(normalImage, true);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onDraw(GalleryGLView view, GL11 gl) {
        boolean hasPrevious = false;
        // Missing textures fall back to a transparent one. Above 0.99 only the current image is
        // drawn; below that, the previous image is blended into the current one.
        float alpha = fade.getCurrentValue(view.getFrameTime());
        BasicTexture display = view.loadResourceTexture(currentImage, 0.95f);
        ResourceTexture previous = view.loadResourceTexture(previousImage, 0.95f);
        BasicTexture fallback = view.loadResourceTexture(R.drawable.transparent, 0.95f);
        BasicTexture primary = display != null ? display : fallback;
        if (previous != null) {
            hasPrevious = true;
        }
        BasicTexture blendSource = hasPrevious ? previous : fallback;
        if (alpha >= 0.99f) {
            view.drawTexture(primary, posX, posY);
        } else {
            view.drawMixed(blendSource, primary, alpha, posX, posY, 0.0f, primary.getWidth(), primary.getHeight());
        }
    }
}
