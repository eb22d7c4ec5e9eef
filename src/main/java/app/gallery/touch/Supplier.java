/*
 * Holds no state, so instances come only from create, given the private constructor.
 */
package app.gallery.touch;

public class Supplier {

    private Supplier() {

    }

    public static Supplier create() {
        return new Supplier();
    }
}
