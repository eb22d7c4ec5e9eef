package app.photoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.n.q;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.lb.library.DensityUtil;

import app.photoeditor.DrawableRes;
import app.photoeditor.model.EditSession;
import app.photoeditor.model.key.LongSignature;

import java.io.File;
import java.util.concurrent.ExecutionException;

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

    /**
     * Type 0 selects the background folder and every other value selects sticker. groupUrl(0, 2)
     * ends in "group/background/background_group_2.webp".
     */
    public static String groupUrl(int type, int index) {
        String name = (type == 0) ? "background" : "sticker";
        return "file:///android_asset/group/" + name + "/" + name + "_group_" + index + ".webp";
    }

    public static void loadImage(Context context, String url, ImageView view) {
        ((c.b.a.i) ((c.b.a.i) c.b.a.c_2.u(context).s(url).c0(true)).f(com.bumptech.glide.load.n.j.a)).t0(view);
    }

    /**
     * The view must already carry an Integer tag under tagKey; a missing tag fails when it is
     * unboxed in the callback.
     */
    public static void loadResourceTagged(Context context, int resId, final ImageView view, final int tagKey, final int expectedTagValue) {
        c.b.a.i<Drawable> request = c.b.a.c_2.u(context).r(resId);
        request.i0(new c.b.a.q.g<Drawable>() {
            @Override
            public boolean j(q glideException, Object o, c.b.a.q.l.h<Drawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean d(Drawable drawable, Object o, c.b.a.q.l.h<Drawable> target, com.bumptech.glide.load.a_2 dataSource, boolean b) {
                // A late result is dropped if the view has since been tagged for another item, so
                // a reused view keeps its current image.
                if (expectedTagValue == (int) view.getTag(tagKey)) {
                    view.setImageDrawable(drawable);
                }
                return false;
            }
        });
        request.t0(view);
    }

    public static void loadUriTagged(Context context, String url, int placeholderResId, final ImageView view, final int tagKey, final int expectedTagValue) {
        c.b.a.i request = (c.b.a.i) ((c.b.a.i) c.b.a.c_2.u(context).s(url).U(placeholderResId)).g();
        request.i0(new c.b.a.q.g<Drawable>() {
            @Override
            public boolean j(q glideException, Object o, c.b.a.q.l.h<Drawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean d(Drawable drawable, Object o, c.b.a.q.l.h<Drawable> target, com.bumptech.glide.load.a_2 dataSource, boolean b) {
                if (expectedTagValue == (int) view.getTag(tagKey)) {
                    view.setImageDrawable(drawable);
                }
                return false;
            }
        });
        request.t0(view);
    }

    public static void loadFileThumbnail(Context context, File file, ImageView view, long offset) {
        ((c.b.a.i) ((c.b.a.i) c.b.a.c_2.u(context).s(file.getPath()).a0(new LongSignature(offset))).j(DrawableRes.fileThumbnailImage)).t0(view);
    }

    /**
     * When isBackground is set without useTarget, imageView must be a JigsawModelView or the cast
     * fails. With useTarget, isBackground is ignored.
     */
    public static void loadCollageImage(GridCollageActivity activity, String url, com.bumptech.glide.load.l<Bitmap> transformation, final ImageView imageView, boolean useTarget, boolean isBackground) {
        c.b.a.i request = (c.b.a.i) ((c.b.a.i) c.b.a.c_2.v(activity).s(url)
                .T(720, 720))
                .d0(transformation);
        if (useTarget) {
            request.q0(new c.b.a.q.l.f<Drawable>() {
                @Override
                public void b(Drawable drawable, c.b.a.q.m.b_2<? super Drawable> transition) {
                    imageView.setImageDrawable(drawable);
                }
            });
        } else {
            request.t0(imageView);
            if (isBackground) {
                activity.selectBoundaryView((JigsawModelView) imageView);
            }
        }
    }

    public static void loadIntoTarget(Context context, com.bumptech.glide.load.p.c.e transformation, String url, c.b.a.q.l.i<View, Bitmap> target) {
        c.b.a.i request = (c.b.a.i) ((c.b.a.i) c.b.a.c_2.u(context).j().T(560, 560)).d0(transformation);
        request.z0(url);
        request.q0(target);
    }

    public static void loadThumbnail(Context context, String url, ImageView view) {
        ((c.b.a.i) ((c.b.a.i) c.b.a.c_2.u(context).s(url).U(DrawableRes.imagePlaceholder)).f(com.bumptech.glide.load.n.j.a)).t0(view);
    }

    /**
     * Blocks the calling thread until the bitmap is ready. The size is a 56 dp square, e.g. 168 px
     * at density 3. Returns null on failure or interruption.
     */
    public static Bitmap loadBitmapSync(Activity activity, String url) {
        int px = DensityUtil.dpToPx(activity, 56.0F);
        try {
            c.b.a.i request = c.b.a.c_2.t(activity).j();
            request.z0(url);
            return (Bitmap) ((c.b.a.i) ((c.b.a.i) ((c.b.a.i) request.f(com.bumptech.glide.load.n.j.a)).c0(true)).c()).D0(px, px).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike loadBitmapSync, failures and interruption are thrown to the caller.
     */
    public static Bitmap loadBitmapTransformed(Activity activity, String url, com.bumptech.glide.load.l<Bitmap> transformation) throws InterruptedException, ExecutionException {
        c.b.a.i request = c.b.a.c_2.t(activity).j();
        request.z0(url);
        return (Bitmap) ((c.b.a.i) ((c.b.a.i) request.d0(transformation)).T(720, 720)).C0().get();
    }

    /**
     * The same bitmap is stored in the edit session before it is shown. Undecodable bytes give
     * null to both.
     */
    public static void setImageBytes(ImageView view, byte[] bytes) {
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        EditSession.getInstance().setBitmap(bmp);
        view.setImageBitmap(bmp);
    }
}
