package photo.view.hd.gallery.activity;

import android.content.Context;

import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.view.PhotoInfoDialog;

/**
 * The details of one item: the full-screen PhotoInfoDialog in photo mode (title, time, size,
 * resolution, path, EXIF and address).
 */
public class DetailActivity {

    public static PhotoInfoDialog start(Context context, MediaItem item) {
        PhotoInfoDialog dialog = new PhotoInfoDialog(context, PhotoInfoDialog.MODE_PHOTO);
        // The dialog's views exist once it is shown.
        dialog.show();
        dialog.bindMediaItem(item);
        return dialog;
    }

    public static PhotoInfoDialog open(Context context, MediaItem item) {
        return start(context, item);
    }
}
