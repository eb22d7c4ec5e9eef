/*
 * Two integer identifiers kept as named constants for other code.
 */
package app.ids;

public final class AttrIds {

    public static final int attrIdLeft = 2130772003;
    public static final int attrIdRight = 2130772005;
}
