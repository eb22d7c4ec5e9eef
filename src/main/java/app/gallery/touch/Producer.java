/*
 * Stateless type; instances come only from create, since the constructor is private.
 */
package app.gallery.touch;

public class Producer {

    private Producer() {

    }

    public static Producer create() {
        return new Producer();
    }
}
