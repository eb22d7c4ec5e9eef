/*
 * Shows short or long toasts from a string resource or from text, and each overload ends in the
 * four-argument show.
 */
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, int resId) {
        // The resource id is resolved through the passed context before the toast is built.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Any duration other than Toast.LENGTH_LONG shows a short toast.
     */
    public static void show(Context context, String text, int duration) {
        // The application context is used, so the toast never refers to the Activity passed in.
        Toast.makeText(context.getApplicationContext(), text,
                duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
