package app.storage;

import android.text.TextUtils;

import app.file.model.FileEntity;
import app.file.task.TaskManager;
import media.store.MimeTypes;

import com.lb.library.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hidden files kept before the hidden table existed: the coded files lying in the hidden-file
 * folder (TaskManager.hiddenFolderPath/hiddenFileName). The hidden database imports them once,
 * when it is created.
 */
public class LegacyStore {

    /**
     * One record per coded file found; encrypted marks the records as private-album files. Names
     * that are no code are left out. An absent folder gives an empty list.
     */
    public static List<FileEntity> queryItems(boolean encrypted) {
        List<FileEntity> items = new ArrayList<>();
        File folder = new File(TaskManager.hiddenFolderPath, TaskManager.hiddenFileName);
        File[] files = folder.listFiles();
        if (files == null) {
            return items;
        }
        for (File file : files) {
            String displayName = SafeStrings.convertName(file.getName(), false);
            if (!file.isFile() || TextUtils.isEmpty(displayName)) {
                continue;
            }
            MimeTypes.MimeType mimeType = MimeTypes.getMimeType(displayName);
            FileEntity item = new FileEntity();
            item.dataPath = file.getAbsolutePath();
            item.displayName = displayName;
            item.title = FileUtil.getNameWithoutSuffix(displayName);
            item.mimeType = mimeType.mimeType;
            item.infoType = mimeType.category == 2 ? 1 : 0;
            item.size = file.length();
            item.dateTaken = file.lastModified();
            item.dateAdded = file.lastModified();
            item.folderPath = folder.getAbsolutePath();
            item.bucketName = folder.getName();
            item.isEncryptFile = encrypted;
            item.encryptTime = encrypted ? file.lastModified() : 0;
            items.add(item);
        }
        return items;
    }
}
