package com.lb.library;

/**
 * A process-wide flag: true once the one-time start-up work (ads, analytics) has run.
 */
public class AppStatus {

    private static final AppStatus instance = new AppStatus();

    private volatile boolean initialized;

    public static AppStatus getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
