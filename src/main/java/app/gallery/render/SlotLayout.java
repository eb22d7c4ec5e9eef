package app.gallery.render;

import app.media.loader.MediaLoader;
import photo.view.hd.gallery.tool.ObjectStack;
import photo.view.hd.gallery.tool.Offset;
import photo.view.hd.gallery.tool.Vector3;

/**
 * Places slots on the screen: a slot's screen position is its place in the camera's arrangement
 * less the camera offset and the viewport's pan. Also works out the slot ranges and the offset
 * that brings a slot into view.
 */
public final class SlotLayout {
    /**
     * At most this many slots are kept around the visible ones (GridScene has 96 slices).
     */
    private static final int MAX_BUFFERED = 96;
    private final Viewport viewport;
    private final Vector3 scratch = new Vector3();
    private int itemCount;
    private float zoom = 1f;

    public SlotLayout(Viewport viewport) {
        this.viewport = viewport;
    }

    /**
     * Screen position of the slot's centre.
     */
    public static void layoutSlot(int slot, Viewport vp, Camera camera, Vector3 offset, Vector3 out) {
        camera.projectSlot(slot, vp.width, vp.height, out);
        out.x -= offset.x + vp.offsetX;
        out.y -= offset.y + vp.offsetY;
        out.z -= offset.z;
    }

    /**
     * Zoom at which a photo shown focusW × focusH at zoom 1 fills the screen.
     */
    public static float computeZoom(Viewport vp, ObjectStack<Vector3> pool, float focusW, float focusH) {
        if (focusW <= 0f || focusH <= 0f) {
            return 1f;
        }
        return Math.max(vp.width / focusW, vp.height / focusH);
    }

    /**
     * visible: the slots on screen; buffered: those plus two columns each side, at most 96;
     * selection: every slot of the feed. An empty feed gives 0..-1.
     */
    public void updateLayout(MediaLoader feed, Camera camera, Vector3 offset, Offset visible, Offset buffered,
                             Offset selection, int mode) {
        Viewport vp = viewport;
        vp.camera = camera;
        vp.cameraOffset = offset;
        int count = feed == null ? 0 : feed.getItemCount();
        itemCount = count;
        if (camera instanceof CameraState) {
            ((CameraState) camera).stepSize = camera.slotsPerColumn();
        }
        camera.projectSlot(0, vp.width, vp.height, scratch);
        vp.restLeft = scratch.x;
        synchronized (selection) {
            selection.set(0, count - 1);
        }
        if (count == 0) {
            synchronized (visible) {
                visible.set(0, -1);
            }
            synchronized (buffered) {
                buffered.set(0, -1);
            }
            return;
        }
        int rows = camera.slotsPerColumn();
        float pitch = camera.columnPitch(vp.width);
        float half = camera.slotWidth(vp.width) / 2f;
        float scroll = offset.x + vp.offsetX;
        int lastColumn = (count - 1) / rows;
        int firstColumn = (int) Math.floor((scroll - vp.restLeft - half) / pitch) + 1;
        int endColumn = (int) Math.ceil((scroll + vp.width - vp.restLeft + half) / pitch) - 1;
        firstColumn = Math.max(0, Math.min(firstColumn, lastColumn));
        endColumn = Math.max(firstColumn, Math.min(endColumn, lastColumn));
        int first = firstColumn * rows;
        int last = Math.min(count - 1, (endColumn + 1) * rows - 1);
        synchronized (visible) {
            visible.set(first, last);
        }
        int from = Math.max(0, first - 2 * rows);
        int to = Math.min(count - 1, last + 2 * rows);
        if (to - from + 1 > MAX_BUFFERED) {
            int spare = Math.max(0, MAX_BUFFERED - (last - first + 1));
            from = Math.max(from, first - spare / 2);
            to = Math.min(to, from + MAX_BUFFERED - 1);
        }
        synchronized (buffered) {
            buffered.set(from, to);
        }
    }

    /**
     * The offset that shows the slot: in the photo view it is centred (and the pan, at zoom 1,
     * glides home); in the grids its column is centred as far as the ends allow and the pan is
     * taken into the offset.
     */
    public void setFocus(Camera camera, int index, float transition, Vector3 targetOffset, int selectedIndex,
                         float zoom, float rotZ, int mode) {
        this.zoom = zoom;
        if (index < 0) {
            return;
        }
        Viewport vp = viewport;
        Vector3 p = scratch;
        camera.projectSlot(index, vp.width, vp.height, p);
        if (mode == 2 || selectedIndex != -1) {
            targetOffset.set(p.x - vp.width / 2f, p.y - vp.height / 2f, 0f);
            if (zoom == 1f) {
                vp.settleTo(0f, 0f);
            }
            return;
        }
        float x = p.x - vp.width / 2f;
        float max = 0f;
        if (itemCount > 0) {
            camera.projectSlot(itemCount - 1, vp.width, vp.height, p);
            max = Math.max(0f, p.x + vp.restLeft - vp.width);
        }
        targetOffset.set(Math.max(0f, Math.min(x, max)), 0f, 0f);
        vp.setOffsetX(0f);
        vp.setOffsetY(0f);
    }

    /**
     * Whether an edge of the focused photo (focusW × focusH at zoom 1, at the last zoom given to
     * setFocus) is on screen.
     */
    public boolean canFocus(Camera camera, int index, Vector3 offset, float focusW, float focusH) {
        if (index < 0) {
            return false;
        }
        Viewport vp = viewport;
        layoutSlot(index, vp, camera, offset, scratch);
        float half = focusW * zoom / 2f;
        return scratch.x - half >= -1f || scratch.x + half <= vp.width + 1f;
    }
}
