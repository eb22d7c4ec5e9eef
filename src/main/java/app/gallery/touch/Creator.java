/*
 * Has no fields, and create is the only way to obtain an instance because the constructor is
 * private.
 */
package app.gallery.touch;

public class Creator {

    private Creator() {

    }

    public static Creator create() {
        return new Creator();
    }
}
