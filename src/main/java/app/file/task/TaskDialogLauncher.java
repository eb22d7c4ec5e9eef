/*
 * Default TaskDialogCallback: forwards progress to DialogProgress and opens either the grant
 * activity or the common dialog. Both activities receive the runner's task id as the key_task_id
 * extra, which is the value CheckTaskRunner.getTask looks up.
 */
package app.file.task;

import android.content.Context;
import android.content.Intent;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.dialog.DialogCommon;
import com.prisario.file.dialog.DialogProgress;

public class TaskDialogLauncher implements TaskDialogCallback {

    @Override
    public void showProgress(Context context, int id, int pos, int size) {
        DialogProgress.update(context, id, pos, size);
    }

    @Override
    public void showAccredit(Context context, int id) {
        Intent i = new Intent(context, ActivityAccredit.class);
        i.putExtra("key_task_id", id);
        // The runner passes TaskManager's application context, and an activity started from a
        // non-activity context needs NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void showDialog(Context context, int id) {
        Intent i = new Intent(context, DialogCommon.class);
        i.putExtra("key_show_type", 0);
        i.putExtra("key_task_id", id);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
