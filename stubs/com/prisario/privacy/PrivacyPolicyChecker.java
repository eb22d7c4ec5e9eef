// Stand-in for the privacy-policy consent SDK. Consent is never asked for: needShow is false,
// and show() reports consent at once.
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;

public class PrivacyPolicyChecker {

    public static boolean needShow(Context context) {
        return false;
    }

    public static void show(Activity activity, boolean cancelable, int themeColor, PrivacyPolicyCallback callback) {
        callback.onAgreed();
    }
}
