/*
 * One integer identifier kept as a named constant for other code.
 */
package app.ids;

public final class StringIds {

    public static final int stringIdDefault = 2131821280;
}
