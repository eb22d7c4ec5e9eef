package app.gallery.render;

import photo.view.hd.gallery.tool.Vector3;

/**
 * The surface the slots are seen on (pixels, y down) and its pan: drags move offsetX/offsetY,
 * which then settle back or stay, a velocity glides them, and the look-at fields place the GL
 * camera so that one world unit is one pixel on the z = 0 plane.
 */
public final class Viewport {
    public int width;
    public int height;
    public int itemWidth;
    public int itemHeight;
    // the sides along and across the columns
    public int longSide;
    public int shortSide;
    public float frameRate = 1f;
    public float scale = 1f;
    public float flingScale = 1f;
    public float shakeOffset;
    public float fov = 45f;
    public float pixelWidth = 1f;
    public float pixelHeight = 1f;
    public float eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ;
    public float offsetX;
    public float offsetY;
    /**
     * The arrangement and offset last laid out (SlotLayout.updateLayout), so that drawing places
     * the slots where the hit tests find them.
     */
    public Camera camera;
    public Vector3 cameraOffset;
    /**
     * Centre of the first slot with nothing scrolled; the edges are kept against it.
     */
    public float restLeft;
    private float targetX;
    private float targetY;
    private float velocityX;
    private float velocityY;
    private float settleTime = 0.1f;
    private boolean settling;
    private boolean scrolling;

    /**
     * The browser fills the surface from left, top; the size comes with setViewport.
     */
    public Viewport(int left, int top, int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.width = itemWidth;
        this.height = itemHeight;
        commit();
    }

    public void setViewport(int width, int height, int itemWidth, int itemHeight) {
        this.width = width;
        this.height = height;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        pixelWidth = width;
        pixelHeight = height;
        longSide = height;
        shortSide = width;
        commit();
    }

    /**
     * A screen distance in world units (the caller adds any position).
     */
    public void toWorld(float sx, float sy, float sz, Vector3 out) {
        out.set(sx / scale, sy / scale, sz);
    }

    /**
     * Checks the first and last slot (screen positions) against the edges: the first may not
     * start right of where it rests and the last may not end left of the mirror place. With
     * update the pan settles back inside. Returns whether an edge is reached.
     */
    public boolean checkEdge(boolean update, boolean clampX, Vector3 first, Vector3 last) {
        if (!clampX) {
            return false;
        }
        float right = width - restLeft;
        float dx = 0f;
        if (last.x - first.x < right - restLeft || first.x > restLeft) {
            dx = first.x - restLeft;
        } else if (last.x < right) {
            dx = last.x - right;
        }
        if (update && dx != 0f) {
            targetX = offsetX + dx;
            targetY = offsetY;
            velocityX = 0f;
            settling = true;
        }
        return Math.abs(dx) > 0.5f;
    }

    public void stopMotion() {
        velocityX = 0f;
        velocityY = 0f;
        settling = false;
        scrolling = false;
    }

    public void startMotion() {
        scrolling = true;
    }

    public void endMotion() {
        scrolling = false;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public boolean isAnimating() {
        return settling || velocityX != 0f || velocityY != 0f;
    }

    public boolean isSettling() {
        return settling;
    }

    public void moveBy(float dx, float dy, float dz) {
        offsetX += dx;
        offsetY += dy;
        settling = false;
    }

    public void setVelocityX(float v) {
        velocityX = v;
    }

    public void setVelocityY(float v) {
        velocityY = v;
    }

    /**
     * Seconds the next settle takes; back to 0.1 once it is done.
     */
    public void setZoomStep(float seconds) {
        settleTime = Math.max(0.001f, seconds);
    }

    /**
     * Pans at once (and stops any settle there).
     */
    public void setOffsetX(float x) {
        offsetX = x;
        targetX = x;
    }

    public void setOffsetY(float y) {
        offsetY = y;
        targetY = y;
    }

    /**
     * Lets the pan glide to x, y.
     */
    public void settleTo(float x, float y) {
        targetX = x;
        targetY = y;
        settling = offsetX != x || offsetY != y;
    }

    public void advanceOffset(float dt) {
        if (velocityX != 0f || velocityY != 0f) {
            offsetX += velocityX * dt;
            offsetY += velocityY * dt;
            float decay = Math.max(0f, 1f - 4f * dt);
            velocityX = Math.abs(velocityX * decay) < 1f ? 0f : velocityX * decay;
            velocityY = Math.abs(velocityY * decay) < 1f ? 0f : velocityY * decay;
        }
        if (settling) {
            float k = Math.min(1f, dt / settleTime);
            offsetX += (targetX - offsetX) * k;
            offsetY += (targetY - offsetY) * k;
            if (Math.abs(targetX - offsetX) < 0.5f && Math.abs(targetY - offsetY) < 0.5f) {
                snapToNext();
            }
        }
        commit();
    }

    /**
     * Ends a settle at its target.
     */
    public void snapToNext() {
        offsetX = targetX;
        offsetY = targetY;
        settling = false;
        settleTime = 0.1f;
    }

    /**
     * Places the GL camera for the current size and tilt. The fields are negated by the caller:
     * the eye sits in front of the surface centre, looking along +z with y down.
     */
    public void commit() {
        float distance = (height / 2f) / (float) Math.tan(Math.toRadians(fov / 2f));
        eyeX = -(width / 2f + shakeOffset);
        eyeY = -height / 2f;
        eyeZ = distance;
        centerX = -width / 2f;
        centerY = -height / 2f;
        centerZ = 0f;
        upX = 0f;
        upY = -1f;
        upZ = 0f;
    }
}
