/*
 * Checks one media item with FileUtils.isValidMedia. When that fails for a source under the root
 * at index 1, with storage readable and a tree URI stored, it falls back to
 * FileOperations.renameTaskRecord on the whole item. Returns 0 on success, 1 on failure and 2 when
 * the runner should prompt for access.
 */
package app.file.task;

import android.content.Context;
import android.text.TextUtils;

import app.file.model.FileItem;
import app.storage.FileOperations;
import app.storage.FileUtils;
import app.storage.SafeStrings;
import app.storage.SettingsManager;

import java.util.List;

class MediaCheckTask implements FileCheckTask {
    private Context context;
    private FileItem item;
    private static final String TAG = "quinn_" + MediaCheckTask.class.getSimpleName();

    MediaCheckTask(Context context, FileItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public int checkStatus(boolean auto) {
        // Only sourcePath is required; a null item or an empty source path fails at once.
        if (item == null || TextUtils.isEmpty(item.sourcePath)) {
            SafeStrings.logWarning(TAG, "参数异常");
            return 1; //操作失败
        }
        if (FileUtils.isValidMedia(item)) {
            //存在
            return 0;
        }
        List<String> paths = SafeStrings.getRootPaths(context);
        // Fewer than two roots leaves no external storage prefix, so the check fails.
        if (paths.isEmpty() || paths.size() < 2) {
            return 1;
        }
        //不存在且路径不是以外部存储开始,操作失败
        if (!item.sourcePath.startsWith(paths.get(1))) {
            return 1;
        }
        //不可读,判断是否外部存储权限
        if (!SafeStrings.isStorageAccessible()) {
            return 1; //操作失败
        }
        // Without a stored tree URI the fallback is not tried and the runner is asked to prompt.
        if (TextUtils.isEmpty(SettingsManager.getInstance().getTreeUri())) {
            //尝试引导
            return 2;
        }
        boolean result = FileOperations.renameTaskRecord(context, item);
        // The fallback result is logged only when TaskManager.showLog is set.
        if (TaskManager.showLog) {
            SafeStrings.logResult(result);
        }
        // Only the automatic attempt turns a failure into 2; the retry with auto false returns 1.
        if (!result && auto) {
            //尝试引导
            return 2;
        }
        return result ? 0 : 1;
    }

    @Override
    public FileItem getItem() {
        return item;
    }

    @Override
    public String getPath() {
        return item != null ? item.sourcePath : null;
    }
}
