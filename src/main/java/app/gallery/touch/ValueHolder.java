/*
 * Holds one int fixed at creation through create. No method changes it, so getValue returns the
 * same number each time.
 */
package app.gallery.touch;

public class ValueHolder {

    private int value;

    public static ValueHolder create(int value) {
        return new ValueHolder(value);
    }

    private ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
