/*
 * Takes double-tap, scale and gesture flags at construction and declares no other members.
 */
package app.gallery.touch;

public class FlagSet {

    public FlagSet(final boolean isDoubleTap, final boolean isScale, final boolean isGesture) {
    }
}
