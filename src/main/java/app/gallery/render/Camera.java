package app.gallery.render;

import photo.view.hd.gallery.tool.Vector3;

/**
 * A slot arrangement: where each slot's centre lies, in pixels, before any scrolling.
 */
public abstract class Camera {

    /**
     * Centre of the slot on a viewW × viewH surface, with nothing scrolled.
     */
    public abstract void projectSlot(int slot, int viewW, int viewH, Vector3 out);

    /**
     * Slots stacked in one column; the grid runs in columns from left to right.
     */
    public abstract int slotsPerColumn();

    /**
     * Distance between the centres of two neighbouring columns.
     */
    public abstract float columnPitch(int viewW);

    /**
     * Width of one column's slot as drawn.
     */
    public abstract float slotWidth(int viewW);
}
