package app.gallery.texture;

import android.graphics.Bitmap;

/**
 * A picture that GalleryGLView uploads to GL on first use. id and generation belong to the view:
 * a texture uploaded under an earlier surface (generation) is uploaded again.
 */
public abstract class BasicTexture {
    public int id;
    public int generation = -1;
    protected int width;
    protected int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The pixels to upload, or null when there is nothing to show.
     */
    public abstract Bitmap getBitmap();

    /**
     * Called after the pixels went to GL. Subclasses that can make the bitmap again drop it here.
     */
    public void onUploaded(Bitmap bitmap) {
    }

    /**
     * True when the pixels changed since the last upload.
     */
    public boolean isDirty() {
        return false;
    }
}
