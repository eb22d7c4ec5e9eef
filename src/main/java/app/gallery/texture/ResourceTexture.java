/*
 * Rasterizes the drawable into an ARGB bitmap in the constructor to learn its size. After the
 * upload it recycles that bitmap, and the next getBitmap decodes it again.
 */
package app.gallery.texture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A drawable resource drawn at a scale of its natural size. Shapes and selectors without a size
 * come out 1×1.
 */
public class ResourceTexture extends BasicTexture {
    private final Resources res;
    public final int resId;
    public final float scale;
    private Bitmap bitmap;

    public ResourceTexture(Resources res, int resId, float scale) {
        this.res = res;
        this.resId = resId;
        this.scale = scale;
        bitmap = decode();
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    private Bitmap decode() {
        Drawable d = res.getDrawable(resId);
        // For example, an intrinsic width of 24 at scale 1.5 gives 36. A missing size (-1) counts
        // as 1, and rounding never drops below 1.
        int w = Math.max(1, Math.round(Math.max(1, d.getIntrinsicWidth()) * scale));
        int h = Math.max(1, Math.round(Math.max(1, d.getIntrinsicHeight()) * scale));
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }

    @Override
    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = decode();
        }
        return bitmap;
    }

    @Override
    public void onUploaded(Bitmap b) {
        bitmap = null;
        b.recycle();
    }
}
