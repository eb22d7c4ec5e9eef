package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {

    /**
     * Keeps the application context for the rest of the library. The number is passed through
     * unchanged by the caller; nothing is checked here.
     */
    public static void init(Context context, int key) {
        AppContextHolder.getInstance().init(context);
    }

    public static void start(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
