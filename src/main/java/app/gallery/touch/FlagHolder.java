/*
 * Carries one boolean passed to create. Nothing in the class reassigns it, so isEnabled always
 * returns that value.
 */
package app.gallery.touch;

public class FlagHolder {
    private boolean enabled;

    public static FlagHolder create(boolean enabled) {
        return new FlagHolder(enabled);
    }

    private FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
