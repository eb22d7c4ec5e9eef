/*
 * A touchable image button drawn through GalleryGLView. It keeps an idle and a pressed drawable id
 * and switches between them as touches land on or leave its rectangle. On a switch it cross-fades
 * from the previous image to the current one: a FloatAnimator's value, read in onDraw each frame,
 * is the blend fraction. setImages and a touch that slides off the key animate the switch;
 * presses, releases and setPressed switch at once. startShake posts a short horizontal shake to
 * the UI thread by moving the button's position.
 */
package app.gallery.browser;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.FloatAnimator;
import photo.view.hd.gallery.view.GalleryGLView;
import app.gallery.texture.ResourceTexture;

public class KeyButton extends Widget 
{
    /**
     * Grows the hit rectangle by 15dp on every side when hitTest is asked to extend it.
     */
    private static final float padding  = DimenUtils.dpToPx(15);

    private  int idleImage    = 0; 
    private  int pressImage   = 0; 

    /**
     * Blend fraction from previousImage to currentImage. It starts at 1 so the first draw shows
     * only the current image.
     */
    private  final FloatAnimator pressAnimator = new FloatAnimator(1.0f);

    private  int currentImage    = 0;
    /**
     * Changed only by animated switches. After an instant switch the fraction is already 1, so a
     * stale previousImage is never blended in.
     */
    private  int previousImage   = 0;

    private boolean pressed = false;
    
    /**
     * Scale handed to loadResourceTexture when the textures are fetched for drawing.
     */
    private float scale = 0.7f;
    
    private Context context;

    public KeyButton(Context context)
    {
        this.context = context;
    }

    /**
     * No idle image means nothing to hit. The test is half-open, so with posX 100 and width 50, x
     * = 150 misses, but it hits when extendHitArea adds the padding.
     */
    private boolean hitTest(float x, float y, boolean extendHitArea)
    {
        if (idleImage == 0)
            return false;

        float left = posX;
        float top = posY;
        float right = left + width;
        float bottom = top + height;

        if (extendHitArea)
        {
            left -= padding;
            top -= padding;
            right += padding;
            bottom += padding;
        }

        if (x >= left && y >= top && x < right && y < bottom)
            return true;

        return false;
    }

    /**
     * Does nothing when the image is already current, so repeated ACTION_MOVE events inside the
     * key do not restart the fade.
     */
    private void switchImage(int image, boolean animate)
    {
        if (currentImage != image)
        {
            if (animate)
            {
                // Resets to 0 and animates to 1 over 0.25, measured from uptimeMillis, so onDraw
                // blends old into new.
                pressAnimator.setValueImmediately(0.0f);
                pressAnimator.animateTo(1.0f, 0.25f, SystemClock.uptimeMillis());
                Log.d("uptimeMillis", "uptimeMillis===" + SystemClock.uptimeMillis());
                previousImage      = currentImage;
            }
            else
                pressAnimator.setValueImmediately(1.0f);

            currentImage = image;
        }
    }

    /**
     * Sets the idle image without touching the animator or previousImage, so no fade is started.
     */
    public void commitIdle()
    {
        currentImage = idleImage;
    }

    /**
     * Fades to the new idle image unless the button is held down. The pressed image takes effect
     * on the next press.
     */
    public void setImages(int idleImage, int pressImage)
    {
        this.idleImage = idleImage;
        this.pressImage = pressImage;
        
        if (!pressed) {
            switchImage(idleImage, true);
        }
    }

    public void setPressed(boolean pressed)
    {
        this.pressed = pressed;
        
        if (pressed)
            switchImage(pressImage, false);
        else
            switchImage(idleImage, false);
    }

    /**
     * Joins the draw, touch and frame lists so the view calls onDraw and onTouch on it.
     */
    @Override
    public void onRegister(GalleryGLView root, GalleryGLView.DrawListeners listeners)
    {
        listeners.drawList.add(this);
        listeners.touchList.add(this);
        listeners.frameList.add(this);
    }
    
    public void setScale(float scale)
    {
        this.scale = scale;
    }

    @Override
    public boolean onTouch(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // pressed follows an unextended hit test on each down or move. Sliding off the key
                // fades back to idle, while landing on it switches instantly.
                if ((pressed = hitTest(event.getX(), event.getY(), false)))
                    switchImage(pressImage, false);
                else
                    switchImage(idleImage, true);
                return true;

            case MotionEvent.ACTION_UP:
                pressed = false;
                switchImage(idleImage, false);
                pressed = false;
                switchImage(idleImage, false);
                return true;

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                switchImage(idleImage, false);
                return true;
        }

        return true;
    }
    
    public void startShake()
    {
        ((MainActivity)context).runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                // Keyframes go 100px right, back, 100px left and back within 200ms. posX is
                // captured at start, so the button ends where it began.
                final ValueAnimator translation = ValueAnimator.ofFloat(posX, posX + 100, posX, posX - 100, posX);
                translation.setDuration(200);
                translation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        float x = (Float) animation.getAnimatedValue();
                        setPosition(x, posY);
                    }
                });
                
                translation.start();
            }
            
        });
        
    }
 

    @Override
    public void onDraw(GalleryGLView root, GL11 gl)
    {
        // The fraction comes from the view's frame time, so every widget fades against the same
        // clock.
        float fraction             = pressAnimator.getCurrentValue(root.getFrameTime());
        ResourceTexture currentEntry = root.loadResourceTexture(currentImage, scale);
        ResourceTexture previousEntry = root.loadResourceTexture(previousImage, scale);
        ResourceTexture alphaEntry = root.loadResourceTexture(R.drawable.transparent, scale);

        // Missing textures fall back to the transparent drawable, so drawMixed never receives
        // null.
        if (currentEntry == null) 
        {
            currentEntry = alphaEntry;
        }
        
        if (previousEntry == null)
            previousEntry = alphaEntry;

        // A fraction of 0.99 or more counts as finished and draws the current image alone.
        // Otherwise both are mixed at the current texture's size.
        if (fraction >= 0.99f)
            root.drawTexture(currentEntry, posX, posY);
        else
            root.drawMixed(previousEntry, currentEntry, fraction, posX, posY, 0, currentEntry.getWidth(), currentEntry.getHeight());
    }

}
