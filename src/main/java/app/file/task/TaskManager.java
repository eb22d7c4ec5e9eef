/*
 * Process-wide singleton that holds appearance settings, the hidden-folder location and a
 * ten-thread pool. Each check method turns a list of FileItem objects into a CheckTaskRunner that
 * uses one kind of check. init must run first: it stores the application context that every check
 * task and runner receives, and initialises SettingsManager and MediaStoreHelper. Each check
 * method stores the new runner in currentTask and submits it to the pool; the query methods
 * delegate to HideDao.
 */
package app.file.task;

import photo.view.hd.gallery.R;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import app.file.model.FileEntity;
import app.file.model.FileItem;
import app.hidden.HideDao;
import app.storage.SettingsManager;
import media.store.MediaStoreHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskManager {
    private static TaskManager instance;
    /**
     * Read by the folder, hidden and media checks to decide whether to log operation results.
     */
    public static boolean showLog;
    /**
     * Static, so setHiddenFolderPath changes it for the whole process. The default is built once,
     * at class load, from the external storage directory.
     */
    public static String hiddenFolderPath = Environment.getExternalStorageDirectory() + "/FileManager/HiddenFile";
    public static String hiddenFileName = ".hiddenFile";
    /**
     * Only the most recently submitted runner is kept. Starting another check overwrites this
     * reference while the earlier runner keeps running on the pool.
     */
    private CheckTaskRunner currentTask;
    private int themeResId;
    private int primaryColor;
    private int secondaryColor;
    private int accentColor;
    /**
     * addPathFilter appends to this list, and every check method except checkPaths clears it.
     */
    private List<String> pathFilters;
    private Drawable placeholder;
    private Context context;
    /**
     * Up to ten runners can run at once, each with its own latches and result lists.
     */
    private Executor executor;

    /**
     * Creates the singleton lazily; init must still be called before any check.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Default values that the setters may override; placeholder stays null until init or
     * setPlaceholder.
     */
    private TaskManager() {
        themeResId = R.style.defaultThemeId;
        primaryColor = -16777216;
        secondaryColor = -10066330;
        accentColor = -16745729;
        pathFilters = new ArrayList<>();
        executor = Executors.newFixedThreadPool(10);
    }

    /**
     * Builds one FileNameCheckTask per item and runs them in list order on one pool thread. A null
     * or empty list returns without creating a runner, so no listener or progress callback fires.
     */
    public void checkFiles(List<FileItem> items, CheckTaskRunner.ResultListener listener, TaskDialogCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<FileCheckTask> checks = new ArrayList<>();
        for (FileItem item : items) {
            checks.add(new FileNameCheckTask(context, item));
        }
        pathFilters.clear();
        currentTask = new CheckTaskRunner(context, checks, listener, callback);
        executor.execute(currentTask);
    }

    /**
     * Uses one PathCheckTask per item; unlike the other check methods, it leaves pathFilters
     * unchanged.
     */
    public void checkPaths(List<FileItem> items, CheckTaskRunner.ResultListener listener, TaskDialogCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<FileCheckTask> checks = new ArrayList<>();
        for (FileItem item : items) {
            checks.add(new PathCheckTask(context, item));
        }
        currentTask = new CheckTaskRunner(context, checks, listener, callback);
        executor.execute(currentTask);
    }

    public int getThemeResId() {
        return themeResId;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Passes the flag through to HideDao.queryVisible unchanged.
     */
    public List<FileEntity> getFiles(boolean includeOphidian) {
        return HideDao.getInstance().queryVisible(includeOphidian);
    }

    /**
     * Returns the results of HideDao.queryTrashed.
     */
    public List<FileEntity> getAllFiles() {
        return HideDao.getInstance().queryTrashed();
    }

    /**
     * Builds one HiddenCheckTask per item; an empty or null list returns without starting
     * anything.
     */
    public void checkHidden(List<FileItem> items, CheckTaskRunner.ResultListener listener, TaskDialogCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<FileCheckTask> checks = new ArrayList<>();
        for (FileItem item : items) {
            checks.add(new HiddenCheckTask(context, item));
        }
        pathFilters.clear();
        currentTask = new CheckTaskRunner(context, checks, listener, callback);
        executor.execute(currentTask);
    }

    /**
     * Must run before any check, since context stays null until then and every task built earlier
     * would hold null. Only the application context is kept. Returns the singleton so calls can be
     * chained.
     */
    public TaskManager init(Context context) {
        com.lb.library.AppContextHolder.getInstance().init((Application) context.getApplicationContext());
        this.context = context.getApplicationContext();
        this.placeholder = context.getResources().getDrawable(R.drawable.placeholderRes);
        SettingsManager.getInstance().init(context);
        MediaStoreHelper.getInstance().init(context);
        return instance;
    }

    /**
     * Builds one BothPathsCheckTask per item, so each item needs both a source and a target path
     * to pass.
     */
    public void checkBothPaths(List<FileItem> items, CheckTaskRunner.ResultListener listener, TaskDialogCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<FileCheckTask> checks = new ArrayList<>();
        for (FileItem item : items) {
            checks.add(new BothPathsCheckTask(context, item));
        }
        pathFilters.clear();
        currentTask = new CheckTaskRunner(context, checks, listener, callback);
        executor.execute(currentTask);
    }

    /**
     * Takes a single item, so the runner holds exactly one FolderCheckTask and its progress goes
     * from (0, 1) to (1, 1).
     */
    public void checkFolder(FileItem items, CheckTaskRunner.ResultListener listener, TaskDialogCallback callback) {
        if (items == null) {
            return;
        }
        List<FileCheckTask> checks = new ArrayList<>();
        checks.add(new FolderCheckTask(context, items));
        pathFilters.clear();
        currentTask = new CheckTaskRunner(context, checks, listener, callback);
        executor.execute(currentTask);
    }

    /**
     * Null or empty paths are ignored.
     */
    public void addPathFilter(String path) {
        if (!TextUtils.isEmpty(path)) {
            pathFilters.add(path);
        }
    }

    public TaskManager setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return instance;
    }

    public TaskManager setPlaceholder(Drawable placeHolder) {
        if (placeHolder != null) {
            this.placeholder = placeHolder;
        }
        return instance;
    }

    /**
     * An empty name is ignored and the previous process-wide value stays.
     */
    public TaskManager setHiddenFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            TaskManager.hiddenFileName = fileName;
        }
        return instance;
    }

    /**
     * An empty path is ignored; otherwise HideDao is reached only after the new path has been
     * stored.
     */
    public TaskManager setHiddenFolderPath(String folderPath) {
        if (!TextUtils.isEmpty(folderPath)) {
            TaskManager.hiddenFolderPath = folderPath;
            HideDao.getInstance();
        }
        return instance;
    }

    /**
     * Process-wide switch read by the folder, hidden and media checks.
     */
    public TaskManager setShowLog(boolean showLog) {
        TaskManager.showLog = showLog;
        return instance;
    }

    /**
     * Builds one MediaCheckTask per item; an empty or null list returns without starting anything.
     */
    public void checkMedia(List<FileItem> items, CheckTaskRunner.ResultListener listener, TaskDialogCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<FileCheckTask> checks = new ArrayList<>();
        for (FileItem item : items) {
            checks.add(new MediaCheckTask(context, item));
        }
        pathFilters.clear();
        currentTask = new CheckTaskRunner(context, checks, listener, callback);
        executor.execute(currentTask);
    }

    /**
     * Delegates to HideDao.updateOrientation and returns its result.
     */
    public boolean processFile(FileEntity item, int orientation) {
        return HideDao.getInstance().updateOrientation(item, orientation);
    }
}
