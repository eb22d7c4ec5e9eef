package app.photo.editor.util.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import app.photoeditor.util.BitmapCache;

/**
 * A Glide transformation that blurs a background picture. The radius runs from 0 (the picture as
 * it is) to 10; the blur is made on a copy shrunk to a quarter, so radius 10 spreads over about 40
 * pixels of the picture.
 */
public class BlurConfig extends BitmapTransformation {
    private static final int DOWNSCALE = 4;
    private final float radius;
    private final BitmapCache cache;

    /**
     * cache may be null while the activity has not made its own yet; a new one is used then.
     */
    public BlurConfig(float radius, BitmapCache cache) {
        this.radius = radius;
        this.cache = cache;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int blur = Math.round(radius);
        if (blur <= 0) {
            return toTransform;
        }
        BitmapCache engine = cache != null ? cache : new BitmapCache(null);
        return engine.render(toTransform, DOWNSCALE, blur);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurConfig && ((BlurConfig) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(radius) + 31 * BlurConfig.class.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("BlurConfig" + radius).getBytes(Charset.forName("UTF-8")));
    }
}
