/*
 * Carries one int count that never changes; create is the only way to build it.
 */
package app.gallery.touch;

public class SizeHolder {

    public final int count;

    public static SizeHolder create(int count) {
        return new SizeHolder(count);
    }

    private SizeHolder(int count) {
        this.count = count;
    }
}
