package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the SD-card permission flow: the granted document tree and how often the user
 * was guided to grant it. init must run first (TaskManager.init does it).
 */
public class SettingsManager {

    private static final String PREFS_NAME = "file_task_settings";
    private static final String KEY_TREE_URI = "sd_card_tree_uri";
    private static final String KEY_GUIDE_COUNT = "guide_count";
    private static final String KEY_SHOW_DIALOG = "show_dialog";

    private static SettingsManager instance;
    private SharedPreferences prefs;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The granted SD-card tree as its encoded document id, e.g. "ABCD-1234%3A" for the whole card.
     * Empty until ActivityAccredit has stored a grant.
     */
    public String getTreeUri() {
        return prefs.getString(KEY_TREE_URI, "");
    }

    public void setTreeUri(String treeUri) {
        prefs.edit().putString(KEY_TREE_URI, treeUri).apply();
    }

    public int getGuideCount() {
        return prefs.getInt(KEY_GUIDE_COUNT, 0);
    }

    public void setGuideCount(int count) {
        prefs.edit().putInt(KEY_GUIDE_COUNT, count).apply();
    }

    /**
     * False once the user chose not to see the permission prompt again.
     */
    public boolean shouldShowDialog() {
        return prefs.getBoolean(KEY_SHOW_DIALOG, true);
    }

    public void setShowDialog(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_DIALOG, show).apply();
    }
}
