// Stand-in for the advertising SDK's request for the interstitial shown before a feature
// (editor, collage) opens.
package com.prisario.adv.request;

import android.app.Activity;

public class FeatureAdRequest extends AdRequest {

    private final String group;
    private final String placement;
    private int frequency;

    public FeatureAdRequest(Activity activity, String group, String placement) {
        super(activity);
        this.group = group;
        this.placement = placement;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public FeatureAdRequest withCallback(Runnable callback) {
        setCallback(callback);
        return this;
    }
}
