/*
 * Builds state-list backgrounds out of plain colour drawables.
 */
package com.lb.library;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtil {

    /**
     * A background of normalColor that turns pressedColor while pressed or selected.
     */
    public static Drawable createColorSelector(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        // StateListDrawable uses the first state set that matches, so the empty set must come
        // last; added first, it would match every state and the pressed colour would never show.
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }
}
