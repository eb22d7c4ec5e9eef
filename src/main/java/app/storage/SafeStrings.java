package app.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Small string and path helpers of the file tasks: storage roots, logging, and the coding of
 * hidden file names.
 */
public class SafeStrings {

    private static final String TAG = "quinn_" + SafeStrings.class.getSimpleName();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Codes a file name for the private album and back. Encoding writes the UTF-8 bytes of the
     * name as lower-case hex digits, so the coded name has no dot (no extension, which keeps the
     * media scanner away) and survives case-insensitive storage. "a.jpg" becomes "612e6a7067".
     * Decoding returns null when the name is not such a code.
     */
    public static String convertName(String name, boolean encode) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (encode) {
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            char[] chars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
                chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
            }
            return new String(chars);
        }
        if (name.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[name.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(name.charAt(i * 2), 16);
            int low = Character.digit(name.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Index 0 is the primary external storage, the others are removable volumes (SD cards), each
     * cut from its app-specific folder at "/Android/".
     */
    public static List<String> getRootPaths(Context context) {
        List<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] == null) {
                    continue;
                }
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/");
                if (index > 0) {
                    path = path.substring(0, index);
                }
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    public static List<String> getStoragePaths(Context context) {
        return getRootPaths(context);
    }

    public static boolean isStorageAccessible() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logResult(boolean result) {
        Log.d(TAG, "--->>> 操作结果：" + result);
    }

    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
