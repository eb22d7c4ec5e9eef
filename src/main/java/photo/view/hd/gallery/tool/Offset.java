/*
 * Mutable pair of x and y offsets, set together through set.
 */
package photo.view.hd.gallery.tool;

public final class Offset {
    public int offsetX = 0;
    public int offsetY = 0;

    public void set(int nOffsetX, int nOffsetY) {
        offsetX = nOffsetX;
        offsetY = nOffsetY;
    }
}
