/*
 * Shows a full-screen slide show. initViews builds a SlideShowView in code, gives it a
 * MediaThumbnailLoader as its data source and makes it the content view.
 */
package photo.view.hd.gallery.activity;

import android.os.Bundle;
import android.view.View;

import app.media.loader.MediaThumbnailLoader;

import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.view.SlideShowView;

public class SlideShowActivity extends BaseActivity {

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        SlideShowView slideShowView = new SlideShowView(this);
        slideShowView.setDataSource(new MediaThumbnailLoader());
        setContentView(slideShowView);
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is used here, because the content view is supplied in initViews.
        return 0;
    }
}
