/*
 * Mutable holder for the four edges of a rectangle in float coordinates, read and written through
 * plain accessors; it enforces no order between left and right or between top and bottom.
 */
package photo.view.hd.gallery.entity;

public class FloatRect {

    private float left;
    private float right;
    private float top;
    private float bottom;

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }
}
