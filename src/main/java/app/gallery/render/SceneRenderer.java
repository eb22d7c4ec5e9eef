/*
 * Draws one frame of the slot scene from the ranges and indices last passed to updateBuffers;
 * until the first call both ranges are 0..-1, so nothing is drawn. The slots array gives each
 * buffered slot a block of 12 views, counted from the first buffered slot, and slices gives one
 * entry per slot. A slot is drawn at its SlotLayout position plus its view's remaining glide,
 * position minus target. drawScene resets the decode budget each frame, thumbnail spends it, and
 * advance reports whether any decode had to wait. drawSlots keeps full-size photos only for the
 * focused slot and its two neighbours and frees the rest.
 */
package app.gallery.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.opengl.GLU;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.IdentityHashMap;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.texture.BasicTexture;
import app.gallery.texture.BitmapTexture;
import app.gallery.texture.TextLabel;
import app.media.loader.SelectionHelper;
import photo.view.hd.gallery.entity.MediaBucket;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.Offset;
import photo.view.hd.gallery.tool.Vector3;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * Draws the buffered slots: a thumbnail per slot (the top three pictures of an album as a stack,
 * with its name below), the selection and touch marks, and in the photo view the focused photo
 * with its neighbours. Slots are placed as SlotLayout places them now, plus the glide of their
 * views. Pictures are decoded a few per frame.
 */
public final class SceneRenderer {
    /**
     * Thumbnail decodes allowed per drawScene call; for example ten undecoded slots are filled
     * over three frames (4, 4, 2), drawing grey boxes meanwhile.
     */
    private static final int DECODES_PER_FRAME = 4;
    private static final int SELECTED_TINT = 0x663399ff;
    private static final int TOUCH_TINT = 0x40ffffff;
    private static final int EMPTY_COLOR = 0xff303030;
    private final Viewport viewport;
    private final SlotView[] slots;
    private final SlotSlice[] slices;
    private final Offset buffered = new Offset();
    private final Offset visible = new Offset();
    private final Vector3 pos = new Vector3();
    /**
     * An item counts as selected only when the very same MediaItem object is in a selection group,
     * not an equal one.
     */
    private final IdentityHashMap<MediaItem, Boolean> selectedItems = new IdentityHashMap<>();
    private final HashSet<Long> selectedSets = new HashSet<>();
    /**
     * Views whose full-size photo was kept by the last drawSlots, so those that leave the focused
     * range can have it freed.
     */
    private final ArrayList<SlotView> photoViews = new ArrayList<>();
    /**
     * Offset between the views of an album stack, also the gap above the album label and the
     * margin of the touch mark.
     */
    private final int stackStep = DimenUtils.dpToPx(4);
    private int selectedIndex = -1;
    private int touchIndex = -1;
    private boolean touchActive;
    /**
     * Seen size of the focused photo at zoom 1, from fit; it keeps its last value while no photo
     * is drawn.
     */
    private float focusX = 1f;
    private float focusY = 1f;
    private int decodes;
    /**
     * Set when a thumbnail was wanted but this frame's budget was spent.
     */
    private boolean pending;

    public SceneRenderer(Context context, Viewport viewport, Projection projection, SlotPool pool, SlotView[] slots,
                         SlotSlice[] slices) {
        this.viewport = viewport;
        this.slots = slots;
        this.slices = slices;
        // The empty range 0..-1 makes the slot loops run zero times until updateBuffers is called.
        buffered.set(0, -1);
        visible.set(0, -1);
    }

    public void updateBuffers(Offset bufferedRange, Offset visibleRange, int selectedIndex, int touchIndex,
                              boolean touchActive) {
        // The values are copied, so later changes to the caller's Offset objects only reach here
        // at the next call.
        buffered.set(bufferedRange.offsetX, bufferedRange.offsetY);
        visible.set(visibleRange.offsetX, visibleRange.offsetY);
        this.selectedIndex = selectedIndex;
        this.touchIndex = touchIndex;
        this.touchActive = touchActive;
    }

    /**
     * The thumbnails of the buffered slots, at alpha, with the selected ones tinted.
     */
    public void drawScene(GalleryGLView view, GL11 gl, float alpha, int mode, int displayMode, float scrollOffset,
                          float swipeProgress, SelectionHelper selected, SelectionHelper tempSelected, boolean loading,
                          boolean lockedSet, boolean currentLocked) {
        decodes = DECODES_PER_FRAME;
        pending = false;
        Viewport vp = viewport;
        // Camera and offset are set on the viewport by SlotLayout.updateLayout; before that there
        // is nothing to place.
        if (vp.camera == null || vp.cameraOffset == null) {
            return;
        }
        lookAt(gl);
        collectSelection(selected, tempSelected);
        // Modes 0 and 3 are album grids, where each slot is a stack of three views.
        boolean albums = mode == 0 || mode == 3;
        float iw = vp.itemWidth;
        float ih = vp.itemHeight;
        view.setAlpha(alpha);
        int first = buffered.offsetX;
        for (int i = first; i <= buffered.offsetY; i++) {
            // For example with first = 40, slot 42 starts at index 24; a slot past the array's end
            // stops the loop, as later slots lie further on.
            int base = (i - first) * 12;
            if (base < 0 || base >= slots.length) {
                break;
            }
            SlotLayout.layoutSlot(i, vp, vp.camera, vp.cameraOffset, pos);
            // Slots whose centre is more than an item width beyond either edge are off screen and
            // skipped.
            if (pos.x + iw < 0 || pos.x - iw > vp.width) {
                continue;
            }
            int n = albums ? 3 : 1;
            boolean marked = false;
            // Drawn back to front, so view 0 ends on top; view k is moved k stack steps right and
            // k steps along negative y.
            for (int k = n - 1; k >= 0; k--) {
                SlotView v = slots[base + k];
                if (v == null) {
                    continue;
                }
                marked |= selectedItems.containsKey(v.item);
                float x = pos.x + v.position.x - v.target.x + k * stackStep;
                float y = pos.y + v.position.y - v.target.y - k * stackStep;
                // A non-zero boxed makes drawPicture fit the picture into the item box, keeping
                // its shape.
                drawPicture(view, v, thumbnail(view, v), x, y, iw, ih, 1f);
            }
            // Slices are indexed by slot, not by the 12-view block.
            SlotSlice slice = i - first < slices.length ? slices[i - first] : null;
            MediaSet set = slice != null ? slice.getSet() : null;
            if (albums && set != null) {
                // An album is marked if the whole set is selected or any of its stacked items is.
                marked |= selectedSets.contains(set.bucketId);
                String text = set.shortLabel != null ? set.shortLabel : set.name;
                if (text != null && text.length() > 0) {
                    TextLabel label = Projection.label(text);
                    // The label is centred on the slot and placed under the item box.
                    view.drawTexture(label, pos.x - label.getWidth() / 2f, pos.y + ih / 2f + stackStep);
                }
            }
            if (marked) {
                // The tint covers the item box at the slot centre, not the shifted stack views.
                view.fillRect(pos.x - iw / 2f, pos.y - ih / 2f, iw, ih, SELECTED_TINT);
            }
        }
        view.setAlpha(1f);
    }

    /**
     * The mark of the slot under the finger.
     */
    public void drawSelection(GalleryGLView view, GL11 gl, int mode) {
        Viewport vp = viewport;
        if (!touchActive || touchIndex < visible.offsetX || touchIndex > visible.offsetY || mode == 2
                || vp.camera == null || vp.cameraOffset == null) {
            return;
        }
        SlotLayout.layoutSlot(touchIndex, vp, vp.camera, vp.cameraOffset, pos);
        // The touch mark is one stack step larger than the item on every side.
        view.fillRect(pos.x - vp.itemWidth / 2f - stackStep, pos.y - vp.itemHeight / 2f - stackStep,
                vp.itemWidth + 2 * stackStep, vp.itemHeight + 2 * stackStep, TOUCH_TINT);
    }

    /**
     * The focused photo, fitted to the screen and scaled by zoom, and its neighbours.
     */
    public void drawSlots(GalleryGLView view, GL11 gl, float zoom, boolean slideshow, float slideshowTimer) {
        Viewport vp = viewport;
        int sel = selectedIndex;
        int first = buffered.offsetX;
        if (vp.camera == null || vp.cameraOffset == null || sel < 0) {
            return;
        }
        view.setAlpha(1f);
        ArrayList<SlotView> shown = new ArrayList<>(3);
        // Only the first view of the focused slot and its two neighbours; slots outside the
        // buffered range are skipped.
        for (int i = sel - 1; i <= sel + 1; i++) {
            int base = (i - first) * 12;
            if (i < first || i > buffered.offsetY || base >= slots.length) {
                continue;
            }
            SlotView v = slots[base];
            if (v == null) {
                continue;
            }
            shown.add(v);
            SlotLayout.layoutSlot(i, vp, vp.camera, vp.cameraOffset, pos);
            float x = pos.x + v.position.x - v.target.x;
            float y = pos.y + v.position.y - v.target.y;
            // Only the focused slot tries its full-size photo; neighbours, and the focused slot
            // while its photo is missing, use the thumbnail.
            BasicTexture t = i == sel ? photo(view, v) : null;
            if (t == null) {
                t = thumbnail(view, v);
            }
            float scale = i == sel ? zoom : 1f;
            // Fitted to the whole screen; zoom scales only the focused picture, and boxed 0 makes
            // drawPicture use this size as given.
            float[] fit = fit(v, t, vp.width, vp.height);
            if (i == sel) {
                focusX = fit[2];
                focusY = fit[3];
            }
            drawPicture(view, v, t, x, y, fit[0] * scale, fit[1] * scale, 0f);
        }
        // full-size pictures are kept only for the photo shown and its neighbours
        for (SlotView v : photoViews) {
            // SlotView does not override equals, so contains matches the same view object.
            if (!shown.contains(v) && v.photo != null) {
                view.freeTexture(v.photo);
                v.photo = null;
            }
        }
        photoViews.clear();
        photoViews.addAll(shown);
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * True while pictures wait to be decoded.
     */
    public boolean advance(float dt) {
        // dt is not used; the flag comes from the last drawScene.
        return pending;
    }

    /**
     * Draws the picture w × h (0 × 0 fits it to the box of the item size) at x, y, or a plain
     * box while it has none.
     */
    private void drawPicture(GalleryGLView view, SlotView v, BasicTexture t, float x, float y, float w, float h,
                             float boxed) {
        if (t == null) {
            view.fillRect(x - w / 2f, y - h / 2f, w, h, EMPTY_COLOR);
            return;
        }
        // With boxed set, w and h are the box, replaced by the fitted quad size.
        if (boxed != 0f) {
            float[] fit = fit(v, t, (int) w, (int) h);
            w = fit[0];
            h = fit[1];
        }
        view.drawQuad(t, x, y, 0f, w, h, v.getShownRotation());
    }

    /**
     * Quad width and height that fit the picture, turned by its rotation, into boxW × boxH, and
     * the fitted box as seen (width, height).
     */
    private static float[] fit(SlotView v, BasicTexture t, int boxW, int boxH) {
        // Size from decode's reading of the file if known, else the texture's, else the box
        // itself.
        float pw = v.imageWidth > 0 ? v.imageWidth : t != null ? t.getWidth() : boxW;
        float ph = v.imageHeight > 0 ? v.imageHeight : t != null ? t.getHeight() : boxH;
        // Rotation rounded to the nearest quarter turn; an odd quarter swaps the sides, so 80°
        // gives (125 / 90) = 1, turned, and 30° gives 0, not turned.
        boolean turned = ((int) (v.getRotation() + 45f) / 90) % 2 == 1;
        float seenW = turned ? ph : pw;
        float seenH = turned ? pw : ph;
        // Max(1, …) keeps a zero size from dividing by zero. For example a 4000×3000 picture
        // turned 90° in a 1080×1920 box: seen 3000×4000, s = min(0.36, 0.48) = 0.36, quad
        // 1440×1080, seen 1080×1440.
        float s = Math.min(boxW / Math.max(1f, seenW), boxH / Math.max(1f, seenH));
        return new float[]{pw * s, ph * s, seenW * s, seenH * s};
    }

    private BasicTexture thumbnail(GalleryGLView view, SlotView v) {
        // A texture neither loaded nor holding a bitmap cannot be shown again, so it is decoded
        // afresh.
        if (v.thumbnail != null && !view.isLoaded(v.thumbnail) && v.thumbnail.getBitmap() == null) {
            // lost with an earlier surface
            v.thumbnail = null;
        }
        // failed stops retries of an unreadable item, and photo checks the same flag.
        if (v.thumbnail == null && !v.failed) {
            if (decodes > 0) {
                decodes--;
                Bitmap b = decode(v, Math.max(viewport.itemWidth, viewport.itemHeight));
                if (b == null) {
                    v.failed = true;
                } else {
                    v.thumbnail = new Picture(b);
                }
            } else {
                pending = true;
            }
        }
        return v.thumbnail;
    }

    private BasicTexture photo(GalleryGLView view, SlotView v) {
        if (v.photo != null && !view.isLoaded(v.photo) && v.photo.getBitmap() == null) {
            v.photo = null;
        }
        if (v.photo == null && !v.failed && v.item != null && v.item.isImage()) {
            // Full-size decodes do not use the per-frame budget; the target is the longer screen
            // side.
            Bitmap b = decode(v, Math.max(viewport.width, viewport.height));
            if (b != null) {
                v.photo = new Picture(b);
            }
        }
        return v.photo;
    }

    /**
     * The item's picture with its longer side near target: images sampled down, videos by their
     * frame. Null for the empty album's stand-in item or an unreadable file.
     */
    private static Bitmap decode(SlotView v, int target) {
        MediaItem item = v.item;
        if (item == null || item.filePath == null || item.mediaId == -1L) {
            return null;
        }
        if (item.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO) {
            // A video gives its frame at MINI_KIND size, and that frame's size is recorded as the
            // picture size.
            Bitmap b = ThumbnailUtils.createVideoThumbnail(item.filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (b != null) {
                v.imageWidth = b.getWidth();
                v.imageHeight = b.getHeight();
            }
            return b;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass only reads the picture's size.
        o.inJustDecodeBounds = true;
        decodeFile(item.filePath, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        v.imageWidth = o.outWidth;
        v.imageHeight = o.outHeight;
        int sample = 1;
        // The sample doubles while both sides halved again still reach the target. For 4000×3000
        // and target 1080: sample 2 passes (2000, 1500), sample 4 would give 1000, so 2 is used
        // and the bitmap is 2000×1500.
        while (o.outWidth / (sample * 2) >= target && o.outHeight / (sample * 2) >= target) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        try {
            return decodeFile(item.filePath, o);
        } catch (OutOfMemoryError e) {
            // Running out of memory gives null like an unreadable file; thumbnail then marks the
            // view failed, photo only leaves it without a photo.
            return null;
        }
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options o) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The ids of whole selected albums and the selected pictures; a selection changed while
     * drawing leaves the marks of this frame out.
     */
    private void collectSelection(SelectionHelper a, SelectionHelper b) {
        // Rebuilt from scratch each frame from both helpers.
        selectedItems.clear();
        selectedSets.clear();
        try {
            for (SelectionHelper helper : new SelectionHelper[]{a, b}) {
                if (helper == null) {
                    continue;
                }
                for (MediaBucket bucket : helper.getGroups()) {
                    // A group with its own item list marks those items; otherwise its set is
                    // marked whole by bucket id.
                    if (bucket.mediaItems != null) {
                        for (MediaItem item : bucket.mediaItems) {
                            selectedItems.put(item, Boolean.TRUE);
                        }
                    } else if (bucket.mediaSet != null) {
                        selectedSets.add(bucket.mediaSet.bucketId);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            // Both are emptied, so a half-read selection never shows.
            selectedItems.clear();
            selectedSets.clear();
        }
    }

    private void lookAt(GL11 gl) {
        Viewport vp = viewport;
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();
        // The eye and centre are given negated; the up vector is not.
        GLU.gluLookAt(gl, -vp.eyeX, -vp.eyeY, -vp.eyeZ, -vp.centerX, -vp.centerY, -vp.centerZ, vp.upX, vp.upY, vp.upZ);
    }

    /**
     * A decoded picture; its bitmap goes once it is in GL.
     */
    private static final class Picture extends BitmapTexture {
        Picture(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void onUploaded(Bitmap bitmap) {
            super.onUploaded(bitmap);
            // The bitmap is recycled right after upload; if the GL copy is later lost, thumbnail
            // and photo decode again.
            bitmap.recycle();
        }
    }
}
