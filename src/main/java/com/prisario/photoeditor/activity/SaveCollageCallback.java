/*
 * Finishes a save on the UI thread. It clears hasChanges, stops the spinner and restores touch,
 * and opens sharing for the saved file. It also puts the collage foreground drawable back if one
 * had been removed.
 */
package com.prisario.photoeditor.activity;

import app.photo.editor.R;

import app.photoeditor.util.ActivityNavigator;

import java.io.File;

// Runs on the UI thread once the collage has been saved
class SaveCollageCallback implements Runnable {
    final SaveCollageTask task;
    final File file;

    SaveCollageCallback(SaveCollageTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void run() {
        task.activity.hasChanges = false;
        task.activity.setSavingState(false);
        String path = file.getAbsolutePath();
        ActivityNavigator.openShare(task.activity, path);
        if (!task.noForeground) {
            task.activity.collageFrame.setForeground(task.activity.getResources().getDrawable(R.drawable.collage_foreground));
        }
    }
}
