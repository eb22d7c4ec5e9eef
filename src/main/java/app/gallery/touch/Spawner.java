/*
 * Stateless type; the private constructor leaves create as the only factory.
 */
package app.gallery.touch;

public class Spawner {

    private Spawner() {

    }

    public static Spawner create() {
        return new Spawner();
    }
}
