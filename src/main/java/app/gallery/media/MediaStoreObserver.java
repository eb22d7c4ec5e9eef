/*
 * Answers change notifications by reloading media through MediaScanner on the main thread, with a
 * delay: each change cancels any pending reload and schedules a new one.
 */
package app.gallery.media;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.media.loader.MediaScanner;

public class MediaStoreObserver extends ContentObserver {
    private Handler refreshHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            MediaScanner.getInstance().startLoad();
            lastChangeTime=System.currentTimeMillis();
        }
    };
    public MediaStoreObserver() {
        super(null);

    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            refreshHandler.removeMessages(1);
            long now=System.currentTimeMillis();
            // Reload at least 3 s after the latest change and 6 s after the last reload.
            long start=Math.max(3000L,6000L-(now-lastChangeTime));
            // For example, a change 1 s after a reload waits 5 s, one 10 s after waits 3 s, and
            // the first change waits 3 s because lastChangeTime starts at 0.
            refreshHandler.sendEmptyMessageDelayed(1,start);
        }
    }
     private long lastChangeTime;
}
