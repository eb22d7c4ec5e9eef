/*
 * Shows the restore confirmation dialog and carries the data the restore needs.
 * FileOperations.showRestoreDialog posts it to the UI thread, and the dialog's click listener
 * reads fileItems, items, useCallback, callback and context back through this object.
 */
package photo.view.hd.gallery.tool;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.view.dialog.ConfirmDialog;

final class RestoreRunnable implements Runnable {
    final Context context;
    final ArrayList fileItems;
    final boolean useCallback;
    final FileOperations.ResultListener callback;
    final List items;

    RestoreRunnable(Context context, ArrayList fileItems, boolean useCallback, FileOperations.ResultListener callback, List items) {
        this.context = context;
        this.fileItems = fileItems;
        this.useCallback = useCallback;
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void run() {
        new ConfirmDialog(context, new RestoreClickListener(RestoreRunnable.this)).show();
    }
}
