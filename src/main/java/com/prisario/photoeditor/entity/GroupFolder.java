package com.prisario.photoeditor.entity;

import java.util.List;

/**
 * A sticker or background group as a list shows it: title, cover, the pictures (local files, or
 * remote urls while not downloaded; null for a placeholder with no catalogue yet) and, when it
 * still needs downloading, its index in the catalogue.
 */
public class GroupFolder {
    private String folderName;
    private String bgPath;
    private List<String> imagePaths;
    private boolean needDownload;
    private int needDownloadIndex;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public int getNeedDownloadIndex() {
        return needDownloadIndex;
    }

    public void setNeedDownloadIndex(int needDownloadIndex) {
        this.needDownloadIndex = needDownloadIndex;
    }
}
