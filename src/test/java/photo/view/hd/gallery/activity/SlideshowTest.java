package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import app.media.loader.MediaDbManager;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.view.SlideShowView;
import photo.view.hd.gallery.view.SlideView;

/**
 * The preview's slideshow (as an album's menu starts it) moves on at the set interval,
 * and with auto-play on the preview starts it by itself after the set time. The slideshow
 * screen shows pictures from the device at random.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    private List<MediaItem> items;
    private int spanCount, maxSelection;
    private boolean autoSlideshow;

    @Before
    public void threePictures() {
        spanCount = AppConfig.spanCount;
        maxSelection = AppConfig.maxSelection;
        autoSlideshow = AppConfig.autoSlideshow;
        Screens.freshProcess();
        long now = System.currentTimeMillis();
        Screens.picture("Pictures/Trip/a.jpg", Color.RED, now);
        Screens.picture("Pictures/Trip/b.jpg", Color.GREEN, now - 60_000);
        Screens.picture("Pictures/Trip/c.jpg", Color.BLUE, now - 120_000);
        Screens.sync();
        // as on a device, the screen goes off after a minute
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 60_000);
        items = MediaDbManager.getInstance().getGroupedItems(Screens.album("Trip")).get(0).getItems();
        Screens.appStarted();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        AppConfig.spanCount = spanCount;
        AppConfig.maxSelection = maxSelection;
        AppConfig.autoSlideshow = autoSlideshow;
        ShadowChoreographer.setPaused(false);
        Screens.freshProcess();
    }

    /**
     * The show's animations chain without end. Robolectric's choreographer moves the clock on by
     * itself at each frame, so the main looper would never run dry: here a frame comes only when
     * the test moves the clock. An animation moves on one frame delay a frame, so the test moves
     * the clock one frame delay at a time.
     */
    private static PhotoPreviewActivity open(Intent intent) {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void anAlbumsSlideshowMovesOnEverySpanCountSeconds() {
        AppConfig.spanCount = 5;
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPreviewActivity.startSlideShow(album, items, Screens.album("Trip"));
        PhotoPreviewActivity preview = open(shadowOf(album).getNextStartedActivity());
        SlideView show = preview.findViewById(R.id.imagePager_SlideView);
        assertEquals(View.VISIBLE, show.getVisibility());

        // frame by frame: when a picture comes on top and starts its show, and which one it is
        long start = SystemClock.uptimeMillis();
        List<Integer> shown = new ArrayList<>();
        List<Long> at = new ArrayList<>();
        long started = -1;
        while (shown.size() < 3 && SystemClock.uptimeMillis() - start < 12_000) {
            idleFor(ShadowChoreographer.getFrameDelay().toMillis());
            Animation playing = show.getChildAt(show.getChildCount() - 1).getAnimation();
            if (playing != null && playing.hasStarted() && playing.getStartTime() != started) {
                started = playing.getStartTime();
                shown.add(items.indexOf(show.getIndex()));
                at.add(SystemClock.uptimeMillis() - start);
            }
        }
        assertEquals(Arrays.asList(0, 1, 2), shown);
        assertEquals(at.toString(), 5_000, at.get(1) - at.get(0), 50);
        assertEquals(at.toString(), 5_000, at.get(2) - at.get(1), 50);

        // leaving the show, the preview stays on the picture last shown
        preview.onBackPressed();
        assertEquals(View.GONE, show.getVisibility());
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.preview_view_pager)).getCurrentItem());
    }

    @Test
    public void withAutoPlayOnThePreviewStartsTheShowAfterTheSetTime() {
        AppConfig.autoSlideshow = true;
        AppConfig.maxSelection = 3;
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPreviewActivity.startPreview(album, items, null, 1);
        long opened = SystemClock.uptimeMillis();
        PhotoPreviewActivity preview = open(shadowOf(album).getNextStartedActivity());
        View show = preview.findViewById(R.id.imagePager_SlideView);

        idleFor(opened + 2_900 - SystemClock.uptimeMillis());
        assertEquals(View.GONE, show.getVisibility());
        idleFor(200);
        assertEquals(View.VISIBLE, show.getVisibility());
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSlideshowScreenShowsAPictureDecodedFromItsFile() {
        Screens.idleMain();
        Activity screen = Robolectric.buildActivity(SlideShowActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        SlideShowView show = (SlideShowView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Screens.idle();
        assertEquals(1, show.getShownCount());
        Bitmap shown = show.getCurrentBitmap();
        assertTrue(shown != null && shown.getWidth() > 0 && shown.getHeight() > 0);
    }
}
