/*
 * Carries a single int position that never changes, built only through create because the
 * constructor is private.
 */
package app.gallery.touch;

public class PositionHolder {
    public final int position;

    public static PositionHolder create(int position) {
        return new PositionHolder(position);
    }

    private PositionHolder(int position) {
        this.position = position;
    }
}
