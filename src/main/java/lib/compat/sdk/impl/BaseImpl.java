package lib.compat.sdk.impl;

import android.content.Context;

/**
 * Start-up setup for one range of API levels; WindowCompat picks the newest one the device runs.
 * Below API 21 there is nothing to set up.
 */
public class BaseImpl {

    public void apply(Context context) {
    }
}
