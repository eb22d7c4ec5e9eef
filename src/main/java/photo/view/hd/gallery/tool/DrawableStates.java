/*
 * Shared drawable state sets: an empty one and one holding only the selected state.
 */
package photo.view.hd.gallery.tool;

public class DrawableStates {

    public static final int[] EMPTY_ARRAY = new int[] {};
    public static final int SELECTED_STATE[] = new int[]{android.R.attr.state_selected};

}
