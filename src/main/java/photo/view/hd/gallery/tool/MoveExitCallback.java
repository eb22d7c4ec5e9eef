/*
 * Reports the copy started by MoveDialogCallback. Success sets RESULT_OK. MainActivity and
 * PhotoPreviewActivity stay open and notify the shared resultListener or updateListener according
 * to useCallback, and any other activity is ended. Failure is ignored.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;

import com.lb.library.AndroidUtil;

import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.PhotoPreviewActivity;
import photo.view.hd.gallery.entity.MediaItem;

class MoveExitCallback implements FileOperations.ResultListener {
    final MoveDialogCallback outer;

    MoveExitCallback(MoveDialogCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        // copyFiles calls onSuccess whenever its task reports, so this runs even when no file was
        // copied.
        outer.activity.setResult(Activity.RESULT_OK);
        if (outer.activity instanceof MainActivity ||
                outer.activity instanceof PhotoPreviewActivity) {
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

    }
}
