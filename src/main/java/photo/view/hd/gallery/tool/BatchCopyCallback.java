/*
 * Passes the outcome of one per-item task started by BatchCopyDialogCallback back to the screen
 * that opened the dialog. Success sets RESULT_OK. Inside MainActivity it then notifies the shared
 * resultListener when the dialog's useCallback flag is set, or updateListener when it is not. Any
 * other activity is ended with AndroidUtil.end. Failure only notifies updateListener.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;

import com.lb.library.AndroidUtil;

import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.entity.MediaItem;

class BatchCopyCallback implements FileOperations.ResultListener {
    final BatchCopyDialogCallback outer;

    BatchCopyCallback(BatchCopyDialogCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        outer.activity.setResult(Activity.RESULT_OK);
        if (outer.activity instanceof MainActivity) {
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
