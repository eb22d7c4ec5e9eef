/*
 * Runs a list of FileCheckTask items one after another on a worker thread, sorts each item's path
 * and item into passed or failed lists, and posts progress, per-item results and the final lists
 * to the main thread. When a check returns 2, it shows a grant screen or dialog through
 * TaskDialogCallback and blocks on grantLatch until grantPermission or cancel, then retries that
 * item once. pause, resume and cancel come from other threads. A runner is registered by taskId in
 * a static map while run executes, so screens can find it with getTask.
 */
package app.file.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import app.file.model.FileItem;
import app.storage.SafeStrings;
import app.storage.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckTaskRunner implements Runnable {

    private static final String TAG = "quinn_" + CheckTaskRunner.class.getSimpleName();
    private final Context context;
    private final List<FileCheckTask> checks;
    /**
     * The result lists are filled only by the worker thread and handed to the listener by
     * reference, on the main thread, once the loop ends.
     */
    private final List<String> passedPaths;
    private final List<String> failedPaths;
    private final List<FileItem> passedItems;
    private final List<FileItem> failedItems;
    private final Handler handler;
    /**
     * Once cancelled, the loop records every remaining item as failed without calling checkStatus.
     */
    private final android.os.CancellationSignal controller;
    /**
     * elapsedRealtime truncated to int; for example, 5,000,000,000 ms becomes 705,032,704. It keys
     * tasksById and is passed to every dialog call.
     */
    private final int taskId;
    private final AtomicBoolean paused;
    private final CheckTaskRunner.ResultListener listener;
    private TaskDialogCallback callback;
    /**
     * Created once with count 1, so only one permission wait can block. After it is released,
     * requestPermission returns false and any later result of 2 is recorded as a failure.
     */
    private CountDownLatch grantLatch;
    /**
     * Blocks the worker while paused. Once it has been counted down, awaitCompletion replaces it
     * with a fresh latch under the instance lock.
     */
    private CountDownLatch doneLatch;
    /**
     * Shared by every runner and guarded by the class lock.
     */
    private final static SparseArray<CheckTaskRunner> tasksById = new SparseArray<>(1);

    public CheckTaskRunner(Context context, List<FileCheckTask> checks, CheckTaskRunner.ResultListener listener, TaskDialogCallback callback) {
        this.context = context;
        this.checks = checks;
        this.listener = listener;
        this.callback = callback;

        this.passedPaths = new ArrayList<>();
        this.failedPaths = new ArrayList<>();
        this.passedItems = new ArrayList<>();
        this.failedItems = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
        this.taskId = (int) SystemClock.elapsedRealtime();
        this.controller = new android.os.CancellationSignal();
        this.paused = new AtomicBoolean(false);
        grantLatch = new CountDownLatch(1);
        doneLatch = new CountDownLatch(1);
    }

    /**
     * Shows the grant screen or the dialog on the main thread, then blocks the worker until
     * grantPermission or cancel releases grantLatch. Returns true after that wait, and false if
     * the latch was already released or the wait was interrupted. Guide counts 0 to 3 always open
     * the grant screen and increment the count. From count 4 on, the dialog is shown if
     * shouldShowDialog is true and the count is left alone; otherwise the grant screen opens again
     * and the count keeps rising.
     */
    private boolean requestPermission() {
        try {
            if (grantLatch.getCount() > 0) {
                int guideCount = SettingsManager.getInstance().getGuideCount();
                SafeStrings.logWarning(TAG, "------->>>授权引导次数：" + guideCount);
                if (guideCount < 4) {
                    //次数内启动授权界面
                    launchAccredit();
                    SettingsManager.getInstance().setGuideCount(guideCount + 1);
                } else {
                    //次数外,依据标记是否显示弹窗
                    if (SettingsManager.getInstance().shouldShowDialog()) {
                        launchDialog();
                    } else {
                        //否则就继续间隔授权
                        launchAccredit();
                        SettingsManager.getInstance().setGuideCount(guideCount + 1);
                    }
                }
                grantLatch.await();
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Under the lock, swaps in a fresh doneLatch if resume already released the old one, then
     * re-reads paused. This way a resume that lands between the caller's check and this point
     * returns at once instead of waiting forever.
     */
    private void awaitCompletion() {
        try {
            CountDownLatch latch;
            synchronized (this) {
                if (doneLatch.getCount() == 0) {
                    doneLatch = new CountDownLatch(1);
                }
                latch = doneLatch;
                if (!paused.get()) {
                    return;
                }
            }
            // Waits outside the lock so that resume and cancel can take the lock to count this
            // latch down.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted after the last item. Because the main-thread handler runs posts in order, the
     * listener sees both list pairs after every onItemResult call.
     */
    private void notifyCompleted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPathsChecked(passedPaths, failedPaths);
                    listener.onItemsChecked(passedItems, failedItems);
                }
            }
        });
    }

    private void pauseIfNeeded() {
        if (paused.get()) {
            awaitCompletion();
        }
    }

    /**
     * Returns null before run starts and after it finishes, since the runner is only in the map
     * while its loop runs.
     */
    public static CheckTaskRunner getTask(int id) {
        synchronized (CheckTaskRunner.class) {
            return tasksById.get(id);
        }
    }

    private void notifyItemResult(final int pos, final FileItem item, final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onItemResult(pos, item, success);
                }
            }
        });
    }

    /**
     * The progress update of -1, -1 is posted from inside this runnable, so it runs after
     * showAccredit, and only if the runner is not paused by then.
     */
    private void launchAccredit() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    notifyProgress(-1, -1);
                    callback.showAccredit(context, taskId);
                }
            }
        });
    }

    private void launchDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    notifyProgress(-1, -1);
                    callback.showDialog(context, taskId);
                }
            }
        });
    }

    /**
     * The paused flag is read when the post runs, so updates queued during a pause are dropped,
     * not delayed. Values sent are (0, n) at start, (i, n) during the loop, (-1, -1) when a prompt
     * opens, and (n, n) at the end.
     */
    private void notifyProgress(final int pos, final int size) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && !paused.get()) {
                    callback.showProgress(context, taskId, pos, size);
                }
            }
        });
    }

    private void releaseDone() {
        synchronized (this) {
            doneLatch.countDown();
        }
    }

    /**
     * Clears the pause and releases a blocked wait (pause or permission) so the loop can see the
     * cancel. Remaining items are then recorded as failed without being checked.
     */
    public void cancel() {
        paused.set(false);
        controller.cancel();
        releaseDone();
        grantLatch.countDown();
    }

    /**
     * Takes effect at the next pauseIfNeeded in the loop; a check already in progress runs to
     * completion.
     */
    public void pause() {
        paused.set(true);
    }

    @Override
    public void run() {
        synchronized (CheckTaskRunner.class) {
            // Registered before any prompt can open, so the grant screen can reach this runner
            // through getTask.
            tasksById.put(taskId, this);
        }
        notifyProgress(0, checks.size());
        FileCheckTask task;
        for (int i = 0; i < checks.size(); i++) {
            task = checks.get(i);
            // Items skipped after a cancel get no onItemResult call; they appear only in the final
            // lists.
            if (controller.isCanceled()) {
                failedPaths.add(task.getPath());
                failedItems.add(task.getItem());
                continue;
            }
            //实时阻塞
            pauseIfNeeded();
            // auto is true only until grantLatch is released. After one grant, later tasks report
            // a failed operation as 1 instead of asking for guidance again.
            boolean auto = grantLatch.getCount() > 0;
            //返回值（0:成功 1:失败的 2:尝试引导的）
            int result = task.checkStatus(auto);
            notifyProgress(i, checks.size());
            //实时阻塞
            pauseIfNeeded();
            // On 2, wait for the grant and retry once with auto false. Any non-zero retry result,
            // or no grant (a cancel), counts as a failure.
            if (2 == result) {
                if (requestPermission() && !controller.isCanceled()) {
                    //实时阻塞
                    pauseIfNeeded();
                    notifyProgress(i, checks.size());
                    result = task.checkStatus(false);
                }
            }
            if (result == 0) {
                passedPaths.add(task.getPath());
                passedItems.add(task.getItem());
            } else {
                failedPaths.add(task.getPath());
                failedItems.add(task.getItem());
            }
            //反馈每一项结果
            notifyItemResult(i, task.getItem(), result == 0);
        }
        notifyProgress(checks.size(), checks.size());
        notifyCompleted();
        synchronized (CheckTaskRunner.class) {
            // A cancelled run also reaches this point, because the loop finishes by recording the
            // remaining items as failed.
            tasksById.remove(taskId);
        }
    }

    /**
     * Clears the pause and releases the worker if it is blocked in awaitCompletion.
     */
    public void resume() {
        paused.set(false);
        releaseDone();
    }

    /**
     * Releases the worker waiting in requestPermission. Calling it when no wait is active still
     * uses up the single grant, so no later item will prompt.
     */
    public void grantPermission() {
        grantLatch.countDown();
    }

    /**
     * Each hook does nothing by default, so callers override only the ones they need; the runner
     * calls all of them on the main thread.
     */
    public static abstract class ResultListener {
        public void onPathsChecked(List<String> passed, List<String> notPassed) {
        }

        public void onItemsChecked(List<FileItem> passed, List<FileItem> notPassed) {
        }

        public void onItemResult(int pos, FileItem item, boolean isPass) {
        }
    }
}
