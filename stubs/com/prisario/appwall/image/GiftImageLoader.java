// Stand-in for the app wall SDK's icon loader. Nothing is downloaded: the placeholder is shown.
package com.prisario.appwall.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GiftImageLoader {

    public static void load(ImageView imageView, String url, Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
    }
}
