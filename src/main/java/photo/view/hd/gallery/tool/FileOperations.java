/*
 * Carries out the gallery's file actions as static helpers: hide, unhide, delete, restore, move,
 * copy, rename and rotate, plus launching the editor, collage, player, attach chooser and camera.
 * Most actions turn each MediaItem into a FolderItem (images) or DocumentItem (others), pass the
 * list to a TaskManager check method with a TaskDialogLauncher, and in onItemsChecked compare the
 * returned list with the input to pick full or partial handling. They then show a toast, update
 * MediaDbManager on the IO executor and post an IndexedEntity through MainThreadPoster. The static
 * listeners are set by screens and shared with this package's dialog callback classes.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.storage.SafeStrings;
import com.lb.library.AndroidUtil;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.SetPasswordActivtiy;
import photo.view.hd.gallery.activity.VideoPlayerActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.view.dialog.AddToAlbumDialog;
import photo.view.hd.gallery.view.dialog.DeleteDialog;
import app.file.model.DocumentItem;
import app.file.model.FileEntity;
import app.file.model.FileItem;
import app.file.model.FolderItem;
import app.file.task.CheckTaskRunner;
import app.file.task.TaskDialogLauncher;
import app.file.task.TaskManager;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;
import app.gallery.touch.Maker;
import app.media.loader.MediaDbManager;
import app.photoeditor.util.ActivityNavigator;
import app.photoeditor.util.ViewUtils;
import lib.core.photo.editor.ImageEditLauncher;
import d.b.a.a.b.concurrent.ExecutorProvider;

public class FileOperations {

    /**
     * Single shared toast: each new message cancels the one before it, so only the latest hide or
     * unhide message stays on screen.
     */
    private static Toast toast;
    /**
     * Screen-level listener shared by every call; whichever screen set it last receives the
     * events. In hideFilesWithPrompt, decryptFiles and several callback classes, full success goes
     * here when the caller's flag (useCallback or resultListenerEmpty) is true, and to
     * updateListener when it is false.
     */
    static ResultListener resultListener;
    static UpdateListener updateListener;
    /**
     * Fired after hide, unhide and restore results, and right after several dialog confirms start
     * a move, copy or delete, before that work reports.
     */
    static RefreshListener refreshListener;
    /**
     * Fired when an album dialog is cancelled, except in DeleteDialogCallback and
     * restoreAndFinish, whose onCancel is empty.
     */
    static CancelListener cancelListener;

    /**
     * onFailure receives null from deleteFiles and removeFromFavorite and the restored subset from
     * RestoreResultCallback, so implementations must accept a null list.
     */
    public interface ResultListener {
        void onSuccess();

        void onFailure(List<MediaItem> failureItemList);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface UpdateListener {
        void onUpdate();
    }

    public interface CancelListener {
        void cancel();
    }

    /**
     * Each setter replaces the previous listener for every caller; passing null detaches it, and
     * every use checks for null first.
     */
    public static void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public static void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    public static void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public static void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    // 目前对目标路径不做限制
    private static boolean isOperationAllowed(Context context, String destinationPath) {
        return true;
    }

    /**
     * 未设置密码时先跳转到设置密码界面，否则隐藏所选文件
     */
    public static boolean hideFilesWithPrompt(Context context, List<MediaItem> items, boolean useCallback, ResultListener listener) {
        // hasAnyPassword accepts either the text password or the pattern password; returning false
        // tells the caller that nothing was started.
        if (!hasAnyPassword()) {
            AppSettings.getInstance().setFirstLock(true);
            AndroidUtil.start(context, SetPasswordActivtiy.class);
            return false;
        }

        ArrayList<FileItem> itemList = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            FileItem entity;

            // Images become FolderItem and everything else DocumentItem; every list builder in
            // this class uses the same split.
            if (item.isImage()) {
                entity = new FolderItem();
            } else {
                entity = new DocumentItem();
            }
            entity.sourcePath = item.filePath;
            // encrypt is true here and false in decryptFiles; both go through checkHidden, so this
            // field is what separates hiding from unhiding in the shown code.
            entity.encrypt = true;
            entity.address = item.address;
            entity.rotation = item.rotation;
            entity.fullAddress = item.getFullAddress();

            itemList.add(entity);
        }

        TaskDialogLauncher taskManager = new TaskDialogLauncher();
        TaskManager.getInstance().checkHidden(itemList, new CheckTaskRunner.ResultListener() {
            @Override
            public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                // Full success means every input came back: the outcome goes to resultListener if
                // useCallback is set, else to updateListener. A partial result, such as 2 of 3
                // items, only reaches updateListener. A null or empty result shows hide_error
                // instead.
                if (resultItemList != null && resultItemList.size() > 0) {
                    if (resultItemList.size() == itemList.size()) {
                        if (useCallback) {
                            if (resultListener != null) {
                                resultListener.onSuccess();
                            }
                        } else {
                            if (updateListener != null) {
                                updateListener.onUpdate();
                            }
                        }
                    } else {

                        if (updateListener != null) {
                            updateListener.onUpdate();
                        }

                    }
                    if (toast != null) {
                        toast.cancel();
                    }
                    // The application context keeps the static toast field from holding a
                    // reference to the calling activity; the text is set from the resource after
                    // creation.
                    toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    toast.setText(R.string.hide_success);
                    toast.show();
                    // Deletes the hidden items' rows from the media database, unless the first
                    // item is already encrypted, and posts category index 6.
                    refreshEntitiesInDb(items, resultItemList, 6);
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    toast.setText(R.string.hide_error);
                    toast.show();
                }
                // Runs after every result, failure included.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }, taskManager);
        // True only means the hide task was started; the outcome arrives later through the
        // listeners.
        return true;
    }

    /**
     * 删除文件：回收站可用时移入回收站，否则直接删除
     */
    public static boolean deleteFiles(Context context, List<MediaItem> items, boolean mediumMove, ResultListener listener) {

        ArrayList<FileItem> itemList = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            FileItem entity;

            if (item.isImage()) {
                entity = new FolderItem();
            } else {
                entity = new DocumentItem();
            }
            entity.sourcePath = item.filePath;
            // encrypted carries the item's hidden state into the task, and recycle is true for
            // every delete made here, on both branches.
            entity.encrypted = item.isEncrypted();
            entity.recycle = true;
            entity.address = item.address;
            entity.fullAddress = item.getFullAddress();
            entity.dateTaken = item.dateTaken;

            itemList.add(entity);
        }


        TaskDialogLauncher taskManager = new TaskDialogLauncher();
        // checkMedia is used only when AppConfig.thumbnailSize is non-zero, getAvailableStorage
        // reports more than 50000000L and mediumMove is false; if any of the three fails, the list
        // goes to checkPaths. deleteMedia passes mediumMove true, so it always takes checkPaths.
        if (AppConfig.thumbnailSize != 0 && ViewUtils.getAvailableStorage() > 50000000L && !mediumMove) {
            TaskManager.getInstance().checkMedia(itemList, new CheckTaskRunner.ResultListener() {
                @Override
                public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                    if (resultItemList != null && resultItemList.size() > 0) {
                        // All items returned gives onSuccess; fewer gives onFailure(null) with no
                        // list of failures. The delete_success toast shows in both cases, and only
                        // an empty or null result shows delete_failed.
                        if (resultItemList.size() == itemList.size()) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(null);
                            }
                        }
                        ToastUtil.show(context, R.string.delete_success);
                        // Removes the deleted rows from the database and posts category index 8.
                        refreshEntitiesInDb(items, resultItemList, 8);
                    } else {
                        ToastUtil.show(context, R.string.delete_failed);
                    }
                }
            }, taskManager);

        } else {
            TaskManager.getInstance().checkPaths(itemList, new CheckTaskRunner.ResultListener() {
                @Override
                public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                    if (resultItemList != null && resultItemList.size() > 0) {

                        // Same outcome rules as the checkMedia branch, folded into one condition:
                        // with a null listener neither call is made.
                        if (listener != null && resultItemList.size() == itemList.size()) {
                            listener.onSuccess();
                        } else if (listener != null) {
                            listener.onFailure(null);
                        }
                        ToastUtil.show(context, R.string.delete_success);

                        refreshEntitiesInDb(items, resultItemList, 8);
                    } else {

                        ToastUtil.show(context, R.string.delete_failed);
                    }
                }
            }, taskManager);
        }
        // Always true; the outcome is delivered only through the task callback.
        return true;
    }

    /**
     * Adds degree to the stored rotation modulo 360: 270 + 90 gives 0, and 90 + 180 gives 270.
     * Java's % keeps the sign, so a negative sum such as 0 + (-90) stays -90.
     */
    public static void rotateEntity(MediaItem item, int degree) {
        int rotation = (item.rotation + degree) % 360;
        item.rotation = rotation;
        int width = item.getWidth();
        int height = item.getHeight();
        // Any degree other than 180 swaps width and height, so a 90 turn makes a 4000x3000 item
        // 3000x4000, while 180 keeps 4000x3000.
        if (degree != 180) {
            item.setWidth(height);
            item.setHeight(width);
        }

        // Hidden items are re-processed through TaskManager.processFile with the new size and
        // rotation; visible items only have their orientation updated in MediaDbManager.
        if (item.isEncrypted()) {
            FileEntity fileEntity = new FileEntity();
            fileEntity.dataPath = item.getFilePath();
            fileEntity.width = item.getWidth();
            fileEntity.height = item.getHeight();

            TaskManager.getInstance().processFile(fileEntity, rotation);
        } else {
            MediaDbManager.getInstance().updateOrientation(item, rotation);
        }

        // Posts category index 3 after either path, once the item already holds its new rotation
        // and size.
        MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(3));
    }

    public static void showRestoreDialog(Context context, List<MediaItem> mediaItems, boolean resultListenerEmpty, ResultListener listener) {
        long availableStorage = ViewUtils.getAvailableStorage();
        // Nothing is built unless getAvailableStorage returns more than 50000000L; otherwise only
        // the space_is_running_out_of toast shows.
        if (availableStorage > 50000000L) {

            ArrayList<FileItem> itemList = new ArrayList<>(mediaItems.size());
            for (MediaItem item : mediaItems) {
                FileItem entity;

                if (item.isImage()) {
                    entity = new FolderItem();
                } else {
                    entity = new DocumentItem();
                }
                entity.sourcePath = item.getFilePath();
                entity.encrypted = item.isEncrypted();
                // recycle is false here, while deleteFiles sets it true for the same kind of
                // record.
                entity.recycle = false;
                entity.address = item.getAddress();
                entity.fullAddress = item.getFullAddress();
                entity.dateTaken = item.getDateTaken();
                // updateEntityPaths matches results on oldPath, as in decryptFiles.
                item.oldPath = item.getFilePath();

                itemList.add(entity);
            }

            // Dialogs must be shown on the UI thread, so RestoreRunnable is posted there. A
            // context that is not a MainActivity makes the cast throw inside the try; the
            // exception is only printed and no dialog appears.
            try {
                ((MainActivity) context).runOnUiThread(new RestoreRunnable(context, itemList, resultListenerEmpty, listener, mediaItems));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ToastUtil.show(context, R.string.space_is_running_out_of);
        }
    }

    public static boolean addToFavorites(Context context, List<MediaItem> items, boolean inMainThread) {
        // Fixed target DCIM/Favorite under external storage; updateEntityInDb marks items favorite
        // when their new path contains this same string. resultListenerEmpty is false, so a
        // success goes to updateListener. Always returns true.
        addToFavoriteWithDialog(context, items, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Favorite", false, inMainThread);
        return true;
    }

    public static void addToFavoriteWithDialog(final Context context, final List<MediaItem> items, final File destinationDir, String destinationPath,
                                               final boolean resultListenerEmpty, boolean inMainThread) {
        AddToAlbumDialog dialog = new AddToAlbumDialog(context, items.size(), destinationPath, new AddToAlbumDialog.AddToAlbumListener() {

            @Override
            public void onConfirm(boolean move) {
                // moveFiles runs on confirm; its onSuccess fires whenever the task reports, and it
                // is routed to resultListener or updateListener by resultListenerEmpty.
                moveFiles(context, items, destinationDir, destinationPath, new ResultListener() {
                    @Override
                    public void onSuccess() {
                        if (resultListenerEmpty) {
                            if (resultListener != null) {
                                resultListener.onSuccess();
                            }
                        } else {
                            if (updateListener != null) {
                                updateListener.onUpdate();
                            }
                        }
                    }

                    @Override
                    public void onFailure(List<MediaItem> failureItemList) {

                    }
                });
                // Fires as soon as moveFiles has started its task, before the move reports.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }

            @Override
            public void onCancel() {
                if (cancelListener != null) {
                    cancelListener.cancel();
                }
            }
        });
        dialog.showOptions(false, false, inMainThread, false);
    }

    /**
     * Keeps the parent directory and replaces only the file name with its decoded form
     * (SafeStrings.convertName(name, false), the reverse of the hide task's encoding).
     */
    public static String getEncryptedPath(String sourcePath) {
        File file = new File(sourcePath);
        String parent = file.getParent();
        String name = file.getName();
        name = SafeStrings.convertName(name, false);
        return parent + File.separator + name;
    }

    /**
     * Changes each item before the task runs: oldPath takes the current path, filePath takes the
     * result of getEncryptedPath, and encryptTime is reset to 0. Items the task did not decrypt
     * get their filePath back from oldPath when the task reports.
     */
    public static void decryptFiles(final Context context, final List<MediaItem> items, final boolean resultListenerEmpty, final ResultListener listener) {
        ArrayList<FileItem> itemList = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            FileItem entity;

            if (item.isImage()) {
                entity = new FolderItem();
            } else {
                entity = new DocumentItem();
            }
            String filePath = item.filePath;
            entity.sourcePath = filePath;
            entity.encrypt = false;
            entity.address = item.address;
            entity.dateTaken = item.dateTaken;

            item.oldPath = filePath;
            item.filePath = getEncryptedPath(filePath);
            item.encryptTime = 0L;

            itemList.add(entity);
        }

        TaskDialogLauncher taskManager = new TaskDialogLauncher();
        TaskManager.getInstance().checkHidden(itemList, new CheckTaskRunner.ResultListener() {
            @Override
            public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                // Each item is looked up by oldPath among the results. With a null result every
                // item reverts; with 3 items and results for 2, only the third item's filePath
                // goes back to its hidden path.
                for (MediaItem item : items) {
                    boolean decrypted = false;
                    if (resultItemList != null) {
                        for (FileItem entity : resultItemList) {
                            if (entity.sourcePath.equals(item.oldPath)) {
                                decrypted = true;
                            }
                        }
                    }
                    if (!decrypted) {
                        item.filePath = item.oldPath;
                    }
                }
                if (resultItemList != null && resultItemList.size() > 0) {
                    // When all items are decrypted, the passed listener is told first, then
                    // resultListener or updateListener according to resultListenerEmpty. A partial
                    // result only reaches updateListener, and the passed listener hears nothing.
                    if (resultItemList.size() == itemList.size()) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        if (resultListenerEmpty) {
                            if (resultListener != null) {
                                resultListener.onSuccess();
                            }
                        } else {
                            if (updateListener != null) {
                                updateListener.onUpdate();
                            }
                        }
                    } else {
                        if (updateListener != null) {
                            updateListener.onUpdate();
                        }
                    }
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    toast.setText(R.string.unencrypt_success);
                    toast.show();
                    // updateEntityPaths still finds the items by oldPath, which holds the hidden
                    // path the task was given, then sets filePath to each result's targetPath;
                    // category index 7.
                    updateEntityPaths(items, resultItemList, 7);
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    // The unhide failure toast reuses the hide_error string.
                    toast.setText(R.string.hide_error);
                    toast.show();
                }
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }, taskManager);
    }

    /**
     * Matches each item to a result by oldPath equal to sourcePath and moves filePath to the
     * result's targetPath, so callers must set oldPath first, as decryptFiles, showRestoreDialog
     * and the clones in copyFiles do. An item matched by two results is added to the list twice.
     */
    static void updateEntityPaths(List<MediaItem> items, List<FileItem> resultItemList, int categoryIndex) {
        List<MediaItem> updateList = new ArrayList<>();
        for (MediaItem item : items) {
            for (FileItem entity : resultItemList) {

                if (entity.sourcePath.equals(item.oldPath)) {
                    item.filePath = entity.targetPath;
                    // A zero dateTaken is filled from the new file's lastModified, which is itself
                    // 0 when no file exists at that path.
                    if (item.dateTaken == 0L) {
                        item.dateTaken = new File(item.filePath).lastModified();
                    }
                    updateList.add(item);
                }
            }
        }
        List<MediaItem> finalUpdateList = updateList;
        // insertItems runs on the IO executor; MainThreadPoster carries the notice back to the
        // main thread.
        ExecutorProvider.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final int num = MediaDbManager.getInstance().insertItems(finalUpdateList);
                if (num > 0) {
                    // A single copied item (index 5) is posted together with the item itself.
                    // Every other case posts only the index, and index 7 also posts
                    // Maker.create(). When insertItems reports 0 rows the plain index is still
                    // posted.
                    if (categoryIndex == 5 && finalUpdateList.size() == 1) {
                        MainThreadPoster.getInstance().post(IndexedEntity.createWithIndexAndEntity(categoryIndex, finalUpdateList.get(0)));
                    } else {
                        MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(categoryIndex));
                        if (categoryIndex == 7) {
                            MainThreadPoster.getInstance().post(Maker.create());
                        }
                    }
                } else {
                    MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(categoryIndex));
                }
            }
        });
    }

    public static boolean isPasswordSet() {
        String safePassword = AppSettings.getInstance().getSafePassword();
        return !TextUtils.isEmpty(safePassword);
    }

    /**
     * True when either the text password or the pattern password is non-empty; isPasswordSet
     * checks only the first and hasSecondaryPassword only the second.
     */
    public static boolean hasAnyPassword() {
        String safePassword = AppSettings.getInstance().getSafePassword();
        if (!TextUtils.isEmpty(safePassword)) {
            return true;
        }
        safePassword = AppSettings.getInstance().getPatternSafePassword();
        return !TextUtils.isEmpty(safePassword);
    }

    public static boolean hasSecondaryPassword() {
        String password = AppSettings.getInstance().getPatternSafePassword();
        return !TextUtils.isEmpty(password);
    }

    /**
     * Both the question and the answer must be non-empty.
     */
    public static boolean hasSecurityQuestion() {
        return !TextUtils.isEmpty(AppSettings.getInstance().getSecurityQuestion()) && !TextUtils.isEmpty(AppSettings.getInstance().getSecurityAnswer());
    }

    /**
     * DeleteDialogCallback moves with moveFilesQuietly or copies with copyFiles, depending on the
     * move flag the dialog returns.
     */
    public static void startMoveDialog(final Activity activity, final List<MediaItem> items, final File destinationDir, final String destinationPath, final boolean resultListenerEmpty) {
        AddToAlbumDialog dialog = new AddToAlbumDialog(activity, items.size(), destinationPath, new DeleteDialogCallback(activity,items,destinationDir,destinationPath,resultListenerEmpty));
        dialog.showOptions(true, false, false, false);
    }

    /**
     * MoveDialogCallback always copies, through copyFiles, and reports to MoveExitCallback.
     */
    public static void startCopyDialog(final BaseActivity activity, final List<MediaItem> items, final File destinationDir, String destinationPath, final boolean resultListenerEmpty) {
        AddToAlbumDialog dialog = new AddToAlbumDialog(activity, items.size(), destinationPath, new MoveDialogCallback(activity,items,destinationDir,destinationPath,resultListenerEmpty));
        dialog.showOptions(false, false, false, false);
    }

    /**
     * CopyDialogCallback always moves, through moveFilesQuietly, and reports to CopyExitCallback.
     */
    public static void startCopyWithDialog(final BaseActivity activity, final List<MediaItem> items, final File destinationDir, String destinationPath, final boolean resultListenerEmpty, boolean inMainThread) {
        AddToAlbumDialog dialog = new AddToAlbumDialog(activity, items.size(), destinationPath, new CopyDialogCallback(activity,items,destinationDir,destinationPath,resultListenerEmpty));
        dialog.showOptions(false, false, inMainThread, false);
    }

    /**
     * destinationPathList is parallel to items; BatchCopyDialogCallback runs one
     * removeFromFavorite task per item with that item's own path.
     */
    public static void startIndividualCopy(final BaseActivity activity, final List<MediaItem> items, final File destinationDir, final List<String> destinationPathList, final boolean resultListenerEmpty, boolean inMainThread) {
        AddToAlbumDialog dialog = new AddToAlbumDialog(activity, items.size(), destinationPathList, new BatchCopyDialogCallback(activity,items,destinationPathList,destinationDir,resultListenerEmpty));
        dialog.showOptions(false, false, false, inMainThread);
    }

    /**
     * Either branch sets RESULT_OK and ends the activity from its onSuccess; failure and cancel do
     * nothing. moveFilesQuietly reports success only for a non-empty result, while copyFiles calls
     * onSuccess whenever its task reports. The dialog opens with plain show() rather than
     * showOptions.
     */
    public static void restoreAndFinish(final Activity activity, final List<MediaItem> items, final File destinationDir, final String destinationPath) {
        AddToAlbumDialog dialog = new AddToAlbumDialog(activity, items.size(), destinationPath, new AddToAlbumDialog.AddToAlbumListener() {

            @Override
            public void onConfirm(boolean move) {
                if (move) {
                    moveFilesQuietly(activity, items, destinationDir, destinationPath, new ResultListener() {
                        @Override
                        public void onSuccess() {
                            activity.setResult(Activity.RESULT_OK);
                            AndroidUtil.end(activity);
                        }

                        @Override
                        public void onFailure(List<MediaItem> failureItemList) {

                        }
                    });
                } else {
                    copyFiles(activity, items, destinationDir, destinationPath, new ResultListener() {
                        @Override
                        public void onSuccess() {
                            activity.setResult(Activity.RESULT_OK);
                            AndroidUtil.end(activity);
                        }

                        @Override
                        public void onFailure(List<MediaItem> failureItemList) {

                        }
                    });
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * "Delete for good" in the trash: after the confirm dialog the items are deleted, never sent
     * to the trash again.
     */
    public static boolean deleteMedia(final Activity activity, final List<MediaItem> items, ResultListener listener) {
        // mediumMove true keeps deleteFiles on its checkPaths branch whatever the setting or free
        // space.
        DeleteDialog dialog = new DeleteDialog(activity, items.size(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFiles(activity, items, true, listener);
            }
        });
        // A failing show() is only printed, and true is still returned, so callers cannot tell
        // whether the dialog appeared.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean showDeleteConfirm(final Activity activity, final List<MediaItem> items, ResultListener listener) {
        DeleteDialog dialog = new DeleteDialog(activity, items.size(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mediumMove false lets deleteFiles pick checkMedia when thumbnailSize is non-zero
                // and free space is above its threshold.
                deleteFiles(activity, items, false, listener);
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public static void deleteWithDialog(final BaseActivity activity, final List<MediaItem> items, final boolean resultListenerEmpty, boolean inMainThread, ResultListener listener) {
        // inMainThread is handed to TrashDialogCallback as skipSpaceCheck and ends up as
        // deleteFiles' mediumMove, so true forces the checkPaths branch. The path is empty because
        // no destination is chosen.
        AddToAlbumDialog dialog = new AddToAlbumDialog(activity, items.size(), "", new TrashDialogCallback(activity,items,inMainThread,resultListenerEmpty,listener));
        dialog.showOptions(false, true, false, false);
    }

    public static void deleteExpiredItems(List<MediaItem> items) {

        ArrayList<FileItem> resultItemList = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        for (MediaItem mediaItem : items) {
            // An item qualifies when more than thumbnailSize days have passed since trashTime.
            // With 30, the limit is 30 × 86,400,000 = 2,592,000,000 ms; the 24L makes the product
            // long, so it cannot overflow int.
            if (currentTimeMillis - mediaItem.trashTime > AppConfig.thumbnailSize * 24L * 60L * 60L * 1000L) {
                FileItem entity;

                if (mediaItem.isImage()) {
                    entity = new FolderItem();
                } else {
                    entity = new DocumentItem();
                }
                entity.sourcePath = mediaItem.filePath;
                resultItemList.add(entity);
            }
        }
        if (resultItemList.size() > 0) {
            // A null launcher is passed; category index 0 is posted only when at least one item
            // came back.
            TaskManager.getInstance().checkPaths(resultItemList, new CheckTaskRunner.ResultListener() {
                @Override
                public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                    if (resultItemList != null && resultItemList.size() > 0) {

                        MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(0));
                    }
                }
            }, null);
        }
    }

    /**
     * Like hideFilesWithPrompt but without the first-lock flag and without the shared result and
     * update listeners: the passed listener hears onSuccess whenever the task reports, even when
     * nothing was hidden.
     */
    public static boolean hideFiles(Context context, List<MediaItem> items, ResultListener listener) {
        if (!hasAnyPassword()) {
            AndroidUtil.start(context, SetPasswordActivtiy.class);
            return false;
        }

        ArrayList<FileItem> itemList = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            FileItem entity;

            if (item.isImage()) {
                entity = new FolderItem();
            } else {
                entity = new DocumentItem();
            }
            entity.sourcePath = item.getFilePath();
            entity.encrypt = true;
            entity.address = item.getAddress();
            entity.rotation = item.getRotation();
            entity.fullAddress = item.getFullAddress();

            itemList.add(entity);
        }

        TaskDialogLauncher taskManager = new TaskDialogLauncher();
        TaskManager.getInstance().checkHidden(itemList, new CheckTaskRunner.ResultListener() {
            @Override
            public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                if (listener != null) {
                    listener.onSuccess();
                }
                if (resultItemList != null && resultItemList.size() > 0) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    toast.setText(R.string.hide_success);
                    toast.show();
                    refreshEntitiesInDb(items, resultItemList, 6);
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    toast.setText(R.string.hide_error);
                    toast.show();
                }
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }, taskManager);
        return true;
    }

    /**
     * Only the first item is checked: if it is encrypted the whole batch is treated that way and
     * only the index is posted, with no database change. An empty items list goes to the delete
     * branch with nothing to delete.
     */
    private static void refreshEntitiesInDb(List<MediaItem> items, List<FileItem> resultItemList, int categoryIndex) {

        if (items.size() > 0 && items.get(0).isEncrypted()) {
            MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(categoryIndex));
        } else {
            List<MediaItem> itemList = new ArrayList<>();
            // Equal sizes are taken to mean every item succeeded, so the lists are not compared.
            // Otherwise an item is kept when its current filePath equals a result's sourcePath:
            // with 3 items and 2 results, only those 2 rows are deleted.
            if (items.size() == resultItemList.size()) {

                itemList.addAll(items);
            } else {
                for (MediaItem item : items) {
                    for (FileItem entity : resultItemList) {
                        if (entity.sourcePath.equals(item.filePath)) {
                            itemList.add(item);
                        }
                    }
                }
            }
            // The delete runs on the IO executor, and the index is posted after it, so screens
            // reload from the updated database.
            ExecutorProvider.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MediaDbManager.getInstance().deleteItems(itemList);
                    MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(categoryIndex));
                }
            });
        }
    }

    public static boolean shareSingleImage(final BaseActivity activity, final MediaItem item) {
        // The editor opens from the Runnable given to AdHelper.showFeatureInterstitial, with a
        // plain file Uri; the method returns true at once.
        AdHelper.showFeatureInterstitial(activity, false, new Runnable() {
            @Override
            public void run() {
                File file = new File(item.getFilePath());
                Uri uriForPath = Uri.fromFile(file);
                ActivityNavigator.openEditor(activity, uriForPath, 3);
            }
        });
        return true;
    }

    public static boolean makeCollage(final Activity activity, final List<MediaItem> items) {
        AdHelper.showFeatureInterstitial(activity, false, new Runnable() {
            @Override
            public void run() {
                // 拼图最多取 9 张图片
                ArrayList<String> paths = new ArrayList<>(Math.min(9, items.size()));
                // Non-images are skipped and do not count toward the limit; the list's initial
                // capacity is only a size hint.
                for (MediaItem item : items) {
                    if (item.isImage()) {
                        paths.add(item.getFilePath());
                        if (paths.size() == 9) {
                            break;
                        }
                    }
                }
                // The collage is handed the DCIM/Collage folder under external storage, with a
                // trailing separator.
                String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "DCIM" + "/" + "Collage" + "/";
                ImageEditLauncher.openCollage(activity, paths, folder, 2);
            }
        });
        return true;
    }

    public static void playVideo(Context context, MediaItem item) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        File file = new File(item.filePath);
        Uri uri;
        // From Android N a FileProvider content Uri under the file_provider_authorities string is
        // used; older versions get a file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static boolean prepareEntity(BaseActivity activity, final MediaItem entity) {
        AdHelper.showFeatureInterstitial(activity, false, new Runnable() {
            @Override
            public void run() {
            }
        });
        return true;
    }

    /**
     * Makes the same version choice as playVideo, so callers get a content Uri from Android N and
     * a file Uri before.
     */
    private static Uri getFileUri(Context context, String filePath) {
        File file = new File(filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static void attachImage(BaseActivity context, MediaItem image) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // Read permission is granted on every version, and write permission is added from N, where
        // the Uri is a content Uri. The chooser's result comes back to onActivityResult with
        // request code 7.
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = getFileUri(context, image.getFilePath());
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.set_up_photos));
        context.startActivityForResult(chooser, 7);
    }

    public static boolean renameFile(Context context, final MediaItem item, final String newName, ResultListener listener) {

        String oldPath = item.getFilePath();
        String suffix = FileUtil.getSuffix(oldPath, true);
        File file = new File(oldPath);
        // The new path keeps the old folder and the suffix FileUtil.getSuffix returns for the old
        // path; only the base name changes.
        final String newPath = file.getParent() + File.separator + newName + suffix;
        // A name already taken shows name_has_existed and returns false before any task starts.
        if (new File(newPath).exists()) {
            ToastUtil.show(context, R.string.name_has_existed);
            return false;
        }

        FileItem entity = new FileItem();
        entity.sourcePath = item.getFilePath();
        entity.newName = newName;

        TaskDialogLauncher taskManager = new TaskDialogLauncher();
        // checkFolder takes the single record and reports through onPathsChecked, not
        // onItemsChecked.
        TaskManager.getInstance().checkFolder(entity, new CheckTaskRunner.ResultListener() {
            @Override
            public void onPathsChecked(List<String> resultPathList, List<String> allPathList) {
                // A non-empty result counts as renamed: the item gets the new path, its database
                // record is updated and category index 2 is posted. The listener's onSuccess runs
                // in either case.
                if (resultPathList != null && resultPathList.size() > 0) {
                    ToastUtil.show(context, context.getString(R.string.toast_rename_success));
                    item.setFilePath(newPath);

                    MediaDbManager.getInstance().updateItemRecord(item);

                    MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(2));
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }, taskManager);

        return true;
    }

    public static boolean moveFiles(Context context, final List<MediaItem> items, File destinationDir, String destinationPath, ResultListener listener) {
        ArrayList<FileItem> itemList = new ArrayList<>(items.size());

        // A non-null destinationDir overrides destinationPath, and that path is also what the
        // buckets are built from.
        if (destinationDir != null) {
            destinationPath = destinationDir.getAbsolutePath();
        }
        if (!isOperationAllowed(context, destinationPath)) {
            ToastUtil.show(context, R.string.operation_limit);
            return false;
        }
        for (MediaItem item : items) {
            FileItem entity;

            if (item.isImage()) {
                entity = new FolderItem();
            } else {
                entity = new DocumentItem();
            }
            entity.sourcePath = item.filePath;
            entity.targetPath = destinationPath;
            itemList.add(entity);
        }

        TaskDialogLauncher taskManager = new TaskDialogLauncher();
        String finalDestinationPath = destinationPath;
        TaskManager.getInstance().checkBothPaths(itemList, new CheckTaskRunner.ResultListener() {
            @Override
            public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                // onSuccess fires before the result is inspected, so it also runs when nothing
                // moved.
                if (listener != null) {
                    listener.onSuccess();
                }
                if (resultItemList != null && resultItemList.size() > 0) {
                    ToastUtil.show(context, context.getString(R.string.move_file_count, resultItemList.size() + ""));

                    // Updates bucket, path and favorite flag for each moved item and posts
                    // category index 4 if rows changed.
                    updateEntityInDb(items, resultItemList, finalDestinationPath, 4);
                } else {
                    ToastUtil.show(context, R.string.delete_failed);
                    // Turns off the refreshing indicator that the dialog callbacks turn on before
                    // a move starts.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).setRefreshing(false);
                    }
                }
            }
        }, taskManager);
        return true;
    }

    /**
     * Unlike moveFiles, listener.onSuccess runs only for a non-empty result, and without a null
     * check, so callers must pass a listener. A partial move still counts as success, and
     * onFailure is never called.
     */
    public static boolean moveFilesQuietly(final Context context, final List<MediaItem> items, File destinationDir, final String destinationPath, final ResultListener listener) {
        ArrayList<FileItem> itemList = new ArrayList<>(items.size());

        String destination = destinationPath;
        if (destinationDir != null) {
            destination = destinationDir.getAbsolutePath();
        }
        if (!isOperationAllowed(context, destination)) {
            ToastUtil.show(context, R.string.operation_limit);
            return false;
        }
        for (MediaItem item : items) {
            FileItem entity;

            if (item.isImage()) {
                entity = new FolderItem();
            } else {
                entity = new DocumentItem();
            }
            entity.sourcePath = item.filePath;
            entity.targetPath = destination;
            itemList.add(entity);
        }

        TaskDialogLauncher taskManager = new TaskDialogLauncher();
        String finalDestination = destination;
        TaskManager.getInstance().checkBothPaths(itemList, new CheckTaskRunner.ResultListener() {
            @Override
            public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                if (resultItemList != null && resultItemList.size() > 0) {
                    listener.onSuccess();
                    ToastUtil.show(context, context.getString(R.string.move_file_count, resultItemList.size() + ""));

                    updateEntityInDb(items, resultItemList, finalDestination, 4);
                } else {
                    ToastUtil.show(context, R.string.delete_failed);
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).setRefreshing(false);
                    }
                }
            }
        }, taskManager);
        return true;
    }

    public static boolean copyFiles(Context context, final List<MediaItem> items, File destinationDir, String destinationPath, ResultListener listener) {
        ArrayList<FileItem> itemList = new ArrayList<>(items.size());

        List<MediaItem> mediaItemList = new ArrayList<>();

        if (destinationDir != null) {
            destinationPath = destinationDir.getAbsolutePath();
        }

        if (!isOperationAllowed(context, destinationPath)) {
            ToastUtil.show(context, R.string.operation_limit);
            return false;
        }

        String newFilePath;
        MediaItem mediaItem;
        for (MediaItem item : items) {
            FileItem entity;

            if (item.isImage()) {
                entity = new FolderItem();
            } else {
                entity = new DocumentItem();
            }
            entity.sourcePath = item.filePath;
            entity.targetPath = destinationPath;

            // Each source is cloned so the original keeps its path. The clone gets oldPath set to
            // the source path, a predicted filePath under the destination, and a new MediaSet
            // whose bucketId is the hash of the lower-cased destination and whose name is its last
            // segment: /sdcard/Pictures/Trip gives Trip.
            mediaItem = (MediaItem) item.clone();
            newFilePath = destinationPath + File.separator + FileUtil.getNameWithoutSuffix(item.filePath + FileUtil.getSuffix(item.filePath, true));
            File file = new File(destinationPath);
            String destinationName = file.getName();
            mediaItem.setOldPath(item.filePath);
            mediaItem.filePath = newFilePath;
            // Lower-casing first gives /x/Trip and /x/trip the same bucketId; updateEntityInDb
            // uses the same formula.
            int bucketId = destinationPath.toLowerCase().hashCode();
            (mediaItem.parentMediaSet = new MediaSet()).bucketId = bucketId;
            mediaItem.setBucketId(bucketId);
            mediaItem.parentMediaSet.name = destinationName;
            mediaItem.setBucketName(destinationName);

            itemList.add(entity);
            mediaItemList.add(mediaItem);
        }

        TaskDialogLauncher taskManager = new TaskDialogLauncher();
        TaskManager.getInstance().checkFiles(itemList, new CheckTaskRunner.ResultListener() {


            @Override
            public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                // onSuccess fires whenever the task reports, before the result is checked, so
                // callers see it even when nothing was copied.
                if (listener != null) {
                    listener.onSuccess();
                }
                if (resultItemList != null && resultItemList.size() > 0) {

                    ToastUtil.show(context, context.getString(R.string.copy_file_count, resultItemList.size() + ""));

                    // updateEntityPaths matches results to the clones by oldPath, replaces the
                    // predicted path with each result's targetPath and inserts the clones as new
                    // rows; category index 5.
                    updateEntityPaths(mediaItemList, resultItemList, 5);
                } else {
                    ToastUtil.show(context, R.string.delete_failed);

                    if (context instanceof MainActivity) {
                        ((MainActivity) context).setRefreshing(false);
                    }
                }
            }
        }, taskManager);

        Log.d("doCopyOperation:", "doCopyOperation---2");

        return true;
    }

    /**
     * 移动后更新 MediaItem 的相册与路径，并写入数据库
     */
    private static void updateEntityInDb(List<MediaItem> items, List<FileItem> resultItemList, String destinationPath, int categoryIndex) {
        List<MediaItem> updateList = new ArrayList<>();
        for (MediaItem item : items) {
            String srcId = item.getFilePath();
            for (FileItem entity : resultItemList) {
                // Matched by the item's current filePath, so this must run before anything else
                // changes it; setOldPath then keeps that previous path.
                if (entity.sourcePath.equals(srcId)) {
                    // Bucket id and name come from destinationPath with the same formula as
                    // copyFiles, so moved and copied items land in the same bucket.
                    int bucketId = destinationPath.toLowerCase().hashCode();
                    String destinationName = new File(destinationPath).getName();
                    item.setBucketId(bucketId);
                    item.setBucketName(destinationName);
                    item.setOldPath(item.filePath);
                    item.setFilePath(entity.targetPath);
                    // Favorite is set from the new path alone: a move into DCIM/Favorite marks the
                    // item, and a move anywhere else clears the flag.
                    if (item.getFilePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Favorite")) {
                        item.setFavorite(true);
                    } else {
                        item.setFavorite(false);
                    }
                    updateList.add(item);
                }
            }
        }


        ExecutorProvider.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final int num = MediaDbManager.getInstance().updateBucketNames(updateList);
                Log.d("updataDataInDB", "update---num==" + num + ", updateList===" + updateList.toString());
                // Nothing is posted when no rows were updated.
                if (num > 0) {
                    MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(categoryIndex));
                }
            }
        });
    }


    // 移出收藏：把文件移动到目标路径
    public static boolean removeFromFavorite(Context context, final List<MediaItem> items, final File destinationDir, final String destinationPath, final ResultListener listener) {
        ArrayList<FileItem> itemList = new ArrayList<>(items.size());
        String destination = destinationPath;
        if (destinationDir != null) {
            destination = destinationDir.getAbsolutePath();
        }
        if (!isOperationAllowed(context, destination)) {
            ToastUtil.show(context, R.string.operation_limit);
            return false;
        }

        for (MediaItem item : items) {
            FileItem entity;

            if (item.isImage()) {
                entity = new FolderItem();
            } else {
                entity = new DocumentItem();
            }
            entity.sourcePath = item.filePath;
            entity.targetPath = destination;
            itemList.add(entity);
        }

        TaskDialogLauncher taskManager = new TaskDialogLauncher();
        TaskManager.getInstance().checkBothPaths(itemList, new CheckTaskRunner.ResultListener() {
            @Override
            public void onItemsChecked(List<FileItem> resultItemList, List<FileItem> allItemList) {
                if (resultItemList != null && resultItemList.size() > 0) {
                    // Same outcome rules as deleteFiles: all items returned gives onSuccess, fewer
                    // gives onFailure(null), and remove_from_favorite shows in both cases.
                    if (resultItemList.size() == itemList.size()) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                    ToastUtil.show(context, context.getString(R.string.remove_from_favorite));

                    // updateEntityInDb receives destinationPath as passed, not the destinationDir
                    // path, so buckets are built from the string argument; category index 11.
                    updateEntityInDb(items, resultItemList, destinationPath, 11);
                } else {
                    ToastUtil.show(context, R.string.delete_failed);

                    if (context instanceof MainActivity) {
                        ((MainActivity) context).setRefreshing(false);
                    }
                }
            }

            @Override
            public void onItemResult(int index, FileItem item, boolean success) {
                super.onItemResult(index, item, success);
            }
        }, taskManager);
        return true;
    }

    public static void copyEachWithNames(final Context context, List<MediaItem> mediaList, File destinationDir, List<String> destinationPathList, final boolean resultListenerEmpty, boolean inMainThread) {
        AddToAlbumDialog dialog = new AddToAlbumDialog(context, mediaList.size(), destinationPathList, new AddToAlbumDialog.AddToAlbumListener() {

            @Override
            public void onConfirm(boolean move) {
                // Each item gets its own one-item removeFromFavorite task with
                // destinationPathList.get(i), so the path list must be at least as long as
                // mediaList and the listeners fire once per item.
                for (int i = 0; i < mediaList.size(); i++) {
                    List<MediaItem> items = new ArrayList<>();
                    items.add(mediaList.get(i));
                    String path = destinationPathList.get(i);
                    removeFromFavorite(context, items, destinationDir, path, new ResultListener() {
                        @Override
                        public void onSuccess() {
                            if (resultListenerEmpty) {
                                if (resultListener != null) {
                                    resultListener.onSuccess();
                                }
                            } else {
                                if (updateListener != null) {
                                    updateListener.onUpdate();
                                }
                            }
                        }

                        @Override
                        public void onFailure(List<MediaItem> failureItemList) {

                        }
                    });
                }

                // Fires once, right after every task has been started and before any of them
                // reports.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }

            @Override
            public void onCancel() {
                if (cancelListener != null) {
                    cancelListener.cancel();
                }
            }
        });
        dialog.showOptions(false, false, false, inMainThread);
    }

    public static void openCamera(Context context) {
        // If no app handles the still-image camera action, or startActivity fails, the exception
        // is only printed.
        try {
            Intent intent = new Intent();
            intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
