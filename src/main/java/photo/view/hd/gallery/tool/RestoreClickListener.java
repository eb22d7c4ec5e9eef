/*
 * Starts the restore once the user confirms the dialog shown by RestoreRunnable, checking the
 * prepared FileItem list through TaskManager.checkMedia with a new task launcher and reporting to
 * RestoreResultCallback.
 */
package photo.view.hd.gallery.tool;

import android.view.View;

import app.file.task.TaskDialogLauncher;
import app.file.task.TaskManager;

class RestoreClickListener implements View.OnClickListener {
    final RestoreRunnable outer;

    RestoreClickListener(RestoreRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {

        TaskManager.getInstance().checkMedia(outer.fileItems, new RestoreResultCallback(this), new TaskDialogLauncher());
    }
}
