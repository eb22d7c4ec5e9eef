package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.media.loader.MediaDbManager;
import app.media.loader.MediaScanner;
import d.b.a.a.b.concurrent.ExecutorProvider;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.GroupEntity;

/** What the screens' tests share: media on the device, the app's sync, waiting for its workers. */
final class Screens {

    static final long DAY = 24L * 60 * 60 * 1000;

    private Screens() {
    }

    /**
     * Robolectric keeps a class's statics from one test to the next, while the app's files, database
     * and context are new in each: the app's singletons start over as in a new process.
     */
    static void freshProcess() {
        app.gallery.browser.GalleryDriver.forgetMediaSingletons();
        reset(app.gallery.media.MediaSetManager.class, "instance", null);
        reset(app.gallery.media.MediaSetLoader.class, "instance", null);
        reset(app.gallery.touch.MainThreadPoster.class, "instance", null);
        reset(photo.view.hd.gallery.tool.UiUtils.class, "lastClickTime", -60_000L);
        try {
            // the screens an earlier test left open are no longer live
            java.lang.reflect.Field live = lib.common.locale.AppRestarter.class.getDeclaredField("activities");
            live.setAccessible(true);
            ((java.util.Map<?, ?>) live.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap after a pause: the preview drops a tap that comes within 500 ms (wall clock) of the last. */
    static void tap(android.view.View view) {
        reset(photo.view.hd.gallery.tool.UiUtils.class, "lastClickTime", -60_000L);
        assertTrue(view.performClick());
    }

    private static void reset(Class<?> owner, String field, Object value) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A picture at external storage / path, last changed at time. */
    static File picture(String path, int color, long time) {
        File file = TestMedia.picture(path, color);
        file.setLastModified(time);
        return file;
    }

    /** The media provider stand-in indexes the pictures and the app's sync copies them into its database. */
    static void sync() {
        TestMedia.installProvider();
        MediaScanner.getInstance().startLoad();
        waitFor(ExecutorProvider.getSerialExecutor());
    }

    /** Runs the IO worker's queue, then the main looper, twice (work posted back may queue more). */
    static void idle() {
        for (int i = 0; i < 2; i++) {
            waitFor(ExecutorProvider.getIoExecutor());
            ShadowLooper.idleMainLooper();
        }
    }

    private static void waitFor(Executor executor) {
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        try {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** An activity of the app on screen, so the screens do not send a cold start to the welcome screen. */
    static void appStarted() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    static GroupEntity album(String name) {
        for (GroupEntity group : MediaDbManager.getInstance().getBucketGroups()) {
            if (name.equals(group.getBucketName())) {
                return group;
            }
        }
        throw new AssertionError("no album " + name);
    }

    /** Lets the file tasks' own threads and the main looper run until done() holds (at most 20 s). */
    static void waitUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static void idleMain() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
