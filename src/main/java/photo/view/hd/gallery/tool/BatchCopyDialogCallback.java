/*
 * Handles confirmation of the album dialog opened by FileOperations.startIndividualCopy, where
 * every selected item has its own destination. items and names are parallel lists: entry i of
 * names is the target path for item i. On confirm each item goes through
 * FileOperations.removeFromFavorite as a separate one-item task with a fresh BatchCopyCallback, so
 * the screen's listeners fire once per item rather than once per batch.
 */
package photo.view.hd.gallery.tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.view.dialog.AddToAlbumDialog;

final class BatchCopyDialogCallback implements AddToAlbumDialog.AddToAlbumListener {
    final BaseActivity activity;
    final List items;
    final List names;
    final File file;
    final boolean useCallback;

    BatchCopyDialogCallback(BaseActivity activity, List items, List names, File file, boolean useCallback) {
        this.activity = activity;
        this.items = items;
        this.names = names;
        this.file = file;
        this.useCallback = useCallback;
    }

    @Override
    public void onConfirm(boolean move) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setRefreshing(true);
        }

        // names must hold at least as many entries as items, or names.get(i) throws; both lists
        // are read by the same index.
        for (int i = 0; i < items.size(); i++) {
            List<MediaItem> itemList = new ArrayList<>();
            itemList.add((MediaItem) items.get(i));

            String path = (String) names.get(i);

            FileOperations.removeFromFavorite(activity, itemList, file, path, new BatchCopyCallback(this));
        }

        // Fires right after the tasks are started, before any of them reports a result.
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
