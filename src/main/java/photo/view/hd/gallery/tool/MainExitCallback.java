/*
 * Reports the delete started by TrashDialogCallback. On success the caller's own listener is told
 * first, then RESULT_OK is set. MainActivity, PhotoPreviewActivity, AlbumImageActivity and
 * SearchActivity stay open and notify the shared resultListener or updateListener according to
 * useCallback, while any other activity is ended. deleteFiles calls onFailure with a null list on
 * a partial delete, which only triggers updateListener.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;

import com.lb.library.AndroidUtil;

import java.util.List;

import photo.view.hd.gallery.activity.AlbumImageActivity;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.PhotoPreviewActivity;
import photo.view.hd.gallery.activity.SearchActivity;
import photo.view.hd.gallery.entity.MediaItem;

class MainExitCallback implements FileOperations.ResultListener {
    final TrashDialogCallback outer;

    MainExitCallback(TrashDialogCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        // The caller's listener hears only success; a partial delete never reaches it.
        if (outer.listener != null) {
            outer.listener.onSuccess();
        }
        outer.activity.setResult(Activity.RESULT_OK);
        if (outer.activity instanceof MainActivity ||
                outer.activity instanceof PhotoPreviewActivity
                || outer.activity instanceof AlbumImageActivity
                || outer.activity instanceof SearchActivity
        ) {
            if (outer.useCallback) {
                if (FileOperations.resultListener != null) {
                    FileOperations.resultListener.onSuccess();
                }
            } else {
                if (FileOperations.updateListener != null) {
                    FileOperations.updateListener.onUpdate();
                }
            }
        } else {
            AndroidUtil.end(outer.activity);
        }
    }

    @Override
    public void onFailure(List<MediaItem> failureItemList) {
        if (FileOperations.updateListener != null) {
            FileOperations.updateListener.onUpdate();
        }
    }
}
