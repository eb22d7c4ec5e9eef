/*
 * Holds no state, and create is its only public way to make an instance.
 */
package app.gallery.touch;

public class Provider {

    private Provider() {

    }

    public static Provider create() {
        return new Provider();
    }
}
