/*
 * Drives the gallery's GL browser through GalleryDriver up to the private album's lock, then
 * checks which inputs open it. Setup stores a pattern and clears the lock flags. start() stores a
 * lock style, launches the app, sets the PIN while it runs, taps the floating menu's privacy entry
 * and waits for the matching pad. Each test then enters PINs or draws patterns, advances simulated
 * time with GalleryDriver.idle or leaveFor, and judges the result by the scene's mode and the
 * static AppConfig.privacyUnlocked flag.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.gallery.browser.GalleryDriver;
import app.gallery.browser.GridScene;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;

/**
 * The lock pads of the private album in MainActivity's GL browser: PIN (PasswordPad) and pattern
 * (PatternLockView), the 30 s lockout after five wrong tries, and the relock after a time in the
 * background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateAlbumLockTest {
    /**
     * Index of the privacy entry in the floating menu's popup, as passed to tapPopupItem.
     */
    private static final int PRIVACY = 5;
    /**
     * Values of scene.getMode() for the PIN pad, the pattern lock and the photo grid.
     */
    private static final int PIN = 4, PATTERN = 5, GRID = 1;

    /**
     * Both are set only in start(), and finish() calls app.finish(), so every test calls start()
     * before anything else.
     */
    private GalleryDriver app;
    private GridScene scene;

    @Before
    public void lockedPrivateAlbum() {
        TestMedia.picture("DCIM/Camera/red.jpg", Color.RED);
        // the cells 0, 1, 2 (top row) and 5 (middle of the right column)
        AppSettings.getInstance().setPatternSafePassword("0125");
        // AppConfig.lockImmediately is a static field that can keep its value from one test to the
        // next, so it is cleared along with the stored setting.
        AppSettings.getInstance().setLockImmediately(false);
        AppConfig.lockImmediately = false;
        // Every test begins locked, whatever an earlier test left in this static flag.
        AppConfig.privacyUnlocked = false;
    }

    @After
    public void finish() {
        app.finish();
    }

    private void start(int lockStyle) {
        // Style 1 selects the PIN pad and any other value the pattern lock, as the wait at the end
        // of this method expects.
        AppSettings.getInstance().setLockStyle(lockStyle);
        app = GalleryDriver.start();
        // the PIN is set while the app runs, as through Hide
        AppSettings.getInstance().setSafePassword("1234");
        scene = app.scene;
        app.openFloatingMenu();
        app.tapPopupItem(PRIVACY);
        app.await("the lock", () -> scene.getMode() == (lockStyle == 1 ? PIN : PATTERN));
    }

    private boolean privateAlbumOpen() {
        // The album counts as open only when all three hold: the grid mode, the scene in privacy
        // mode, and -200L as the driver's open album id.
        return scene.getMode() == GRID && scene.isPrivacyMode() && app.openAlbumId() == -200L;
    }

    @Test
    public void theRightPinOpensThePrivateAlbum() {
        start(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lock_check_password), app.padMessage());
        app.enterPin("1234");
        app.await("the private album", this::privateAlbumOpen);
        assertTrue(AppConfig.privacyUnlocked);
    }

    @Test
    public void theRightPatternOpensThePrivateAlbum() {
        start(0);
        app.drawPattern(0, 1, 2, 5);
        app.await("the private album", this::privateAlbumOpen);
        assertTrue(AppConfig.privacyUnlocked);
    }

    @Test
    public void aWrongPinOrPatternKeepsItLocked() {
        start(1);
        // The wrong entry is followed by 1100 ms of simulated time and a frame, so the pad's
        // response is drawn before the mode is read.
        app.enterPin("4321");
        GalleryDriver.idle(1100);
        app.frame();
        assertEquals(PIN, scene.getMode());
        app.enterPin("1234");
        app.await("the private album", this::privateAlbumOpen);

        // Returning home and clearing the flag by hand makes the next privacy tap meet the lock
        // again instead of entering the album directly.
        app.home();
        AppConfig.privacyUnlocked = false;
        // The style is switched while the app runs, and the next privacy tap already shows the
        // pattern lock.
        AppSettings.getInstance().setLockStyle(0);
        app.openFloatingMenu();
        app.tapPopupItem(PRIVACY);
        app.await("the pattern lock", () -> scene.getMode() == PATTERN);
        // Four cells, but not the stored 0, 1, 2, 5, so the pattern is refused.
        app.drawPattern(0, 1, 4, 7);
        GalleryDriver.idle(1100);
        app.frame();
        assertEquals(PATTERN, scene.getMode());
        app.drawPattern(0, 1, 2);
        GalleryDriver.idle(1100);
        app.frame();
        assertEquals("fewer than four points", PATTERN, scene.getMode());
        app.drawPattern(0, 1, 2, 5);
        app.await("the private album", this::privateAlbumOpen);
    }

    @Test
    public void fiveWrongPinsLockThePadForThirtySeconds() {
        start(1);
        // Five wrong PINs, each with 1100 ms of simulated time so it is handled before the next;
        // the fifth starts the countdown.
        for (int i = 0; i < 5; i++) {
            app.enterPin("0000");
            GalleryDriver.idle(1100);
        }
        app.enterPin("1234");
        GalleryDriver.idle(1100);
        app.frame();
        assertEquals("the right PIN is refused during the countdown", PIN, scene.getMode());

        // 30 000 ms of simulated time lets the countdown run out, after which the same PIN opens
        // the album.
        GalleryDriver.idle(30000);
        app.enterPin("1234");
        app.await("the private album", this::privateAlbumOpen);
    }

    @Test
    public void fiveWrongPatternsLockThePatternForThirtySeconds() {
        start(0);
        // The same five-try lockout as with the PIN, this time with a four-cell wrong pattern.
        for (int i = 0; i < 5; i++) {
            app.drawPattern(0, 1, 4, 7);
            GalleryDriver.idle(1100);
        }
        app.drawPattern(0, 1, 2, 5);
        GalleryDriver.idle(1100);
        app.frame();
        assertEquals("the right pattern is refused during the countdown", PATTERN, scene.getMode());

        GalleryDriver.idle(30000);
        app.drawPattern(0, 1, 2, 5);
        app.await("the private album", this::privateAlbumOpen);
    }

    @Test
    public void afterAMinuteInTheBackgroundThePrivateAlbumAsksAgain() {
        start(1);
        app.enterPin("1234");
        app.await("the private album", this::privateAlbumOpen);

        app.leaveFor(30000);
        assertTrue("half a minute away keeps it open", privateAlbumOpen());

        // 61 000 ms away is past the minute, so on return the PIN pad shows again and the static
        // unlocked flag is false.
        app.leaveFor(61000);
        app.await("the PIN again", () -> scene.getMode() == PIN);
        assertFalse(AppConfig.privacyUnlocked);
        app.enterPin("1234");
        app.await("the private album", this::privateAlbumOpen);
    }
}
