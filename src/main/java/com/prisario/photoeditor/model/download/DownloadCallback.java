package com.prisario.photoeditor.model.download;

/**
 * Progress of a download, told on the UI thread. The tag is the download's key: the filter key,
 * the group name, or the url of a single file.
 */
public interface DownloadCallback {
    void onDownloadStart(String tag);

    void onDownloadFinished(String tag, boolean success);

    void onDownloadProgress(String tag, long downloaded, long total);
}
