/*
 * Drives the OpenGL media browser: a home list of media sets, a grid of one set, a single-photo
 * view, a location view and two lock panels, each a value of mode. The MediaLoader feed reports
 * changes through onChanged, which sets busy, and onReload, which rebuilds a priority list of
 * items on screen and calls layoutSlots to keep the on-screen anchor in place. Every frame onFrame
 * advances timers and the slideshow, and onPostDraw calls updateVisibleSlots. That call applies
 * the target camera offset, has SlotLayout recompute the shared ranges, and fills the static slot
 * array with up to 12 pooled views per buffered set before the renderer draws. Ranges, slots,
 * slices, the vector pool and both selection sets are static, so every scene shares them.
 * Selection actions flatten the selected buckets into items, hand them to FileOperations and
 * remove the groups from the feed on success. setFeedSource must run before methods that use feed.
 */
package app.gallery.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorEvent;
import android.media.ExifInterface;
import android.opengl.GLU;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import app.gallery.geo.GeoBounds;
import app.gallery.media.ChangeWatcher;
import app.gallery.render.Camera;
import app.gallery.render.CameraState;
import app.gallery.render.Projection;
import app.gallery.render.SceneEffect;
import app.gallery.render.SceneRenderer;
import app.gallery.render.SlotLayout;
import app.gallery.render.SlotPool;
import app.gallery.render.SlotSlice;
import app.gallery.render.SlotView;
import app.gallery.render.Viewport;
import app.gallery.touch.GalleryTouchHandler;
import app.gallery.touch.Instantiator;
import app.gallery.touch.MainThreadPoster;
import app.media.loader.MediaLoader;
import app.media.loader.MediaSource;
import app.media.loader.SelectionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.entity.MediaBucket;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.CountdownHelper;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.GalleryFolders;
import photo.view.hd.gallery.tool.ListUtils;
import photo.view.hd.gallery.tool.MathUtil;
import photo.view.hd.gallery.tool.MathUtils;
import photo.view.hd.gallery.tool.MiscUtils;
import photo.view.hd.gallery.tool.ObjectStack;
import photo.view.hd.gallery.tool.Offset;
import photo.view.hd.gallery.tool.StorageUtils;
import photo.view.hd.gallery.tool.Vector3;
import photo.view.hd.gallery.view.GalleryGLView;
import photo.view.hd.gallery.view.PhotoInfoDialog;

/**
 * Primary scene that renders the media grid, the privacy lock panels and related overlays.
 * Handles slot layout, range calculation, and interactions between the feed and renderer.
 */
public final class GridScene extends InputView implements MediaLoader.LoaderListener, SceneTicker.TickListener {
    /**
     * Values of mode, switched by setMode. In MODE_PATTERN and MODE_PIN a lock panel is shown, and
     * onDraw and onPostDraw draw nothing of the grid.
     */
    private static final int MODE_HOME = 0;
    private static final int MODE_GRID = 1;
    private static final int MODE_PHOTO = 2;
    private static final int MODE_LOCATION = 3;
    private static final int MODE_PIN = 4;
    private static final int MODE_PATTERN = 5;

    /**
     * Priority list of items that had views before the last full reload. onReload replaces it
     * whole, and updateVisibleSlots reads it while settleProgress is below 1 so items already on
     * screen keep their views.
     */
    private static volatile ArrayList<MediaItem> visibleItems;
    /**
     * These ranges are static and shared by every scene. (-1, -1) means nothing is laid out yet.
     * selectionRange.offsetY is the highest selectable slot index.
     */
    private static final Offset bufferedRange = new Offset();
    private static final Offset visibleRange = new Offset();
    /**
     * Buffered range that updateVisibleSlots last filled. requestRedraw sets it to (-1, -1), which
     * forces a full refill on the next pass even if bufferedRange did not move.
     */
    private static final Offset prevBufferedRange = new Offset();
    private static final Offset selectionRange = new Offset();
    /**
     * Pool of 128 scratch vectors. Callers pop, then push back in finally blocks, and several
     * callers treat a null pop as an exhausted pool and skip their work.
     */
    private static final ObjectStack<Vector3> vecPool;
    /**
     * Scratch list of the up to 12 items chosen for one set in updateVisibleSlots; it is cleared
     * after each set.
     */
    private static final ArrayList<MediaItem> tmpItems = new ArrayList<>();
    /**
     * Scratch array handed to ListUtils.collect during the settle phase of updateVisibleSlots.
     */
    private static final MediaItem[] tmpArray = new MediaItem[64];

    private static final Vector3 targetOffset = new Vector3(); // offset the camera scroll moves towards
    private static Vector3 cameraOffset = new Vector3();       // offset currently applied to rendering

    /**
     * Holds the columns and spacing the camera had before the last setMode or layoutSlots.
     * layoutSlots projects the old anchor with it, so the old screen position is measured in the
     * old layout.
     */
    private static final Camera lastCamera = new CameraState(1);
    /**
     * Maps each MediaItem to a SlotView through obtain and takes views back through recycle and
     * releaseAll.
     */
    private static final SlotPool slotPool = new SlotPool();
    // every slice owns a block of 12 slot views
    private static final SlotView[] slots = new SlotView[1152];
    /**
     * 96 slices × 12 views = 1152 slot entries. Only bufferedRange.offsetX up to first + 95 can have
     * views.
     */
    private static final SlotSlice[] slotSlices = new SlotSlice[96];
    /**
     * The user's selection, grouped into MediaBucket entries. The delete, hide, restore, decrypt
     * and rotate actions read it, and drawScene receives it.
     */
    private static final SelectionHelper selectedSet = new SelectionHelper();
    /**
     * Holds only the set last chosen through selectSlot in expanded mode. Returning home clears
     * it.
     */
    private static final SelectionHelper tempSelectedSet = new SelectionHelper();

    static {
        // Fills the shared vector pool with 128 preallocated vectors, so per-frame hit tests and
        // layouts allocate nothing.
        Vector3[] vectors = new Vector3[128];
        for (int i = 0; i < 128; i++) {
            vectors[i] = new Vector3();
        }
        Vector3[] spareVectors = new Vector3[128];
        for (int i = 0; i < 128; i++) {
            spareVectors[i] = new Vector3();
        }
        vecPool = new ObjectStack<>(vectors);
        // a second pool is built but never kept
        new ObjectStack<>(spareVectors);
    }

    /**
     * Created by setFeedSource. Most methods dereference it without a null check, so a feed must
     * be set before they run.
     */
    private MediaLoader feed;
    /**
     * Set index to anchor on the next layout or full reload. layoutSlots and onReload reset it to
     * -1, which means none. Before that first reset it holds 0.
     */
    private int focusIndex;
    /**
     * Time since the last layout, feed change or size change, advanced in onFrame only while not
     * busy. While it stays below 1, updateVisibleSlots orders items by visibleItems.
     */
    private float settleProgress;
    /**
     * True while the header shows a location button added by showLocationPin; dismissPrivacy
     * clears it.
     */
    private boolean locationPinned;
    /**
     * True while a slideshow runs. startSlideshow sets it, and zoomIn, releaseWakeLock,
     * releaseScreenLock and reselectCurrent clear it.
     */
    private boolean zooming;
    /**
     * Grows by dt in photo mode while zooming. Each time it passes AppConfig.spanCount, onFrame
     * resets it and moves to the next slot.
     */
    private float slideshowTimer;
    /**
     * Set to 0 on entering home or location mode, then raised toward 1 by onFrame and passed to
     * drawScene.
     */
    private float scrollOffset;
    private boolean pickMode;
    private boolean folderMode;
    private PowerManager.WakeLock wakeLock;
    /**
     * Start of the 400- or 100-slot tile that bufferedRange.offsetX was in when slot views were
     * last released.
     */
    private int lastSlotTile;
    /**
     * onFrame reports an update for this many more frames, counting down by one each frame.
     */
    private int pendingRefreshCount;
    /**
     * File path to open in photo mode on the next pass of updateVisibleSlots after a reload; that
     * pass clears it.
     */
    private String pendingScrollPath;
    private boolean jumpingToEnd;
    private int mode;
    private boolean privacyMode;
    /**
     * Read by callers through isReturnNeeded. The lock-panel paths set it to true, and an unlock
     * or the home mode sets it to false.
     */
    private boolean returnNeeded;
    private boolean hiddenFlag;
    private boolean paused;
    private ChangeWatcher infoLoader;
    /**
     * Set by onChanged while the feed rebuilds and cleared at the end of a full onReload. While it
     * is set, layouts, selection edits, slot fills and header button taps are ignored.
     */
    private boolean busy;
    /**
     * Guards layoutSlots. updateVisibleSlots and syncCameraOffset skip their work while it is set,
     * and a full onReload yields until it clears.
     */
    private boolean layoutInProgress;
    /**
     * Set by every reload. The next refill of updateVisibleSlots then runs its one-time follow-up
     * steps.
     */
    private boolean needsRedraw;
    private boolean hidden = false;
    /**
     * Fade level of the selection layer. onFrame eases it toward alphaTarget, which onPostDraw
     * sets to 0 while a slot is selected and to 1 otherwise.
     */
    private float alpha = 0.0f;
    private float alphaTarget = 0.0f;
    /**
     * Set when grid, pattern or PIN mode is entered from home and adds header buttons. Home mode
     * then clears those buttons and resets it.
     */
    private boolean privacyVisitedFlag = false;
    private float zoom = 1.0f;
    /**
     * Focus point read back from the renderer after drawSlots. fitZoom and isSlotVisible use it.
     */
    private float focusX = 1.0f;
    private float focusY = 1.0f;
    /**
     * Reset to 0 on entering grid mode and raised by onFrame to at most 1, then passed to
     * drawScene.
     */
    private float swipeProgress = 0.0f;
    private boolean forceSelect = false;
    /**
     * Upper limit in milliseconds on the slideshow delay. It defaults to 15000, and
     * applyKeepScreenOn replaces it with the system screen-off timeout.
     */
    private int screenTimeout = 15000;
    /**
     * Runs the delayed slideshow start on the main thread. restartSlideshowTimer and
     * showInfoDialog post and cancel slideshowRunnable here.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean scrollPending = false;
    private Runnable slideshowRunnable = new Runnable() {
        @Override
        public void run() {
            startSlideshow();
        }
    };
    /**
     * Last view obtained from the pool by rotateSelectionAsync or rotateSelectionNow.
     */
    SlotView rotatingSlot = null;
    /**
     * Overlay input helper. onPause resets it, and leaveGrid, onPreDraw and setFeedSource pause
     * it.
     */
    private final OverlayListener overlayListener = new OverlayListener(this);
    private BaseActivity activity;
    private GalleryGLView glView;
    private final Camera camera;
    private final Viewport viewport;
    private final Projection projection;
    private BrowserOverlay chrome;
    private final SlotLayout slotLayout;
    private final SceneRenderer renderer;
    private final GalleryTouchHandler inputProcessor;
    // Privacy lock panels
    private PatternLockView topPanel;
    /**
     * Password pad used in MODE_PIN. Unlocking through it stores lock style 1, and cancelling
     * switches to the pattern panel.
     */
    private PasswordPad bottomPanel;

    public GridScene(BaseActivity activity, int w, int h, Camera camera, GalleryGLView glView) {
        this.activity = activity;
        this.glView = glView;
        // Gives each of the 96 static slices a new instance, so blocks from an earlier scene keep
        // no set.
        SlotSlice[] slices = slotSlices;
        for (int i = 0; i < 96; i++)
            slices[i] = new SlotSlice();
        this.camera = camera;
        this.viewport = new Viewport(0, 0, w, h);
        this.projection = new Projection(w, h);

        // The ranges are static and may hold values from an earlier scene, so all four start again
        // at (-1, -1), meaning nothing laid out.
        bufferedRange.set(-1, -1);
        visibleRange.set(-1, -1);
        selectionRange.set(-1, -1);
        prevBufferedRange.set(-1, -1);

        // Both offsets start at the origin and are equal, so the first layoutSlots call is not
        // refused for a camera still moving.
        cameraOffset.set(0.0f, 0.0f, 0.0f);
        targetOffset.set(0.0f, 0.0f, 0.0f);

        // Clears the shared selection and publishes an empty priority list before any slot fill
        // can read it.
        selectedSet.clear();
        visibleItems = new ArrayList<MediaItem>();
        this.chrome = new BrowserOverlay(activity);
        chrome.setActivity(activity);
        chrome.setController(this);
        chrome.getHeaderView().reset();
        chrome.setController(this);
        chrome.getInfoView().setController(this);
        // This and the right button follow the header pattern used throughout: with chrome zoom at
        // 1 the tap goes home unless busy. Otherwise the first tap only resets the chrome zoom to
        // 1.
        chrome.getHeaderView().setLeftButton(R.drawable.icon_home_small, activity.getResources().getString(R.string.app_name), new Runnable() {
            @Override
            public void run() {
                if (chrome.getZoom() == 1f) {
                    if (!busy)
                        setMode(MODE_HOME);
                } else
                    chrome.setZoom(1);
            }
        });
        chrome.getHeaderView().setRightButton(R.drawable.icon_home_small, activity.getResources().getString(R.string.app_name), new Runnable() {
            @Override
            public void run() {
                if (chrome.getZoom() == 1f) {
                    if (!busy)
                        setMode(MODE_HOME);
                } else
                    chrome.setZoom(1);
            }
        });
        // Layout, renderer and input handler share the viewport, and the renderer and input
        // handler share the static slot array, so all three see the same slots.
        this.slotLayout = new SlotLayout(viewport);
        this.renderer = new SceneRenderer(activity,
                viewport,
                projection,
                slotPool,
                slots,
                slotSlices);
        this.inputProcessor = new GalleryTouchHandler(
                activity,
                viewport,
                this,
                glView,
                vecPool,
                slots);
        // Runs while topPanel and bottomPanel are still null. setMode touches them only behind a
        // bottomPanel null check, and the home case never uses them.
        setMode(MODE_HOME);

        topPanel = new PatternLockView(activity, chrome);
        topPanel.setSize(MyApplication.launchCount, MyApplication.resumeCount);
        topPanel.setPosition(0.0f, 0.0f);
        topPanel.setSelected(true);
        // Unlocking the pattern opens the privacy grid, stores lock style 0, and sets
        // AppConfig.privacyUnlocked so selectLastSlot later skips the lock. Back switches to the
        // PIN pad.
        topPanel.setListener(new PatternLockView.PatternListener() {
            @Override
            public void onUnlock() {
                privacyMode = true;
                returnNeeded = false;
                setMode(MODE_GRID);
                AppSettings.getInstance().setLockStyle(0);
                AppConfig.privacyUnlocked = true;
                MainThreadPoster.getInstance().post(Instantiator.create());
            }

            @Override
            public void onBack() {
                setMode(MODE_PIN);
            }
        });

        bottomPanel = new PasswordPad(activity, chrome);
        bottomPanel.setSize(MyApplication.launchCount, MyApplication.resumeCount);
        bottomPanel.setPosition(0.0f, 0.0f);
        bottomPanel.setSelected(true);
        // Same as the pattern listener but stores lock style 1; cancel switches to the pattern
        // panel.
        bottomPanel.setListener(new PasswordPad.PasswordListener() {
            @Override
            public void onUnlocked() {
                privacyMode = true;
                returnNeeded = false;
                setMode(MODE_GRID);
                AppSettings.getInstance().setLockStyle(1);
                AppConfig.privacyUnlocked = true;
                MainThreadPoster.getInstance().post(Instantiator.create());
            }

            @Override
            public void onCancel() {
                setMode(MODE_PATTERN);
            }
        });
        // Runs last because it needs the activity window and may read the system screen timeout.
        applyKeepScreenOn();
    }

    /**
     * Delegates to SlotLayout with the focus point read from the renderer on the last drawn frame.
     * zoomIn uses the result as its first zoom step.
     */
    private float fitZoom() {
        return SlotLayout.computeZoom(viewport, vecPool, focusX, focusY);
    }

    /**
     * Maps a screen point into world units, scales it by viewport.scale to match slot positions,
     * and searches the visible slots with a hit box of width by height.
     */
    private int hitTestSlotPoint(int px, int py, int width, int height) {
        final ObjectStack<Vector3> pool = vecPool;
        Vector3 pt = pool.pop();

        try {
            final Viewport vp = viewport;
            vp.toWorld(px, py, 0f, pt);
            float scale = vp.scale;
            pt.x = pt.x * scale;
            pt.y *= scale;
            return findSlotNear(pt, width, height);
        } finally {
            pool.push(pt);
        }
    }

    /**
     * Reads both ends of visibleRange under its lock so they belong to one update. It lays out
     * each visible slot with the current camera offset and returns the first whose box holds pt,
     * or -1. With width 200 a slot centered at x 500 accepts x from 400 to 600. An empty vector
     * pool also gives -1.
     */
    private int findSlotNear(Vector3 pt, int width, int height) {
        int start, end;
        synchronized (visibleRange) {
            start = visibleRange.offsetX;
            end = visibleRange.offsetY;
        }

        final ObjectStack<Vector3> pool = vecPool;
        final float halfX = width * 0.5f;
        final float halfY = height * 0.5f;
        Vector3 o = pool.pop();
        Vector3 s = pool.pop();
        if (s == null)
            return -1;

        try {
            s.copyFrom(cameraOffset);

            for (int i = start; i <= end; i++) {
                SlotLayout.layoutSlot(i, viewport, camera, s, o);
                float ox = o.x;
                float oy = o.y;

                if (MathUtils.isInRect(
                        ox - halfX, ox + halfX,
                        oy - halfY, oy + halfY,
                        pt.x, pt.y)) {
                    return i;
                }
            }
            return -1;
        } finally {
            pool.push(s);
            pool.push(o);
        }
    }

    /**
     * Called from onPostDraw on every frame. It skips while busy or laying out, applies the camera
     * target, and refills the slot blocks only when the buffered range moved or requestRedraw
     * invalidated the last one. For each buffered set it picks up to 12 items, binds pooled views
     * at the set's layout position, and clears block entries it does not fill.
     */
    private void updateVisibleSlots() {
        if (busy || layoutInProgress)
            return;
        // Updates visibleRange, bufferedRange and selectionRange before they are read below.
        syncCameraOffset();
        int from = bufferedRange.offsetX;
        int delta = from - prevBufferedRange.offsetX;
        int to = bufferedRange.offsetY;
        int deltaB = to - prevBufferedRange.offsetY;
        if ((delta != 0) || (deltaB != 0)) {
            prevBufferedRange.offsetX = from;
            prevBufferedRange.offsetY = to;
            Vector3 local = vecPool.pop();
            Vector3 s = vecPool.pop();
            if (s == null)
                return;
            try {
                MediaLoader feed = this.feed;
                SlotPool mp = slotPool;
                SlotView[] slots = GridScene.slots;
                SlotSlice[] slices = slotSlices;
                int sc = slots.length;
                int lc = slices.length;
                ArrayList<MediaItem> vis = visibleItems;
                s.copyFrom(cameraOffset);
                Camera c = camera;
                Viewport vp = viewport;
                for (int i = from; i <= to; i++) {
                    SlotLayout.layoutSlot(i, vp, c, s, local);
                    MediaSet sl = feed.getItem(i);
                    // A set without a name takes the name of its first item's parent folder.
                    if (sl != null && TextUtils.isEmpty(sl.name) && null != sl.getItems() && !sl.getItems().isEmpty()) {
                        sl.name = StorageUtils.getParentFolderName(sl.getItems().get(0).filePath);
                    }
                    if (null != sl)
                        sl.setVisible(true);

                    // missing, locked or excluded sets are skipped and their blocks cleared
                    if (sl == null || AppConfig.hideLocked && sl.isLocked() || sl.isHidden()) {
                        // Missing sets, locked sets while AppConfig.hideLocked is on, and hidden
                        // sets leave their block empty. With first buffered set 10, set 30 clears
                        // entries 240 to 251. Blocks past the 96th are not touched.
                        int hidOff = i - from;
                        if (hidOff >= 0 && hidOff < lc) {
                            for (int k = 0; k < 12; k++)
                                slots[hidOff * 12 + k] = null;
                        }
                        continue;
                    }
                    int off = i - from;
                    if (sl == null || off < 0 || off >= lc)
                        continue;
                    ArrayList<MediaItem> item = sl.getItems();
                    slices[off].setSet(sl);
                    ArrayList<MediaItem> res = tmpItems;
                    // While settling, ListUtils.collect merges the priority list with the set's
                    // items, so views already on screen are kept. Home mode passes the set's items
                    // first and other modes pass the priority list first.
                    if (settleProgress < 1.0f) {
                        if (mode == MODE_HOME)
                            ListUtils.collect(item, vis, 12, res, tmpArray);
                        else
                            ListUtils.collect(vis, item, 12, res, tmpArray);
                    }
                    int cnt = sl.getItemCount();
                    int collected = res.size();
                    // Pads up to 12 with the set's items in order. While settling it skips items
                    // already chosen, and after settling res starts empty and takes the first
                    // items.
                    if (collected < 12) {
                        int remaining = 12 - collected;
                        for (int k = 0; k < cnt; k++) {
                            MediaItem m = item.get(k);
                            if (settleProgress >= 1.0f || !res.contains(m)) {
                                res.add(m);
                                if (--remaining == 0)
                                    break;
                            }
                        }
                    }
                    // ret can stay below 12 for a small set. Entries past ret are cleared by the
                    // loop after this one.
                    int ret = res.size();
                    int slStart = off * 12;
                    for (int k = 0; k < ret; k++) {
                        int s0 = slStart + k;
                        if (s0 >= sc)
                            break;
                        // A chosen position at or past the set's own item count stays empty, even
                        // when collect returned more entries.
                        if (k >= cnt) {
                            slots[s0] = null;
                        } else {
                            MediaItem m = res.get(k);
                            if (m != null) {
                                SlotView v = mp.obtain(m);
                                // Snaps the view straight to its target instead of animating it.
                                // This happens in photo mode for every set but the selected one,
                                // and in grid mode after settling or for items added only by the
                                // padding step.
                                if (this.mode == MODE_PHOTO && i != inputProcessor.getSelectedIndex()
                                        || this.mode == MODE_GRID && (settleProgress > 1.0f || k >= collected)) {
                                    v.setTarget(local, k, false);
                                    v.finish();
                                } else {
                                    mp.bind(v, local, k, true);
                                }
                                slots[s0] = v;
                            }
                        }
                    }
                    // clear the unused rest of the block
                    for (int k = ret; k < 12; k++) {
                        // Clears stale views from the part of the block this set did not fill, for
                        // example positions 5 to 11 of a set with 5 items.
                        slots[slStart + k] = null;
                    }
                    res.clear();
                }
                // Runs once after each reload, on the first refill that follows it.
                if (needsRedraw) {
                    needsRedraw = false;
                    GalleryTouchHandler input = inputProcessor;
                    // Reopens the selected set clamped to the last selectable index: selected 9
                    // with last 6 opens 6. A pending path takes over instead.
                    if (input != null && mode == MODE_PHOTO && pendingScrollPath == null) {
                        int selected = input.getSelectedIndex();
                        int last = selectionRange.offsetY;
                        inputProcessor.selectAndOpen(selected > last ? last : selected);
                    }
                    // Keeps the grid header in step with the feed's current set after a reload.
                    if (mode == MODE_GRID) {
                        MediaSet current = this.feed.getCurrentSet();
                        if (current != null
                                && !chrome.getHeaderView().getTitle().equals(current.label)) {
                            chrome.getHeaderView().setTitle(current.label);
                            chrome.getHeaderView().setSubtitle(current.label);
                        }
                    }
                    if (pendingScrollPath != null) {
                        if (mode == MODE_PHOTO) {
                            // Searches sets 0 to selectionRange.offsetY for an item with the
                            // pending path. The break leaves only the item loop, so selectAndOpen
                            // is called for each set that holds the path.
                            for (int gi = 0, lim = selectionRange.offsetY + 1; gi < lim; gi++) {
                                MediaSet sl = feed.getItem(gi);
                                if (sl != null && (AppConfig.hideLocked && sl.isLocked() || sl.isHidden()))
                                    continue;
                                ArrayList<MediaItem> rows = sl.getItems();
                                int cnt = rows.size();
                                for (int k = 0; k < cnt; k++) {
                                    String path = rows.get(k).filePath;
                                    if (path != null) {
                                        String target = pendingScrollPath;
                                        if (target != null && path.equals(target)) {
                                            inputProcessor.selectAndOpen(gi);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The path is dropped whether or not a match was found and whatever the
                        // mode.
                        pendingScrollPath = null;
                    }
                }
            } finally {
                vecPool.push(local);
                vecPool.push(s);
            }
            // Slot views are released whenever bufferedRange.offsetX enters another tile: 400 slots
            // wide in grid and photo modes, 100 in home and location modes. For example, first 399
            // gives tile 0 and first 400 gives tile 400.
            int div = mode != MODE_HOME && mode != MODE_LOCATION ? 400 : 100;
            // Rounds the first buffered index down to its tile: 850 in grid mode gives 800, and
            // 850 in home mode also gives 800.
            int batch = bufferedRange.offsetX / div * div;
            if (lastSlotTile != batch) {
                lastSlotTile = batch;
                releaseSlots();
            }
        }
    }

    /**
     * Copies the target offset into the applied offset in one step, then has SlotLayout recompute
     * the three ranges for the mode. It skips during layoutSlots so the ranges are never built
     * from a half-written target.
     */
    private void syncCameraOffset() {
        if (layoutInProgress)
            return;
        if (!cameraOffset.isEqualTo(targetOffset)) {
            cameraOffset.copyFrom(targetOffset);
        }
        slotLayout.updateLayout(feed, camera, cameraOffset, visibleRange, bufferedRange, selectionRange, mode);
    }

    /**
     * Makes the next updateVisibleSlots refill every block even if the buffered range is
     * unchanged, then asks for a frame.
     */
    private void requestRedraw() {
        prevBufferedRange.offsetX = -1;
        prevBufferedRange.offsetY = -1;
        if (glView != null) {
            glView.requestRender();
        }
    }

    /**
     * Only with automatic slideshow: keeps the screen on and reads the system screen-off timeout,
     * which caps the slideshow delay. If the setting is missing, the 15000 default stays.
     */
    private void applyKeepScreenOn() {
        if (AppConfig.autoSlideshow) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns every slot view to the pool and drops cached projection data. paused stays true
     * until onSurfaceChanged.
     */
    @Override
    public void onPause() {
        paused = true;
        releaseSlots();
        Projection.cache.clear();
        overlayListener.reset();
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Cancels any pending start, then schedules one only with automatic slideshow in photo mode.
     * The delay is maxSelection seconds capped by screenTimeout: 20 seconds against 15000 ms gives
     * 15000 ms, and 5 seconds gives 5000 ms.
     */
    public void restartSlideshowTimer() {
        uiHandler.removeCallbacks(slideshowRunnable);
        if (AppConfig.autoSlideshow && getMode() == MODE_PHOTO) {
            int delaySeconds = AppConfig.maxSelection;
            long durationMs = delaySeconds * 1000 > screenTimeout ? (long) screenTimeout : delaySeconds * 1000;
            uiHandler.postDelayed(slideshowRunnable, durationMs);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != inputProcessor)
            return inputProcessor.handleKey(keyCode, event, mode);
        return false;
    }

    public MediaLoader getFeed() {
        return feed;
    }

    /**
     * releaseWakeLock first drops any old lock, though it also clears zooming and sets the chrome
     * zoom to 1, which the next lines undo. Presetting the timer to spanCount - 1 makes the first
     * auto-advance come once dt has summed past 1. The bright wake lock is held until
     * releaseWakeLock, releaseScreenLock or leaveGrid.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void startSlideshow() {
        releaseWakeLock();
        zooming = true;
        zoom = 1f;
        updateSlotFocus(inputProcessor.getSelectedIndex(), 1f);
        slideshowTimer = AppConfig.spanCount - 1f;
        chrome.setZoom(0f);
        PowerManager pMgr = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = pMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "GridView.Slideshow");
        wakeLock.acquire();
        uiHandler.removeCallbacks(slideshowRunnable);
    }

    /**
     * Drops the wake lock, pauses the overlay, releases views through onPause and cancels a
     * pending slideshow start.
     */
    public void leaveGrid() {
        releaseWakeLock();
        overlayListener.pause();
        onPause();
        uiHandler.removeCallbacks(slideshowRunnable);
    }

    @Override
    public void onSensorChanged(GalleryGLView glView, SensorEvent sensorEvent) {
        inputProcessor.handleSensor(glView, sensorEvent, mode);
    }

    /**
     * Only in photo mode. It obtains the pool's view for the first item of the first selected
     * group, which may bind a view that was not on screen.
     */
    public SlotView getFirstSelectedView() {
        if (mode == MODE_PHOTO) {
            SlotPool pool = slotPool;
            ArrayList<MediaBucket> groups = getSelectionGroups();
            if (groups != null && !groups.isEmpty()) {
                List<MediaItem> items = groups.get(0).mediaItems;
                if (items != null && !items.isEmpty()) {
                    return pool.obtain(items.get(0));
                }
            }
        }
        return null;
    }

    /**
     * Outside expanded mode, an empty private or trash set blocks the tap. An existing selection takes
     * the tap and returns true. The second-to-last set opens without the lock.
     */
    public boolean selectSlot(int index, boolean updateUi) {
        MediaLoader feed = this.feed;
        // In this branch, a selected set at index size - 2 goes through jumpToLastSlot; with 10
        // sets that is index 8.
        if (!feed.isExpandedMode()) {
            if (hasLockedItem()) {
                return false;
            }
            if (feed.hasSelection()) {
                return true;
            }
            this.focusIndex = index;
            if (index == getFeed().getMediaSets().size() - 2) {
                jumpToLastSlot();
            } else {
                feed.selectMediaSet(index);
                setMode(MODE_GRID);
            }
            return false;
        }
        // In expanded mode the tapped set becomes the only temporary selection. handleBack then
        // leaves the current mode, and updateUi also pins the set's location and passes its bounds
        // to the feed.
        this.focusIndex = index;
        final SelectionHelper tmpSet = tempSelectedSet;
        tmpSet.clear();
        tmpSet.add(index, feed, false);
        handleBack();
        if (updateUi) {
            // index must be in the buffered range, so the slice offset lies between 0 and 95.
            SlotSlice slice = slotSlices[index - bufferedRange.offsetX];
            if (slice.isValid()) {
                final MediaSet set = slice.getSet();
                String str = set.locationName;
                if (str != null) {
                    showLocationPin(str);
                }
                feed.onSourceEvent(new GeoBounds(set.minLatitude, set.maxLatitude, set.minLongitude, set.maxLongitude));
            }
        }
        return false;
    }

    /**
     * Clears paused, resizes the viewport while keeping the item size, applies the new field of
     * view and reruns setMode so columns and spacing match the new shape.
     */
    @Override
    public void onSurfaceChanged(GalleryGLView glView, int w, int h) {
        Viewport vp = viewport;
        paused = false;
        vp.setViewport(w, h, vp.itemWidth, vp.itemHeight);
        glView.setFov(viewport.fov);
        setMode(mode);
    }

    /**
     * Only in photo mode: the first item of the first selected group, or null.
     */
    public MediaItem getFirstSelectedItem() {
        if (mode == MODE_PHOTO) {
            ArrayList<MediaBucket> groups = getSelectionGroups();
            if (groups != null && !groups.isEmpty()) {
                List<MediaItem> items = groups.get(0).mediaItems;
                if (items != null && !items.isEmpty()) {
                    return items.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Flattens the selection, using a bucket's own item list or, if it has none, all items of its
     * set. It then hands the items to FileOperations.hideFilesWithPrompt with the delete flag. An
     * empty selection only posts a toast on the main activity's handler, and success removes the
     * groups from the feed.
     */
    public void processSelection(boolean delete) {
        final ArrayList<MediaBucket> groups = getSelectionGroups();
        if (null == groups || groups.isEmpty()) {
            ((MainActivity) activity).getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    chrome.showToast(R.string.toast);
                }
            });
            return;
        }
        List<MediaItem> items = new ArrayList<>();
        for (MediaBucket group : groups) {
            ArrayList<MediaItem> list = group.mediaItems;
            if (null != list) {
                items.addAll(list);
            } else {
                MediaSet mediaSet = group.mediaSet;
                if (null != mediaSet) {
                    items.addAll(mediaSet.getItems());
                }
            }
        }
        FileOperations.hideFilesWithPrompt(activity, items, delete, new FileOperations.ResultListener() {
            @Override
            public void onSuccess() {
                feed.removeSelections(groups);
            }

            @Override
            public void onFailure(List<MediaItem> failedFiles) {
            }
        });
    }

    public BrowserOverlay getChrome() {
        return chrome;
    }

    public void refreshSelectionBar() {
        // Shows the selected group count in the selection bar.
        chrome.updateSelectionTitle(selectedSet.size());
    }

    public GalleryTouchHandler getInputProcessor() {
        return inputProcessor;
    }

    /**
     * Replaces the selection with the one slot or set given; it is ignored while busy. With
     * markSlot the bar is refreshed, and the selection is reset if adding left it empty.
     */
    public void setSelectedSlot(int currentSelectedSlot, boolean markSlot) {
        if (busy)
            return;
        MediaLoader feed = this.feed;
        SelectionHelper cmp = selectedSet;
        if (cmp.size() > 0)
            cmp.clear();
        cmp.add(currentSelectedSlot, feed, true);
        if (markSlot) {
            refreshSelectionBar();
            if (cmp.size() == 0) {
                resetSelection();
            }
        }
    }

    public CameraState getCamera() {
        return (CameraState) camera;
    }

    /**
     * Stops the slideshow. The first step jumps to the fit zoom, and later steps multiply by 3,
     * capped at 6. With fit 1.5 the steps are 1.5, 4.5, then 6 instead of 13.5. The camera target
     * then refocuses on the selected slot.
     */
    public void zoomIn() {
        zooming = false;
        float fit = fitZoom();
        float current = zoom;
        if (current < fit) {
            zoom = fit;
        } else {
            zoom = current * 3.0f;
        }
        if (zoom > 6.0f) {
            zoom = 6.0f;
        }
        chrome.setZoom(1.0f);
        updateSlotFocus(inputProcessor.getSelectedIndex(), 1.0f);
    }

    /**
     * Hit box grown by 100 dp in each dimension, which gives a 50 dp margin on each side of a
     * slot, for looser taps.
     */
    public int hitTestScreen(int sx, int sy) {
        return hitTestSlotPoint(sx, sy, viewport.itemWidth + DimenUtils.dpToPx(100), viewport.itemHeight + DimenUtils.dpToPx(100));
    }

    public boolean isPickMode() {
        return pickMode;
    }

    /**
     * Uses the touched set, or the middle visible one when nothing is touched, and returns the
     * first view of its block. It gives null when hidden or when the block falls outside the slot
     * array.
     */
    public SlotView getSlotUnderFocus() {
        if (hidden) {
            return null;
        }
        int touchIndex = inputProcessor != null ? inputProcessor.getTouchIndex() : -1;
        if (touchIndex == -1) {
            touchIndex = getSlotIndex(2);
        }

        int idx = (touchIndex - bufferedRange.offsetX) * 12;

        if (idx < 0 || idx >= slots.length) {
            return null;
        }
        return slots[idx];
    }

    /**
     * Scroll position in world units: the viewport center scaled, plus the applied camera offset.
     */
    public float getScrollX() {
        return viewport.centerX * viewport.scale + cameraOffset.x;
    }

    public ArrayList<MediaBucket> getSelectionGroups() {
        return selectedSet.getGroups();
    }

    /**
     * Exact hit test with the plain item size.
     */
    public int hitTestSlotIndex(int sx, int sy) {
        return hitTestSlotPoint(sx, sy, viewport.itemWidth, viewport.itemHeight);
    }

    public int getMode() {
        return mode;
    }

    public boolean isFolderMode() {
        return folderMode;
    }

    public Offset getVisibleRange() {
        return visibleRange;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * From a lock panel, back always goes home. With a location pin and no selected slot it drops
     * the pin and shows location mode. Otherwise grid goes home, photo goes to grid with the
     * selection cleared, and location goes to grid. In home mode it returns false so the caller
     * handles back. Each handled case asks for a full reload.
     */
    public boolean handleBack() {
        int mode = this.mode;
        if (mode != MODE_PATTERN && mode != MODE_PIN) {
            if (inputProcessor.getSelectedIndex() == -1 && locationPinned) {
                dismissPrivacy();
                setMode(MODE_LOCATION);
                return true;
            }
            if (mode == MODE_GRID) {
                setMode(MODE_HOME);
            } else if (mode == MODE_PHOTO) {
                setMode(MODE_GRID);
                inputProcessor.resetSelection();
                selectedSet.clear();
            } else if (mode == MODE_LOCATION) {
                setMode(MODE_GRID);
            } else {
                return false;
            }
            getFeed().requestReload(true);
            return true;
        }
        setMode(MODE_HOME);
        getFeed().requestReload(true);
        return true;
    }

    /**
     * Passes the set index to selectedSet.add while not busy. With refresh it updates the bar and
     * marks the chrome favorite-only, but only when exactly one group is selected, its set is
     * named "Favorite" and its path holds "DCIM/Favorite". Menus are refreshed even when busy.
     */
    public void toggleSelection(int mediaSetIndex, boolean markSlot, boolean refresh) {
        if (!busy) {
            MediaLoader feed = this.feed;
            SelectionHelper cmp = selectedSet;
            cmp.add(mediaSetIndex, feed, markSlot);
            if (refresh) {
                refreshSelectionBar();
                if (cmp.size() == 0) {
                    cmp.clear();
                    chrome.setFavoriteOnly(false);
                } else {
                    // only a single selected group can be the favorite folder
                    boolean isAllFavorite = false;
                    ArrayList<MediaBucket> list = cmp.getGroups();
                    if (list != null && list.size() == 1) {
                        for (int i = 0; i < list.size(); i++) {
                            MediaBucket b = list.get(i);
                            if (b != null) {
                                MediaSet it = b.mediaSet;
                                if (it != null && it.path != null && TextUtils.equals(it.name, "Favorite")
                                        && it.path.contains("DCIM/Favorite")) {
                                    isAllFavorite = true;
                                }
                            }
                        }
                    }
                    Log.d("addSlotToSelectedItems", "isAllFavorite==" + isAllFavorite);
                    this.chrome.setFavoriteOnly(isAllFavorite);
                }
                refreshSelectionBar();
            }
        }
        this.chrome.refreshMenus();
    }

    /**
     * Has SlotLayout write the camera target for the given slot, passing the slot view's rotation,
     * or 0 when the slot has no buffered view. syncCameraOffset applies the target on the next
     * frame.
     */
    public void updateSlotFocus(int index, float transition) {
        SlotView slot = getSlotView(index);
        boolean fwd = slot != null;
        float rotZ = fwd ? slot.getRotation() : 0.f;
        slotLayout.setFocus(this.camera,
                index,
                transition,
                targetOffset,
                inputProcessor.getSelectedIndex(),
                zoom,
                rotZ,
                mode);
    }

    public boolean isZooming() {
        return zooming;
    }

    /**
     * Every call shows the info view, so a photo opened again shows its date and place again. The
     * coordinates are set only when all four GPS tags exist.
     */
    public void loadExif(final MediaItem item) {
        // A null item does nothing.
        if (null == item)
            return;
        try {
            ExifInterface exifInterface = new ExifInterface(item.filePath);
            String latitudeStr = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitudeStr = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            if (null != latitudeStr && null != latitudeRef && null != longitudeStr && null != longitudeRef) {
                item.setLatitude(Double.valueOf(MiscUtils.parseGpsCoordinate(latitudeStr, latitudeRef)));
                item.setLongitude(Double.valueOf(MiscUtils.parseGpsCoordinate(longitudeStr, longitudeRef)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The ChangeWatcher is created lazily on the UI thread and reused for later items.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (infoLoader == null)
                    infoLoader = new ChangeWatcher(activity);
                infoLoader.show(item);
            }
        });
    }

    /**
     * True when the selected set is an empty special set or empty all-media. selectSlot refuses
     * taps then, and drawScene receives the flag.
     */
    public boolean hasLockedItem() {
        MediaLoader f = feed;
        return f != null && f.getSelectedSet() != null
                && (feed.getSelectedSet().isEmptySpecialSet() || feed.getSelectedSet().isEmptyAllMedia());
    }

    /**
     * Tries the next slot. If the selected index did not move because the end was reached, it
     * wraps to slot 0. With selectable sets 0 to 4, next from 4 fails and focus goes to 0.
     */
    public boolean focusNextSlot(float transition) {
        int currentSelectedSlot = inputProcessor.getSelectedIndex();
        boolean moved = focusSlot(currentSelectedSlot + 1, transition);
        Log.d("changeFocusToNextSlot",
                "changeFocusToNextSlot==" + moved + ", currentSelectedSlot===" + currentSelectedSlot
                + ",  mInputProcessor.getCurrentSelectedSlot()==" + inputProcessor.getSelectedIndex());
        return inputProcessor.getSelectedIndex() == currentSelectedSlot ? focusSlot(0, transition) : moved;
    }

    public boolean isJumpingToEnd() {
        return jumpingToEnd;
    }

    /**
     * Steps back one slot. At slot 0 it tries -1, which fails, so the focus does not wrap.
     */
    public boolean focusPreviousSlot(float transition) {
        return focusSlot(inputProcessor.getSelectedIndex() - 1, transition);
    }

    public boolean isSceneHidden() {
        return hidden;
    }

    /**
     * Only a buffered slot with a view can take focus. An index past selectionRange.offsetY refocuses
     * the current slot. The position shown is 1-based: index 4 of last 9 shows 5 of 10.
     */
    public boolean focusSlot(int index, float transition) {
        // Any focus change drops the zoom back to 1.
        zoom = 1.0f;
        Offset range = bufferedRange;
        int p = index - range.offsetX;
        if (p >= 0 && index <= range.offsetY) {
            // A set whose block has no view in its first entry, such as a hidden set, cannot take
            // focus.
            SlotView v = slots[p * 12];
            if (v != null) {
                boolean selectable = index != -1 && index <= selectionRange.offsetY;
                // the chrome selects the photo at the selected index, so that index moves first
                if (selectable)
                    inputProcessor.setSelectedIndex(index);
                chrome.onPhotoSelected(v.item, index + 1, selectionRange.offsetY + 1);
                if (selectable) {
                    updateSlotFocus(index, transition);
                    return true;
                }
                updateSlotFocus(inputProcessor.getSelectedIndex(), transition);
            }
        }
        return false;
    }

    public boolean isReturnNeeded() {
        return returnNeeded;
    }

    public void clearSelection() {
        selectedSet.clear();
        refreshSelectionBar();
    }

    public boolean isPrivacyMode() {
        return privacyMode;
    }

    /**
     * Hands every view in the slot array back to the pool.
     */
    public void releaseSlots() {
        slotPool.releaseAll(slots);
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isCurrentLocked() {
        if (feed != null && feed.getSelectedSet() != null) {
            return feed.getSelectedSet().isLocked();
        }
        return false;
    }

    public void setPendingRefreshCount(int count) {
        pendingRefreshCount = count;
    }

    /**
     * Synchronized with layoutSlots. A data-only reload keeps the layout, marks a redraw and
     * notifies the chrome. A full reload first yields until any layout ends, then rebuilds the
     * priority list with the anchor set's items first. It finds the anchor item's set in the new
     * feed, by the item or else by its parent's bucketId, and lays out so that set stays where the
     * anchor was. Finally it clears busy.
     */
    @Override
    public synchronized void onReload(MediaLoader feed, boolean fullReload) {
        Log.d("onFeedChanged", "needsLayout===" + fullReload);
        if (!fullReload) {
            // data change only, the layout is kept
            needsRedraw = true;
            requestRedraw();
            if (mode == MODE_GRID || mode == MODE_PHOTO)
                chrome.onItemChanged(feed, mode, fullReload);
            return;
        }
        while (layoutInProgress) {
            Thread.yield();
        }
        if (mode == MODE_GRID && chrome != null) {
            MediaSet set = feed.getSelectedSet();
            if (set != null && !locationPinned) {
                chrome.getHeaderView().setTitle(set.label);
                chrome.getHeaderView().setSubtitle(set.label);
            }
        }
        SlotView[] slots = GridScene.slots;
        final int firstBufferedVisibleSlotIndex = bufferedRange.offsetX;
        final int lastBufferedVisibleSlotIndex = bufferedRange.offsetY;
        Log.d("onFeedChanged", "firstBufferedVisibleSlotIndex==" + firstBufferedVisibleSlotIndex + ", lastBufferedVisibleSlotIndex==" + lastBufferedVisibleSlotIndex);
        // The anchor is the middle visible set unless focusIndex names one.
        int currentlyVisibleSlotIndex = getSlotIndex(2);
        if (focusIndex != -1) {
            currentlyVisibleSlotIndex = focusIndex;
        }
        Log.d("onFeedChanged", "currentlyVisibleSlotIndex===" + currentlyVisibleSlotIndex);
        // a new list, published whole below, as updateVisibleSlots reads it from another thread
        ArrayList<MediaItem> buffer = new ArrayList<>();
        // Number of buffered sets minus one: buffered 10 to 30 gives range 20, fullSize 21 and
        // half 10. These are block indexes relative to the first buffered set.
        int range = lastBufferedVisibleSlotIndex - firstBufferedVisibleSlotIndex;
        buffer.ensureCapacity(range);
        MediaItem oldSlotZeroPositionAnchor = null;
        // 1. Items of the currently visible slot come first
        if (currentlyVisibleSlotIndex != -1 && currentlyVisibleSlotIndex >= firstBufferedVisibleSlotIndex &&
                currentlyVisibleSlotIndex <= lastBufferedVisibleSlotIndex) {
            // First view of the anchor block becomes the anchor item, and the whole block leads
            // the list.
            int startIndex = (currentlyVisibleSlotIndex - firstBufferedVisibleSlotIndex) * 12;
            for (int i = 0; i < 12; i++) {
                SlotView v = slots[startIndex + i];
                if (v != null) {
                    if (oldSlotZeroPositionAnchor == null) {
                        oldSlotZeroPositionAnchor = v.item;
                    }
                    buffer.add(v.item);
                }
            }
        }

        // then the rest, spiralling out from the middle of the buffered range
        int fullSize = range + 1;
        int half = range / 2;
        int len = slots.length;
        Log.d("onFeedChanged", "length===" + len + ", numItems===" + fullSize + ", midpoint===" + half);
        for (int i = 0; i < fullSize; i++) {
            // Blocks outside the slot array are skipped, whatever spiralOffset returns.
            int startIndex = (MathUtil.spiralOffset(i) + half) * 12;

            if (startIndex < 0 || startIndex >= len)
                continue;
            // the anchor slot's block was already added in step 1
            if (oldSlotZeroPositionAnchor != null
                    && startIndex == (currentlyVisibleSlotIndex - firstBufferedVisibleSlotIndex) * 12)
                continue;

            for (int j = 0; j < 12; j++) {
                SlotView v = slots[startIndex + j];
                if (v == null)
                    continue;

                MediaItem item = v.item;
                if (item != oldSlotZeroPositionAnchor) {
                    buffer.add(item);
                }
            }
        }

        // Publishes the finished list in one assignment, because updateVisibleSlots reads the
        // volatile field from the render path.
        visibleItems = buffer;
        Log.d("onFeedChanged", "visibleItems===" + buffer.size());
        // 2. Look for the anchor item in the new feed
        int newIndex = -1;
        // Finds which set of the new feed now holds the anchor item.
        if (oldSlotZeroPositionAnchor != null) {
            for (int i = 0, cnt = feed.getItemCount(); i < cnt; i++) {
                MediaSet set = feed.getItem(i);
                if (set != null && set.containsItem(oldSlotZeroPositionAnchor)) {
                    newIndex = i;
                    break;
                }
            }
        }
        // If the item itself is gone, it falls back to the set with the same bucketId as the
        // item's old parent.
        if (oldSlotZeroPositionAnchor != null && newIndex == -1) {
            MediaSet owner = oldSlotZeroPositionAnchor.parentMediaSet;
            for (int j = 0, cnt = feed.getItemCount(); j < cnt; j++) {
                MediaSet set = feed.getItem(j);
                if (set != null && set.bucketId == owner.bucketId) {
                    newIndex = j;
                    break;
                }
            }
        }
        // 3. Layout around the anchor if found
        if (newIndex != -1) {
            if (mode == MODE_HOME)
                slotPool.releaseAll(slots);
            layoutSlots(newIndex, currentlyVisibleSlotIndex, null);
        } else {
            // Without an anchor the layout is kept and only refilled.
            requestRedraw();
        }
        focusIndex = -1;
        busy = false;
        needsRedraw = true;

        if (feed != null)
            if (mode == MODE_GRID || mode == MODE_PHOTO)
                chrome.onItemChanged(feed, mode, fullReload);
        if (null != glView) {
            glView.requestRender();
        }
    }

    public boolean isSlotVisible(int index) {
        // Asks SlotLayout whether the slot can take focus with the applied camera offset and the
        // last focus point.
        return slotLayout.canFocus(this.camera, index, cameraOffset, this.focusX, this.focusY);
    }

    public boolean isForceSelected() {
        // True when forced by selectItemByPath or when the feed reports ready.
        return forceSelect || (feed != null && feed.isReady());
    }

    /**
     * The feed has started changing. busy blocks layouts, selection edits and slot fills until
     * onReload finishes, and resetting settleProgress makes the next fill keep on-screen items.
     */
    @Override
    public void onChanged(MediaLoader loader) {
        busy = true;
        settleProgress = 0f;
    }

    /**
     * Deletes the selected items through FileOperations.deleteWithDialog on the UI thread, passing
     * both flags through. An empty selection posts a toast, and success removes the copied groups
     * from the feed.
     */
    public void shareItems(final boolean changed, final boolean isSafBuild) {
        // a copy: the selection is cleared before the delete reports
        final ArrayList<MediaBucket> groups = new ArrayList<>(getSelectionGroups());
        if (null == groups || groups.isEmpty()) {
            ((MainActivity) activity).getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    chrome.showToast(R.string.toast);
                }
            });
            return;
        }
        final List<MediaItem> items = new ArrayList<>();
        for (MediaBucket group : groups) {
            ArrayList<MediaItem> list = group.mediaItems;
            if (null != list) {
                items.addAll(list);
            } else {
                MediaSet mediaSet = group.mediaSet;
                if (null != mediaSet) {
                    items.addAll(mediaSet.getItems());
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileOperations.deleteWithDialog(activity, items, changed, isSafBuild, new FileOperations.ResultListener() {
                    @Override
                    public void onSuccess() {
                        feed.removeSelections(groups);
                    }

                    @Override
                    public void onFailure(List<MediaItem> failedFiles) {
                    }
                });
            }
        });
    }

    /**
     * Relays out the pattern panel and the password pad for the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (topPanel != null)
            topPanel.layoutCells(activity, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (bottomPanel != null)
            bottomPanel.setupLayout(activity, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Resets the chrome menus, empties the selection and updates the bar.
     */
    public void resetSelection() {
        chrome.resetMenus();
        selectedSet.clear();
        refreshSelectionBar();
    }

    /**
     * Synchronized with onReload. Sets a camera target that puts the new anchor set where the old
     * anchor was on screen. It returns at once while another layout runs or while the last target
     * has not been applied.
     */
    public synchronized void layoutSlots(int newAnchorSlotIndex, int currentAnchorSlotIndex, Camera fromCamera) {
        Log.d("onLayout--", "newAnchorSlotIndex==" + newAnchorSlotIndex + ", currentAnchorSlotIndex==" + currentAnchorSlotIndex);

        if (layoutInProgress || !cameraOffset.isEqualTo(targetOffset))
            return;
        settleProgress = 0f;

        layoutInProgress = true;
        Camera from = camera;
        if (fromCamera == null)
            fromCamera = lastCamera;
        Viewport vp = viewport;

        // The current anchor is chosen from the middle visible set, then from focusIndex if set,
        // then from the selected slot if set, which takes the final say.
        if (currentAnchorSlotIndex == -1) {
            currentAnchorSlotIndex = getSlotIndex(2);
            if (focusIndex != -1)
                currentAnchorSlotIndex = focusIndex;
            int selectedIndex = inputProcessor.getSelectedIndex();
            if (selectedIndex != -1)
                currentAnchorSlotIndex = selectedIndex;
        }
        // With no new anchor, the same set is kept in place across a change of columns or spacing.
        if (newAnchorSlotIndex == -1) {
            newAnchorSlotIndex = currentAnchorSlotIndex;
        }

        int h = vp.height;
        int w = vp.width;
        Vector3 fromPos = vecPool.pop();
        Vector3 s = vecPool.pop();
        if (fromPos == null || s == null) {
            // no vector: the layout is dropped, and nothing is left set that makes onReload wait
            if (fromPos != null)
                vecPool.push(fromPos);
            layoutInProgress = false;
            return;
        }

        try {
            fromPos.set(0f, 0f, 0f);
            // Only x is kept. If the new anchor projects to x 900 in the current layout, and the
            // old one projected to 700 in the old layout with an applied offset of 100, the target
            // x is 900 - (700 - 100) = 300.
            if (currentAnchorSlotIndex != -1 && newAnchorSlotIndex != -1) {
                // shift so the new anchor lands where the old one was on screen
                from.projectSlot(newAnchorSlotIndex, w, h, fromPos);
                fromCamera.projectSlot(currentAnchorSlotIndex, w, h, s);
                s.subtract(cameraOffset);
                fromPos.subtract(s);
                fromPos.y = 0f;
                fromPos.z = 0f;
            }
            targetOffset.copyFrom(fromPos);
        } finally {
            vecPool.push(fromPos);
            vecPool.push(s);
        }
        // Refocuses on the new anchor and clears focusIndex. The current layout parameters are
        // then copied into fromCamera, so the next layout measures old positions from this one.
        updateSlotFocus(newAnchorSlotIndex, 1.f);
        focusIndex = -1;
        ((CameraState) fromCamera).columns = ((CameraState) from).columns;
        ((CameraState) fromCamera).spacingX = ((CameraState) from).spacingX;
        ((CameraState) fromCamera).spacingY = ((CameraState) from).spacingY;
        requestRedraw();
        layoutInProgress = false;
    }

    public void resetMenus() {
        if (selectedSet.size() != 0) {
            selectedSet.clear();
            refreshSelectionBar();
        }
    }

    /**
     * Rotates the pooled view of every selected item by the given degrees in memory only,
     * returning each to the pool. In photo mode it refocuses so the layout picks up the new
     * rotation.
     */
    public void applyRotation(final float byDegrees) {
        ArrayList<MediaBucket> groups = selectedSet.getGroups();
        SlotPool csView = slotPool;
        int gc = groups.size();
        for (int i = 0; i < gc; i++) {
            ArrayList<MediaItem> media = groups.get(i).mediaItems;
            if (media == null)
                continue;
            for (int j = 0, pc = media.size(); j < pc; j++) {
                SlotView v = csView.obtain(media.get(j));
                v.rotateBy(byDegrees);
                csView.recycle(v);
            }
        }
        if (mode == MODE_PHOTO)
            updateSlotFocus(inputProcessor.getSelectedIndex(), 1f);
    }

    /**
     * If a location pin is shown, it clears it: the feed's pending state is cleared and the header
     * buttons removed.
     */
    protected void dismissPrivacy() {
        if (locationPinned) {
            locationPinned = false;
            feed.clearPending();
            chrome.getHeaderView().clearButtons();
        }
    }

    /**
     * Flattens the selection like processSelection and shows the restore dialog.
     */
    public void trashSelection(boolean check) {
        final ArrayList<MediaBucket> groups = getSelectionGroups();
        if (null == groups || groups.isEmpty()) {
            ((MainActivity) activity).getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    chrome.showToast(R.string.toast);
                }
            });
            return;
        }
        List<MediaItem> items = new ArrayList<>();
        for (MediaBucket group : groups) {
            ArrayList<MediaItem> list = group.mediaItems;
            if (null != list) {
                items.addAll(list);
            } else {
                MediaSet mediaSet = group.mediaSet;
                if (null != mediaSet) {
                    items.addAll(mediaSet.getItems());
                }
            }
        }
        // Both results end in a full reload, whether all or part of the trash was selected. On a
        // partial result the restored items are removed from the feed first.
        FileOperations.showRestoreDialog(activity, items, true, new FileOperations.ResultListener() {
            @Override
            public void onSuccess() {
                feed.removeSelections(groups);
                feed.requestReload(true);
            }

            @Override
            public void onFailure(List<MediaItem> restoredFiles) {
                feed.removeItems(restoredFiles);
                feed.requestReload(true);
            }
        });
    }

    @Override
    public void onItemSelected(SceneTicker sceneTicker) {
        if (busy)
            return;
        MediaItem item = sceneTicker.getCurrentItem();
        MediaLoader feed = this.feed;
        for (int i = 0, cnt = feed.getItemCount(); i < cnt; i++) {
            MediaSet sl = feed.getItem(i);
            if (sl == null)
                return;
            ArrayList<MediaItem> rows = sl.getItems();
            if (rows == null || sl.getItemCount() == 0)
                break;
            if (rows.contains(item)) {
                updateSlotFocus(i, 1f);
                break;
            }
        }
    }

    /**
     * Flattens the selection like processSelection and passes it to FileOperations.decryptFiles
     * with the dual flag. Success removes the groups from the feed.
     */
    public void shareSelection(boolean dual) {
        final ArrayList<MediaBucket> groups = getSelectionGroups();
        if (null == groups || groups.isEmpty()) {
            ((MainActivity) activity).getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    chrome.showToast(R.string.toast);
                }
            });
            return;
        }
        List<MediaItem> items = new ArrayList<>();
        for (MediaBucket group : groups) {
            ArrayList<MediaItem> list = group.mediaItems;
            if (null != list) {
                items.addAll(list);
            } else {
                MediaSet mediaSet = group.mediaSet;
                if (null != mediaSet) {
                    items.addAll(mediaSet.getItems());
                }
            }
        }

        FileOperations.decryptFiles(activity, items, dual, new FileOperations.ResultListener() {
            @Override
            public void onSuccess() {
                feed.removeSelections(groups);
            }

            @Override
            public void onFailure(List<MediaItem> failedFiles) {
            }
        });
    }

    /**
     * Hides the tip and marks that a return is needed. In privacy mode it reshows the lock, the
     * PIN pad for lock style 1 and the pattern otherwise.
     */
    public void onExitRequested() {
        ((MainActivity) activity).hideSecurityTip();
        setReturnNeeded(true);
        if (privacyMode) {
            if (AppSettings.getInstance().getLockStyle() == 1) {
                setMode(MODE_PIN);
                return;
            }
            setMode(MODE_PATTERN);
        }
    }

    /**
     * Adds the location button only once until dismissPrivacy. A tap leaves photo for grid with
     * the selection reset. In other modes it clears the pin, and when zoomed the first tap only
     * resets the zoom.
     */
    protected void showLocationPin(String text) {
        if (!locationPinned) {
            locationPinned = true;
            chrome.getHeaderView().setLeftButton(R.drawable.icon_location_small, text, new Runnable() {
                @Override
                public void run() {
                    if (chrome.getZoom() == 1f) {
                        if (mode == MODE_PHOTO) {
                            inputProcessor.resetSelection();
                            setMode(MODE_GRID);
                        } else
                            dismissPrivacy();
                    } else
                        chrome.setZoom(1);
                }
            });
        }
    }

    /**
     * Writes each selected item's new orientation through GalleryFolders.updateOrientation,
     * passing current plus degrees without wrapping: 270 plus 90 passes 360. The in-memory view
     * turns only in the success callback. A failure turns off the refresh indicator and shows a
     * toast. Display mode 1 is then left for 0 and the selection reset.
     */
    public void rotateSelectionAsync(final float byDegrees) {
        ArrayList<MediaBucket> groups = selectedSet.getGroups();
        final SlotPool csView = slotPool;
        int gc = groups.size();
        ((MainActivity) activity).setRefreshing(true);
        for (int i = 0; i < gc; i++) {
            ArrayList<MediaItem> media = groups.get(i).mediaItems;
            if (media == null)
                continue;
            for (int j = 0, pc = media.size(); j < pc; j++) {
                final MediaItem m = media.get(j);
                float curOr = m.rotation;
                rotatingSlot = csView.obtain(m);
                GalleryFolders.updateOrientation(activity, (int) (curOr + byDegrees), (int) curOr, m,
                        new GalleryFolders.OrientationCallback() {
                            @Override
                            public void onFailure() {
                                if (activity instanceof MainActivity)
                                    ((MainActivity) activity).setRefreshing(false);

                                ((MainActivity) activity).showToast(activity.getResources().getString(R.string.rotate_fail), Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onSuccess() {
                                rotatingSlot.rotateBy(byDegrees);
                                csView.recycle(rotatingSlot);
                                m.rotation = (int) (rotatingSlot.getRotation() % 360.0f);
                            }
                        });
            }
        }
        if (mode == MODE_PHOTO)
            updateSlotFocus(inputProcessor.getSelectedIndex(), 1f);
        if (getChrome().getDisplayMode() == 1) {
            getChrome().setDisplayMode(0);
            resetSelection();
        }
    }

    @Override
    public void onRegister(GalleryGLView glView, GalleryGLView.DrawListeners listeners) {
        listeners.touchList.add(this);
        listeners.keyList.add(this);
        overlayListener.onRegister(glView, listeners);
        listeners.sensorList.add(this);
        listeners.frameList.add(this);
        topPanel.onRegister(glView, listeners);
        bottomPanel.onRegister(glView, listeners);
        chrome.onRegister(glView, listeners);
    }

    /**
     * Stops the slideshow, releases the wake lock if held and resets the chrome zoom to 1.
     * releaseScreenLock does the same without touching the chrome.
     */
    public void releaseWakeLock() {
        zooming = false;
        if (null != wakeLock) {
            if (wakeLock.isHeld())
                wakeLock.release();
            wakeLock = null;
        }
        chrome.setZoom(1f);
    }

    // rotates the selection right away and writes the orientation in the background
    public void rotateSelectionNow(final float byDegrees) {
        ArrayList<MediaBucket> groups = selectedSet.getGroups();
        SlotPool csView = slotPool;
        int gc = groups.size();
        for (int i = 0; i < gc; i++) {
            ArrayList<MediaItem> media = groups.get(i).mediaItems;
            if (media == null)
                continue;
            for (int j = 0, pc = media.size(); j < pc; j++) {
                MediaItem m = media.get(j);
                float curOr = m.rotation;
                rotatingSlot = csView.obtain(m);
                // The stored rotation is wrapped to one turn: a view at 450 degrees stores (int)
                // (450 % 360) = 90. The same value goes to updateOrientation.
                rotatingSlot.rotateBy(byDegrees);
                csView.recycle(rotatingSlot);
                m.rotation = (int) (rotatingSlot.getRotation() % 360.0f);
                GalleryFolders.updateOrientation(activity, (int) (rotatingSlot.getRotation() % 360.0f), (int) curOr, m,
                        new GalleryFolders.OrientationCallback() {
                            @Override
                            public void onFailure() {
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            }
        }
        if (mode == MODE_PHOTO)
            updateSlotFocus(inputProcessor.getSelectedIndex(), 1f);
        if (getChrome().getDisplayMode() == 1) {
            getChrome().setDisplayMode(0);
            resetSelection();
        }
    }

    /**
     * Selects the last set. If privacy was already unlocked it opens the grid in privacy mode.
     * Otherwise it asks for the lock, the PIN pad for lock style 1 and the pattern otherwise, and
     * marks that a return is needed.
     */
    public void selectLastSlot() {
        chrome.clearMenus();
        chrome.setMenuReady(false);
        focusIndex = feed.getMediaSets().size() - 1;
        feed.selectMediaSet(focusIndex);

        if (AppConfig.privacyUnlocked) {
            privacyMode = true;
            setMode(MODE_GRID);
            MainThreadPoster.getInstance().post(Instantiator.create());
            return;
        }
        ((MainActivity) activity).hideSecurityTip();
        returnNeeded = true;
        if (AppSettings.getInstance().getLockStyle() == 1) {
            setMode(MODE_PIN);
            return;
        }
        setMode(MODE_PATTERN);
    }

    /**
     * getItem must return a set for every index up to selectionRange.offsetY.
     */
    public void selectAllUnlocked() {
        // Outside photo mode it adds every set up to the last selectable one that is neither
        // hidden nor locked, refreshing the bar once at the end. In photo mode it toggles only the
        // touched slot.
        if (mode != MODE_PHOTO) {
            int end = selectionRange.offsetY + 1;
            for (int i = 0; i < end; i++) {
                if (!feed.getItem(i).isHidden() && !feed.getItem(i).isLocked()) {
                    toggleSelection(i, false, false);
                }
            }
            refreshSelectionBar();
        } else {
            toggleSelection(inputProcessor.getTouchIndex(), false, true);
        }
    }

    /**
     * Stops the slideshow and toggles the selected slot, or the touched one when nothing is
     * selected.
     */
    public void reselectCurrent() {
        zooming = false;
        chrome.clearMenus();
        int selectedSlot = inputProcessor.getSelectedIndex();
        toggleSelection(selectedSlot == -1 ? inputProcessor.getTouchIndex() : selectedSlot, false, true);
    }

    public void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    /**
     * Selects the second-to-last set and opens it in grid mode with no lock, marking jumpingToEnd
     * until home mode clears it.
     */
    public void jumpToLastSlot() {
        jumpingToEnd = true;
        chrome.clearMenus();
        chrome.setMenuReady(false);
        focusIndex = feed.getMediaSets().size() - 2;
        feed.selectMediaSet(focusIndex);
        setMode(MODE_GRID);
    }

    /**
     * Shuts down any old feed and clears the pool and overlay before creating a loader with this
     * scene as its listener, then starts its threads.
     */
    public void setFeedSource(MediaSource source) {
        if (feed != null) {
            feed.shutdown();
            slotPool.clear();
            overlayListener.pause();
        }
        feed = new MediaLoader(activity, source, this);
        feed.startThreads();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setHidden(boolean hidden) {
        // The same flag is passed to the header's visibility.
        this.hidden = hidden;
        chrome.setHeaderVisible(hidden);
    }

    public void setPendingScrollPath(String pendingScrollPath) {
        // A data-only reload sets needsRedraw and invalidates the range, so the next
        // updateVisibleSlots pass opens the path.
        this.pendingScrollPath = pendingScrollPath;
        feed.requestReload(false);
    }

    public void setReturnNeeded(boolean isReturnNeeded) {
        this.returnNeeded = isReturnNeeded;
    }

    @Override
    public void onSizeChanged() {
        chrome.setSize(width, height);
        chrome.setZoom(1f);
        overlayListener.setSize(width, height);
        settleProgress = 0f;
        if (glView != null)
            glView.requestRender();
    }

    public void releaseScreenLock() {
        zooming = false;
        if (null != wakeLock) {
            if (wakeLock.isHeld())
                wakeLock.release();
            wakeLock = null;
        }
    }

    public void setPrivacyMode(boolean s) {
        this.privacyMode = s;
    }

    @Override
    public void onPreDraw(GalleryGLView glView, GL11 gl) {
        // Clears the slot pool and projection cache and pauses chrome and overlay around preparing
        // the chrome and drawing the projection overlay.
        slotPool.clear();
        chrome.onPause();
        chrome.onPreDraw(glView, gl);
        Projection.cache.clear();
        projection.drawOverlay(glView, gl);
        overlayListener.pause();
    }

    public void setPickMode(boolean pick) {
        // Stores the pick flag and replaces both header buttons with pick buttons that go home,
        // the same way as the default buttons.
        pickMode = pick;
        chrome.getHeaderView().clearButtons();
        chrome.getHeaderView().setLeftButton(R.drawable.icon_location_small, activity.getResources().getString(R.string.pick), new Runnable() {
            @Override
            public void run() {
                if (chrome.getZoom() == 1f) {
                    if (!busy)
                        setMode(MODE_HOME);
                } else
                    chrome.setZoom(1);
            }
        });
        chrome.getHeaderView().setRightButton(R.drawable.icon_location_small, activity.getResources().getString(R.string.pick), new Runnable() {
            @Override
            public void run() {
                if (chrome.getZoom() == 1f) {
                    if (!busy)
                        setMode(MODE_HOME);
                } else
                    chrome.setZoom(1);
            }
        });
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return inputProcessor.handleTouch(event);
    }

    public SlotView getSlotAt(int which) {
        // Returns the first view of the block for a visible-range position, where 0 is the first,
        // 1 the last and 2 the middle set.
        int p = getSlotIndex(which) - bufferedRange.offsetX;
        if (p * 12 >= slots.length) {
            return null;
        }
        return slots[p * 12];
    }

    @Override
    public void onDraw(GalleryGLView glView, GL11 gl) {
        int mode = this.mode;
        // Nothing is drawn for the lock panels or while hidden. The loading flag combines feed
        // initializing, busy and feed running.
        if (mode != MODE_PATTERN && mode != MODE_PIN && !hidden && !hiddenFlag) {
            BrowserOverlay chrome = this.chrome;
            if (chrome != null) {
                SceneRenderer renderer = this.renderer;
                if (renderer != null && feed != null) {
                    renderer.drawScene(glView, gl, alpha, mode, chrome.getDisplayMode(), scrollOffset,
                            swipeProgress,
                            selectedSet,
                            tempSelectedSet,
                            feed.isInitializing() || busy || feed.isRunning(),
                            hasLockedItem(),
                            isCurrentLocked());
                }
            }
        }
    }

    /**
     * The middle is the integer mean of both ends: 10 and 15 give 12, and an empty range (-1, -1)
     * gives -1. Unknown values give 0.
     */
    public int getSlotIndex(int which) {
        switch (which) {
            case 0:
                return visibleRange.offsetX;
            case 1:
                return visibleRange.offsetY;
            case 2:
                return (visibleRange.offsetX + visibleRange.offsetY) / 2;
            default:
                return 0;
        }
    }

    /**
     * Finds the position of the item whose path equals key within the set at position and opens
     * that position. When no item matches it opens position 0, and a position past the end does
     * nothing.
     */
    public void selectItemByPath(boolean force, int position, String key) {
        forceSelect = force;
        List<MediaSet> mediaSets = feed.getMediaSets();
        if (!mediaSets.isEmpty() && position < mediaSets.size()) {
            MediaSet set = mediaSets.get(position);
            int page = 0;
            if (set != null) {
                List<MediaItem> items = set.getItems();
                if (items != null && !items.isEmpty()) {
                    for (int k = 0; k < items.size(); k++) {
                        MediaItem item = items.get(k);
                        if (item != null) {
                            String path = item.filePath;
                            if (path != null && path.equals(key)) {
                                page = k;
                                break;
                            }
                        }
                    }
                }
            }
            inputProcessor.selectAndOpen(page);
        }
    }

    @Override
    public void onPostDraw(GalleryGLView glView, GL11 gl) {
        int mode = this.mode;
        if (mode != MODE_PATTERN && mode != MODE_PIN && !hidden && !hiddenFlag) {
            Viewport viewport = this.viewport;
            int selectedSetZeroPosition = inputProcessor.getSelectedIndex();
            // Slots are refilled before the model-view matrix is set, so the renderer sees the
            // ranges for this frame.
            updateVisibleSlots();
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glLoadIdentity();
            // The eye, center and up vectors are passed to gluLookAt with the eye and center
            // negated.
            GLU.gluLookAt(gl, -viewport.eyeX, -viewport.eyeY, -viewport.eyeZ, -viewport.centerX, -viewport.centerY,
                    -viewport.centerZ, viewport.upX, viewport.upY, viewport.upZ);
            glView.setAlpha(1.f);
            // Blending is on only while the selection layer is partly faded, and is turned off
            // again after drawing it.
            if (alpha != 1.f) {
                gl.glEnable(GL11.GL_BLEND);
                gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                glView.setAlpha(alpha);
            }
            if (selectedSetZeroPosition != -1) {
                alphaTarget = 0.0f;
            } else {
                alphaTarget = 1.0f;
            }
            renderer.updateBuffers(bufferedRange, visibleRange, selectedSetZeroPosition, inputProcessor.getTouchIndex(),
                    inputProcessor.isTouchActive());
            // The selection layer is skipped once fully faded out.
            if (alpha != 0.f) {
                renderer.drawSelection(glView, gl, this.mode);
            }
            if (alpha != 1.f) {
                gl.glDisable(GL11.GL_BLEND);
            }
            // Slots are drawn only while a slot is selected. The renderer's focus point is then
            // read back for fitZoom and isSlotVisible.
            if (selectedSetZeroPosition != -1) {
                renderer.drawSlots(glView, gl, zoom, zooming, slideshowTimer);
                focusX = renderer.getFocusX();
                focusY = renderer.getFocusY();
            }
            glView.setAlpha(alpha);
        }
    }

    public Offset getBufferedRange() {
        return bufferedRange;
    }

    public void setMode(int index) {
        boolean layoutFlag = true;
        // Both lock panels start selected. Only the PIN and pattern cases unselect theirs, which
        // also makes the privacy header buttons ignore taps.
        if (bottomPanel != null) {
            topPanel.setSelected(true);
            bottomPanel.setSelected(true);
        }
        // Lock panels stay in portrait; every other mode follows the sensor.
        if (index != MODE_PATTERN && index != MODE_PIN)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (index != MODE_PHOTO)
            chrome.hideAddressMenu();
        else
            chrome.showAddressMenu();

        final int oldMode = mode;
        boolean sameMode = oldMode == index;
        CameraState dst = (CameraState) camera;
        // Snapshots the current columns and spacing before the case changes them. layoutSlots at
        // the end uses this snapshot to measure where the anchor was.
        CameraState src = (CameraState) lastCamera;
        src.columns = dst.columns;
        src.spacingX = dst.spacingX;
        src.spacingY = dst.spacingY;
        Viewport vp = viewport;
        int columns = vp.longSide >= vp.shortSide ? 4 : 3;
        MediaLoader mf = feed;
        float aspect = 1.0f;
        zoom = 1.0f;
        // aspect stays 1 unless pixel width divided by pixel height is at least 1; then it is that
        // ratio and stretches the home and location row spacing.
        float ratio = vp.pixelWidth / vp.pixelHeight;
        if (!(ratio < 1.0f))
            aspect = ratio;
        switch (index) {
            case MODE_HOME: {
                privacyMode = false;
                jumpingToEnd = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && activity instanceof MainActivity) {
                            ((MainActivity) activity).hideSecurityTip();
                        }
                    }
                });
                getChrome().hideRestoreMenu();
                returnNeeded = false;
                scrollOffset = 0f;
                // When home mode is entered from another mode, the expanded state is flushed, the
                // temporary selection cleared and the set deselected. No layout runs here, and the
                // full reload requested below refreshes the list.
                if (mf != null && !sameMode) {
                    mf.flushExpandedChange();
                    tempSelectedSet.clear();
                    mf.selectMediaSet(-1);
                    layoutFlag = false;
                } else {
                    layoutFlag = true;
                }
                dismissPrivacy();
                inputProcessor.resetSelection();
                // Home and location layouts use one column fewer, 100 dp across and 70 dp times
                // aspect down, all scaled by the camera.
                dst.columns = columns - 1;
                dst.spacingX = DimenUtils.dpToPx(100) * dst.getScale();
                dst.spacingY = (int) (DimenUtils.dpToPx(70) * aspect) * dst.getScale();
                if (privacyVisitedFlag) {
                    if (mode == MODE_PHOTO) {
                        chrome.getHeaderView().clearButtons();
                    }
                    chrome.getHeaderView().clearButtons();
                    privacyVisitedFlag = false;
                }
                chrome.getHeaderView().hideAll();
                chrome.setFavoriteOnly(false);
                // In the switch, mode still holds the old mode. Only the photo case assigns it
                // early.
                if (mode == MODE_PHOTO || mode == MODE_GRID)
                    selectedSet.clear();
                if (feed != null)
                    feed.requestReload(true);
                break;
            }
            case MODE_GRID: {
                swipeProgress = 0f;
                // The layout runs here when there is no feed, the mode is unchanged or
                // flushExpandedChange returns false.
                layoutFlag = mf == null || sameMode || !mf.flushExpandedChange();
                dst.columns = columns;
                dst.spacingX = DimenUtils.dpToPx(10) * dst.getScale();
                dst.spacingY = DimenUtils.dpToPx(10) * dst.getScale();
                if (mode == MODE_HOME) {
                    privacyVisitedFlag = true;
                    MediaSet set = mf.getSelectedSet();
                    String name;
                    // Favorite-only menus need the name "Favorite" and a path under the external
                    // storage DCIM folder.
                    if (set != null && (name = set.name) != null && TextUtils.equals(name, "Favorite")
                            && set.path.contains(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM")) {
                        chrome.setFavoriteOnly(true);
                    } else {
                        chrome.setFavoriteOnly(false);
                    }
                    int icon = projection.tintFor(set, true);
                    HeaderView header = chrome.getHeaderView();
                    header.setLeftButton(icon,
                            privacyMode ? activity.getResources().getString(R.string.privacy) : (set == null ? " " : set.label),
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (busy)
                                        return;
                                    if (chrome.getZoom() == 1f) {
                                        dismissPrivacy();
                                        setMode(MODE_GRID);
                                        inputProcessor.resetSelection();
                                    } else
                                        chrome.setZoom(1);
                                }
                            });
                    HeaderView subHeader = chrome.getHeaderView();
                    String subtitle = " ";
                    if (privacyMode) {
                        subtitle = activity.getResources().getString(R.string.privacy);
                    } else if (set != null) {
                        subtitle = set.label;
                    }
                    subHeader.setSubtitleButton(icon, subtitle,
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (busy)
                                        return;
                                    if (chrome.getZoom() == 1f) {
                                        dismissPrivacy();
                                        setMode(MODE_GRID);
                                        inputProcessor.resetSelection();
                                    } else
                                        chrome.setZoom(1);
                                }
                            });
                    if (feed != null)
                        feed.requestReload(true);
                }
                // Back from a lock panel: the grid reloads. If the lock was entered from photo
                // mode, scrollPending clears that photo selection.
                if (mode == MODE_PATTERN || mode == MODE_PIN) {
                    if (feed != null)
                        feed.requestReload(true);
                    if (scrollPending) {
                        inputProcessor.resetSelection();
                        selectedSet.clear();
                        scrollPending = false;
                    }
                }
                // Leaving photo mode drops its header buttons and icons and its selection.
                if (mode == MODE_PHOTO) {
                    chrome.getHeaderView().clearButtons();
                    chrome.getHeaderView().clearIcons();
                    inputProcessor.resetSelection();
                    selectedSet.clear();
                }
                if (feed != null) {
                    feed.requestReload(true);
                }
                break;
            }
            case MODE_PHOTO: {
                MediaSet set = mf.getSelectedSet();
                if (set != null) {
                    String name = set.name;
                    if (name != null) {
                        if (name.equals("Favorite")) {
                            chrome.setAlternateLayout(true);
                        } else {
                            chrome.setAlternateLayout(false);
                        }
                    }
                }
                // Photo mode shows a single column with 40 dp spacing.
                dst.columns = 1;
                dst.spacingX = DimenUtils.dpToPx(40) * dst.getScale();
                dst.spacingY = DimenUtils.dpToPx(40) * dst.getScale();
                if (mode != MODE_PHOTO) {
                    chrome.getHeaderView().setLeftButton(R.drawable.ic_fs_details, "", new Runnable() {
                        @Override
                        public void run() {
                            if (chrome.getZoom() == 1f)
                                chrome.updateTitle();
                            chrome.setZoom(1);
                        }
                    });
                    chrome.getHeaderView().setMiddleButton(R.drawable.ic_fs_details, "", new Runnable() {
                        @Override
                        public void run() {
                            if (chrome.getZoom() == 1f)
                                chrome.updateTitle();
                            chrome.setZoom(1);
                        }
                    });
                }
                // Selects the slot being opened and sets the bottom menu for privacy and locked
                // state.
                setSelectedSlot(inputProcessor.getSelectedIndex(), true);
                chrome.setBottomMenuForEncryption(privacyMode, isCurrentLocked());
                // Assigned early so the getMode check in restartSlideshowTimer sees photo mode.
                mode = index;
                restartSlideshowTimer();
                break;
            }
            case MODE_LOCATION: {
                scrollOffset = 0f;
                if (mf != null && !sameMode) {
                    mf.refreshExpanded();
                    layoutFlag = false;
                } else {
                    layoutFlag = true;
                }
                dismissPrivacy();
                dst.columns = columns - 1;
                dst.spacingX = DimenUtils.dpToPx(100) * dst.getScale();
                dst.spacingY = (int) (DimenUtils.dpToPx(70) * aspect) * dst.getScale();
                if (mode == MODE_PHOTO)
                    selectedSet.clear();
                if (feed != null)
                    feed.requestReload(true);
                break;
            }
            case MODE_PIN: {
                // Entered from home: privacy header buttons are added that act only when both
                // panels are selected, so they ignore taps while this pad is shown.
                if (oldMode == MODE_HOME) {
                    privacyVisitedFlag = true;
                    MediaSet set = mf.getSelectedSet();
                    int icon = projection.tintFor(set, true);
                    if (set != null) {
                        chrome.getHeaderView().setLeftButton(icon, activity.getResources().getString(R.string.privacy),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (busy)
                                            return;
                                        if (topPanel.isSelected() && bottomPanel.isSelected()) {
                                            if (chrome.getZoom() == 1f) {
                                                dismissPrivacy();
                                                setMode(MODE_GRID);
                                                inputProcessor.resetSelection();
                                            } else
                                                chrome.setZoom(1);
                                        }
                                    }
                                });
                        chrome.getHeaderView().setSubtitleButton(icon, activity.getResources().getString(R.string.privacy),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (busy)
                                            return;
                                        if (topPanel.isSelected() && bottomPanel.isSelected()) {
                                            if (chrome.getZoom() == 1f) {
                                                dismissPrivacy();
                                                setMode(MODE_GRID);
                                                inputProcessor.resetSelection();
                                            } else
                                                chrome.setZoom(1);
                                        }
                                    }
                                });
                    }
                    if (feed != null)
                        feed.requestReload(true);
                } else if (oldMode == MODE_PHOTO) {
                    chrome.getHeaderView().clearButtons();
                    chrome.getHeaderView().clearIcons();
                    // Entered from photo: header cleared, and the grid clears the photo selection
                    // on return.
                    scrollPending = true;
                }
                // Unselects and initializes the PIN pad and makes it the countdown listener.
                bottomPanel.setSelected(false);
                bottomPanel.initState();
                CountdownHelper.getInstance().setListener(bottomPanel);
                break;
            }
            case MODE_PATTERN: {
                // Same header handling as the PIN case, for the pattern panel.
                if (oldMode == MODE_HOME) {
                    privacyVisitedFlag = true;
                    MediaSet set = mf.getSelectedSet();
                    int icon = projection.tintFor(set, true);
                    if (set != null) {
                        chrome.getHeaderView().setLeftButton(icon, activity.getResources().getString(R.string.privacy),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (busy)
                                            return;
                                        if (topPanel.isSelected() && bottomPanel.isSelected()) {
                                            if (chrome.getZoom() == 1f) {
                                                dismissPrivacy();
                                                setMode(MODE_GRID);
                                                inputProcessor.resetSelection();
                                            } else
                                                chrome.setZoom(1);
                                        }
                                    }
                                });
                        chrome.getHeaderView().setSubtitleButton(icon, activity.getResources().getString(R.string.privacy),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (busy)
                                            return;
                                        if (topPanel.isSelected() && bottomPanel.isSelected()) {
                                            if (chrome.getZoom() == 1f) {
                                                dismissPrivacy();
                                                setMode(MODE_GRID);
                                                inputProcessor.resetSelection();
                                            } else
                                                chrome.setZoom(1);
                                        }
                                    }
                                });
                    }
                    if (feed != null)
                        feed.requestReload(true);
                } else if (oldMode == MODE_PHOTO) {
                    chrome.getHeaderView().clearButtons();
                    chrome.getHeaderView().clearIcons();
                    scrollPending = true;
                }
                // Unselects the pattern panel, loads its security mode and makes it the countdown
                // listener.
                topPanel.setSelected(false);
                topPanel.loadSecurityMode();
                CountdownHelper.getInstance().setListener(topPanel);
                break;
            }
            default:
                break;
        }
        // Committed only after the switch, so every case could still read the old mode.
        mode = index;

        chrome.refreshMenus();
        // Relays out from the snapshot unless a case left the layout to a reload or the feed is
        // busy.
        if (layoutFlag && !busy)
            layoutSlots(-1, -1, lastCamera);
        // Every mode but photo starts with the viewport offset back at zero.
        if (index != MODE_PHOTO) {
            viewport.setOffsetX(0.0f);
            viewport.setOffsetY(0.0f);
        }
    }

    public Offset getSelectionRange() {
        return selectionRange;
    }

    /**
     * With pick set, it opens set fp in grid mode. If the header then has exactly one button, it
     * adds two folder buttons that return to grid and reset the selection. folderMode records the
     * pick flag either way.
     */
    public void openFolder(boolean pick, String folderName, int fp) {
        folderMode = pick;
        if (pick) {
            feed.selectMediaSet(fp);
            setMode(MODE_GRID);

            if (chrome.getHeaderView().getButtonCount() == 1) {
                chrome.getHeaderView().setLeftButton(R.drawable.icon_folder_small, folderName, new Runnable() {
                    @Override
                    public void run() {
                        if (busy)
                            return;
                        if (chrome.getZoom() == 1f) {
                            dismissPrivacy();
                            if (inputProcessor != null)
                                inputProcessor.resetSelection();
                            setMode(MODE_GRID);
                        } else
                            chrome.setZoom(1);
                    }
                });
                chrome.getHeaderView().setRightButton(R.drawable.icon_folder_small, folderName, new Runnable() {
                    @Override
                    public void run() {
                        if (busy)
                            return;
                        if (chrome.getZoom() == 1f) {
                            dismissPrivacy();
                            if (inputProcessor != null)
                                inputProcessor.resetSelection();
                            setMode(MODE_GRID);
                        } else
                            chrome.setZoom(1);
                    }
                });
            }
        }
    }

    public MediaSource getCurrentAlbum() {
        if (feed != null) {
            return feed.getSource();
        }
        return null;
    }

    /**
     * Sets the zoom and recomputes the camera target for the selected slot.
     */
    public void setZoom(float viewportScale) {
        zoom = viewportScale;
        updateSlotFocus(inputProcessor.getSelectedIndex(), 1f);
    }

    public Vector3 getCameraOffset() {
        return cameraOffset;
    }

    /**
     * Cancels a pending slideshow start while the dialog is open; dismissing it reschedules with
     * the delay rule of restartSlideshowTimer. The dialog shows the first item of the first
     * selected group, which may be null.
     */
    public void showInfoDialog() {
        uiHandler.removeCallbacks(slideshowRunnable);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhotoInfoDialog displayDialog = new PhotoInfoDialog(activity, PhotoInfoDialog.MODE_PHOTO);
                ArrayList<MediaBucket> list = getSelectionGroups();
                List<MediaItem> items = null;
                if (null != list && !list.isEmpty()) {
                    items = list.get(0).mediaItems;
                }
                MediaItem firstItem = null;
                if (null != items && !items.isEmpty()) {
                    firstItem = items.get(0);
                }
                displayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (uiHandler != null && AppConfig.autoSlideshow && getMode() == MODE_PHOTO) {
                            int delaySeconds = AppConfig.maxSelection;
                            long durationMs = delaySeconds * 1000 > screenTimeout ? (long) screenTimeout : delaySeconds * 1000;
                            uiHandler.postDelayed(slideshowRunnable, durationMs);
                        }
                    }
                });
                displayDialog.show();
                displayDialog.bindMediaItem(firstItem);
            }
        });
    }

    @Override
    public boolean onFrame(GalleryGLView view, final float dt) {
        // Timers run only while not busy; busy holds settleProgress at 0. swipeProgress and
        // scrollOffset stop at 1.
        if (!busy) {
            settleProgress += dt;
            swipeProgress += dt;
            if (swipeProgress >= 1f) {
                swipeProgress = 1f;
            }
            scrollOffset += dt;
            if (scrollOffset >= 1f) {
                scrollOffset = 1f;
            }
        } else
            settleProgress = 0f;
        // Once the feed is ready the header and footer are selected and display mode 0 is
        // restored.
        if (feed != null && feed.isReady()) {
            BrowserOverlay chrome = getChrome();
            chrome.getHeaderView().setSelected(true);
            chrome.getFooterView().setSelected(true);
            if (chrome.getDisplayMode() != 0)
                chrome.setDisplayMode(0);
        }
        // While view.getElapsed() is at most 150 the header has no background unless the feed is
        // still initializing; after that it always gets the highlight.
        if (view.getElapsed() <= 150L) {
            if (feed == null || !feed.isInitializing()) {
                chrome.getHeaderView().setBackground(null);
            } else {
                chrome.getHeaderView().setBackground(Projection.highlight);
            }
        } else {
            chrome.getHeaderView().setBackground(Projection.highlight);
        }

        // Advances the viewport offset, shows the middle slot's item in the info view unless that
        // view is active, animates pooled views and eases alpha.
        viewport.advanceOffset(dt);
        SlotView v = getSlotAt(2);
        if (v != null && !chrome.getInfoView().isActive()) {
            chrome.getInfoView().showItem(v.item);
        }
        slotPool.animate(dt);
        inputProcessor.accumulateKey(dt);
        alpha = MathUtils.approach(alpha, alphaTarget, dt * 0.5f);
        if (mode == MODE_PHOTO) {
            if (!chrome.isFooterShown()) {
                chrome.setFooterShown(true);
            }
        } else {
            chrome.setFooterShown(false);
            chrome.setZoom(1);
        }
        SceneEffect[] fx = Projection.effects;
        for (SceneEffect afx : fx) {
            afx.apply(dt);
        }

        // Auto-advance: once the slideshow timer passes spanCount, it resets and the next slot is
        // focused with the viewport snapped to it.
        if (zooming && mode == MODE_PHOTO && (slideshowTimer += dt) > AppConfig.spanCount) {
            slideshowTimer = 0f;
            focusNextSlot(0.5f);
            viewport.snapToNext();
            viewport.commit();
        }
        // Home and location modes push the viewport offset to -0.1 every frame.
        if (mode == MODE_HOME || mode == MODE_LOCATION) {
            viewport.setOffsetX(-0.1f);
            viewport.commit();
        }
        // The non-short-circuit OR makes renderer.advance run every frame. Zooming and a pending
        // refresh count also keep frames coming.
        boolean updated = renderer.advance(dt) | zooming;
        int refreshCount = pendingRefreshCount;
        updated |= refreshCount > 0;
        if (refreshCount > 0)
            pendingRefreshCount = refreshCount - 1;
        // While the feed initializes, each frame sleeps 200 ms to slow the frame rate; an
        // interrupt only ends the sleep.
        try {
            if (this.feed != null && this.feed.isInitializing())
                Thread.sleep(200L);
        } catch (InterruptedException e) {
            // ignored, the frame just ends early
        }
        // Frames stop only when no pooled view is active, the viewport is settled, settleProgress
        // is outside 0 to 1, alpha has reached its target and nothing else updated. A
        // settleProgress of 0.4 keeps frames coming.
        if (slotPool.size() == 0 && !viewport.isSettling()) {
            float progress = settleProgress;
            if ((!(progress > 0f) || !(progress < 1f)) && alpha == alphaTarget && !updated) {
                return false;
            }
        }
        return true;
    }

    /**
     * First view of a set's block, or null when the set is outside the buffered range or its block
     * lies past the slot array.
     */
    public SlotView getSlotView(int slotIndex) {
        Offset range = bufferedRange;
        int p = slotIndex - range.offsetX;
        if (p < 0 || slotIndex > range.offsetY) {
            return null;
        }
        int startIndex = p * 12;
        SlotView[] slots = GridScene.slots;
        if (startIndex >= slots.length) {
            return null;
        }
        return slots[startIndex];
    }

    /**
     * Shuts down the feed, drops the activity and view and clears the selection. The static ranges
     * and slots keep their values.
     */
    public void destroy() {
        if (feed != null) {
            feed.shutdown();
        }
        activity = null;
        selectedSet.clear();
        glView = null;
    }
}
