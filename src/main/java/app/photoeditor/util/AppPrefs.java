/*
 * Holds app-wide settings in one eagerly created instance. The remote data JSON, its version code
 * and the last request time live in the default SharedPreferences, while the save path is kept
 * only in memory and is lost when the process ends. initPreferences must run before any preference
 * getter or setter, since the field stays null until then.
 */
package app.photoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * App 级轻量配置持久化（SharedPreferences 的薄封装）。
 * 保存远程数据、数据版本、上次请求时间；保存路径只保存在内存中。
 * 单例模式。
 */
public class AppPrefs {
    private static final AppPrefs instance = new AppPrefs();
    private SharedPreferences preferences;
    private String savePath;

    private AppPrefs() {}

    public static AppPrefs getInstance() {
        return instance;
    }

    public String getDataJson() {
        // Returns the string "0" when nothing is stored, the same default as the version code.
        return preferences.getString("data_json", "0");
    }

    public void setDataJson(String json) {
        preferences.edit().putString("data_json", json).apply();
    }

    public String getDataVersionCode() {
        return preferences.getString("data_version_code", "0");
    }

    public void setDataVersionCode(String code) {
        preferences.edit().putString("data_version_code", code).apply();
    }

    public long getLastRequestTime() {
        return preferences.getLong("last_request_time", 0);
    }

    public void updateRequestTime() {
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // getLastRequestTime sees the new time immediately.
        preferences.edit().putLong("last_request_time", System.currentTimeMillis()).apply();
    }

    public String getSavePath() {
        // A null or empty path falls back to the Pictures folder under the external storage root,
        // i.e. root + "/Pictures".
        if (TextUtils.isEmpty(savePath)) {
            return MediaStoreHelper.externalStorageRoot.concat("/Pictures");
        }
        return savePath;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    public void initPreferences(Context context) {
        // Only the first call's context is used; later calls keep the existing preferences.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public int getDefaultWidth() {
        return 960;
    }

    public int getDefaultHeight() {
        return 1080;
    }

    public int getDefaultMode() {
        return 0;
    }
}
