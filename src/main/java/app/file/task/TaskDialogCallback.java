/*
 * UI hooks that CheckTaskRunner calls on the main thread, each with the runner's task id.
 */
package app.file.task;

import android.content.Context;

public interface TaskDialogCallback {

    void showProgress(Context context, int id, int pos, int size);

    void showAccredit(Context context, int id);

    void showDialog(Context context, int id);
}
