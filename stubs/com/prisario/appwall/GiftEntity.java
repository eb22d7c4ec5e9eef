// Stand-in for the app wall SDK's gift entry (an app offered on the wall).
package com.prisario.appwall;

public class GiftEntity {

    private String title;
    private String iconPath;
    private String category;
    private boolean available;
    private boolean installed;

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getCategory() {
        return category;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isInstalled() {
        return installed;
    }
}
