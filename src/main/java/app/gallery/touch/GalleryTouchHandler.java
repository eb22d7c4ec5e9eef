/*
 * Turns raw touch, key and sensor input into actions on a gallery scene: scrolling the viewport,
 * opening and paging through items, zooming, rotating, and showing menus or the info dialog.
 * handleTouch is the touch entry point: it records position and time, sends down, move and up to
 * onTouchDown, onTouchMove and onTouchUp, then passes the same event to the gesture, scale and
 * rotate detectors, which call back into the listener methods here. Fields such as gestureStarted,
 * moved, touchIndex, selectedIndex, scaleBegun, scaling and rotating carry state between these
 * calls, so a down must come before move and up. handleKey and handleSensor cover keys and tilt or
 * shake, with accumulateKey supplying the time that paces key handling.
 */
package app.gallery.touch;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import app.gallery.browser.BrowserOverlay;
import app.gallery.browser.DatePopup;
import app.gallery.browser.GridScene;
import app.gallery.render.CameraState;
import app.gallery.render.SlotLayout;
import app.gallery.render.SlotView;
import app.gallery.render.Viewport;
import app.gesture.RotateDetector;
import com.lb.library.ScreenUtil;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.VideoPlayerActivity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.MathUtils;
import photo.view.hd.gallery.tool.MiscUtils;
import photo.view.hd.gallery.tool.ObjectStack;
import photo.view.hd.gallery.tool.Offset;
import photo.view.hd.gallery.tool.TimeFormatter;
import photo.view.hd.gallery.tool.Vector3;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * Implements all four listener interfaces so the detectors built in the constructor report back to
 * this same object, sharing its gesture state.
 */
public final class GalleryTouchHandler implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ScaleDetector.ScaleListener, RotateDetector.RotateListener {
    private GestureDetector gestureDetector;
    private ScaleDetector scaleDetector;
    private RotateDetector rotateDetector;

    private Viewport viewport;
    private GridScene controller;
    /**
     * Raw x and y of the previous down or move event, used by handleTouch to tell horizontal from
     * vertical steps and to scroll the date popup.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * Where the finger went down; onTouchUp measures the whole horizontal swipe from startX.
     */
    private float startX;
    private float startY;
    private Context context;
    /**
     * True from touch down until touch up; handleKey also clears it and sets it back after
     * toggling a selection.
     */
    private boolean touchActive;
    /**
     * Slot under the finger at touch down, or -1 once the finger has moved or no slot was hit;
     * handleKey reuses it as its key focus cursor.
     */
    private int touchIndex;
    /**
     * Index of the open item, or -1 while the grid is shown; most tap, fling and release branches
     * test it first.
     */
    private int selectedIndex;
    /**
     * Per-move offsets from onTouchMove, clamped to half the viewport width and the full viewport
     * height.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Previous touch position, from which onTouchMove takes the step delta of each move.
     */
    private float lastX;
    private float lastY;

    /**
     * Set once per touch when a drag reaches the edge, so onGestureLocked runs only on the first
     * such move; onTouchDown clears it.
     */
    private boolean scaleStarted;
    /**
     * True between onTouchDown and onTouchUp; moves are ignored without it, and a release without
     * it gets a synthesized down first.
     */
    private boolean gestureStarted;
    /**
     * Becomes true once any single move step reaches 10 px on either axis; it is per step, not
     * summed over the drag.
     */
    private boolean moved;
    /**
     * Armed by a release while zoomed in and the open slot is visible, so a later release with a
     * long enough swipe pages to the neighbouring item.
     */
    private boolean pendingSwipe;
    /**
     * Previous value of y squared plus z squared from the sensor, so handleSensor can measure the
     * jump between events.
     */
    private float lastAccelSq;
    private float shakeForce;
    /**
     * Low-pass filtered tilt carried between sensor events.
     */
    private float smoothedTilt;
    private int lastEventX;
    private int lastEventY;
    private long lastEventTime;

    /**
     * Seconds accumulated through accumulateKey; handleKey ignores non-back keys until it reaches
     * 0.1 and then resets it to zero.
     */
    private float keyAccum = 0;
    /**
     * Shared view array, read under its own lock in onTouchMove.
     */
    private SlotView[] items;
    /**
     * Pool of temporary vectors; methods pop what they need and push them back in finally blocks.
     */
    private ObjectStack<Vector3> itemPool;
    /**
     * Set by onScaleBegin and cleared on touch up, so single-finger moves and release handling
     * stay out of a pinch.
     */
    private boolean scaleBegun;

    /**
     * Starts with no touched slot and no open item, both marked by -1.
     */
    public GalleryTouchHandler(Context context, Viewport viewport, GridScene controller, GalleryGLView galleryGLView, ObjectStack<Vector3> itemPool, SlotView[] items) {
        this.itemPool = itemPool;
        this.viewport = viewport;
        this.controller = controller;
        this.touchIndex = -1;
        this.selectedIndex = -1;
        this.context = context;
        this.items = items;

        this.gestureDetector = new GestureDetector(context, this);
        this.scaleDetector = new ScaleDetector(context, this);
        this.rotateDetector = new RotateDetector(context, this);
        // Long press must be enabled for onLongPress to fire and start selection mode.
        gestureDetector.setIsLongpressEnabled(true);
        scaleBegun = false;
    }

    // Hook with no behaviour of its own.
    private void onSelectionChanged() {
    }

    /**
     * Lays out slot 0 and the last slot of the selection range with the current camera, then lets
     * viewport.checkEdge compare those two positions with the view; updateRange is passed straight
     * through, and the second flag is true in every mode but 2.
     */
    private void refreshScene(boolean updateRange) {
        ObjectStack<Vector3> pool = this.itemPool;
        GridScene controller = this.controller;
        // Three vectors are borrowed and pushed back in finally, so the pool does not shrink even
        // if layout throws.
        Vector3 v0 = pool.pop();
        Vector3 v1 = pool.pop();
        Vector3 v2 = pool.pop();
        try {
            v2.copyFrom(controller.getCameraOffset());
            Viewport viewport = this.viewport;
            CameraState camera = controller.getCamera();
            SlotLayout.layoutSlot(0, viewport, camera, v2, v0);
            Offset sel = controller.getSelectionRange();
            int selectionEnd;
            // Reads the range end under the range object's own lock, the same lock onTouchMove
            // takes for this read.
            synchronized (sel) {
                selectionEnd = sel.offsetY;
            }
            SlotLayout.layoutSlot(selectionEnd, viewport, camera, v2, v1);
            viewport.checkEdge(updateRange, controller.getMode() != 2, v0, v1);
        } finally {
            pool.push(v0);
            pool.push(v1);
            pool.push(v2);
        }
    }

    // Hook with no behaviour of its own.
    private void onGestureLocked() {
    }

    /**
     * Acts only in mode 1. In pick mode the item is handed to the activity on its UI handler with
     * no mode change; otherwise the index becomes selectedIndex, the scene switches to mode 2, and
     * the chrome gets a 1-based position and count, e.g. index 4 in a range ending at 9 reports 5
     * of 10.
     */
    private void openItem(int index) {
        GridScene controller = this.controller;
        if (controller == null) return;
        if (controller.getMode() == 1) {

            SlotView slot = controller.getSlotView(index);
            if (slot != null) {
                MediaItem item = slot.item;
                boolean pickMode = controller.isPickMode();
                if (pickMode) {
                    // Requires the context to be a MainActivity; any other context makes this cast
                    // throw.
                    MainActivity activity = ((MainActivity) this.context);
                    activity.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            activity.openMedia(item);
                        }
                    });
                    return;
                } else {
                    if (item.getMediaType() == 3) {
                        this.selectedIndex = index;
                        controller.releaseWakeLock();
                        controller.setMode(2);
                        // 60/30 gives a frame rate value of 2.0, the value every open, tap and
                        // release path here sets.
                        viewport.frameRate = 60.0f / 30;
                        controller.getChrome().onPhotoSelected(item, this.selectedIndex + 1, controller.getSelectionRange().offsetY + 1);
                    } else {
                        this.selectedIndex = index;
                        controller.releaseWakeLock();
                        controller.setMode(2);
                        viewport.frameRate = 60.0f / 30;
                        controller.getChrome().onPhotoSelected(item, this.selectedIndex + 1, controller.getSelectionRange().offsetY + 1);
                    }
                }
            }
        }
    }

    /**
     * Starts a gesture: records the start point, zeroes offsets, stops any running viewport motion
     * so a fling halts under the finger, remembers the hit slot, and closes menus that a touch
     * should dismiss.
     */
    private void onTouchDown(int currentX, int currentY) {
        GridScene controller = this.controller;

        this.startX = (float) currentX;
        lastX = (float) currentX;
        this.lastY = (float) currentY;
        this.startY = (float) currentY;
        this.offsetX = 0;
        this.offsetY = 0;
        gestureStarted = true;

        moved = false;
        this.viewport.stopMotion();
        this.touchIndex = controller.hitTestSlotIndex(currentX, currentY);
        this.touchActive = true;
        this.scaleStarted = false;
        BrowserOverlay chrome = controller.getChrome();
        // In display mode 1 a touch clears menus; with an item open it also resets the selection
        // and restores chrome zoom 1.
        if (chrome.getDisplayMode() == 1) {
            chrome.clearMenus();

        }
        if (controller.getMode() == 2 && chrome.getDisplayMode() == 1) {
            controller.resetSelection();
            chrome.setZoom(1.0f);
            if (chrome.isMenuReady()) {

                chrome.clearMenus();
            }
        }

        if (controller.getMode() == 1) {
            chrome.setZoom(1.0f);
        }

        if (controller.hitTestSlotIndex(currentX, currentY) != -1
                && controller.getMode() != 2) {
            onSelectionChanged();
        }

        // A pending menu or a shown bottom menu is dismissed by the touch, and its flag is cleared
        // so the next touch does not dismiss it again.
        if (chrome.isMenuReady()) {
            chrome.clearMenus();
            chrome.setMenuReady(false);
        }
        if (chrome.isBottomMenuShown()) {
            chrome.clearMenus();
            chrome.setBottomMenuShown(false);
            if (this.controller.getMode() == 2) {
                if (chrome.isBottomMenuShown()) {
                    chrome.setSelectMode(false);

                } else {
                    chrome.setSelectMode(true);

                }
            }

        }
    }

    /**
     * Ends a gesture. Nothing runs while the controller has a focus index, is busy, or a pinch
     * took place. The swipe threshold is an eighth of the viewport width, e.g. 1080 px gives 135.
     * With no item open and zoom 1 the scene edges are refreshed instead.
     */
    private void onTouchUp(int currentX, int currentY, float deltaTime) {
        if (!gestureStarted) {
            scaleBegun = false;
            return;
        }
        GridScene controller = this.controller;
        int velocityThreshold = this.viewport.width / 8;
        this.viewport.frameRate = 60.0f / 30;
        int touchedIndex = controller.getFocusIndex();
        if (touchedIndex == -1 && !controller.isBusy() && !scaleBegun) {
            if (this.selectedIndex != -1) {
                if (controller.getMode() == 2) {

                    // A release without movement just refocuses the open item at zoom 1.
                    if (!moved) {
                        if (controller.getZoom() == 1) {
                            controller.focusSlot(this.selectedIndex, 1.0f);
                        }
                    } else if (controller.getZoom() == 1) {
                        if (controller.isZooming()) {
                            controller.releaseWakeLock();
                        }
                        // Positive means the finger moved right; past the threshold that pages to
                        // the previous item, e.g. +200 px on a 1080 px view, while -200 px pages
                        // to the next, unless display mode is 1.
                        float totalDeltaX = ((float) currentX) - this.startX;
                        controller.focusSlot(this.selectedIndex, 1.0f);
                        BrowserOverlay chrome = controller.getChrome();
                        if (controller.focusSlot(this.selectedIndex, 1.0f)) {

                            this.controller.setSelectedSlot(this.selectedIndex + 1, false);


                        }
                        if (totalDeltaX > ((float) velocityThreshold) && chrome.getDisplayMode() != 1) {
                            controller.focusPreviousSlot(1.0f);
                            this.controller.setSelectedSlot(this.selectedIndex, false);

                        } else if (totalDeltaX < ((float) (-velocityThreshold)) && chrome.getDisplayMode() != 1) {
                            controller.focusNextSlot(1.0f);
                            this.controller.setSelectedSlot(this.selectedIndex, false);
                        }
                    } else {
                        // Zoomed in, paging needs two releases: the first with the open slot
                        // visible arms pendingSwipe, the second pages if the swipe exceeds four
                        // times the threshold (540 px on a 1080 px view), otherwise it stays armed
                        // while the slot is visible.
                        boolean endSelected = controller.isSlotVisible(this.selectedIndex);
                        if (endSelected && this.pendingSwipe) {

                            float totalDeltaX2 = ((float) currentX) - this.startX;
                            int doubleThreshold = velocityThreshold * 4;
                            this.pendingSwipe = false;
                            BrowserOverlay chrome = controller.getChrome();
                            if (totalDeltaX2 > ((float) doubleThreshold) && chrome.getDisplayMode() != 1) {
                                controller.focusPreviousSlot(1.0f);
                            } else if (totalDeltaX2 < ((float) (-doubleThreshold)) && chrome.getDisplayMode() != 1) {
                                controller.focusNextSlot(1.0f);
                            } else {
                                this.pendingSwipe = endSelected;
                            }
                        } else {
                            this.pendingSwipe = endSelected;
                        }
                    }
                }
            } else {
                if (!controller.isBusy() && controller.getZoom() == 1) {
                    refreshScene(true);
                }
            }
        }
        // Clears per-touch state so the next down starts fresh and handleKey starts its cursor
        // from focus.
        this.touchIndex = -1;
        this.touchActive = false;
        this.lastX = (float) currentX;
        this.lastY = (float) currentY;
        this.gestureStarted = false;
        scaleBegun = false;

    }

    /**
     * Drags the viewport while a gesture is active and no pinch has begun. Each step is negated so
     * content follows the finger, turned into world units and applied, with vertical motion only
     * when zoom differs from 1; it also updates the date tick for the current slot.
     */
    private void onTouchMove(int currentX, int currentY, float deltaTime) {
        if (gestureStarted) {
            if (scaleBegun)
                return;
            GridScene controller = this.controller;
            Viewport viewport = this.viewport;
            float deltaX = -(((float) currentX) - this.lastX);
            float deltaY = -(((float) currentY) - this.lastY);
            if (Math.abs(deltaX) >= 10.0f || Math.abs(deltaY) >= 10.0f) {
                this.moved = true;
            }
            ObjectStack<Vector3> pool = this.itemPool;
            Vector3 v0 = pool.pop();
            Vector3 v1 = pool.pop();
            Vector3 v2 = pool.pop();
            Vector3 v3 = pool.pop();
            // Stops when the pool yields no fourth vector.
            if (v3 == null) {
                return;
            }
            float dx;
            float dy;
            float s;
            try {
                v2.copyFrom(controller.getCameraOffset());
                CameraState camera = controller.getCamera();
                SlotLayout.layoutSlot(0, viewport, camera, v2, v0);
                Offset sel = controller.getSelectionRange();
                int selectionEnd;
                synchronized (sel) {
                    selectionEnd = sel.offsetY;
                }
                SlotLayout.layoutSlot(selectionEnd, viewport, camera, v2, v1);
                viewport.toWorld(deltaX, deltaY, 0.0f, v3);
                dx = v3.x;
                dy = v3.y;
                viewport.moveBy(dx, controller.getZoom() == 1 ? 0.0f : dy, 0.0f);
                s = viewport.scale;
            } finally {
                pool.push(v0);
                pool.push(v1);
                pool.push(v2);
                pool.push(v3);
            }
            // Scales the world step by viewport.scale before it feeds the offsets.
            float scaledX = dx * s;
            float scaledY = dy * s;
            // Horizontal inertia is dropped while the edge is reached.
            float moveX = 0.0f;
            // At zoom 1 the edge check, using the first and last slot positions laid out above,
            // also triggers onGestureLocked once per touch.
            if (controller.getZoom() == 1 && viewport.checkEdge(false, controller.getMode() != 2, v0, v1)) {
                if (!this.scaleStarted) {
                    this.scaleStarted = true;
                    onGestureLocked();
                }
            } else {
                moveX = scaledX;
            }

            // Offsets are step times elapsed seconds, clamped, e.g. a 1080 px wide view limits
            // offsetX to ±540.
            this.offsetX = moveX * deltaTime;
            this.offsetY = scaledY * deltaTime;
            Viewport viewport2 = this.viewport;
            float halfWidth = 0.5f * ((float) viewport2.width);
            float heightLimit = (float) viewport2.height;
            this.offsetX = MathUtils.clampFloat(this.offsetX, -halfWidth, halfWidth);
            this.offsetY = MathUtils.clampFloat(this.offsetY, -heightLimit, heightLimit);
            this.lastX = (float) currentX;
            this.lastY = (float) currentY;


            // Once the finger has moved the touched slot is dropped, so long press and key centre
            // no longer act on it.
            if (!this.moved) {
                this.touchIndex = controller.hitTestSlotIndex(currentX, currentY);
            } else {
                this.touchIndex = -1;
            }
            if (!this.viewport.isScrolling()) {
                this.viewport.startMotion();
                this.viewport.endMotion();
            }
            // If the index from getSlotIndex(0) lies within the buffered range, its view is read
            // at (index - offsetX) * 12, e.g. index 7 with offsetX 5 reads element 24, and its
            // date taken drives the chrome tick.
            int index = controller.getSlotIndex(0);
            SlotView[] arr = this.items;
            Offset buffered = controller.getBufferedRange();
            int offsetX = buffered.offsetX;
            int offsetY = buffered.offsetY;
            // Reads the shared view array under its own lock.
            synchronized (arr) {
                if (index >= offsetX) {

                    if (index <= offsetY) {

                        SlotView view = arr[(index - offsetX) * 3 * 4];
                        if (view != null) {
                            controller.getChrome().onTick(view.item.dateTakenMs);
                            rotating = false;
                            scaling = false;
                        }
                    }
                }
            }

        }
    }

    /**
     * Returning true lets GestureDetector keep tracking the sequence so it can report taps, flings
     * and long presses later.
     */
    @Override
    public boolean onDown(MotionEvent event) {


        return true;
    }

    /**
     * Set during pinch zoom and rotation; onFling ignores upward swipes while either is set.
     */
    private boolean scaling = false;
    private boolean rotating = false;

    /**
     * Marks the pinch so the single-finger handlers back off, and enables selection in the chrome.
     * Returns false when the first selected item is not an image, and true when it is or there is
     * none.
     */
    @Override
    public boolean onScaleBegin(ScaleDetector detector) {
        scaleBegun = true;
        this.controller.getChrome().setSelectionEnabled(true);
        MediaItem mediaItem = this.controller.getFirstSelectedItem();
        if (mediaItem != null) {
            if (mediaItem.isImage()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Rotates only at zoom 1 or below, in mode 2, and when onRotateBegin captured a view; the same
     * angle is applied to that view and to the controller.
     */
    @Override
    public boolean onRotate(RotateDetector rotateDetector) {

        if (controller.getZoom() > 1.0f) {
            return false;
        } else {
            if (rotateStartItem == null) {
                return false;
            }
            if (controller.getMode() == 2) {

                // The delta is in degrees; the extra 180/pi and the damping by 160 leave about a
                // third of it, e.g. 10 degrees give about 3.6 (applied to the view here and again
                // through applyRotation).
                double data = 180 * rotateDetector.getAngleDelta();
                float angle = (float) (data / Math.PI) / 160.0F;
                Log.d("onRotate", "rotate===" + angle);
                rotateStartItem.rotate(-angle);
                controller.applyRotation(-angle);
                rotating = true;
            }


        }
        return true;
    }

    /**
     * In mode 2 multiplies zoom by the detector's factor, blocking shrinking below 0.7 and growing
     * above 8. For example zoom 2 with factor 1.1 gives 2.2, while zoom 0.65 with factor 0.9 or
     * zoom 8.5 with factor 1.1 leaves zoom unchanged and clears scaling.
     */
    @Override
    public boolean onScale(ScaleDetector detector) {

        if (this.controller.getMode() == 2) {
            float scaleFactor = detector.getScaleFactor();
            float zoom = this.controller.getZoom();
            scaling = true;
            float factor = 1.0F;
            if ((zoom < 0.7F) && (scaleFactor < 1.0F)) {
                scaleFactor = 1.0F;
                scaling = false;
            }
            if ((zoom > 8.0F) && (scaleFactor > 1.0F)) {
                scaling = false;
            } else {
                factor = scaleFactor;
            }
            this.controller.setZoom(zoom * factor);

        }
        return true;

    }

    /**
     * Clamps the final zoom into 1 to 6, e.g. 0.8 becomes 1 and 7.5 becomes 6, writes it only if
     * changed, and disables selection again.
     */
    @Override
    public void onScaleEnd(ScaleDetector detector) {
        if (this.controller.getMode() == 2) {
            float f = this.controller.getZoom();
            scaling = true;

            if (f < 1.0F) {
                f = 1.0F;
                scaling = false;
            } else if (f > 6.0F) {
                f = 6.0F;
            }
            if (f != this.controller.getZoom()) {
                this.controller.setZoom(f);
            }


            this.controller.isSlotVisible(this.selectedIndex);


            this.controller.getChrome().setSelectionEnabled(false);


        }
    }

    /**
     * View captured by onRotateBegin, rotated step by step in onRotate and read in onRotateEnd.
     */
    private SlotView rotateStartItem;

    /**
     * Captures the first selected view and accepts the rotation only for an image item.
     */
    @Override
    public boolean onRotateBegin(RotateDetector rotateDetector) {
        Log.d("onRotateBegin", "rotate===" + rotateDetector.getRotation());

        rotateStartItem = controller.getFirstSelectedView();
        MediaItem mediaItem = this.controller.getFirstSelectedItem();
        if (mediaItem == null) {
            return false;
        }
        if (mediaItem.isImage()) {
            rotating = true;
            return true;
        } else {
            return false;
        }


    }

    /**
     * Snaps the finished rotation to the nearest quarter turn when zoom is 1, by passing the
     * remaining correction to rotateSelectionNow.
     */
    @Override
    public void onRotateEnd(RotateDetector rotateDetector) {
        rotating = false;
        if (controller.getZoom() != 1) {
            return;
        }
        MediaItem item = this.controller.getFirstSelectedItem();
        if (item != null) {
            if (rotateStartItem != null) {
                float delta = rotateStartItem.getRotation();
                int rotation = item.rotation;

                // Java's % keeps the dividend's sign, hence separate negative branches: 370
                // becomes 10 and gets -10, while -50 gets -40 and lands on -90.
                delta = delta % 360;
                Log.d("delta", "delta===" + delta);
                // Snap the rotation to the nearest quarter turn.
                if (delta >= 0 && delta < 45) {
                    delta = -delta;
                } else if (delta >= 45 && delta < 90) {
                    delta = 90 - delta;
                } else if (delta > 90 && delta < 135) {
                    delta = 90 - delta;
                } else if (delta >= 135 && delta < 180) {
                    delta = 180 - delta;
                } else if (delta > 180 && delta < 225) {
                    delta = 180 - delta;
                } else if (delta >= 225 && delta < 270) {
                    delta = 270 - delta;
                } else if (delta > 270 && delta < 315) {
                    delta = 270 - delta;
                } else if (delta >= 315 && delta < 360) {
                    delta = 360 - delta;
                } else if (delta < 0 && delta > -45) {
                    delta = -delta;
                } else if (delta <= -45 && delta > -90) {
                    delta = -90 - delta;
                } else if (delta < -90 && delta > -135) {
                    delta = -90 - delta;
                } else if (delta <= -135 && delta > -180) {
                    delta = -180 - delta;
                } else if (delta < -180 && delta > -225) {
                    delta = -180 - delta;
                } else if (delta <= -225 && delta > -270) {
                    delta = -270 - delta;
                } else if (delta < -270 && delta > -315) {
                    delta = -270 - delta;
                } else if (delta < -315 && delta > -360) {
                    delta = -360 - delta;
                } else {
                    delta = 0;
                }

                // For example a view at 100 degrees gets 90 - 100 = -10 and lands on 90; an exact
                // multiple of 90 matches no range and gets 0.
                this.controller.rotateSelectionNow(delta);


            }
        }

    }

    /**
     * Back to the grid state that onSingleTapUp and onFling test for.
     */
    public void resetSelection() {
        this.selectedIndex = -1;
    }

    public int getTouchIndex() {
        return this.touchIndex;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public boolean isTouchActive() {
        return this.touchActive;
    }

    /**
     * In mode 2 while not scrolling, toggles zoom between 1 and 3. Zooming in converts the tap's
     * offset from the view centre to world units and moves the viewport by it, e.g. a tap at (800,
     * 600) on a 1080 by 1920 view gives (260, -360) before conversion. Any other case returns
     * onSingleTapConfirmed's false.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if ((this.controller.getMode() == 2) && !this.viewport.isScrolling()) {
            float x = event.getX();
            float y = event.getY();
            Vector3 v = new Vector3();
            this.viewport.toWorld(x - this.viewport.width / 2, y - this.viewport.height / 2, 0.0f, v);
            if (this.controller.getZoom() == 1.0F) {


                this.controller.setZoom(3f);

                this.viewport.setZoomStep(0.001f);
                this.viewport.moveBy(v.x, v.y, 0.0F);

                this.controller.isSlotVisible(this.selectedIndex);
            } else {
                this.controller.setZoom(1.0F);
            }

            this.viewport.frameRate = (60.0F / 30);
            return true;
        }
        return onSingleTapConfirmed(event);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    /**
     * An upward, mostly vertical fling in mode 2, not right after a click and not during pinch or
     * rotation, opens the info dialog when it travels at least a fifth of the screen height, e.g.
     * 400 px on a 2000 px screen.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d("move-up", "onFling==" + velocityX + ", velocityY==" + velocityY);

        if ((this.controller.getMode() == 2) && !TimeFormatter.isRecentClick()
                && (Math.abs(velocityY) > Math.abs(velocityX)) && (velocityY < 0.0F) && !scaling && !rotating) {
            if ((Math.round(e1.getRawY() - e2.getRawY()) >= ScreenUtil.getScreenHeight(context) * 0.2)
                    && (Math.abs(e1.getRawY() - e2.getRawY()) > Math.abs(e1.getRawX() - e2.getRawX()))) {
                controller.showInfoDialog();


                return true;
            }
        }

        // In the grid the fling jumps focus instead of scrolling: k = visible count times scaled
        // velocity over -20, clamped to ±count, e.g. 20 visible with scaled velocity -5 gives k =
        // 5.
        if ((this.selectedIndex == -1)) {
            this.viewport.setVelocityX(0.0F);
            this.viewport.setVelocityY(0.0F);


            this.viewport.frameRate = (60.0F / 60.0F);
            float scaledVelocity = this.viewport.flingScale * velocityX;
            Offset range = this.controller.getVisibleRange();
            int j = range.offsetY - range.offsetX;
            if (j > 0) {
                int k = (int) (j * (scaledVelocity / -20.0F));
                if (k > j) {
                    k = j;
                }
                if (k < -j) {
                    k = -j;
                }
                // A tiny step is widened to 2 slots against the fling's direction, so a slow fling
                // still moves focus.
                if (Math.abs(k) <= 1.0F) {
                    if (velocityX > 0.0F) {
                        k = -2;
                    } else if (velocityX < 0.0F) {
                        k = 2;
                    }
                }

                int index = this.controller.getSlotIndex(2) + k;


                // Clamps the target into 0 to the selection range end before updating focus.
                if (index < 0) {
                    index = 0;

                }

                int selectionEnd = this.controller.getSelectionRange().offsetY;
                if (index > selectionEnd) {

                    index = selectionEnd;

                }
                this.controller.updateSlotFocus(index, 1.0f);
            }


            refreshScene(true);
            return true;
        }


        return false;
    }

    /**
     * If the feed is empty, marks the header and bottom menu selected and switches to display mode
     * 0. Otherwise acts only when the down landed on a slot and the finger stayed, outside mode 2:
     * sets the favourite-only flag from the set name, enters play mode, and toggles selection
     * unless the set is the all-media set.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        int index = controller.hitTestSlotIndex(x, y);
        if (controller.getFeed() != null && controller.getFeed().getItemCount() == 0) {
            BrowserOverlay chrome = controller.getChrome();
            chrome.getHeaderView().setSelected(true);
            chrome.getBottomMenu().setSelected(true);
            if (chrome.getDisplayMode() != 0) {
                chrome.setDisplayMode(0);
            }
        }
        if (this.touchIndex == -1) {
            return;
        } else {
            onGestureLocked();

            if (this.controller.getMode() == 2) {
                return;
            }
            BrowserOverlay browserOverlay = controller.getChrome();

            MediaSet mediaSet = controller.getFeed().getItem(index);
            if (mediaSet != null && mediaSet.isEmptyAllMedia()) {
                return;
            }
            if (mediaSet != null) {
                if (mediaSet.name != null && mediaSet.name.equals("Favorite")) {
                    browserOverlay.setFavoriteOnly(true);
                } else {
                    browserOverlay.setFavoriteOnly(false);
                }
            }

            browserOverlay.enterPlayMode();
            if (mediaSet != null && mediaSet.isAllMediaSet()) {
                return;
            }
            this.controller.toggleSelection(this.touchIndex, true, true);

        }


    }

    /**
     * Returns false; scrolling is handled from raw events in onTouchMove.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        Log.d("move-up", "onScroll");

        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {

        return false;
    }

    /**
     * With an item open, the tap refocuses it, pages on taps within 32 px of the left or right
     * edge and 64 px of the vertical centre, plays media type 3 from a centre box, or flips the
     * chrome zoom between 0 and 1. In the grid it hit-tests a set and opens it, or toggles it in
     * display mode 1.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        GridScene localb = this.controller;


        int x1 = (int) event.getX();
        int y = (int) event.getY();


        if (this.selectedIndex != -1) {
            this.viewport.frameRate = (60.0F / 30);

            int index = this.selectedIndex;
            if (this.controller.getZoom() == 1) {


                localb.updateSlotFocus(index, 1.0f);
            } else {

                localb.isSlotVisible(index);
            }
            SlotView slot = localb.getSlotView(index);
            if (slot != null) {
                MediaItem item = slot.item;
                boolean lock = (Math.abs(y - this.viewport.height / 2) < 64);

                if ((x1 < 32) && lock) {


                    localb.focusPreviousSlot(1.0f);
                } else if ((x1 > this.viewport.width - 32) && lock) {
                    localb.focusNextSlot(1.0f);

                } else if (item.getMediaType() == 3) {
                    float rawx = event.getRawX();
                    float rawy = event.getRawY();
                    // On tall screens without a navigation bar the centre box is shifted down by
                    // half the bar height, e.g. screen height 2000 and bar 100 put its centre at
                    // 1050; the box spans ±50 dp each way.
                    if (MiscUtils.isTallScreen(context) && !MiscUtils.hasNavigationBar(MainActivity.instance)) {
                        int navagationHeight = DimenUtils.getNavigationBarHeight(context);
                        Log.d("navagationHeight", "navagationHeight==" + navagationHeight);
                        if (rawx > ScreenUtil.getScreenWidth(context) / 2 - DimenUtils.dpToPx(50)
                                && rawx < ScreenUtil.getScreenWidth(context) / 2 + DimenUtils.dpToPx(50) &&
                                rawy > (ScreenUtil.getScreenHeight(context) + navagationHeight) / 2 - DimenUtils.dpToPx(50)
                                && rawy < (ScreenUtil.getScreenHeight(context) + navagationHeight) / 2 + DimenUtils.dpToPx(50)) {
                            MainActivity activity = ((MainActivity) this.context);
                            activity.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                                    File file = new File(item.filePath);
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= 24)
                                        uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
                                    else {

                                        uri = Uri.fromFile(file);
                                    }
                                    intent.setData(uri);
                                    intent.putExtra("play_title", item.caption);
                                    context.startActivity(intent);
                                }
                            });

                        }
                    } else {
                        if (rawx > ScreenUtil.getScreenWidth(context) / 2 - DimenUtils.dpToPx(50)
                                && rawx < ScreenUtil.getScreenWidth(context) / 2 + DimenUtils.dpToPx(50) &&
                                rawy > ScreenUtil.getScreenHeight(context) / 2 - DimenUtils.dpToPx(50)
                                && rawy < ScreenUtil.getScreenHeight(context) / 2 + DimenUtils.dpToPx(50)) {
                            MainActivity activity = ((MainActivity) this.context);
                            activity.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                                    File file = new File(item.filePath);
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= 24)
                                        uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
                                    else {

                                        uri = Uri.fromFile(file);
                                    }
                                    intent.setData(uri);
                                    intent.putExtra("play_title", item.title);
                                    context.startActivity(intent);
                                }
                            });

                        } else if (localb.getChrome().getZoom() == 0) {

                            localb.getChrome().setZoom(1f);
                        } else if (localb.getChrome().getZoom() == 1) {

                            localb.getChrome().setZoom(0f);
                        }
                    }


                } else {
                    BrowserOverlay chrome = localb.getChrome();

                    if (localb.isZooming()) {
                        localb.releaseWakeLock();


                    } else {
                        // Flips the chrome zoom flag between 0 and 1; display mode 1 then forces
                        // it back to 1.
                        chrome.setZoom(1 - chrome.getZoom());
                    }

                    if (chrome.getDisplayMode() == 1) {
                        chrome.setZoom(1.0F);
                    }
                }


            }


        } else {
            int indexn = localb.hitTestSlotIndex(x1, y);

            Log.d("selectId", "select-id====" + indexn);
            MediaSet mediaSet = null;
            if (localb != null && localb.getFeed() != null) {
                mediaSet = localb.getFeed().getItem(indexn);
            }
            boolean isFlag = AppConfig.allMediaLocked;
            // A missing set, the all-media set while AppConfig.allMediaLocked is set, or a special
            // set is not opened.
            if (mediaSet == null || (mediaSet.isAllMediaSet() && isFlag) || mediaSet.isSpecialSet()) {
                return false;

            }
            if (indexn != -1) {
                if (localb.getChrome().getDisplayMode() == 1) {
                    // In display mode 1 the all-media set cannot be toggled, and a toast says so.
                    if (mediaSet != null && mediaSet.isAllMediaSet()) {
                        ((MainActivity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(context, context.getResources().getString(R.string.trash_no_operate), Toast.LENGTH_LONG).show();

                            }
                        });
                        return false;
                    }
                    localb.toggleSelection(indexn, true, true);

                } else {

                    if (this.selectedIndex == -1) {

                        // Opens only if selectSlot accepts the slot.
                        if (localb.selectSlot(indexn, false)) {

                            openItem(indexn);
                        }

                    } else {

                        openItem(indexn);
                    }
                }
            } else {
                // A tap outside any slot, in neither mode 1 nor 2 and outside display mode 1,
                // selects whatever hitTestScreen finds.
                int displayMode = localb.getMode();
                if (displayMode != 2) {
                    if (displayMode != 1) {
                        displayMode = localb.getChrome().getDisplayMode();
                        if (displayMode != 1) {
                            indexn = localb.hitTestScreen(x1, y);
                            if (indexn != -1) {
                                localb.selectSlot(indexn, true);
                            }
                        }
                    }
                }
            }
        }


        return true;

    }

    /**
     * Back undoes one layer of state per press, in order: folder mode is not consumed, then bottom
     * menu, selection mode, pending menu, zooming, zoom above 1, and finally handleBack. Other
     * keys are paced by keyAccum and consumed silently until 0.1 s has passed.
     */
    public boolean handleKey(int keyCode, KeyEvent event,
                             int action) {
        GridScene controller = this.controller;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (controller.isFolderMode()) {
                return false;
            }

            if (controller.getChrome().isBottomMenuShown()) {
                controller.getChrome().clearMenus();
                controller.getChrome().setBottomMenuShown(false);
                return true;
            }
            if (controller.getChrome().getDisplayMode() == 1) {
                controller.resetSelection();
                return true;
            }
            if (controller.getChrome().isMenuReady()) {
                controller.getChrome().clearMenus();
                controller.getChrome().setMenuReady(false);
                return true;
            }


            if (controller.isZooming()) {
                controller.releaseWakeLock();
                controller.getChrome().setZoom(1f);
                return true;
            }

            if (controller.getZoom() != 1) {
                controller.setZoom(1f);
                controller.updateSlotFocus(selectedIndex, 1.0f);
                return true;
            }

            controller.handleBack();
            // Returns whether the caller's action code was nonzero.
            return action != 0;

        }

        if (keyAccum < 0.1F) {
            return true;
        }
        keyAccum = 0;

        Offset range = controller.getBufferedRange();
        int offsetX = range.offsetX;
        int offsetY = range.offsetY;

        int index = controller.getSlotIndex(2);
        boolean lock = false;

        // Action 2 handles paging with the arrow keys, zoom toggling with centre, and menu; every
        // other key except the volume, mute, headset hook and notification keys also releases the
        // wake lock.
        if (action == 2) {
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                    && keyCode != KeyEvent.KEYCODE_MUTE && keyCode != KeyEvent.KEYCODE_HEADSETHOOK &&
                    keyCode != KeyEvent.KEYCODE_NOTIFICATION) {
                controller.releaseWakeLock();
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                lock = !controller.focusNextSlot(1.0F);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                lock = !controller.focusPreviousSlot(1.0F);
            }
            if (lock) {

                onSelectionChanged();
            }

            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) &&
                    !viewport.isAnimating()) {


                if (controller.getZoom() == 1f) {

                    controller.zoomIn();
                } else {
                    controller.setZoom(1f);
                }


            }

            if ((keyCode == KeyEvent.KEYCODE_MENU)
            ) {
                if (this.controller.getFeed() != null && this.controller.getFeed().getItemCount() == 0) {
                    return true;
                }
                if (controller.getChrome().getDisplayMode() == 0)
                    controller.reselectCurrent();
                else
                    controller.resetSelection();
            }
        } else {
            // Any other action moves a key cursor stored in touchIndex: the first press starts it
            // at getSlotIndex(2), left and right step by the camera's stepSize, up and down by 1,
            // and it is clamped to the buffered range, e.g. cursor 10 with step 3 moves right to
            // 13 and a range ending at 12 brings it back to 12.
            touchActive = false;
            int j = controller.getCamera().stepSize;
            // Centre on the cursor opens the slot outside display mode 1 and resets the cursor; in
            // display mode 1 it toggles the slot and keeps touchActive set.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (touchIndex != -1)) {

                if (controller.getChrome().getDisplayMode() != 1) {

                    if (controller.selectSlot(touchIndex, false)) {
                        openItem(touchIndex);
                    }

                    touchIndex = -1;
                    return true;
                } else {

                    controller.toggleSelection(touchIndex, true, true);
                    touchActive = true;
                }
            } else if ((keyCode == KeyEvent.KEYCODE_MENU)
                    && (this.touchIndex != -1)) {
                if (controller.getChrome().getDisplayMode() == 0)
                    controller.reselectCurrent();
                else
                    controller.resetSelection();
            } else if (this.touchIndex == -1) {
                touchIndex = index;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                touchIndex += j;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                touchIndex -= j;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                touchIndex -= 1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {


                touchIndex += 1;
            }
            if (touchIndex > offsetY) {
                touchIndex = offsetY;
            }
            if (touchIndex < offsetX) {
                touchIndex = offsetX;
            }

            if (touchIndex != -1)
                controller.updateSlotFocus(touchIndex, 1.0f);


        }


        return false;
    }

    /**
     * Called with elapsed seconds so handleKey can space out repeated non-back keys.
     */
    public void accumulateKey(float deltaTime) {
        keyAccum += deltaTime;
    }

    /**
     * Only the accelerometer and orientation sensors are read. The tilt drives
     * viewport.shakeOffset, and a jump in y²+z² drives shakeForce.
     */
    public void handleSensor(GalleryGLView galleryGLView, SensorEvent sensorEvent, int displayMode) {
        float f4;
        int sensorType = sensorEvent.sensor.getType();
        if ((sensorType == Sensor.TYPE_ACCELEROMETER) || (sensorType == Sensor.TYPE_ORIENTATION)) {

            float[] values = sensorEvent.values;


            // Portrait reads tilt from values[0], landscape from -values[1].
            if (this.viewport.width < this.viewport.height) {

                f4 = values[0];
            } else {

                f4 = -values[1];
            }


            // Blends 20% of the new reading with 80% of the old, e.g. old 0 and new 5 give 1.0;
            // below 0.5, or in mode 2, the tilt is zeroed and no render is requested.
            f4 = f4 * 0.2F + this.smoothedTilt * 0.8F;
            this.smoothedTilt = f4;

            if (Math.abs(f4) < 0.5F) {

                f4 = 0.0F;
            }
            if (displayMode == 2) {
                f4 = 0.0F;
            }

            if (f4 != 0.0F) {

                galleryGLView.requestRender();
            }
            this.viewport.shakeOffset = (f4 * -3.0F);

            // Only a rise of at least 16 in y squared plus z squared since the last event counts;
            // it is scaled by 4 and capped at 200, e.g. a rise of 30 gives 120 and 60 gives 200.
            float accelSq = values[1] * values[1] + values[2] * values[2];
            f4 = accelSq - this.lastAccelSq;


            this.shakeForce = f4;
            this.lastAccelSq = accelSq;
            if (f4 < 16.0F) {

                shakeForce = 0.0F;
            } else {

                this.shakeForce = (f4 * 4);
                if (shakeForce > 200) {
                    shakeForce = 200;
                }
            }
            return;

        }

    }

    /**
     * Entry point for touch. deltaTime is seconds since the previous event, e.g. 16 ms gives
     * 0.016. Secondary-pointer and cancel actions match no case and only reach the detectors; the
     * event is always reported as consumed.
     */
    public boolean handleTouch(MotionEvent event) {
        this.lastEventX = (int) event.getX();
        this.lastEventY = (int) event.getY();

        this.controller.releaseScreenLock();
        int action = event.getAction();

        long curtime = SystemClock.elapsedRealtime();
        long downtime = curtime - this.lastEventTime;

        this.lastEventTime = curtime;
        float deltaTime = (float) downtime * 0.001f;

        DatePopup popup = controller.getChrome().getInfoView();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // In mode 1 outside display mode 1, horizontal movement over 5 px scrolls the date
                // popup by a quarter of it.
                if ((this.controller.getMode() == 1)
                        && (this.controller.getChrome().getDisplayMode() != 1)) {
                    if (Math.abs(event.getX() - this.lastTouchX) > 5.0F) {

                        popup.scrollTo((event.getX() - this.lastTouchX) / 4.0F);
                    }
                }
                // Only steps more horizontal than vertical drive the viewport drag.
                if (Math.abs(event.getX() - this.lastTouchX) > Math.abs(event.getY() - this.lastTouchY)) {
                    onTouchMove(this.lastEventX, this.lastEventY, deltaTime);
                }
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                // The date popup is shown on down unless the feed is ready and has a locked item.
                if ((this.controller.getMode() == 1)
                        && (this.controller.getChrome().getDisplayMode() != 1)) {
                    if (controller.getFeed().isReady()) {
                        if (controller.hasLockedItem()) {
                            popup.setActive(false);

                        } else {
                            popup.setActive(true);

                        }
                    } else {
                        popup.setActive(true);

                    }

                }
                this.lastEventTime = curtime;
                onTouchDown(this.lastEventX, this.lastEventY);
                break;
            case MotionEvent.ACTION_UP:

                // A release with no recorded down gets one first, so onTouchUp always has a start
                // point.
                if (!gestureStarted) {
                    onTouchDown(this.lastEventX, this.lastEventY);

                }
                onTouchUp(this.lastEventX, this.lastEventY, deltaTime);
                popup.setActive(false);
                break;

        }


        // Multi-finger events are kept from GestureDetector so a pinch is not taken for a tap or
        // fling; rotation is fed only in mode 2.
        if (event.getPointerCount() == 1) {

            this.gestureDetector.onTouchEvent(event);
        }
        try {
            this.scaleDetector.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            if (controller.getMode() == 2) {
                this.rotateDetector.onTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }


    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Opens an item directly, without openItem's mode and pick checks; the item passed to the
     * chrome is null when no view exists for the index.
     */
    public void selectAndOpen(int index) {
        this.selectedIndex = index;

        GridScene localb = this.controller;


        localb.setMode(2);
        viewport.frameRate = (60.0F / 30);
        SlotView slot = localb.getSlotView(index);
        MediaItem item = null;
        if (slot != null)
            item = slot.item;
        localb.getChrome().onPhotoSelected(item, this.selectedIndex + 1, localb.getSelectionRange().offsetY + 1);


    }

}
