/*
 * Small UI helpers for the keyboard, a settings icon, grid column counts and click debouncing.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.InputMethodManager;

import android.support.graphics.drawable.VectorDrawableCompat;

import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;

public class UiUtils {

    public static void hideKeyboard(BaseActivity activity) {

        InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));

        if (manager != null)
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);

    }

    public static Drawable getSlideDrawable(Context context) {
        Drawable drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.vector_setting_slide, context.getTheme());
        int dp24 = DensityUtil.dp2px(context, 24.0F);
        // Bounds must be set for the drawable to draw, for example as a compound drawable; here it
        // is 24 dp square.
        drawable.setBounds(0, 0, dp24, dp24);
        return drawable;
    }

    public static int getGridColumns(Activity activity, int viewMode) {

        // Default is 4 columns; modeFirst gives 3 and modeThird gives 5.
        int columns = 4;

        if (viewMode == AppConfig.modeFirst) {
            columns = 3;
        } else if (viewMode == AppConfig.modeThird) {
            columns = 5;
        }

        if (ScreenUtil.isLandscape(activity)) {
            // Landscape uses 2c - 1 columns: 3 becomes 5, 4 becomes 7 and 5 becomes 9.
            columns += columns - 1;//landscape mode
        }

        return columns;
    }

    private static long lastClickTime ;
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A click within 500 ms of the last accepted one reports true and does not move
        // lastClickTime, so the window is measured from the last accepted click.
        if ( time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
