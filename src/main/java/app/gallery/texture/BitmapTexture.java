package app.gallery.texture;

import android.graphics.Bitmap;

/**
 * A texture of a caller's bitmap. The bitmap is only read by the upload, so the caller may recycle
 * it right after GalleryGLView.loadTexture.
 */
public class BitmapTexture extends BasicTexture {
    private Bitmap bitmap;

    public BitmapTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    @Override
    public void onUploaded(Bitmap b) {
        bitmap = null;
    }
}
