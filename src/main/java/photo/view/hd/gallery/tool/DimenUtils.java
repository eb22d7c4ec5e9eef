/*
 * Converts dp and sp values to pixels with the system display metrics, which are read once when
 * the class loads, and caches each result per input value in two sparse arrays. It also reports
 * the density, the density dpi and the navigation bar height. The conversions share the cached
 * metrics, while getScreenDensityDpi queries the window manager through the application instance
 * on every call.
 */
package photo.view.hd.gallery.tool;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.WindowManager;

import photo.view.hd.gallery.activity.base.MyApplication;

public class DimenUtils {

    private static final DisplayMetrics displayMetrics;

    private static final SparseIntArray dpCache = new SparseIntArray();
    private static final SparseIntArray spCache = new SparseIntArray();

    static {
        displayMetrics = Resources.getSystem().getDisplayMetrics();
    }


    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks the dimen up by name in the "android" package, so the value comes from the
        // framework and not from this app's resources.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    public static int dpToPx(int dp) {
        // Negative input is mirrored: -4 dp converts as 4 dp and is then negated. The cache
        // therefore only holds non-negative keys, and -1 can act as its miss marker.
        if (dp < 0) {
            return -dpToPx(-dp);
        }
        if (displayMetrics == null) {
            return 0;
        }
        int px = dpCache.get(dp, -1);
        if (px < 0) {
            // The cast truncates the result, so 3 dp at density 2.625 gives 7.875 and 7 is cached.
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
            dpCache.put(dp, px);
        }
        return px;
    }

    public static DisplayMetrics getDisplayMetrics2() {
        return displayMetrics;
    }

    public static float getScreenDensityDpi() {
        WindowManager wm;
        DisplayMetrics dm = new DisplayMetrics();
        wm = (WindowManager) MyApplication.instance.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // If the window manager is unavailable, the value comes from the DisplayMetrics that was
        // never filled.
        return dm.densityDpi;
    }
    public static float getDensity() {
        return displayMetrics == null ? 0 : displayMetrics.density;
    }

    public static int spToPx(int sp) {
        if (sp < 0) {
            return -spToPx(-sp);
        }
        if (displayMetrics == null) {
            return 0;
        }
        int px = spCache.get(sp, -1);
        if (px < 0) {
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
            spCache.put(sp, px);
        }
        return px;
    }
}
