/*
 * Handles confirmation of the album dialog opened by FileOperations.startCopyWithDialog. On
 * confirm it turns on MainActivity's refreshing indicator, moves the items with
 * FileOperations.moveFilesQuietly and routes the outcome to CopyExitCallback. Cancel forwards to
 * the shared cancelListener.
 */
package photo.view.hd.gallery.tool;

import java.io.File;
import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.view.dialog.AddToAlbumDialog;

final class CopyDialogCallback implements AddToAlbumDialog.AddToAlbumListener {
    final BaseActivity activity;
    final List items;
    final File file;
    final String path;
    final boolean useCallback;

    CopyDialogCallback(BaseActivity activity, List items, File file, String path, boolean useCallback) {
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
        // CopyExitCallback reads activity and useCallback back from this object when the task
        // reports; a non-null file overrides path inside moveFilesQuietly.
        FileOperations.moveFilesQuietly(activity, items, file, path, new CopyExitCallback(this));
        // Runs as soon as the move is started, not when it finishes.
        if (FileOperations.refreshListener != null) {
            FileOperations.refreshListener.onRefresh();
        }
    }

    @Override
    public void onCancel() {
        if (FileOperations.cancelListener != null) {
            FileOperations.cancelListener.cancel();
        }
    }
}
