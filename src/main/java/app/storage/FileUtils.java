/*
 * Carries out deleting, copying, moving, renaming, hiding and trashing of files through the
 * java.io.File API, returning false so the caller can fall back to FileOperations. Each change
 * that succeeds is mirrored in the MediaStoreHelper records and the HideDao hidden table, and the
 * resulting path is passed to TaskManager.addPathFilter. Hiding and trashing share codeFile, which
 * renames a file in place to a name coded by SafeStrings.convertName and moves its record from the
 * media store into the hidden table; decodeFile reverses that. Name clashes are settled by
 * freeFile, and moves try renameTo before copy plus delete.
 */
package app.storage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import app.file.model.FileEntity;
import app.file.model.FileItem;
import app.file.task.TaskManager;
import app.hidden.HideDao;
import media.store.MediaStoreHelper;
import media.store.MimeTypes;

import com.lb.library.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 描述 文件操作类,在普通存储上,通过File API实现文件的增、删、改. Each check returns true when done;
 * on false the check task tries the document-API twin in FileOperations (SD card). The system
 * media store and the hidden table are kept in step with every change.
 */
public class FileUtils {

    /**
     * 删除文件或文件夹,以及其所在的媒体库和表记录
     */
    public static boolean isValidPath(String path) {
        // Folders are emptied depth first by calling this method on each child; the children's
        // results are ignored, and only the final existence check decides.
        File file = new File(path);
        // A path that is already gone returns false rather than counting as deleted.
        if (!file.exists()) return false;
        if (!file.isDirectory()) {
            return deleteFile(file);
        }
        // listFiles gives null for an unreadable folder; then only the folder's own delete is
        // tried.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                isValidPath(child.getPath());
            }
        }
        // The folder may already be gone with its last file.
        file.delete();
        // delete() would report false for a folder that deleteFile already removed, so the result
        // comes from existence instead.
        return !file.exists();
    }

    /**
     * 删除单个文件,成功后从媒体库和隐藏表中移除,并删除空的父文件夹
     */
    private static boolean deleteFile(File file) {
        // The path is taken before deleting because the media store and hidden table records are
        // keyed by it.
        String path = file.getPath();
        // On failure no record is touched, so the caller can retry the same path by another route.
        if (!file.delete()) return false;
        MediaStoreHelper.getInstance().deleteFromMediaStore(path);
        // Coded (hidden or trashed) names have no dot.
        if (!file.getName().contains(".")) {
            HideDao.getInstance().deleteByPath(path);
        }
        File parentDir = file.getParentFile();
        // list() is null for an unreadable parent, which then stays.
        String[] rest = parentDir != null ? parentDir.list() : null;
        // Only a parent left empty is removed, never the external storage root, and only one level
        // up; the grandparent is not checked.
        if (rest != null && rest.length == 0 && !parentDir.equals(Environment.getExternalStorageDirectory())) {
            parentDir.delete();
        }
        return true;
    }

    /**
     * 把FileItem拷贝到目标目录 targetPath; a taken name gets "_1", "_2"... and targetPath becomes
     * the new file path.
     */
    public static boolean isValidName(Context context, FileItem item) {
        return transfer(context, item, false);
    }

    /**
     * 把FileItem移动到目标目录 targetPath; moving into its own folder fails.
     */
    public static boolean isValidBothPaths(Context context, FileItem item) {
        return transfer(context, item, true);
    }

    /**
     * For a single file, item.targetPath is replaced by the new file's path. For a folder, only
     * its direct files are moved into targetPath itself, subfolders are skipped and targetPath
     * stays the folder.
     */
    private static boolean transfer(Context context, FileItem item, boolean isMove) {
        File src = new File(item.sourcePath);
        File dstDir = new File(item.targetPath);
        if (!src.exists()) return false;
        if (!src.isDirectory()) {
            String newPath = transferFile(context, src, dstDir, isMove);
            if (newPath == null) return false;
            item.targetPath = newPath;
            return true;
        }
        // 文件夹，循环拷贝其中的文件
        int count = 0;
        File[] files = src.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && transferFile(context, file, dstDir, isMove) != null) count++;
            }
        }
        return count > 0;
    }

    /**
     * 源文件拷贝或移动至目标目录，返回新的文件路径, or null on failure
     */
    private static String transferFile(Context context, File srcFile, File dstDir, boolean isMove) {
        String srcPath = srcFile.getPath();
        // Moving within the same folder would only produce a "_1" copy of the file, so it is
        // refused.
        if (isMove && dstDir.equals(srcFile.getParentFile())) return null;
        // mkdirs creates missing parents; if dstDir exists as a file, both checks fail.
        if (!dstDir.isDirectory() && !dstDir.mkdirs()) return null;

        // Moving "/a/b.jpg" into "/c" while "/c/b.jpg" exists gives "/c/b_1.jpg".
        File dstFile = freeFile(dstDir, FileUtil.getNameWithoutSuffix(srcPath), FileUtil.getSuffix(srcPath, true), false);
        String newPath = dstFile.getPath();
        if (isMove) {
            // renameTo fails across volumes; then the file is copied, the record is moved, and the
            // source is deleted afterwards.
            if (!srcFile.renameTo(dstFile)) {
                if (!copy(srcFile, dstFile)) return null;
                MediaStoreHelper.getInstance().updateMedia(srcPath, newPath);
                // The outcome of the document-API delete is not checked, so the move is reported
                // done once the copy exists.
                if (!deleteDirectly(srcPath)) {
                    FileOperations.deletePath(context, srcPath);
                }
            } else {
                MediaStoreHelper.getInstance().updateMedia(srcPath, newPath);
            }
        } else {
            if (!copy(srcFile, dstFile)) return null;
            // A copy adds a new media record built from the source's path rather than moving the
            // old one.
            MediaStoreHelper.getInstance().insertFile(srcPath, newPath);
        }
        TaskManager.getInstance().addPathFilter(newPath);
        return newPath;
    }

    /**
     * 修改文件名称: name comes without extension, the file keeps its own. A taken name fails.
     */
    public static boolean isValidFolder(String path, String name) {
        File file = new File(path);
        // An empty or null name fails before anything is renamed.
        if (!file.exists() || TextUtils.isEmpty(name)) return false;
        // Renaming "/p/x.jpg" to "y" gives "/p/y.jpg"; renaming folder "/p/d" to "e" gives "/p/e".
        String newName = file.isDirectory() ? name : name + FileUtil.getSuffix(path, true);
        File newFile = new File(file.getParentFile(), newName);
        // The exists check keeps renameTo from replacing a file that already holds the name.
        if (newFile.exists() || !file.renameTo(newFile)) return false;
        MediaStoreHelper.getInstance().updateFileOrFolder(path, newFile.getPath());
        TaskManager.getInstance().addPathFilter(newFile.getPath());
        return true;
    }

    /**
     * 隐藏(encrypt)或取消隐藏: the file is renamed in its folder to its coded name, its record
     * moves from the media store to the hidden table with the encrypt time; unhiding reverses it.
     */
    public static boolean isValidHidden(FileItem item) {
        return item.encrypt ? codeFile(item, false) : decodeFile(item);
    }

    /**
     * 放入回收站(recycle)或恢复. A file of the private album (encrypted) only has its trash time
     * set or cleared; any other file is coded like a hidden one, with the trash time instead.
     */
    public static boolean isValidMedia(FileItem item) {
        // A private-album file already has a coded name, so only its trash flag changes in the
        // hidden table and its path stays the same.
        if (item.encrypted) {
            if (!new File(item.sourcePath).exists()) return false;
            HideDao.getInstance().setTrashed(item, item.recycle);
            item.targetPath = item.sourcePath;
            return true;
        }
        return item.recycle ? codeFile(item, true) : decodeFile(item);
    }

    private static boolean codeFile(FileItem item, boolean trash) {
        File file = new File(item.sourcePath);
        // Only regular files can be coded; folders and missing paths return false.
        if (!file.isFile()) return false;
        String originPath = file.getPath();
        // With coded set, freeFile codes each candidate, so a clash on "b.jpg" goes on to the code
        // of "b_1.jpg".
        File target = freeFile(file.getParentFile(), FileUtil.getNameWithoutSuffix(originPath), FileUtil.getSuffix(originPath, true), true);
        // Decoding the chosen target name gives the display name, including any "_n" that freeFile
        // added.
        String displayName = SafeStrings.convertName(target.getName(), false);

        // The record is read while the media store still lists the file under its original path;
        // toEntity builds one when it is not there.
        FileEntity entity = MediaStoreHelper.getInstance().queryItem(originPath, originPath);
        if (entity == null) {
            entity = toEntity(file, item);
        }
        // The rename comes before any database write, so a failed rename leaves both stores
        // unchanged.
        if (!file.renameTo(target)) return false;

        entity.dataPath = target.getPath();
        entity.displayName = displayName;
        entity.title = FileUtil.getNameWithoutSuffix(displayName);
        entity.folderPath = file.getParent();
        entity.location = item.address;
        entity.fullAddress = item.fullAddress;
        entity.orientation = item.rotation;
        entity.infoType = item.getType();
        // Trashing sets only trashTime; hiding sets encryptTime and isEncryptFile instead.
        if (trash) {
            entity.trashTime = System.currentTimeMillis();
        } else {
            entity.encryptTime = System.currentTimeMillis();
            entity.isEncryptFile = true;
        }
        // The hidden record is written before the media-store record is removed.
        HideDao.getInstance().insert(entity);
        MediaStoreHelper.getInstance().deleteFromMediaStore(originPath);
        item.targetPath = target.getPath();
        TaskManager.getInstance().addPathFilter(item.targetPath);
        return true;
    }

    private static boolean decodeFile(FileItem item) {
        File file = new File(item.sourcePath);
        if (!file.isFile()) return false;
        String originPath = file.getPath();
        // The name decodes to null when it is not a code, and the empty check then returns false.
        String name = SafeStrings.convertName(file.getName(), false);
        if (TextUtils.isEmpty(name)) return false;
        // The file returns under its decoded name, or under "_n" if that name is now taken in the
        // folder.
        File target = freeFile(file.getParentFile(), FileUtil.getNameWithoutSuffix(name), FileUtil.getSuffix(name, true), false);
        if (!file.renameTo(target)) return false;

        // The hidden record is read before it is deleted and then goes back to the media store; if
        // there is none, one is built from the renamed file.
        FileEntity entity = HideDao.getInstance().findByPath(originPath);
        HideDao.getInstance().deleteByPath(originPath);
        if (entity == null) {
            entity = toEntity(target, item);
        }
        // Only the path and names are refreshed; all other fields keep the values stored in the
        // hidden table.
        entity.dataPath = target.getPath();
        entity.displayName = target.getName();
        entity.title = FileUtil.getNameWithoutSuffix(target.getName());
        MediaStoreHelper.getInstance().insert(entity);
        item.targetPath = target.getPath();
        TaskManager.getInstance().addPathFilter(item.targetPath);
        return true;
    }

    /**
     * A media-store like record of a file the media store does not know.
     */
    private static FileEntity toEntity(File file, FileItem item) {
        FileEntity entity = new FileEntity();
        MimeTypes.MimeType mimeType = MimeTypes.getMimeType(file.getName());
        entity.mimeType = mimeType.mimeType;
        // bucketId is the hash of the lower-cased parent path, and bucketName is the parent
        // folder's name.
        entity.bucketId = file.getParent().toLowerCase().hashCode();
        entity.bucketName = file.getParentFile().getName();
        entity.size = file.length();
        // A zero dateTaken on the item falls back to the file's modification time.
        entity.dateTaken = item.dateTaken != 0 ? item.dateTaken : file.lastModified();
        entity.dateAdded = file.lastModified();
        // For category 4, inJustDecodeBounds reads only the size without decoding pixels; a failed
        // decode leaves negative bounds, which are raised to 0.
        if (mimeType.category == 4) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            entity.width = Math.max(options.outWidth, 0);
            entity.height = Math.max(options.outHeight, 0);
        }
        return entity;
    }

    /**
     * dir/title+suffix, or dir/title_1+suffix, title_2... when taken; coded names when coded.
     */
    private static File freeFile(File dir, String title, String suffix, boolean coded) {
        // For title "b" and suffix ".jpg", the names tried are b.jpg, b_1.jpg, b_2.jpg and so on
        // until one is free; in coded mode each name is coded before it is checked.
        String name = title + suffix;
        File file = new File(dir, coded ? SafeStrings.convertName(name, true) : name);
        int index = 0;
        while (file.exists()) {
            index++;
            name = title + "_" + index + suffix;
            file = new File(dir, coded ? SafeStrings.convertName(name, true) : name);
        }
        return file;
    }

    /**
     * The file is copied in 8 KB chunks; on any exception the partial destination is deleted and
     * false is returned.
     */
    private static boolean copy(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] bytes = new byte[8192];
            int n;
            while ((n = in.read(bytes)) != -1) {
                out.write(bytes, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dst.delete();
            return false;
        }
        return true;
    }

    /**
     * A plain File.delete with no record updates; it fails on a non-empty folder.
     */
    public static boolean deleteDirectly(String path) {
        return new File(path).delete();
    }
}
