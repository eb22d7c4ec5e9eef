/*
 * Runs each download as one task on a pool of three threads. Each task is keyed by a tag that also
 * keys its state and its listeners, both held in shared maps guarded by the class lock. A repeat
 * request for a tag that is queued or running only adds its callback. Each task reports start,
 * progress and end by posting to the main thread for every listener then registered for the tag,
 * and it removes its own request's callback last. Files are written next to their target with a
 * .part suffix and renamed once whole.
 */
package com.prisario.photoeditor.model.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.photoeditor.util.MediaStoreHelper;

/**
 * Downloads files over HTTP on background threads: single files, whole sticker or background
 * groups (each file named by its url's hash code), and filter lookup tables by key. States: 0 not
 * downloaded, 1 queued, 2 running, 3 done. Callbacks run on the UI thread.
 */
public class DownloadManager2 {
    /**
     * The root of every downloaded file; filter tables live in its Filter folder.
     */
    public static String rootPath = MediaStoreHelper.getAppFolderPath("/.download");
    /**
     * At most three downloads run at once; further ones wait in the pool's queue with state 1.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each tag to its state; a tag that was never requested has no entry, which is read as 0.
     */
    private static final Map<String, Integer> states = new HashMap<>();
    private static final Map<String, List<DownloadCallback>> callbacks = new HashMap<>();
    /**
     * Set by cancelAll and cleared by a reset posted to the main thread; volatile so that worker
     * threads see it between reads.
     */
    private static volatile boolean cancelled;

    public static String getFilterPath(String key) {
        return rootPath + "/Filter/" + key;
    }

    /**
     * The state of a filter's lookup table.
     */
    public static synchronized int getState(String key) {
        // A table already on disk counts as done, whatever the map says.
        if (new File(getFilterPath(key)).exists()) {
            return 3;
        }
        Integer state = states.get(key);
        return state == null ? 0 : state;
    }

    /**
     * The state of a group: 3 once every file is in the folder.
     */
    public static synchronized int getDownloadState(String group, String folder, List<String> urls) {
        boolean all = true;
        for (String url : urls) {
            // Files are named by the url's hashCode, the same rule the group download uses.
            if (!new File(folder + "/" + url.hashCode()).exists()) {
                all = false;
                break;
            }
        }
        if (all) {
            return 3;
        }
        Integer state = states.get(group);
        // Without all the files, a stored 3 reads as 0, so a group whose files were removed can be
        // downloaded again.
        return state == null || state == 3 ? 0 : state;
    }

    /**
     * The callback is told about the download with this key, until clearCallback().
     */
    public static synchronized void addListener(String key, DownloadCallback callback) {
        List<DownloadCallback> list = callbacks.get(key);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(key, list);
        }
        // The same callback object is registered only once per tag, so repeated requests don't
        // tell it twice.
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    /**
     * Drops every callback; downloads still running go on.
     */
    public static synchronized void clearCallback() {
        callbacks.clear();
    }

    /**
     * Stops the downloads still to run or running, and drops the callbacks.
     */
    public static void cancelAll() {
        // The flag is set before its reset is posted, so until the main thread runs the reset, any
        // fetch loop stops at its next read.
        cancelled = true;
        clearCallback();
        handler.post(new Runnable() {
            @Override
            public void run() {
                cancelled = false;
            }
        });
    }

    /**
     * Downloads a filter's lookup table.
     */
    public static void startDownload(final String key, DownloadCallback callback) {
        List<String> urls = new ArrayList<>();
        // Filter tables come from filterUrl as key.png and are stored under the key alone, with no
        // extension.
        urls.add(DownloadUrls.filterUrl + key + ".png");
        List<String> paths = new ArrayList<>();
        paths.add(getFilterPath(key));
        run(key, urls, paths, 0, callback);
    }

    /**
     * Downloads one file. Without overwrite, a file already there counts as downloaded.
     */
    public static void download(String url, String path, boolean overwrite, DownloadCallback callback) {
        // With the file present and no overwrite, only this callback hears success, through
        // notifyFinished; the states and the registered listeners are untouched.
        if (!overwrite && new File(path).exists()) {
            notifyFinished(url, true, callback);
            return;
        }
        List<String> urls = new ArrayList<>();
        urls.add(url);
        List<String> paths = new ArrayList<>();
        paths.add(path);
        run(url, urls, paths, 0, callback);
    }

    /**
     * Downloads a group's files into the folder; totalSize (bytes) measures the progress.
     */
    public static void download(String group, List<String> urls, long totalSize, String folder, DownloadCallback callback) {
        List<String> paths = new ArrayList<>();
        for (String url : urls) {
            paths.add(folder + "/" + url.hashCode());
        }
        run(group, urls, paths, totalSize, callback);
    }

    private static void run(final String tag, final List<String> urls, final List<String> paths, final long totalSize, final DownloadCallback callback) {
        // Registering and the state check share one lock, so two requests for the same tag start
        // only one task.
        synchronized (DownloadManager2.class) {
            if (callback != null) {
                addListener(tag, callback);
            }
            Integer state = states.get(tag);
            // State 0 or 3 starts a new download, so a tag that is done can be fetched again.
            if (state != null && (state == 1 || state == 2)) {
                // Already on its way; the callback now hears about it too.
                return;
            }
            states.put(tag, 1);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                setState(tag, 2);
                post(tag, new Event() {
                    public void tell(DownloadCallback c) {
                        c.onDownloadStart(tag);
                    }
                });
                boolean success = true;
                long[] done = {0};
                // Files are fetched in order and the first failure skips the rest; done carries
                // the byte count from one file to the next.
                for (int i = 0; i < urls.size() && success; i++) {
                    success = fetch(tag, urls.get(i), paths.get(i), done, totalSize);
                }
                // A failure resets the state to 0, so the next request retries from the start.
                setState(tag, success ? 3 : 0);
                final boolean result = success;
                post(tag, new Event() {
                    public void tell(DownloadCallback c) {
                        c.onDownloadFinished(tag, result);
                    }
                });
                // The callback given with the request hears about this download only.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after the finished event, which was posted earlier to the same
                        // main-thread queue, so the request's callback hears the end before it is
                        // dropped.
                        synchronized (DownloadManager2.class) {
                            List<DownloadCallback> list = callbacks.get(tag);
                            if (list != null && callback != null) {
                                list.remove(callback);
                            }
                        }
                    }
                });
            }
        });
    }

    private static boolean fetch(final String tag, String url, String path, final long[] done, final long totalSize) {
        File file = new File(path);
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            // Parent folders are made first, because FileOutputStream does not create them.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status but 200 fails the file before anything is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The progress total is the group's totalSize when given, else this response's content
            // length, which is -1 when the server sends none. With totalSize 300000 and three
            // 100000-byte files, the second file ends at 200000 of 300000.
            final long total = totalSize > 0 ? totalSize : connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done[0] += read;
                    final long now = done[0];
                    // Each buffer read posts one progress event, so a large file posts many of
                    // them.
                    post(tag, new Event() {
                        public void tell(DownloadCallback c) {
                            c.onDownloadProgress(tag, now, total);
                        }
                    });
                }
            }
            // Renamed only when complete, so a file that exists is always whole.
            return part.renameTo(file) || (file.delete() && part.renameTo(file));
        } catch (IOException e) {
            // On an I/O error the partial file is removed, and a complete file already at the path
            // stays.
            e.printStackTrace();
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static synchronized void setState(String tag, int state) {
        states.put(tag, state);
    }

    private interface Event {
        void tell(DownloadCallback callback);
    }

    private static void post(final String tag, final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadCallback> list;
                synchronized (DownloadManager2.class) {
                    List<DownloadCallback> registered = callbacks.get(tag);
                    // Listeners are copied under the lock and told outside it, so a callback may
                    // add or clear listeners while it is told. Events for a tag whose listeners
                    // were cleared before the event runs reach no one.
                    list = registered == null ? new ArrayList<DownloadCallback>() : new ArrayList<>(registered);
                }
                for (DownloadCallback callback : list) {
                    event.tell(callback);
                }
            }
        });
    }

    private static void notifyFinished(final String tag, final boolean success, final DownloadCallback callback) {
        // Only the given callback is told, not the tag's other listeners.
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadFinished(tag, success);
            }
        });
    }
}
