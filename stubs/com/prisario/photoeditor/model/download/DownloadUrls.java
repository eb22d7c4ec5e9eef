package com.prisario.photoeditor.model.download;

/**
 * Stand-in for the addresses of the sticker, background and filter download server. The server
 * is the small local one in DownloadServer; its address is the setting
 * "photoeditor.download.url" (a system property), by default http://127.0.0.1:8089/.
 * Downloaded files go under DownloadManager2.rootPath.
 */
public class DownloadUrls {
    public static final String baseUrl = System.getProperty("photoeditor.download.url", "http://127.0.0.1:8089/");
    /** Group previews shown in the store list. */
    public static final String previewBaseUrl = baseUrl;
    /** The small file that tells the catalogue's version ("code"). */
    public static final String configUrl = baseUrl + "config.json";
    public static final String configPath = DownloadManager2.rootPath + "/config.json";
    /** The catalogue: sticker and background groups (DownloadBean). */
    public static final String dataUrl = baseUrl + "data.json";
    public static final String dataPath = DownloadManager2.rootPath + "/data.json";
    /** Filter lookup tables, by key: filterUrl + key + ".png". */
    public static final String filterUrl = baseUrl + "filter/";
    /** Downloaded background groups, one folder per group. */
    public static final String pathPrefix = DownloadManager2.rootPath + "/Background/";
    /** Downloaded sticker groups, one folder per group. */
    public static final String altPathPrefix = DownloadManager2.rootPath + "/Sticker/";
    /** Group covers; each file is named by its url's hash code. */
    public static final String bgCacheDir = DownloadManager2.rootPath + "/.cover/";
}
