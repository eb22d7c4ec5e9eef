/*
 * Computes the byte size of a file, or recursively of a whole directory tree, and renders it as
 * text with two decimals and a B, KB, MB or GB suffix. getFileSizeText picks the file or the
 * directory route. An exception anywhere in the walk is logged and leaves the size at 0, which
 * formats as "0B".
 */
package photo.view.hd.gallery.tool;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileSizeUtils {


    private static String formatFileSize(long fileS) {
        // The unit is the first power of 1024 that the size stays under. For example, 1536 bytes
        // gives 1536/1024 = 1.5 and prints "1.50KB", and 512 bytes prints "512.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String wrongSize = "0B";
        if (fileS == 0) {
            return wrongSize;
        }
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1024 * 1024) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1024 * 1024 * 1024) {
            fileSizeString = df.format((double) fileS / (1024 * 1024)) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / (1024 * 1024 * 1024)) + "GB";
        }
        return fileSizeString;
    }

    //获取文件大小
    public static String getFileSizeText(String path){
        long s = 0;
        File file = new File(path);
        try {
            //如果是文件夹，获取文件夹大小
            if (file.isDirectory()) {
                s = getDirectoryLength(file);
            } else {
                //获取文件大小
                s = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatFileSize(s);
    }




    //获取单个文件大小
    private static long getFileLength(File f) throws IOException {
        long size = 0;
        // A non-zero length is returned directly. Only a zero length on an existing file falls
        // back to opening a stream and asking how many bytes are available.
        if (f.length() != 0) {
            return f.length();
        }
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A missing path reports 0.
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }


    //递归求取目录大小
    private static long getDirectoryLength(File dir) throws IOException {
        long size = 0;
        // listFiles may return null. That directory then counts as 0 bytes.
        File[] files = dir.listFiles();
        if (files == null) {
            return size;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size = size + getDirectoryLength(files[i]);
            } else {
                size = size + getFileLength(files[i]);
            }
        }
        return size;
    }
}
