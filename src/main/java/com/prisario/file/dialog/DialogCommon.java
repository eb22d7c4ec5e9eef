/*
 * A host Activity for an AlertDialog with a "don't show again" checkbox; it saves that choice and
 * either passes the waiting check task on to ActivityAccredit or cancels it. The task id read from
 * the intent goes unchanged into the ActivityAccredit intent. onDestroy cancels the task when this
 * activity finishes without passing it on, so the task's wait ends either way.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import app.file.task.CheckTaskRunner;
import app.storage.SettingsManager;
import photo.view.hd.gallery.R;

/**
 * Prompt shown when the SD-card permission guidance has been refused several times (extra
 * key_show_type 0). OK opens the guidance again for the waiting task (extra key_task_id); cancel
 * or back cancels the task. "Don't show again" stops this prompt.
 */
public class DialogCommon extends Activity {

    private int taskId;
    private boolean handedOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getIntExtra("key_task_id", 0);
        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.do_not_show_again);
        new AlertDialog.Builder(this)
                .setTitle(R.string.sd_card_permission_title)
                .setMessage(R.string.sd_card_permission_message)
                .setView(checkBox)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The setting stores the inverse of the checkbox: ticked means the prompt
                        // is not shown again. Both buttons save it; cancelling with back does not.
                        SettingsManager.getInstance().setShowDialog(!checkBox.isChecked());
                        Intent i = new Intent(DialogCommon.this, ActivityAccredit.class);
                        i.putExtra("key_task_id", taskId);
                        startActivity(i);
                        // handedOn is set before finish so that onDestroy leaves the task alone;
                        // ActivityAccredit then grants or cancels it.
                        handedOn = true;
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsManager.getInstance().setShowDialog(!checkBox.isChecked());
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog closes the activity without saving the checkbox,
                        // and onDestroy then cancels the task.
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing stops a rebuild after a configuration change from cancelling the task; an id
        // for which getTask returns null is ignored.
        if (isFinishing() && !handedOn) {
            CheckTaskRunner task = CheckTaskRunner.getTask(taskId);
            if (task != null) {
                task.cancel();
            }
        }
    }
}
