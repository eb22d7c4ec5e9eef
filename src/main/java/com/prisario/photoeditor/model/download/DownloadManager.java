/*
 * Checks the catalogue with two downloads chained through callbacks. The config file is fetched
 * and its code compared with the one in AppPrefs; only a new code fetches the catalogue, after
 * which AppPrefs holds its JSON, its code and the request time. Both downloads overwrite their
 * files and report on the UI thread through DownloadManager2. A user request reports failures,
 * while a quiet one may skip the check and stays silent.
 */
package com.prisario.photoeditor.model.download;

import android.app.Activity;

import com.lb.library.FileUtil;
import com.lb.library.NetworkUtil;

import org.json.JSONObject;

import java.io.File;

import app.photo.editor.R;
import app.photoeditor.util.AppPrefs;

/**
 * Keeps the sticker and background catalogue current: a small config file tells the catalogue's
 * version ("code"); when it differs from the stored one, the catalogue is downloaded and stored
 * with its version and the time. The listener is told on the UI thread.
 */
public class DownloadManager {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;

    public interface DownloadListener {
        void onSuccess();

        void onFailure(int stringResId);
    }

    /**
     * A quiet request (userInitiated false) asks only when the last request is more than a day
     * old, and reports no failure.
     */
    public static void requestData(final Activity activity, final DownloadListener listener, final boolean userInitiated) {
        long last = AppPrefs.getInstance().getLastRequestTime();
        // A stored time of 0 means no request has succeeded yet, so a quiet request goes ahead.
        if (!userInitiated && last != 0 && System.currentTimeMillis() - last < DAY) {
            return;
        }
        if (!NetworkUtil.isConnected(activity)) {
            if (userInitiated) {
                listener.onFailure(R.string.network_error);
            }
            return;
        }
        DownloadManager2.download(DownloadUrls.configUrl, DownloadUrls.configPath, true, new DownloadCallback() {
            @Override
            public void onDownloadStart(String tag) {
            }

            @Override
            public void onDownloadFinished(String tag, boolean success) {
                String code = null;
                if (success) {
                    try {
                        // A missing file, bad JSON or no code key leaves code null, and that
                        // counts as a failure.
                        code = new JSONObject(FileUtil.readString(new File(DownloadUrls.configPath))).getString("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (code == null) {
                    fail(activity, listener, userInitiated);
                } else if (code.equals(AppPrefs.getInstance().getDataVersionCode())) {
                    // An unchanged code only refreshes the request time, which keeps quiet
                    // requests away for another day.
                    AppPrefs.getInstance().updateRequestTime();
                    listener.onSuccess();
                } else {
                    downloadData(activity, listener, userInitiated, code);
                }
            }

            @Override
            public void onDownloadProgress(String tag, long downloaded, long total) {
            }
        });
    }

    private static void downloadData(final Activity activity, final DownloadListener listener, final boolean userInitiated, final String code) {
        DownloadManager2.download(DownloadUrls.dataUrl, DownloadUrls.dataPath, true, new DownloadCallback() {
            @Override
            public void onDownloadStart(String tag) {
            }

            @Override
            public void onDownloadFinished(String tag, boolean success) {
                // An unreadable or empty catalogue is a failure, and the stored JSON, code and
                // time stay as they were.
                String json = success ? FileUtil.readString(new File(DownloadUrls.dataPath)) : null;
                if (json == null || json.isEmpty()) {
                    fail(activity, listener, userInitiated);
                    return;
                }
                // The code is stored together with the JSON it came with, so the next check
                // compares against this catalogue.
                AppPrefs.getInstance().setDataJson(json);
                AppPrefs.getInstance().setDataVersionCode(code);
                AppPrefs.getInstance().updateRequestTime();
                listener.onSuccess();
            }

            @Override
            public void onDownloadProgress(String tag, long downloaded, long total) {
            }
        });
    }

    private static void fail(Activity activity, DownloadListener listener, boolean userInitiated) {
        // Quiet requests report no failure, and neither does an activity that is finishing.
        if (userInitiated && !activity.isFinishing()) {
            listener.onFailure(R.string.network_error);
        }
    }
}
