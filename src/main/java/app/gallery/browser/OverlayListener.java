package app.gallery.browser;

import photo.view.hd.gallery.view.GalleryGLView;

/**
 * The layer behind the scene. The scene clears to black itself, so this layer draws nothing and
 * holds no textures to free.
 */
public final class OverlayListener extends Widget {

    public OverlayListener(GridScene scene) {
    }

    public void reset() {
    }

    public void pause() {
    }

    @Override
    public void onRegister(GalleryGLView view, GalleryGLView.DrawListeners listeners) {
    }
}
