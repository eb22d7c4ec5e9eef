package com.prisario.file.dialog;

import android.content.Context;
import android.util.Log;

/**
 * Progress of a running file task, reported from the main thread: pos -1 hides it (a permission
 * screen is about to show), pos == size means done. It only gets the application context, so no
 * window is shown; the progress is logged.
 */
public class DialogProgress {

    private static final String TAG = "quinn_" + DialogProgress.class.getSimpleName();

    public static void update(Context context, int taskId, int pos, int size) {
        if (pos < 0) {
            Log.d(TAG, "task " + taskId + ": hidden");
        } else if (pos >= size) {
            Log.d(TAG, "task " + taskId + ": done " + size);
        } else {
            Log.d(TAG, "task " + taskId + ": " + pos + "/" + size);
        }
    }
}
