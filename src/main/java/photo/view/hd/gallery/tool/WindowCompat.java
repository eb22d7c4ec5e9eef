/*
 * Applies window setup once, choosing the Api24Impl, Api21Impl or BaseImpl variant from the
 * running API level and calling its apply method on the given context.
 */
package photo.view.hd.gallery.tool;

import android.content.Context;
import android.os.Build;

import lib.compat.sdk.impl.Api21Impl;
import lib.compat.sdk.impl.Api24Impl;
import lib.compat.sdk.impl.BaseImpl;

public class WindowCompat {

    // Picks the implementation matching the running API level.
    public static void initForSdk(Context context) {
        int i = Build.VERSION.SDK_INT;
        (i >= 24 ? new Api24Impl() : i >= 21 ? new Api21Impl() : new BaseImpl()).apply(context);
    }
}
