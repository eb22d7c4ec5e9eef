// Stand-in for the advertising SDK's ad manager. No ad is loaded or shown: show() runs the
// request's callback at once on the main thread, as the real SDK does after an ad is closed.
package com.prisario.adv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.prisario.adv.request.AdRequest;

public class AdManager {

    private static final AdManager instance = new AdManager();

    private boolean externalLaunch;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void preload(Context context) {
    }

    public void init(Context context, AdConfig config) {
    }

    public void registerAds(String... slots) {
    }

    public void enableDebug() {
    }

    public void release(Context context) {
    }

    /**
     * Runs the request's callback at once: on the calling thread when that is the main thread,
     * otherwise posted to it.
     */
    public void show(String slot, AdRequest request) {
        final Runnable callback = request.getCallback();
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
        } else {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    public void showBanner(Activity activity, ViewGroup container) {
    }

    public void setExternalLaunch(boolean externalLaunch) {
        this.externalLaunch = externalLaunch;
    }

    public boolean isExternalLaunch() {
        return externalLaunch;
    }
}
