/*
 * Handles the result of a restore started by RestoreClickListener, reaching RestoreRunnable's data
 * through outer.outer. A full result goes to the caller's callback when useCallback is set, and to
 * updateListener otherwise. A partial result goes to updateListener and to callback.onFailure with
 * the items that were restored. On any non-empty result the item paths and database rows are
 * updated, and refreshListener fires in every case.
 */
package photo.view.hd.gallery.tool;

import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.file.model.FileItem;
import app.file.task.CheckTaskRunner;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.MediaItem;

class RestoreResultCallback extends CheckTaskRunner.ResultListener {
    final RestoreClickListener outer;

    RestoreResultCallback(RestoreClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {

        if (resultItemList != null && resultItemList.size() > 0) {

            // Full success means every prepared FileItem came back: with 4 sent, 4 returned goes
            // to onSuccess and 3 returned goes to the partial branch.
            if (resultItemList.size() == outer.outer.fileItems.size()) {
                if (outer.outer.useCallback) {
                    if (outer.outer.callback != null) {
                        outer.outer.callback.onSuccess();
                    }
                } else {
                    if (FileOperations.updateListener != null) {
                        FileOperations.updateListener.onUpdate();
                    }
                }
            } else {
                if (FileOperations.updateListener != null) {
                    FileOperations.updateListener.onUpdate();
                }
                // Must run before updateEntityPaths below changes filePath; until then filePath
                // still equals the sourcePath each result was built from.
                List<MediaItem> restoredItems = new ArrayList<>();
                for (MediaItem item : (List<MediaItem>) outer.outer.items) {
                    for (FileItem result : resultItemList) {
                        if (result.sourcePath.equals(item.getFilePath())) {
                            restoredItems.add(item);
                        }
                    }
                }
                if (outer.outer.callback != null) {
                    outer.outer.callback.onFailure(restoredItems);
                }
            }
            ToastUtil.show(outer.outer.context, R.string.restore_success);
            FileOperations.updateEntityPaths(outer.outer.items, resultItemList, 10);
        } else {
            ToastUtil.show(outer.outer.context, R.string.restore_failed);
        }

        if (FileOperations.refreshListener != null) {
            FileOperations.refreshListener.onRefresh();
        }
    }
}
