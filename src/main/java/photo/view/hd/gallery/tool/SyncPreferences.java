/*
 * Lazily created singleton over a private preferences file that keeps the time of the last sync
 * request.
 */
package photo.view.hd.gallery.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppContextHolder;

public class SyncPreferences {
    public static SyncPreferences instance;
    private final SharedPreferences prefs;

    private SyncPreferences() {
        prefs = AppContextHolder.getInstance().getApplication().getSharedPreferences("3dgallery_preference", Context.MODE_PRIVATE);
    }

    public static SyncPreferences getInstance() {
        // Double-checked so the lock is taken only while the instance is still missing.
        if (instance == null) {
            synchronized (SyncPreferences.class) {
                if (instance == null) {
                    instance = new SyncPreferences();
                }
            }
        }
        return instance;
    }

    public long getLastSyncTime() {
        // Returns 0 when no time was ever saved.
        return prefs.getLong("preferce_last_req_syc", 0);
    }

    public void setLastSyncTime(long lastSyncTime) {
        // apply writes to disk in the background, but later reads already see the new value.
        prefs.edit().putLong("preferce_last_req_syc", lastSyncTime).apply();
    }

}
