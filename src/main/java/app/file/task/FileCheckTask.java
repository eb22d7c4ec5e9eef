/*
 * Contract for one CheckTaskRunner step: a status check, its path and its item.
 */
package app.file.task;

import app.file.model.FileItem;

public interface FileCheckTask {

    int checkStatus(boolean auto);

    String getPath();

    FileItem getItem();
}
