package com.lb.library;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no context of its own (settings, databases,
 * formatters). Set by AndroidUtil.init and TaskManager.init early in MyApplication.onCreate.
 */
public class AppContextHolder {

    private static final AppContextHolder instance = new AppContextHolder();

    private Context context;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    /**
     * Keeps the application context, never the activity passed in.
     */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Context getContext() {
        return context;
    }

    public Application getApplication() {
        return (Application) context;
    }
}
