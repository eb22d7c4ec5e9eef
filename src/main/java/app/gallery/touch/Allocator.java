/*
 * Holds no state; the private constructor means instances come only from create.
 */
package app.gallery.touch;

public class Allocator {

    private Allocator() {

    }

    public static Allocator create() {
        return new Allocator();
    }
}
