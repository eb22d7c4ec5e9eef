/*
 * Lets Glide apply the editor's chosen filter to a loaded picture through a shared FilterRenderer.
 * The filter is captured when the transformation is made. transform locks the renderer, loads the
 * picture, reinstalls that filter and reads the result back, so concurrent loads cannot mix images
 * or filters. Equality, hash and disk-cache key all rest on the filter object's identity, so two
 * transformations match only when built with the same filter instance.
 */
package app.photoeditor.util.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import app.photo.editor.edit.filter.FilterRenderer;
import app.photo.editor.edit.filter.gpu.GpuFilter;

/**
 * A Glide transformation that runs the picture through the renderer's filter.
 */
public class FilterTransformation extends BitmapTransformation {
    private final FilterRenderer renderer;
    private final GpuFilter filter;

    /**
     * The filter the renderer holds now is the one applied, and it keys Glide's cache.
     */
    public FilterTransformation(FilterRenderer renderer) {
        this.renderer = renderer;
        // Captured now, so later changes to the renderer's filter do not affect this
        // transformation.
        this.filter = renderer.getFilter();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        synchronized (renderer) {
            renderer.setImage(toTransform);
            // Set again on every call because another transformation sharing the renderer may have
            // installed its own filter.
            renderer.setFilter(filter);
            return renderer.getBitmapWithFilterApplied();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Reference comparison: two equal-looking filters that are separate objects do not match.
        return o instanceof FilterTransformation && ((FilterTransformation) o).filter == filter;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(filter);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class-name prefix keeps this key apart from other transformations' keys in the same
        // cache.
        messageDigest.update(("FilterTransformation" + System.identityHashCode(filter)).getBytes(Charset.forName("UTF-8")));
    }
}
