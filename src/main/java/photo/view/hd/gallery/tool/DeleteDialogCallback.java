/*
 * Handles the album dialog opened by FileOperations.startMoveDialog. The move flag the dialog
 * returns picks between moving with moveFilesQuietly, reported to DeleteExitCallback, and copying
 * with copyFiles, reported to the inline listener below. Cancel does nothing here.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;

import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.view.dialog.AddToAlbumDialog;

final class DeleteDialogCallback implements AddToAlbumDialog.AddToAlbumListener {
    final Activity activity;
    final List items;
    final File file;
    final String path;
    final boolean useCallback;

    DeleteDialogCallback(Activity activity, List items, File file, String path, boolean useCallback) {
        this.activity = activity;
        this.items = items;
        this.file = file;
        this.path = path;
        this.useCallback = useCallback;
    }

    @Override
    public void onConfirm(boolean move) {
        if (move) {
            FileOperations.moveFilesQuietly(activity, items, file, path, new DeleteExitCallback(this));
        } else {
            // copyFiles calls onSuccess whenever its task reports, even with an empty result, so
            // this branch sets RESULT_OK and ends any activity other than MainActivity in that
            // case too; onFailure is left empty.
            FileOperations.copyFiles(activity, items, file, path, new FileOperations.ResultListener() {
                @Override
                public void onSuccess() {
                    activity.setResult(Activity.RESULT_OK);
                    if (!(activity instanceof MainActivity)) {
                        AndroidUtil.end(activity);
                    }
                }

                @Override
                public void onFailure(List<MediaItem> failureItemList) {

                }
            });
        }
    }

    @Override
    public void onCancel() {

    }
}
