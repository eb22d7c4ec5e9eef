/*
 * Stateless class whose create returns a fresh instance; the implicit public constructor also
 * allows new.
 */
package app.gallery.touch;

public class Maker {

    public static Maker create() {
        return new Maker();
    }
}
