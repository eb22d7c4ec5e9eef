package app.media.loader;

import android.content.Context;
import android.os.Environment;

import app.media.cache.DiskCache;
import photo.view.hd.gallery.tool.MiscUtils;

/**
 * The local media source of the album grid: pictures on the device, their thumbnail caches and
 * the folder that downloaded pictures are saved to.
 */
public class HashUtils implements MediaSource {

    public static final DiskCache cache = new DiskCache("local-thumbs");
    public static final DiskCache smallCache = new DiskCache("local-thumbs-small");
    public static final DiskCache largeCache = new DiskCache("local-thumbs-large");

    // pictures fetched from the web are saved here (the "download" album pinned in DCIM)
    public static String saveFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/download";

    public HashUtils(Context context) {
    }

    /**
     * Cache key of a path: its CRC-64.
     */
    public static long hash(String path) {
        return MiscUtils.crc64(path);
    }

    @Override
    public DiskCache getCache() {
        return cache;
    }

    @Override
    public void shutdown() {
        smallCache.clear();
        largeCache.clear();
    }
}
