/*
 * Stateless class; create is the only entry point because the constructor is private.
 */
package app.gallery.touch;

public class Factory {

    private Factory() {

    }

    public static Factory create() {
        return new Factory();
    }
}
