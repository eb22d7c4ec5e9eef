package app.gallery.browser;

import android.hardware.SensorEvent;
import android.view.KeyEvent;

import photo.view.hd.gallery.view.GalleryGLView;

/**
 * Widget that also takes key, sensor, surface and pause callbacks. onKeyUp consumes nothing unless
 * overridden.
 */
public abstract class InputView extends Widget {

    // All return value is for whether this method has consumed the event.
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean onKeyUp(int keyCode, KeyEvent event) { return false;}

    public abstract void onSensorChanged(GalleryGLView glView, SensorEvent event);

    public abstract void onSurfaceChanged(GalleryGLView glView, int width, int height);

    public abstract void onPause();

}
