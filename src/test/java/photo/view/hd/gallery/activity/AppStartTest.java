/*
 * Checks the jobs of the app's start on the Robolectric application, which must be MyApplication.
 * These are: onCreate loading stored settings into the static AppConfig fields and creating
 * folders; WelcomeActivity's delayed hand-off to MainActivity, or its settings dialog when storage
 * is denied; other screens sending a cold start through WelcomeActivity; and relocking the private
 * area after time in the background. Each test grants or denies storage on the shadow application
 * before it builds a screen. Main-looper time is moved on by hand, so delays and background gaps
 * are exact.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.gallery.touch.MainThreadPoster;
import app.gallery.touch.Supplier;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.GalleryFolders;

/** Start-up, welcome, cold-start redirect and relock: the jobs of the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Robolectric's application for this test. The permission grants and denials go to its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startUpLoadsStoredSettingsAndMakesFolders() {
        assertTrue(app instanceof MyApplication);
        // The settings are stored before onCreate is called, so the assertions show what onCreate
        // loads from storage into AppConfig.
        AppSettings.getInstance().setSlideTime("7");
        AppSettings.getInstance().setLockImmediately(true);
        // Storage must be mounted for onCreate to create the default image file and DCIM/Video.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ((MyApplication) app).onCreate();
        assertEquals(7, AppConfig.spanCount);
        assertTrue(AppConfig.lockImmediately);
        assertTrue(new File(GalleryFolders.defaultImagePath).isFile());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Video").isDirectory());
    }

    @Test
    public void welcomeOpensMainAfterItsDelayWhenStorageIsGranted() {
        grantStorage();
        // A VIEW intent with a file Uri, so the test can check that the action and data are
        // carried over to MainActivity.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.jpg"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Nothing has started right after setup, because the hand-off waits for a delay.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Moving the main looper on by 1.6 s runs every task due in that window, including the
        // delayed start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, main.getAction());
        assertEquals(launch.getData(), main.getData());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void welcomeShowsSettingsDialogAndFinishesWhenStorageStaysDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The result for request code 2000 is delivered by hand with both permissions denied, as
        // the system would send it after the prompt. Idling then lets the dialog show.
        welcome.onRequestPermissionsResult(2000, BaseActivity.STORAGE_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The positive button opens the app's details settings for a result. A RESULT_CANCELED
        // reply, with storage still denied, must finish the welcome screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(welcome).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(welcome.isFinishing());
        // Drains every remaining started intent. Intents without a component, such as the settings
        // one, pass; any intent aimed at MainActivity fails the test.
        for (Intent started; (started = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !MainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void coldStartOfAnotherScreenGoesThroughWelcome() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/b.jpg"));
        // Only create() is run, and it is enough: the screen redirects to WelcomeActivity with the
        // same action and data, then finishes.
        AlbumImageActivity screen = Robolectric.buildActivity(AlbumImageActivity.class, view).create().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(view.getData(), next.getData());
        assertTrue(screen.isFinishing());
    }

    /**
     * An Otto subscriber that records each Supplier event posted through MainThreadPoster, so the
     * test can count the relock notices.
     */
    public static class Relocks {
        final List<Supplier> events = new ArrayList<>();

        @Subscribe
        public void onLock(Supplier event) {
            events.add(event);
        }
    }

    @Test
    public void relockAfterMoreThanAMinuteInTheBackground() {
        // Storage not granted: the welcome screen waits for it and stays open while the app goes
        // to the background and back.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both the stored setting and the static field are set to false, so the one-minute rule
        // applies instead of locking at once.
        AppSettings.getInstance().setLockImmediately(false);
        AppConfig.lockImmediately = false;
        Relocks relocks = new Relocks();
        // Registered before the screen is built and unregistered in the finally block, so later
        // tests never deliver events to it.
        MainThreadPoster.getInstance().register(relocks);
        try {
            ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
            // Unlocked by hand after setup, so that each background round trip shows whether it
            // relocked.
            AppConfig.privacyUnlocked = true;
            controller.pause().stop();
            // 30 s in the background is under a minute, so the app stays unlocked and posts no
            // event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            controller.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("back after 30 s stays unlocked", AppConfig.privacyUnlocked);
            assertTrue(relocks.events.isEmpty());

            controller.pause().stop();
            // 61 s is past the minute, so the app locks again and posts exactly one Supplier
            // event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            controller.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(AppConfig.privacyUnlocked);
            assertEquals(1, relocks.events.size());

            // With lockImmediately on, even a 10 ms gap relocks.
            AppConfig.lockImmediately = true;
            AppConfig.privacyUnlocked = true;
            controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            controller.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("lock immediately: any gap relocks", AppConfig.privacyUnlocked);
        } finally {
            MainThreadPoster.getInstance().unregister(relocks);
        }
    }
}
