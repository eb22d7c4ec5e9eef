// Stand-in for the privacy-policy SDK's page settings: the policy text (an asset file, or a URL)
// and the page colours. PrivacyPolicyActivity shows the asset text.
package com.prisario.privacy;

import android.graphics.drawable.Drawable;

public class PrivacyPolicyConfig {

    String assetFile;
    String url;
    Drawable background;
    int titleColor;
    Drawable titleBackground;
    int textColor;
    boolean lightStatusBar;
    Drawable statusBarBackground;

    public void setAssetFile(String assetFile) {
        this.assetFile = assetFile;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleBackground(Drawable titleBackground) {
        this.titleBackground = titleBackground;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }

    public void setStatusBarBackground(Drawable statusBarBackground) {
        this.statusBarBackground = statusBarBackground;
    }
}
