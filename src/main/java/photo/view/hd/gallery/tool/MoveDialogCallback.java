/*
 * Handles the album dialog opened by FileOperations.startCopyDialog. On confirm it turns on
 * MainActivity's refreshing indicator and copies the items with FileOperations.copyFiles,
 * reporting to MoveExitCallback. Unlike CopyDialogCallback it does not fire refreshListener after
 * starting. Cancel forwards to the shared cancelListener.
 */
package photo.view.hd.gallery.tool;

import java.io.File;
import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.view.dialog.AddToAlbumDialog;

final class MoveDialogCallback implements AddToAlbumDialog.AddToAlbumListener {
    final BaseActivity activity;
    final List items;
    final File file;
    final String path;
    final boolean useCallback;

    MoveDialogCallback(BaseActivity activity, List items, File file, String path, boolean useCallback) {
        this.activity = activity;
        this.items = items;
        this.file = file;
        this.path = path;
        this.useCallback = useCallback;
    }

    @Override
    public void onConfirm(boolean move) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setRefreshing(true);
        }
        // copyFiles uses file when it is non-null and falls back to path otherwise.
        FileOperations.copyFiles(activity, items, file, path, new MoveExitCallback(this));
    }

    @Override
    public void onCancel() {
        if (FileOperations.cancelListener != null) {
            FileOperations.cancelListener.cancel();
        }
    }
}
