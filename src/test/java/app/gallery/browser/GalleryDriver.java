package app.gallery.browser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL11;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import app.media.loader.MediaDbManager;
import app.media.loader.MediaScanner;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.WelcomeActivity;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.view.GLStandIn;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * Drives MainActivity's GL browser as a user would: the app is started through WelcomeActivity,
 * GalleryGLView's renderer is run on the UI thread with the GL stand-in, and touches go to the view.
 * The media loads on background threads (MediaScanner, the feed's reload worker, the album
 * AsyncTask), so every step waits, within a bound, for the state it needs instead of counting
 * frames.
 */
public final class GalleryDriver {
    private static final long TIMEOUT_MS = 10000;

    public final MainActivity main;
    public final GalleryGLView view;
    public final GridScene scene;
    private final GL11 gl = GLStandIn.create();
    private final List<ActivityController<? extends Activity>> controllers;
    private final ActivityController<MainActivity> mainController;
    private long downTime;

    private GalleryDriver(List<ActivityController<? extends Activity>> controllers, ActivityController<MainActivity> mainController) {
        this.controllers = controllers;
        this.mainController = mainController;
        this.main = mainController.get();
        this.view = main.findViewById(R.id.gallery_view);
        this.scene = main.galleryController;
    }

    /** Starts the app from the launcher on the media now on disk. */
    public static GalleryDriver start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Starts the app with the given intent through WelcomeActivity, as Android would, and waits
     * until MainActivity shows the albums of the media on disk.
     */
    public static GalleryDriver start(Intent launch) {
        forgetMediaSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestMedia.installProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        controllers.add(welcome);
        Intent next = null;
        for (long end = SystemClock.uptimeMillis() + 5000; next == null && SystemClock.uptimeMillis() < end; ) {
            idle(100);
            next = shadowOf(welcome.get()).getNextStartedActivity();
        }
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("welcome did not open MainActivity: " + next);
        }
        // as Android does on finish(): paused now, stopped and destroyed once the next screen shows
        welcome.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).create();
        return open(controllers, main, welcome);
    }

    /**
     * MainActivity (created) shown for its intent, after which the paused screen it replaces goes.
     * On a device the album query of onResume takes far longer than the feed's start on the
     * loader thread of onCreate, and far less than a second; both orders are kept here by waiting
     * in real time before the main looper's clock moves on.
     */
    private static GalleryDriver open(List<ActivityController<? extends Activity>> controllers,
                                      ActivityController<MainActivity> main, ActivityController<? extends Activity> replaced) {
        controllers.add(main);
        awaitReal("the feed", () -> main.get().galleryController.getFeed() != null);
        main.start().postCreate(null).resume().visible();
        replaced.stop().destroy();
        awaitReal("the albums", () -> !main.get().galleryController.getFeed().getMediaSets().isEmpty());
        GalleryDriver d = new GalleryDriver(controllers, main);
        d.view.getRenderer().onSurfaceCreated(d.gl, null);
        d.view.getRenderer().onSurfaceChanged(d.gl, d.view.getWidth(), d.view.getHeight());
        d.settle();
        return d;
    }

    /**
     * Another app opens MainActivity with the intent while the app is running: the new screen is
     * made before this one goes, so no welcome screen comes between.
     */
    public GalleryDriver reopen(Intent intent) {
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class, intent).create();
        mainController.pause();
        return open(controllers, next, mainController);
    }

    /**
     * The media scanner and the app's media database are process-wide singletons made with the
     * application of their time. Each test has a new application and new media (whose provider
     * ids start again at 1), so those of an earlier test would read its media or keep its rows.
     * A process has one application; this only matters between tests. FileProvider's roots start
     * over too.
     */
    public static void forgetMediaSingletons() {
        try {
            for (Class<?> type : new Class<?>[]{MediaScanner.class, MediaDbManager.class}) {
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // FileProvider keeps the storage roots of the first test's application
            java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys what the test started, so that no scene or loader thread outlives it. */
    public void finish() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            try {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // left paused or stopped by the test
                c.destroy();
            }
        }
        idle(0);
        // the next test is a new process, which starts with the private album locked
        AppConfig.privacyUnlocked = false;
    }

    // ---- time

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One frame: 16 ms of the main looper, the renderer's frame, a moment for the loader threads. */
    public void frame() {
        idle(16);
        view.getRenderer().onDrawFrame(gl);
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Frames until the condition holds, for at most ten seconds of real time. */
    public void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            frame();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (" + state() + ")");
            }
        }
    }

    /** What the scene shows, for failure messages. */
    public String state() {
        StringBuilder sets = new StringBuilder();
        if (scene.getFeed() != null) {
            for (int i = 0; i < scene.getFeed().getItemCount(); i++) {
                sets.append(i == 0 ? "" : ",").append(scene.getFeed().getItem(i) == null ? null : scene.getFeed().getItem(i).name);
            }
        }
        return "mode " + scene.getMode() + ", title \"" + title() + "\", busy " + scene.isBusy() + ", items [" + sets
                + "], visible " + scene.getVisibleRange().offsetX + ".." + scene.getVisibleRange().offsetY
                + ", buffered " + scene.getBufferedRange().offsetX + ".." + scene.getBufferedRange().offsetY
                + ", selected " + scene.getInputProcessor().getSelectedIndex();
    }

    /** Waits in real time without frames, for work of background threads. */
    private static void awaitReal(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(0);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Frames until the scene has taken in every reload and laid out again. */
    public void settle() {
        final int[] quiet = {0};
        await("the scene to settle", () -> {
            quiet[0] = scene.isBusy() ? 0 : quiet[0] + 1;
            return quiet[0] >= 10;
        });
    }

    // ---- what is on screen

    public String title() {
        return scene.getChrome().getHeaderView().getTitle();
    }

    /** The bucket id of the album open, or 0 for none. */
    public long openAlbumId() {
        MediaSet set = scene.getFeed().getSelectedSet();
        return set == null ? 0 : set.bucketId;
    }

    /** A point inside the slot on screen by the scene's own hit test, or null. */
    public int[] slotPoint(int index) {
        int step = 8;
        for (int y = 0; y < view.getHeight(); y += step) {
            for (int x = 0; x < view.getWidth(); x += step) {
                if (scene.hitTestSlotIndex(x, y) == index && scene.hitTestSlotIndex(x + 2 * step, y + 2 * step) == index) {
                    return new int[]{x + step, y + step};
                }
            }
        }
        return null;
    }

    /** The widgets that take touches now, in the view's order. */
    public List<Widget> touchWidgets() {
        GalleryGLView.DrawListeners lists = new GalleryGLView.DrawListeners();
        scene.onRegister(view, lists);
        List<Widget> shown = new ArrayList<>();
        for (Widget w : lists.touchList) {
            if (w != scene && !w.isSelected()) {
                shown.add(w);
            }
        }
        return shown;
    }

    /** Whether a shown bar has a button or entry with this title. */
    public boolean shows(String title) {
        return barWith(title) != null;
    }

    /**
     * The date the date popup shows as year, month (1-12), day, or null while it is not shown.
     */
    public int[] datePopupDate() {
        DatePopup popup = scene.getChrome().getInfoView();
        if (!popup.isActive()) {
            return null;
        }
        try {
            java.lang.reflect.Method at = DatePopup.class.getDeclaredMethod("groupAtScroll");
            at.setAccessible(true);
            Object group = at.invoke(popup);
            if (group == null) {
                return null;
            }
            return new int[]{field(group, "year"), field(group, "month") + 1, field(group, "day")};
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    /** The lines of the date and address strip, while it is shown. */
    public List<String> addressLines() {
        GalleryGLView.DrawListeners lists = new GalleryGLView.DrawListeners();
        scene.onRegister(view, lists);
        List<String> lines = new ArrayList<>();
        for (Widget w : lists.drawList) {
            if (w instanceof AddressMenu && !w.isSelected()) {
                try {
                    java.lang.reflect.Field folded = AddressMenu.class.getDeclaredField("folded");
                    java.lang.reflect.Field items = AddressMenu.class.getDeclaredField("items");
                    folded.setAccessible(true);
                    items.setAccessible(true);
                    if (!folded.getBoolean(w)) {
                        for (AddressMenu.AddressItem item : (AddressMenu.AddressItem[]) items.get(w)) {
                            lines.add(item.text);
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return lines;
    }

    /** The shown bar that has a button with this title. */
    public BottomMenu barWith(String title) {
        for (Widget w : touchWidgets()) {
            if (w instanceof BottomMenu && indexOf((BottomMenu) w, title) != -1) {
                return (BottomMenu) w;
            }
        }
        return null;
    }

    private static int indexOf(BottomMenu bar, String title) {
        int cell = 0;
        for (BottomMenu.BottomMenuItem item : bar.getItems()) {
            if (item != null) {
                if (title.equals(item.title)) {
                    return cell;
                }
                cell++;
            }
        }
        return -1;
    }

    /** The popup list now open, or null. */
    public PopupMenu openPopup() {
        for (Widget w : touchWidgets()) {
            if (w instanceof PopupMenu) {
                return (PopupMenu) w;
            }
        }
        return null;
    }

    // ---- input

    public void tapSlot(int index) {
        int[] p = reachableSlot(index);
        tap(p[0], p[1]);
    }

    /** A point of the slot on screen once the scene has settled and no list fading out lies over it. */
    private int[] reachableSlot(int index) {
        settle();
        final int[][] p = {null};
        await("slot " + index + " on screen", () -> (p[0] = slotPoint(index)) != null);
        await("no list over slot " + index, () -> {
            PopupMenu popup = openPopup();
            return popup == null || p[0][0] < popup.posX || p[0][0] >= popup.posX + popup.width
                    || p[0][1] < popup.posY || p[0][1] >= popup.posY + popup.height;
        });
        return p[0];
    }

    public void down(float x, float y) {
        settle();
        downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        frame();
    }

    public void move(float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        frame();
    }

    public void up(float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // past the double-tap timeout, so the next tap is a tap of its own
        idle(400);
        frame();
    }

    public void doubleTap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 160, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
        frame();
    }

    public void longPress(int index) {
        int[] p = reachableSlot(index);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        idle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, p[0], p[1], 0));
        frame();
    }

    /** Back until the album home shows. */
    public void home() {
        for (int i = 0; i < 5 && scene.getMode() != 0; i++) {
            back();
            settle();
        }
        await("home", () -> scene.getMode() == 0);
    }

    /**
     * The app goes to the background for the given time and comes back; as on a device, the GL
     * surface is made again on the way back.
     */
    public void leaveFor(long ms) {
        mainController.pause().stop();
        idle(ms);
        mainController.restart().resume();
        view.getRenderer().onSurfaceCreated(gl, null);
        view.getRenderer().onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        frame();
    }

    /** Taps the button of a shown bar by its title. */
    public void tapButton(String title) {
        final BottomMenu[] bar = {null};
        await("a button \"" + title + "\"", () -> (bar[0] = barWith(title)) != null);
        BottomMenu b = bar[0];
        int shown = 0;
        for (BottomMenu.BottomMenuItem item : b.getItems()) {
            if (item != null) {
                shown++;
            }
        }
        float cell = b.width / shown;
        tap(b.posX + cell * indexOf(b, title) + cell / 2f, b.posY + b.height / 2f);
    }

    /** Taps the given entry of the popup list now open. */
    public void tapPopupItem(int index) {
        final PopupMenu[] popup = {null};
        await("a popup list", () -> (popup[0] = openPopup()) != null);
        PopupMenu p = popup[0];
        float itemHeight = 42 * main.getResources().getDisplayMetrics().density;
        float top = 4 * main.getResources().getDisplayMetrics().density;
        tap(p.posX + p.width / 2f, p.posY + top + itemHeight * index + itemHeight / 2f);
    }

    /**
     * The keys registered right after the shown lock pad, in its order: for the PIN pad the digits
     * 1-9, 0 and delete (then its dots), for the pattern lock its cells row by row.
     */
    private List<Widget> padKeys(Class<? extends Widget> pad, Class<? extends Widget> key) {
        List<Widget> keys = new ArrayList<>();
        boolean inPad = false;
        for (Widget w : touchWidgets()) {
            if (pad.isInstance(w)) {
                inPad = true;
            } else if (inPad && key.isInstance(w)) {
                keys.add(w);
            } else if (inPad && !keys.isEmpty()) {
                break;
            }
        }
        if (keys.isEmpty()) {
            throw new AssertionError("no " + pad.getSimpleName() + " shown (" + state() + ")");
        }
        return keys;
    }

    /** The message the PIN pad shows above its keys. */
    public String padMessage() {
        try {
            java.lang.reflect.Field pad = GridScene.class.getDeclaredField("bottomPanel");
            java.lang.reflect.Field message = PasswordPad.class.getDeclaredField("messageText");
            pad.setAccessible(true);
            message.setAccessible(true);
            return ((app.gallery.texture.TextLabel) message.get(pad.get(scene))).getText();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the digits on the PIN pad. */
    public void enterPin(String digits) {
        for (char c : digits.toCharArray()) {
            int digit = c - '0';
            Widget key = padKeys(PasswordPad.class, KeyButton.class).get(digit == 0 ? 9 : digit - 1);
            tap(key.posX + key.width / 2f, key.posY + key.height / 2f);
        }
    }

    /** Draws a pattern through the cells (0-8, row by row) of the pattern lock. */
    public void drawPattern(int... cells) {
        List<Widget> all = padKeys(PatternLockView.class, PatternCell.class);
        Widget first = all.get(cells[0]);
        down(first.posX + first.width / 2f, first.posY + first.height / 2f);
        for (int i = 1; i < cells.length; i++) {
            Widget cell = all.get(cells[i]);
            move(cell.posX + cell.width / 2f, cell.posY + cell.height / 2f);
        }
        Widget last = all.get(cells[cells.length - 1]);
        up(last.posX + last.width / 2f, last.posY + last.height / 2f);
    }

    /** The floating menu icon at the top right. */
    public void openFloatingMenu() {
        for (Widget w : touchWidgets()) {
            if (w instanceof BottomMenu && w.posY < view.getHeight() / 4f && w.width < view.getWidth() / 4f) {
                tap(w.posX + w.width / 2f, w.posY + w.height / 2f);
                return;
            }
        }
        throw new AssertionError("no floating menu icon");
    }

    public void swipe(float fromX, float toX) {
        float y = view.getHeight() / 2f;
        drag(fromX, y, toX, y);
    }

    public void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            idle(16);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(400);
        frame();
    }

    /** Two fingers around the centre, from radius r0 to r1 while turning by degrees. */
    public void twoFingers(float r0, float r1, float degrees) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - r0, cy, 0));
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int i = 0; i <= 7; i++) {
            float f = i == 7 ? 1f : i / 6f;
            float r = r0 + (r1 - r0) * f;
            double a = Math.toRadians(degrees * f);
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | pointer1
                    : i == 7 ? MotionEvent.ACTION_POINTER_UP | pointer1 : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 2, props, coords(cx, cy, r, a), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, cx - r1, cy, 0));
        idle(300);
        frame();
    }

    private static MotionEvent.PointerCoords[] coords(float cx, float cy, float r, double angle) {
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            float sign = i == 0 ? -1f : 1f;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = cx + sign * r * (float) Math.cos(angle);
            c[i].y = cy + sign * r * (float) Math.sin(angle);
            c[i].pressure = 1f;
            c[i].size = 1f;
        }
        return c;
    }

    /** The back key, down and up, through the activity. */
    public void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }
}
