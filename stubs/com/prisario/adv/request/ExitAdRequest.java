// Stand-in for the advertising SDK's request for the interstitial shown on leaving the app.
package com.prisario.adv.request;

import android.app.Activity;

public class ExitAdRequest extends AdRequest {

    private boolean cancelable = true;

    public ExitAdRequest(Activity activity) {
        super(activity);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
