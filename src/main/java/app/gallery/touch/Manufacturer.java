/*
 * Has no fields; create simply calls the implicit public constructor and returns the result.
 */
package app.gallery.touch;

public class Manufacturer {

    public static Manufacturer create() {
        return new Manufacturer();
    }
}
