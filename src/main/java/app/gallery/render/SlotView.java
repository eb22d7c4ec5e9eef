package app.gallery.render;

import app.gallery.texture.BasicTexture;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.MathUtil;
import photo.view.hd.gallery.tool.Vector3;

/**
 * One item as shown: its place (gliding to the target), its place in an album stack and its
 * rotation in degrees, [0, 360), starting at the item's own orientation.
 */
public final class SlotView {
    public MediaItem item;
    final Vector3 position = new Vector3();
    final Vector3 target = new Vector3();
    int stackIndex;
    private boolean placed;
    private float rotation;
    private float shownRotation;
    BasicTexture thumbnail;
    BasicTexture photo;
    int imageWidth;
    int imageHeight;
    boolean failed;

    SlotView(MediaItem item) {
        this.item = item;
        rotation = MathUtil.normalizeAngle(item.rotation);
        shownRotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    float getShownRotation() {
        return shownRotation;
    }

    /**
     * Turns at once (following a twist).
     */
    public void rotate(float degrees) {
        rotation = MathUtil.normalizeAngle(rotation + degrees);
        shownRotation += degrees;
    }

    /**
     * Turns, the picture following over a few frames.
     */
    public void rotateBy(float degrees) {
        rotation = MathUtil.normalizeAngle(rotation + degrees);
    }

    /**
     * A view seen for the first time starts at its target.
     */
    public void setTarget(Vector3 pos, int stackIndex, boolean animate) {
        target.copyFrom(pos);
        this.stackIndex = stackIndex;
        if (!animate || !placed) {
            position.copyFrom(pos);
            placed = true;
        }
    }

    public void finish() {
        position.copyFrom(target);
        shownRotation = rotation;
    }

    /**
     * Moves a step towards the target; true while still moving.
     */
    boolean animate(float dt) {
        float k = Math.min(1f, dt * 8f);
        boolean moving = false;
        if (!position.isEqualTo(target)) {
            position.x += (target.x - position.x) * k;
            position.y += (target.y - position.y) * k;
            position.z += (target.z - position.z) * k;
            if (Math.abs(target.x - position.x) < 0.5f && Math.abs(target.y - position.y) < 0.5f
                    && Math.abs(target.z - position.z) < 0.5f) {
                position.copyFrom(target);
            } else {
                moving = true;
            }
        }
        // the short way round
        float turn = MathUtil.normalizeAngle(rotation - shownRotation);
        if (turn > 180f) {
            turn -= 360f;
        }
        if (turn != 0f) {
            if (Math.abs(turn) < 0.5f) {
                shownRotation = rotation;
            } else {
                shownRotation += turn * k;
                moving = true;
            }
        }
        return moving;
    }
}
