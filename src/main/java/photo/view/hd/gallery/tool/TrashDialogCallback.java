/*
 * Handles the album dialog opened by FileOperations.deleteWithDialog. On confirm it turns on
 * MainActivity's refreshing indicator, starts FileOperations.deleteFiles with a MainExitCallback
 * and fires refreshListener right after the start, before the delete reports. Cancel forwards to
 * the shared cancelListener.
 */
package photo.view.hd.gallery.tool;

import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.view.dialog.AddToAlbumDialog;

final class TrashDialogCallback implements AddToAlbumDialog.AddToAlbumListener {
    final BaseActivity activity;
    final List items;
    /**
     * Passed to deleteFiles as mediumMove: true skips the setting and free-space test and always
     * uses checkPaths.
     */
    final boolean skipSpaceCheck;
    final boolean useCallback;
    // the caller's own listener, told of the result before the screen's listeners
    final FileOperations.ResultListener listener;

    TrashDialogCallback(BaseActivity activity, List items, boolean skipSpaceCheck, boolean useCallback, FileOperations.ResultListener listener) {
        this.activity = activity;
        this.items = items;
        this.skipSpaceCheck = skipSpaceCheck;
        this.useCallback = useCallback;
        this.listener = listener;
    }

    @Override
    public void onConfirm(boolean move) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setRefreshing(true);
        }
        FileOperations.deleteFiles(activity, items, skipSpaceCheck, new MainExitCallback(this));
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
