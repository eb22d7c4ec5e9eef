// Stand-in for the advertising SDK's request for the interstitial shown after the welcome screen.
package com.prisario.adv.request;

import android.app.Activity;

public class MainAdRequest extends AdRequest {

    public MainAdRequest(Activity activity) {
        super(activity);
    }
}
