package photo.view.hd.gallery.tool;

import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.view.dialog.AddToAlbumDialog;

/**
 * Confirms a delete chosen in the options dialog. skipSpaceCheck reaches deleteFiles as its third
 * argument, where true always selects checkPaths.
 */
final class TrashDialogCallback implements AddToAlbumDialog.AddToAlbumListener {
    final BaseActivity activity;
    final List items;
    final boolean skipSpaceCheck;
    final boolean useCallback;

    TrashDialogCallback(BaseActivity activity, List items, boolean skipSpaceCheck, boolean useCallback) {
        this.activity = activity;
        this.items = items;
        this.skipSpaceCheck = skipSpaceCheck;
        this.useCallback = useCallback;
    }

    @Override
    public void onConfirm(boolean move) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setRefreshing(true);
        }
        FileOperations.deleteFiles(activity, items, skipSpaceCheck, new MainExitCallback(this));
        // Runs right after deleteFiles returns, whatever the delete's result.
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
