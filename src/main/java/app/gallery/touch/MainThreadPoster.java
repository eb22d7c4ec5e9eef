package app.gallery.touch;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Calls to post that arrive off the main thread are re-posted to the main looper, so super.post
 * only ever runs on the main thread.
 */
public class MainThreadPoster extends Bus {

    private static MainThreadPoster instance;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Objects now registered; the bus throws on a second register or a stray unregister. */
    private final Set<Object> registered = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    private MainThreadPoster() {
        super(ThreadEnforcer.ANY);
    }

    public static MainThreadPoster getInstance() {
        if (instance == null) {
            synchronized (MainThreadPoster.class) {
                if (instance == null) {
                    instance = new MainThreadPoster();
                }
            }
        }
        return instance;
    }

    @Override
    public void register(Object object) {
        if (registered.add(object)) {
            super.register(object);
        }
    }

    @Override
    public void unregister(Object object) {
        if (registered.remove(object)) {
            super.unregister(object);
        }
    }

    @Override
    public void post(final Object obj) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadPoster.getInstance().post(obj);
                }
            });
        } else {
            super.post(obj);
        }
    }
}
