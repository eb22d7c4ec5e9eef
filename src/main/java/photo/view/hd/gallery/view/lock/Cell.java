/*
 * One dot of the pattern grid, holding its pixel center, its row-major index, and a drawing state
 * of 0 normal, 1 selected or 2 error.
 */
package photo.view.hd.gallery.view.lock;

public class Cell {
    float centerX;
    public float centerY;
    public int index;
    public int state = 0;

    Cell(float x, float y, int i) {
        centerX = x;
        centerY = y;
        index = i;
    }
}
