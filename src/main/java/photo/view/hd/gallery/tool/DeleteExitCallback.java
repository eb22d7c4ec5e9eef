/*
 * Reports the result of the move started from DeleteDialogCallback. Success sets RESULT_OK and
 * ends any activity other than MainActivity; inside MainActivity it notifies the shared
 * resultListener only when useCallback is set, and otherwise does nothing more. Failure does
 * nothing.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;

import com.lb.library.AndroidUtil;

import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.entity.MediaItem;

class DeleteExitCallback implements FileOperations.ResultListener {
    final DeleteDialogCallback outer;

    DeleteExitCallback(DeleteDialogCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        outer.activity.setResult(Activity.RESULT_OK);
        if (!(outer.activity instanceof MainActivity)) {
            AndroidUtil.end(outer.activity);
        } else if (outer.useCallback) {
            if (FileOperations.resultListener != null) {
                FileOperations.resultListener.onSuccess();
            }
        }
    }

    @Override
    public void onFailure(List<MediaItem> failureItemList) {

    }
}
