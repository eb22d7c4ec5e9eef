/*
 * Builds asset URLs for stickers and group icons and wraps Glide requests for the editor's views.
 * Most methods load asynchronously into an ImageView or target. loadBitmapSync and
 * loadBitmapTransformed block the calling thread on Glide's future, and setImageBytes decodes
 * bytes directly and also hands the bitmap to the shared EditSession. The two tagged loaders
 * compare a view tag with an expected value before setting the drawable.
 */
package app.photoeditor.util;

import app.photoeditor.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lb.library.DensityUtil;

import app.photo.editor.edit.EditSession;

import java.io.File;
import java.util.concurrent.ExecutionException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Static helpers for asset URL construction and Glide image loading.
 */
public class ImageLoader {

    public static String stickerUrl(int group, int index) {
        return "file:///android_asset/sticker/" + group + "/sticker_" + group + "_" + index + ".png";
    }

    public static String stickerGroupUrl(int index) {
        return "file:///android_asset/sticker/" + index + "/sticker_" + "group_" + index + ".webp";
    }

    public static String groupUrl(int type, int index) {
        String name = (type == 0) ? "background" : "sticker";
        return "file:///android_asset/group/" + name + "/" + name + "_group_" + index + ".webp";
    }

    public static void loadImage(Context context, String url, ImageView view) {
        // Skips both the memory and the disk cache, so every call decodes the source again.
        Glide.with(context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
    }

    public static void loadResourceTagged(Context context, int resId, final ImageView view, final int tagKey, final int expectedTagValue) {
        RequestBuilder<Drawable> request = Glide.with(context).load(resId);
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException glideException, Object o, Target<Drawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                // The view must carry an Integer tag under tagKey, because unboxing a missing tag
                // throws; the drawable is set only while that tag equals expectedTagValue.
                if (expectedTagValue == (int) view.getTag(tagKey)) {
                    view.setImageDrawable(drawable);
                }
                // Returning false tells Glide the event was not consumed, so its normal delivery
                // to the target still runs.
                return false;
            }
        });
        request.into(view);
    }

    public static void loadUriTagged(Context context, String url, int placeholderResId, final ImageView view, final int tagKey, final int expectedTagValue) {
        // dontAnimate stops the placeholder from cross-fading into the loaded image; the tag check
        // works as in loadResourceTagged.
        RequestBuilder<Drawable> request = Glide.with(context).load(url).placeholder(placeholderResId).dontAnimate();
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException glideException, Object o, Target<Drawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                if (expectedTagValue == (int) view.getTag(tagKey)) {
                    view.setImageDrawable(drawable);
                }
                return false;
            }
        });
        request.into(view);
    }

    public static void loadFileThumbnail(Context context, File file, ImageView view, long offset) {
        // Using offset as the cache signature makes a new offset miss the cache and reload the
        // file even at the same path; a failed load shows the fallback drawable.
        Glide.with(context).load(file.getPath()).signature(new ObjectKey(offset)).error(R.drawable.fileThumbnailImage).into(view);
    }

    public static void loadIntoTarget(Context context, BitmapTransformation transformation, String url, ViewTarget<View, Bitmap> target) {
        // Decodes at 560 by 560 pixels before the transformation runs, which bounds the bitmap
        // handed to the target.
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().override(560, 560).transform(transformation);
        request.load(url);
        request.into(target);
    }

    public static void loadThumbnail(Context context, String url, ImageView view) {
        Glide.with(context).load(url).placeholder(R.drawable.imagePlaceholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
    }

    public static Bitmap loadBitmapSync(Activity activity, String url) {
        // The target edge is 56 dp in pixels, and centerCrop fills that square. get() blocks until
        // the load ends, so this must run off the main thread; failures and interrupts return
        // null.
        int px = DensityUtil.dp2px(activity, 56.0F);
        try {
            RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap();
            request.load(url);
            return request.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().submit(px, px).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadBitmapTransformed(Activity activity, String url, Transformation<Bitmap> transformation) throws InterruptedException, ExecutionException {
        RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap();
        request.load(url);
        // Unlike loadBitmapSync, failures propagate to the caller, and the result is bounded to
        // 720 by 720 pixels.
        return request.transform(transformation).override(720, 720).submit().get();
    }

    public static void setImageBytes(ImageView view, byte[] bytes) {
        // decodeByteArray returns null for bytes it cannot decode, and that null is still stored
        // in the session and set on the view.
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        EditSession.getInstance().setBitmap(bmp);
        view.setImageBitmap(bmp);
    }
}
