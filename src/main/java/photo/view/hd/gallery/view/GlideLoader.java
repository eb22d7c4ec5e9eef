package photo.view.hd.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaItem;

/**
 * Loads the gallery's pictures with Glide: grid cells and covers centre-cropped, previews fitted.
 * The item's rotation (the one stored when the user rotates) is applied on top of the file, and the
 * cache key follows path, modification time and rotation, so an edited or rotated file reloads.
 */
public class GlideLoader {

    /**
     * Sets Glide up once at start.
     */
    public static void init(Context context) {
        Glide.get(context.getApplicationContext());
    }

    public static void loadImage(Context context, MediaItem item, ImageView imageView) {
        load(context, item, imageView);
    }

    /**
     * A grid cell: centre-cropped thumbnail.
     */
    public static void load(Context context, MediaItem item, ImageView imageView) {
        if (!canLoad(context) || item == null) {
            return;
        }
        RequestOptions options = baseOptions(item.filePath, item.getLastModify(), item.rotation, new CenterCrop())
                .placeholder(R.drawable.image_placeholder);
        Glide.with(context).load(toModel(item.filePath)).apply(options).into(imageView);
    }

    public static void loadAlbumCover(Context context, MediaItem item, ImageView imageView) {
        load(context, item, imageView);
    }

    /**
     * The group's cover is its path (first item) with the group's orientation.
     */
    public static void loadAlbumCover(Context context, GroupEntity group, ImageView imageView) {
        if (!canLoad(context) || group == null) {
            return;
        }
        RequestOptions options = baseOptions(group.getPath(), group.getLastModify(), group.getOrientation(), new CenterCrop())
                .placeholder(R.drawable.image_placeholder);
        Glide.with(context).load(toModel(group.getPath())).apply(options).into(imageView);
    }

    public static void loadGroupCover(Context context, GroupEntity group, ImageView imageView) {
        loadAlbumCover(context, group, imageView);
    }

    /**
     * The full-screen picture, fitted to the view.
     */
    public static void loadPreview(Context context, MediaItem item, ImageView imageView) {
        if (!canLoad(context) || item == null) {
            return;
        }
        RequestOptions options = baseOptions(item.filePath, item.getLastModify(), item.rotation, new FitCenter());
        Glide.with(context).load(toModel(item.filePath)).apply(options).into(imageView);
    }

    /**
     * As loadPreview, but decoded again from the file (after a rotation or an edit).
     */
    public static void reloadPreview(Context context, MediaItem item, ImageView imageView) {
        if (!canLoad(context) || item == null) {
            return;
        }
        RequestOptions options = baseOptions(item.filePath, item.getLastModify(), item.rotation, new FitCenter())
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(toModel(item.filePath)).apply(options).into(imageView);
    }

    /**
     * The rotation goes first, then the crop or fit.
     */
    @SuppressWarnings("unchecked")
    private static RequestOptions baseOptions(String path, long lastModify, int rotation, BitmapTransformation fit) {
        RequestOptions options = new RequestOptions()
                .signature(new ObjectKey(path + "|" + lastModify + "|" + rotation))
                .error(R.drawable.image_placeholder);
        int degrees = ((rotation % 360) + 360) % 360;
        return degrees != 0 ? options.transforms(new Rotate(degrees), fit) : options.transform(fit);
    }

    private static Object toModel(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /**
     * Glide refuses to start a load for a finished activity.
     */
    private static boolean canLoad(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
