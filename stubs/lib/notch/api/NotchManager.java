// Stand-in for the notch (display cutout) SDK. It reports no notch, at once.
package lib.notch.api;

import android.app.Activity;

public class NotchManager {

    private static final NotchManager instance = new NotchManager();

    private NotchManager() {
    }

    public static NotchManager getInstance() {
        return instance;
    }

    public void checkNotch(Activity activity, NotchScreen.NotchCallback callback) {
        callback.onResult(new NotchScreen.NotchInfo());
    }
}
