// Stand-in for the advertising SDK's request base: the activity, the loading flag and the
// callback that AdManager.show runs.
package com.prisario.adv.request;

import android.app.Activity;

public abstract class AdRequest {

    protected final Activity activity;
    private boolean showLoading;
    private Runnable callback;

    protected AdRequest(Activity activity) {
        this.activity = activity;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public Runnable getCallback() {
        return callback;
    }
}
