package app.gallery.browser;

import photo.view.hd.gallery.view.GalleryGLView;

/**
 * The overlay's own touch layer. The overlay lets every touch through to the scene, so it holds
 * no state and joins no list.
 */
public final class TouchHandler extends Widget {

    public void reset() {
    }

    @Override
    public void onRegister(GalleryGLView view, GalleryGLView.DrawListeners listeners) {
    }
}
