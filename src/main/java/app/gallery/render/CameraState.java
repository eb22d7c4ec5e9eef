package app.gallery.render;

import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.Vector3;

/**
 * Columns of slots scrolled sideways. columns is how many slots one column holds (the D-pad's
 * left/right step); spacing is the gap between slots. With one slot a column each slot fills the
 * surface (photo view).
 */
public final class CameraState extends Camera {
    public int columns;
    public float spacingX;
    public float spacingY;
    public int stepSize;
    public int itemWidth = DimenUtils.dpToPx(96);
    public int itemHeight = DimenUtils.dpToPx(72);

    public CameraState(int columns) {
        this.columns = columns;
        this.stepSize = columns;
    }

    public float getScale() {
        return 1f;
    }

    @Override
    public int slotsPerColumn() {
        return Math.max(1, columns);
    }

    @Override
    public float columnPitch(int viewW) {
        return slotsPerColumn() == 1 ? viewW + spacingX : itemWidth + spacingX;
    }

    @Override
    public float slotWidth(int viewW) {
        return slotsPerColumn() == 1 ? viewW : itemWidth;
    }

    @Override
    public void projectSlot(int slot, int viewW, int viewH, Vector3 out) {
        int rows = slotsPerColumn();
        if (rows == 1) {
            out.set(slot * columnPitch(viewW) + viewW / 2f, viewH / 2f, 0f);
            return;
        }
        float columnHeight = rows * itemHeight + (rows - 1) * spacingY;
        float top = (viewH - columnHeight) / 2f;
        out.set(spacingX / 2f + (slot / rows) * columnPitch(viewW) + itemWidth / 2f,
                top + (slot % rows) * (itemHeight + spacingY) + itemHeight / 2f, 0f);
    }
}
