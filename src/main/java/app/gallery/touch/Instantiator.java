/*
 * Stateless type; the private constructor leaves create as the only way to build it.
 */
package app.gallery.touch;

public class Instantiator {

    private Instantiator() {

    }

    public static Instantiator create() {
        return new Instantiator();
    }
}
