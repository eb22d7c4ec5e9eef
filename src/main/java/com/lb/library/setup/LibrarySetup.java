package com.lb.library.setup;

/**
 * Start-up hook of the library. Its parts set themselves up on first use (the context comes from
 * AndroidUtil.init), so there is nothing left to prepare here.
 */
public class LibrarySetup {

    public static void init() {
    }
}
