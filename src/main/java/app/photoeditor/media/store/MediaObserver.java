package app.photoeditor.media.store;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the media store. A change is passed on to the listener at once while the screen is
 * active; while paused (or with no listener) it is remembered, and isChanged() reports it once.
 */
public class MediaObserver extends ContentObserver {
    private OnChangeListener listener;
    private boolean paused;
    private boolean changed;

    public interface OnChangeListener {
        void onChange();
    }

    public MediaObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (paused || listener == null) {
            changed = true;
        } else {
            listener.onChange();
        }
    }

    public void pause() {
        paused = true;
    }

    /**
     * Leaves a change seen while paused for isChanged().
     */
    public void resume() {
        paused = false;
    }

    /**
     * Whether a change came while paused (or unheard) since the last call.
     */
    public boolean isChanged() {
        boolean result = changed;
        changed = false;
        return result;
    }
}
