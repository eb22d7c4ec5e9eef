/*
 * Holds no state; with a private constructor, instances come only from create.
 */
package app.gallery.touch;

public class Generator {

    private Generator() {

    }

    public static Generator create() {
        return new Generator();
    }
}
