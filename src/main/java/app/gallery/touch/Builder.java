/*
 * Stateless type whose private constructor leaves create as the only way to get an instance.
 */
package app.gallery.touch;

public class Builder {

    private Builder() {

    }

    public static Builder create() {
        return new Builder();
    }
}
