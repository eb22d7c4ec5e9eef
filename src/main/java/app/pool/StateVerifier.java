package app.pool;

/**
 * Marks whether a pooled object is in the pool (recycled) or in use.
 */
public class StateVerifier {

    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
