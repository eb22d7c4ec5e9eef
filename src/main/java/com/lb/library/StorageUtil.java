/*
 * Lists the device's storage roots and reads the free bytes of a volume; a path from
 * getStoragePaths can be passed to getStorageInfo.
 */
package com.lb.library;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    /**
     * Plain holder for one volume's root path and its free bytes, filled by getStorageInfo.
     */
    public static class StorageInfo {
        public String path;
        /**
         * Free bytes on the volume.
         */
        public long size;
    }

    /**
     * The mounted storage roots: index 0 the phone's shared storage, then removable volumes (an
     * SD card), each taken from the app's external files folder cut at "/Android/".
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // The primary shared storage always goes in first, so the list is never empty.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/");
                // Folders without "/Android/", or with it at index 0, are skipped; e.g.
                // "/storage/ABCD-1234/Android/data/x/files" is cut to "/storage/ABCD-1234".
                if (index <= 0) {
                    continue;
                }
                path = path.substring(0, index);
                // contains drops a root that is already listed (the primary one comes back from
                // getExternalFilesDirs too), and volumes that are not mounted are left out.
                if (!paths.contains(path)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        info.path = path;
        try {
            StatFs statFs = new StatFs(path);
            info.size = statFs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            info.size = 0;
        }
        return info;
    }
}
