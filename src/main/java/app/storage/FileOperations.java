/*
 * Copies, moves, renames and deletes files on a removable storage volume through the Storage
 * Access Framework, turning plain file-system paths into document URIs with buildDocumentUri and
 * the tree URI saved in SettingsManager. Copy and move go from transferTask to copyFile, which
 * creates a document, streams the bytes into it and then updates the media store. Deletion goes
 * from deletePath to deleteFile to deleteEmptyParentDir. recycleTaskRecord and renameTaskRecord
 * convert names with SafeStrings.convertName and move records between the media store and HideDao.
 * Successful copies, moves and renames add the resulting path to TaskManager's path filter, and
 * several results are judged by java.io.File existence checks after the SAF call.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import app.file.model.ArchiveItem;
import app.file.model.DocumentItem;
import app.file.model.FileEntity;
import app.file.model.FileItem;
import media.store.MediaStoreHelper;
import media.store.MimeTypes;
import app.file.task.TaskManager;
import app.hidden.HideDao;
import com.lb.library.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 描述 文件操作类,在SD卡上,通过SAF实现文件的增、删、改
 */
public class FileOperations {

    private static final String LOG_TAG = "quinn_"+FileOperations.class.getSimpleName();

    /**
     * 路径path所对应的document uri
     * 文件的路况可能包含已经授权的路径，也可能包含SD卡路径或内部存储路径
     * @param context
     * @param path  路径
     */
    public static String buildDocumentUri(Context context, String path) {

        if (TextUtils.isEmpty(path)) return null;

        List<String> storagePaths = SafeStrings.getStoragePaths(context);

        String savedSDCardUri = SettingsManager.getInstance().getTreeUri();

        // Index 1 of the storage paths is used as the volume root, so a second storage path and a
        // saved tree URI are both required; without them no URI can be built and null is returned.
        if (storagePaths == null || storagePaths.size() < 2 || TextUtils.isEmpty(savedSDCardUri)) {
            return null;
        }

        String storegePath = path;
        // When path is the volume root itself, a separator is appended so the substring below
        // gives "/" (encoded "%2F") rather than an empty string that the empty check would reject.
        // Example: root "/storage/X" becomes "/storage/X/", which gives "%2F".
        if (storagePaths.get(1).equals(storegePath)) {
            storegePath = storegePath + File.separator;
        }

        String documentPath = null;
        try {
            // Strips the root prefix and encodes every separator as "%2F". Example: root
            // "/storage/X" and path "/storage/X/DCIM/a.jpg" give "%2FDCIM%2Fa.jpg". A path shorter
            // than the root makes substring throw, so documentPath stays null and null is
            // returned.
            documentPath = storegePath.substring(storagePaths.get(1).length()).replaceAll(File.separator, "%2F");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(documentPath)) {
            return null;
        }
        String documentUri = null;
        // The tree string is split at the encoded colon. Trailing empty parts are dropped, so
        // "ABCD%3A" yields one part, while "ABCD%3ADCIM" yields two: the volume id and the granted
        // folder.
        String[] split = savedSDCardUri.split("%3A");
        if (split.length == 0) {
            return null;
        }
        // With one part, the whole encoded path is appended after the tree string. Example:
        // "ABCD%3A" plus "%2FDCIM%2Fa.jpg" gives
        // ".../tree/ABCD%3A/document/ABCD%3A%2FDCIM%2Fa.jpg".
        if (split.length == 1) {
            documentUri = "content://com.android.externalstorage.documents/tree/" + savedSDCardUri + "/document/" + savedSDCardUri + documentPath;
        } else if (split.length == 2) {
            // With two parts, everything up to and including the first occurrence of the granted
            // folder is cut off. Example: "%2FDCIM%2Fa.jpg" with "DCIM" gives index 3, so the text
            // from 7 on, "%2Fa.jpg", is appended. If the folder is not found, or there are more
            // than two parts, the result stays null.
            String middle = split[1];
            int index = documentPath.indexOf(middle);
            if (index < 0)
                documentUri = null;
            else
                documentUri = "content://com.android.externalstorage.documents/tree/" + savedSDCardUri + "/document/" + savedSDCardUri + documentPath.substring(middle.length() + index);
        }
        Log.d(LOG_TAG,  "--->>> 拼接后操作路径："+ documentUri);
        return documentUri;
    }

    /**
     * 把FileItem拷贝到新的路径,成功返回true
     *
     * @param context
     * @param item
     * @return
     */
    public static boolean copyTask(Context context, FileItem item) {
        return transferTask(context, item, false);
    }

    /**
     * 把FileItem移动到新的路径,成功返回true
     *
     * @param context
     * @param item
     * @return
     */
    public static boolean moveTask(Context context, FileItem item) {
        return transferTask(context, item, true);
    }

    /**
     * 拷贝或移动文件
     * @param context
     * @param item
     * @param isMove
     * @return
     */
    private static boolean transferTask(Context context, FileItem item, boolean isMove) {

        // Counts the folder entries that were copied or moved successfully.
        int count = 0;
        File src = new File(item.sourcePath);
        File dstDir = new File(item.targetPath);

        if (!src.exists()) return false;

        // 文件，直接拷贝
        if (!src.isDirectory()) {
            // For a single file, item.targetPath is overwritten with the new path, or with null on
            // failure, so callers read the final name from the item.
            String newPath = copyFile(context, src, dstDir, isMove);
            item.targetPath = newPath;
            return !TextUtils.isEmpty(newPath);
        }

        // 文件夹，循环拷贝
        List<String> paths = MediaStoreHelper.getInstance().getPathsInFolder(src.getPath());

        // Folder contents come from the media store, not from the file system, so only indexed
        // files are transferred. Each one lands directly in dstDir with no subfolder recreated. An
        // empty listing returns false even when the folder exists.
        if (paths == null || paths.isEmpty()) return false;

        for (String path : paths) {
            String newPath = copyFile(context, new File(path), dstDir, isMove);
            if (!TextUtils.isEmpty(newPath)) count++;
        }
        // Returns true when at least one file succeeded, so a partial failure still counts as
        // success. item.targetPath is left unchanged for folders.
        return count > 0;
    }

    /**
     * 源文件拷贝至目标目录，返回新的文件路径
     * @param context
     * @param srcFile
     * @param dstDir
     * @param isMove
     * @return
     */
    private static String copyFile(Context context, File srcFile, File dstDir, boolean isMove) {
        if (!srcFile.exists()) return null;

        String srcPath = srcFile.getPath();
        String srcName = FileUtil.getNameWithoutSuffix(srcPath);
        String srcSuffix = FileUtil.getSuffix(srcPath, true);
        String dstPath = dstDir.getPath();

        //移动的情况下,如果原路径和目标路径是一样的，直接返回
        if (isMove && srcFile.getParent().equals(dstPath)) {
            return null;
        }

        //防止文件名相同导致覆盖情况
        int index = 0;
        String name = srcName + srcSuffix;
        String newPath = dstPath + File.separator + name;
        // Avoids overwriting an existing file by adding a counter. Example: with srcName "a" and
        // srcSuffix ".jpg", when "a.jpg" exists the name tries "a_1.jpg", then "a_2.jpg", and so
        // on until one is free.
        while (new File(newPath).exists()) {
            index++;
            name = srcName + "_" + index + srcSuffix;
            newPath = dstPath + File.separator + name;
        }

        // The document URI is built from string arithmetic alone, so it can be computed before the
        // target folder exists. The folder is created just after, ahead of createDocument.
        String mimeType = MimeTypes.getMimeType(srcPath).mimeType;
        //拼接后路径
        String documentUri = buildDocumentUri(context, new File(newPath).getParent());

        if (!dstDir.exists()) {
            //创建目录
            createDirectories(context, dstPath);
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri createDocument = null;
        try {
            // The provider creates the file under the parent document with the chosen name and
            // MIME type. Any exception, or a null result, ends the copy with null before any bytes
            // are written.
            createDocument = DocumentsContract.createDocument(contentResolver, Uri.parse(documentUri), mimeType, name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (createDocument == null) return null;

        DocumentFile sourceDocumentFile = DocumentFile.fromSingleUri(context, createDocument);

        if (null == sourceDocumentFile) {
            return null;
        }

        OutputStream outputStream = null;
        FileInputStream inputStream = null;

        try {
            // Streams the source into the new document in 1024-byte chunks. Any exception deletes
            // the partly written document so no truncated file is left behind.
            inputStream = new FileInputStream(srcFile);
            // 拷贝文件的核心操作
            outputStream = contentResolver.openOutputStream(sourceDocumentFile.getUri());
            if (outputStream != null) {
                byte[] bytes = new byte[1024];
                int n = 0;
                while ((n = inputStream.read(bytes, 0, bytes.length)) != -1) {
                    outputStream.write(bytes, 0, n);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sourceDocumentFile.delete();
            return null;
        } finally {
            // The input stream is closed first, then the output stream is flushed and closed. A
            // failure there deletes the new document and returns null from the finally block,
            // which overrides the normal result.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sourceDocumentFile.delete();
                return null;
            }
        }
        // A move repoints the media record to the new path, then deletes the source, first
        // directly and otherwise through SAF with deletePath. A copy inserts a media record for
        // the new path instead.
        if (isMove) {
            //移动
            MediaStoreHelper.getInstance().updateMedia(srcPath, newPath);
            if (!FileUtils.deleteDirectly(srcPath)) {
                deletePath(context, srcPath);
            }
        } else {
            //复制
            MediaStoreHelper.getInstance().insertFile(srcPath, newPath);
        }
        // Only a completed copy or move reaches this point and adds its path to the filter.
        TaskManager.getInstance().addPathFilter(newPath);
        return newPath;
    }


    /**
     * 循环创建文件目录
     * @param context
     * @param path
     */
    private static void createDirectories(Context context, String path) {
        // The text before "%3A" in the tree URI is the volume id (e.g. "ABCD%3ADCIM" gives "ABCD").
        // The storage root containing that id, plus the granted folder if any and a separator,
        // becomes the prefix stripped from path.
        String[] treeParts = SettingsManager.getInstance().getTreeUri().split("%3A");
        // If no storage path contains the volume id, sdCardPath stays the bare id. The substring
        // below then cuts a prefix of that length from path.
        String savedSDCardUri = treeParts[0];
        String sdCardPath = savedSDCardUri;
        for (String sp : SafeStrings.getStoragePaths(context)) {
            if (sp.contains(savedSDCardUri)) {
                sdCardPath = sp + File.separator;
                if (treeParts.length > 1) sdCardPath += treeParts[1].replace("%2F", File.separator) + File.separator;
                break;
            }
        }

        // Example: sdCardPath "/storage/ABCD/DCIM/" and path "/storage/ABCD/DCIM/x/y" give the
        // segments "x" and "y", which are walked from the granted root.
        String[] names = path.substring(sdCardPath.length()).split("/");
        String documentUri = buildDocumentUri(context, sdCardPath);
        DocumentFile docFile = null;

        try {
            docFile = DocumentFile.fromTreeUri(context, Uri.parse(documentUri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each segment is looked up under the current directory and created when it is absent;
        // empty segments are skipped. If createDirectory returns null, docFile becomes null and
        // every later segment is skipped.
        if (docFile != null) {
            for (String name : names) {
                if (!TextUtils.isEmpty(name) && docFile != null) {
                    DocumentFile tempFile = docFile.findFile(name);
                    if (tempFile == null) {
                        tempFile = docFile.createDirectory(name);
                    }
                    docFile = tempFile;
                }
            }
            if (docFile != null) {
                docFile.exists();
            }
        }
    }


    /**
     * 删除文件以及其所在的媒体库和表记录
     * @param context
     * @param path
     * @return
     */
    public static boolean deletePath(Context context, String path) {
        File file = new File(path);
        // A missing path returns false. A plain file is deleted on its own.
        if (!file.exists()) return false;
        //文件
        if (!file.isDirectory()) {
            return deleteFile(context, path);
        }
        //文件夹
        int count = 0;
        // Folder contents come from the media store and are deleted one by one. The folder itself
        // is removed only through deleteEmptyParentDir, once its last file is gone. Returns true
        // when at least one file was deleted.
        List<String> paths = MediaStoreHelper.getInstance().getPathsInFolder(path);

        if (paths == null || paths.isEmpty()) return false;
        for (String p : paths) {
            if (deleteFile(context, p)) {
                count++;
            }
        }
        return count > 0;
    }

    /**
     * 删除单个文件,成功返回true
     * @param context
     * @param path 文件路径
     */
    private static boolean deleteFile(Context context, String path) {

        if (TextUtils.isEmpty(path)) return false;

        File file = new File(path);
        if (!file.exists()) return false;


        DocumentFile docFile = getDocumentFile(context, path);

        // Fails when no document URI can be built for the path or when the provider refuses the
        // delete. Media and hidden-table cleanup happen only after a successful delete.
        if (null == docFile || !docFile.delete()) return false;

        //删除文件的同时，从媒体库中移除
        MediaStoreHelper.getInstance().deleteFromMediaStore(path);
        //删除文件后,如果空文件夹存在，则删除空文件夹
        deleteEmptyParentDir(context, file);
        //删除隐藏文件表中的记录
        if (!file.getName().contains(".")) {
            // Only names without any "." have their hidden-table row removed.
            HideDao.getInstance().deleteByPath(path);
        }
        return true;
    }

    /**
     * 删除空的父文件夹
     * @param context
     * @param file
     */
    private static boolean deleteEmptyParentDir(Context context, File file) {
        if (null == file) return false;
        File parentDir = new File(file.getParent());
        // Only the direct parent is checked, one level up.
        if (!parentDir.exists()) return false;

        // A null listing (the folder could not be read) is treated like an empty one, so the
        // delete is still attempted.
        File[] files = parentDir.listFiles();
        if (files != null && files.length != 0) return false;
        DocumentFile docFile = getDocumentFile(context, parentDir.getPath());
        if (docFile != null) {
            return docFile.delete();
        }
        return false;
    }

    /**
     * 当保存路径是安全路径时,通过DocumentFile API获取路径documentFile
     * @param context
     * @param path  欲查询的路径
     * @return
     */
    private static DocumentFile getDocumentFile(Context context, String path) {
        DocumentFile df = null;
        // Returns null when the path is empty or has no document URI. The returned object is not
        // checked here for existence.
        if (!TextUtils.isEmpty(path)) {
            String docUri = buildDocumentUri(context, path);
            if (!TextUtils.isEmpty(docUri)) {
                df = DocumentFile.fromSingleUri(context, Uri.parse(docUri));
            }
        }

        return df;
    }

    /**
     * 通过外部传入FileItem对象，按隐藏标记对文件进行重命名
     * @param context
     * @param item
     * @return
     */
    public static boolean recycleTaskRecord(Context context, FileItem item) {
        try {

            File file = new File(item.sourcePath);
            if (!file.exists()) return false;

            // The encrypt flag chooses the direction: true hides the file, false restores it.
            // convertName maps the name accordingly, and an empty result aborts with false.
            boolean recycle = item.encrypt;
            String originPath = item.sourcePath;
            String parentPath = file.getParent();
            String targetPath;
            String name = SafeStrings.convertName(file.getName(), recycle);

            if (TextUtils.isEmpty(name)) {
                return false;
            }
            String originTitle;
            String originExtension;
            String title;
            String displayName;
            //目标路径
            targetPath = parentPath + File.separator + name;
            // When hiding, title and extension come from the original name; otherwise they come
            // from the converted target name. The "_n" suffix in the loop below is therefore added
            // to the plain name, and convertName is applied again afterwards.
            if (recycle) {
                // Example when hiding: if the converted name of "a.jpg" already exists, the loop
                // tries convertName("a_1.jpg", true), then "a_2.jpg", and so on. When restoring,
                // it tries "a_1.jpg" and onward directly.
                title = FileUtil.getNameWithoutSuffix(originPath);
                originExtension = FileUtil.getSuffix(originPath, true);
                displayName = title + originExtension;
            } else {
                title = FileUtil.getNameWithoutSuffix(targetPath);
                originExtension = FileUtil.getSuffix(targetPath, true);
                displayName = title + originExtension;
            }
            originTitle = title;
            int index = 0;
            //判断目标路径是否存在
            while (new File(targetPath).exists()) {
                index++;
                if (recycle) {
                    title = originTitle + "_" + index;
                    displayName = title + originExtension;
                    name = SafeStrings.convertName(displayName, true);
                } else {
                    title = originTitle + "_" + index;
                    name = title + originExtension;
                    displayName = name;
                }
                targetPath = parentPath + File.separator + name;
            }

            ContentResolver contentResolver = context.getContentResolver();
            // The URI is built from the original path because the rename below acts on the
            // existing document.
            String documentUri = buildDocumentUri(context, originPath);
            FileEntity fileEntity = null;
            if (recycle) {
                //原表记录
                fileEntity = MediaStoreHelper.getInstance().queryItem(originPath, originPath);
                // The media record is looked up by the original path first, then by the target
                // path. If neither exists, false is returned before any file is touched.
                if (fileEntity == null) {
                    fileEntity = MediaStoreHelper.getInstance().queryItem(originPath, targetPath);
                }
                if (fileEntity == null) {
                    return false;
                }
                // Hiding copies into a newly named document and deletes the original instead of
                // renaming in place. Success is judged by the existence check below.
                updateMediaName(context, originPath, name);
            } else {
                // A failed rename is only logged. The existence check on targetPath below decides
                // the result.
                try {
                    //修改SD卡上文件名
                    DocumentsContract.renameDocument(contentResolver, Uri.parse(documentUri), name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both branches reach this check, so a missing target file returns false whatever
            // happened in the SAF call.
            if (!new File(targetPath).exists()) {
                return false;
            }
            //修改对应的FileItem
            item.targetPath = targetPath;

            if (recycle) {
                fileEntity.dataPath = targetPath;
                fileEntity.displayName = displayName;
                fileEntity.title = title;
                // Hidden records lose their favorite and recent marks.
                fileEntity.favorite = "0";
                fileEntity.recent = "0";
                //如果日期不为0,则覆盖原日期
                if (item.dateModified != 0) {
                    // A zero dateModified keeps the date already in the record.
                    fileEntity.dateModified = item.dateModified;
                }

                fileEntity.infoType = item.getType();

                fileEntity.size = item.size;
                fileEntity.encryptTime = System.currentTimeMillis();
                fileEntity.dateAdded = item.dateAdded;
                fileEntity.duration = item.duration;

                fileEntity.width = item.width;
                fileEntity.height = item.height;
                fileEntity.artist = item.artist;

                fileEntity.album = item.album;
                fileEntity.orientation = item.rotation;
                fileEntity.resolution = item.resolution;
                // 1: 文档, 2: 压缩包
                if (item.getType() == 1) {
                    // Type 1 assumes the item is a DocumentItem and type 2 an ArchiveItem; a
                    // different subclass with these types would throw here and the catch would
                    // return false.
                    fileEntity.pageCount = ((DocumentItem) item).pageCount;
                }
                if (item.getType() == 2) {
                    ArchiveItem archiveItem = (ArchiveItem) item;
                    fileEntity.entryCount = archiveItem.entryCount;
                    fileEntity.folderCount = archiveItem.folderCount;
                    fileEntity.fileCount = archiveItem.fileCount;
                    fileEntity.unpackedSize = archiveItem.unpackedSize;
                    fileEntity.encrypted = archiveItem.encrypted;
                    fileEntity.archiveFormat = archiveItem.archiveFormat;
                }

                // The hidden record is stored in the hidden table.
                HideDao.getInstance().insert(fileEntity);
                TaskManager.getInstance().addPathFilter(targetPath);

                return true;

            } else {
                // Unhiding moves the hidden record back to the media store under the new path.
                // Without a hidden record for the old path, the result is false.
                FileEntity hiddenFile = HideDao.getInstance().findByPath(originPath);
                // The hidden row is removed before the media store insert, so an exception in
                // between leaves the record in neither table.
                if (hiddenFile != null) {
                    HideDao.getInstance().deleteByPath(originPath);
                    hiddenFile.dataPath = targetPath;
                    hiddenFile.displayName = displayName;
                    hiddenFile.title = title;
                    MediaStoreHelper.getInstance().insert(hiddenFile);
                    TaskManager.getInstance().addPathFilter(targetPath);
                    return true;
                }
            }

        } catch (Exception e) {
            // Any exception returns false, possibly after the file on disk has already been
            // renamed or copied.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 以新名称创建文件并拷贝内容,再删除原文件,返回新的文件路径
     * @param context
     * @param path
     * @param name
     * @return
     */
    private static String updateMediaName(Context context, String path, String name) {
        // Renames by copying: it creates a document with the new name under the same parent,
        // streams the bytes into it and then deletes the original. Returns the new path, or null
        // if any step before the deletion fails.
        File file = new File(path);
        if (!file.exists()) return null;

        String parentPath = file.getParent();
        String newPath = parentPath + File.separator + name;
        String mimeType = MimeTypes.getMimeType(path).mimeType;
        String documentUri = buildDocumentUri(context, parentPath);
        ContentResolver contentResolver = context.getContentResolver();
        Uri createDocument = null;
        try {
            // The document is created with a null MIME type, unlike copyFile, which passes the
            // source type.
            createDocument = DocumentsContract.createDocument(contentResolver, Uri.parse(documentUri), null, name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (createDocument == null) return null;

        DocumentFile documentFile = DocumentFile.fromSingleUri(context, createDocument);

        if (null == documentFile) {
            return null;
        }

        OutputStream outputStream = null;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
            outputStream = contentResolver.openOutputStream(documentFile.getUri());
            if (outputStream != null) {
                byte[] bytes = new byte[1024];
                int n = 0;
                while ((n = inputStream.read(bytes, 0, bytes.length)) != -1) {
                    outputStream.write(bytes, 0, n);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            documentFile.delete();
            return null;
        } finally {
            // Here the output stream is closed before the input stream. A failure while closing
            // deletes the new copy, and the original is kept.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                documentFile.delete();
                return null;
            }
        }
        // The original is deleted directly when possible, otherwise through deletePath. That route
        // also drops its media record and, for names without a ".", its hidden-table row.
        if (!FileUtils.deleteDirectly(path)) {
            deletePath(context, path);
        }
        TaskManager.getInstance().addPathFilter(newPath);
        return newPath;
    }

    /**
     * 通过外部传入FileItem对象，对文件进行重命名
     * @param context
     * @param item
     * @return
     */
    public static boolean renameTaskRecord(Context context, FileItem item) {
        //如果是已隐藏的文件,则修改隐藏表的内容
        if (item.encrypted) {
            // For items already marked encrypted, only the trash flag in the hidden table changes.
            // No file is touched and the result is always true.
            HideDao.getInstance().setTrashed(item, item.recycle);
            return true;
        }
        try {

            File file = new File(item.sourcePath);
            if (!file.exists()) return false;

            // The recycle flag chooses the direction here: true moves the file's record into the
            // hidden table with a trash time, false restores it to the media store.
            boolean scanMediaStore = item.recycle;
            String originPath = item.sourcePath;
            String parentPath = file.getParent();
            String targetPath;
            String name = SafeStrings.convertName(file.getName(), scanMediaStore);

            if (TextUtils.isEmpty(name)) {
                return false;
            }
            String originTitle;
            String originExtension;
            String title;
            String displayName;
            //目标路径
            targetPath = parentPath + File.separator + name;
            // Same steps as recycleTaskRecord, with the trash flag in the role of the hide flag.
            // Records written here stamp trashTime instead of encryptTime.
            if (scanMediaStore) {
                title = FileUtil.getNameWithoutSuffix(originPath);
                originExtension = FileUtil.getSuffix(originPath, true);
                displayName = title + originExtension;
            } else {
                title = FileUtil.getNameWithoutSuffix(targetPath);
                originExtension = FileUtil.getSuffix(targetPath, true);
                displayName = title + originExtension;
            }
            originTitle = title;
            int index = 0;
            //判断目标路径是否存在
            while (new File(targetPath).exists()) {
                index++;
                if (scanMediaStore) {
                    title = originTitle + "_" + index;
                    displayName = title + originExtension;
                    name = SafeStrings.convertName(displayName, true);
                } else {
                    title = originTitle + "_" + index;
                    name = title + originExtension;
                    displayName = name;
                }
                targetPath = parentPath + File.separator + name;
            }

            ContentResolver contentResolver = context.getContentResolver();
            String documentUri = buildDocumentUri(context, originPath);
            FileEntity fileEntity = null;
            if (scanMediaStore) {
                //原表记录
                fileEntity = MediaStoreHelper.getInstance().queryItem(originPath, originPath);
                if (fileEntity == null) {
                    fileEntity = MediaStoreHelper.getInstance().queryItem(originPath, targetPath);
                }
                if (fileEntity == null) {
                    return false;
                }
                // As in recycleTaskRecord, the return value of updateMediaName is ignored. Success
                // rests on the existence check below.
                updateMediaName(context, originPath, name);
            } else {
                try {
                    //修改SD卡上文件名
                    DocumentsContract.renameDocument(contentResolver, Uri.parse(documentUri), name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //文件名修改成功
            if (!new File(targetPath).exists()) {
                return false;
            }
            //修改对应的FileItem
            item.targetPath = targetPath;

            if (scanMediaStore) {
                fileEntity.dataPath = targetPath;
                fileEntity.displayName = displayName;
                fileEntity.title = title;
                fileEntity.favorite = "0";
                fileEntity.recent = "0";
                //如果日期不为0,则覆盖原日期
                if (item.dateModified != 0) {
                    fileEntity.dateModified = item.dateModified;
                }

                fileEntity.infoType = item.getType();

                fileEntity.size = item.size;
                fileEntity.dateAdded = item.dateAdded;
                fileEntity.duration = item.duration;

                fileEntity.width = item.width;
                fileEntity.height = item.height;
                fileEntity.artist = item.artist;

                fileEntity.album = item.album;
                fileEntity.orientation = item.rotation;
                fileEntity.resolution = item.resolution;
                fileEntity.trashTime = System.currentTimeMillis();
                // 1: 文档, 2: 压缩包
                if (item.getType() == 1) {
                    fileEntity.pageCount = ((DocumentItem) item).pageCount;
                }
                if (item.getType() == 2) {
                    ArchiveItem archiveItem = (ArchiveItem) item;
                    fileEntity.entryCount = archiveItem.entryCount;
                    fileEntity.folderCount = archiveItem.folderCount;
                    fileEntity.fileCount = archiveItem.fileCount;
                    fileEntity.unpackedSize = archiveItem.unpackedSize;
                    fileEntity.encrypted = archiveItem.encrypted;
                    fileEntity.archiveFormat = archiveItem.archiveFormat;
                }

                HideDao.getInstance().insert(fileEntity);
                TaskManager.getInstance().addPathFilter(targetPath);

                return true;

            } else {
                // Restoring needs a hidden-table row for the old path. Without one, the file may
                // already be renamed on disk, but the result is false.
                FileEntity hiddenFile = HideDao.getInstance().findByPath(originPath);
                if (hiddenFile != null) {
                    HideDao.getInstance().deleteByPath(originPath);
                    hiddenFile.dataPath = targetPath;
                    hiddenFile.displayName = displayName;
                    hiddenFile.title = title;
                    MediaStoreHelper.getInstance().insert(hiddenFile);
                    TaskManager.getInstance().addPathFilter(targetPath);
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 修改文件名称
     * @param context
     * @param path
     * @param name
     * @return
     */
    public static boolean renameFile(Context context, String path, String name) {

        try {
            File file = new File(path);
            if (!file.exists()) return false;

            String newName = name;
            // For files, name comes without a suffix and the string from
            // FileUtil.getSuffix(path, true) is appended. Folders take name as given.
            if (!file.isDirectory()) {
                // Example: path ".../a.jpg" with name "b" gives "b" plus the suffix string, so
                // "b.jpg" if the suffix includes the dot.
                String extension = FileUtil.getSuffix(path, true);
                newName += extension;
            }

            //新的绝对路劲
            String newPath = file.getParent() + File.separator + newName;
            ContentResolver contentResolver = context.getContentResolver();

            // A path outside the granted volume has no document URI and returns false without any
            // change.
            String path2DocumentUri = buildDocumentUri(context, path);

            //document uri为空返回
            if (path2DocumentUri == null) return false;

            // renameDocument returns the URI of the renamed document, or null on failure. newPath
            // is built from newName, not read from that URI.
            Uri url = DocumentsContract.renameDocument(contentResolver, Uri.parse(path2DocumentUri), newName);

            //修改文件名失败直接返回
            if (url == null) return false;
            //修改文件名成功更新媒体库
            MediaStoreHelper.getInstance().updateFileOrFolder(path, newPath);
            // The media store is updated only after the provider reports success.
            TaskManager.getInstance().addPathFilter(newPath);

            return true;
        } catch (Exception e) {
            // Any exception from the provider or the media store update returns false.
            e.printStackTrace();
        }
        return false;
    }

}
