package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities. The app counts as started once one of its activities has been
 * resumed, and stops counting as started when no activity is left. Listeners hear 1 when the
 * first activity becomes visible and 0 when the last one stops being visible.
 */
public class AppStateTracker implements Application.ActivityLifecycleCallbacks {

    public interface AppStateListener {
        void onAppStateChanged(int state);
    }

    private static final AppStateTracker instance = new AppStateTracker();

    private final List<AppStateListener> listeners = new ArrayList<>();
    private Application application;
    private int createdCount;
    private int startedCount;
    private boolean appStarted;

    public static AppStateTracker getInstance() {
        return instance;
    }

    /**
     * Registers once per application; later calls with the same one (every activity calls this) do
     * nothing. A new application object is a new start of the app: the counts and listeners start
     * over.
     */
    public synchronized void init(Application application) {
        if (application != null && this.application != application) {
            if (this.application != null) {
                this.application.unregisterActivityLifecycleCallbacks(this);
                listeners.clear();
                createdCount = startedCount = 0;
                appStarted = false;
            }
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isAppStarted() {
        return appStarted;
    }

    public void addListener(AppStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyState(int state) {
        for (AppStateListener listener : new ArrayList<>(listeners)) {
            listener.onAppStateChanged(state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            notifyState(1);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        appStarted = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                notifyState(0);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (createdCount > 0) {
            createdCount--;
        }
        if (createdCount == 0) {
            appStarted = false;
        }
    }
}
