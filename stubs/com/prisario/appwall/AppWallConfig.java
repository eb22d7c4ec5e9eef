// Stand-in for the app wall SDK's configuration.
package com.prisario.appwall;

public class AppWallConfig {

    private boolean debug;
    private int maxCount;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
