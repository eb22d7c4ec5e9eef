package app.gallery.touch;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls to i that arrive off the main thread are re-posted to the main looper, so super.i only
 * ever runs on the main thread.
 */
public class MainThreadPoster extends c.e.a.b_2 {

    private static MainThreadPoster instance;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadPoster() {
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
    public void i(final Object obj) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadPoster.getInstance().i(obj);
                }
            });
        } else {
            super.i(obj);
        }
    }
}
