package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.loader.MediaDbManager;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.view.SlideShowView;
import photo.view.hd.gallery.view.SlideView;

/** Issue 8, job 5: the slideshow screen shows pictures from the device at random. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    private List<MediaItem> items;

    @Before
    public void threePictures() {
        Screens.freshProcess();
        long now = System.currentTimeMillis();
        Screens.picture("Pictures/Trip/a.jpg", Color.RED, now);
        Screens.picture("Pictures/Trip/b.jpg", Color.GREEN, now - 60_000);
        Screens.picture("Pictures/Trip/c.jpg", Color.BLUE, now - 120_000);
        Screens.sync();
        items = MediaDbManager.getInstance().getGroupedItems(Screens.album("Trip")).get(0).getItems();
        Screens.appStarted();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void theSlideshowScreenShowsPicturesAtRandom() {
        AppConfig.spanCount = 1;
        Screens.idleMain();
        Activity screen = Robolectric.buildActivity(SlideShowActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        View content = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof SlideShowView);
        SlideShowView show = (SlideShowView) content;
        for (int i = 0; i < 4; i++) {
            Screens.idle();
            idleFor(2_100);
        }
        Screens.idle();
        assertTrue(show.getShownCount() >= 2);
        assertTrue(show.getCurrentBitmap() != null);
    }
}
