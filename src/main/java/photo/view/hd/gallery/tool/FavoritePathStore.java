package photo.view.hd.gallery.tool;

import android.content.SharedPreferences;

import photo.view.hd.gallery.activity.base.MyApplication;

/**
 * Remembers where a favorited file came from, so that unfavorite can move it back. The key is the
 * media id followed by the file name, the value the file's parent folder before it was moved to
 * DCIM/Favorite. Kept in the preference file "favorite_path".
 */
public class FavoritePathStore {

    private static SharedPreferences getPreferences() {
        return MyApplication.instance.getSharedPreferences("favorite_path", 0);
    }

    public static void putPath(String key, String path) {
        getPreferences().edit().putString(key, path).apply();
    }

    /**
     * Returns def when nothing is stored under the key.
     */
    public static String getPath(String key, String def) {
        return getPreferences().getString(key, def);
    }
}
