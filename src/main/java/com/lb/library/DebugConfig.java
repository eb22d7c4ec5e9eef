package com.lb.library;

public class DebugConfig {

    /**
     * Debug switches (ad test mode). Off in the shipped app.
     */
    public static boolean debug = false;
}
