/*
 * Lets an activity window draw into the display cutout area. API 28 and later uses the platform
 * short-edges mode, while API 26 and 27 on devices that isHuawei matches set a vendor flag through
 * reflection; other devices are left unchanged.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class WindowUtils {
    /**
     * 华为平台的LayoutParamsEx添加的为刘海区域的flag
     * 类路径：com.huawei.android.view.LayoutParamsEx
     */
    private final static int FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * 挖孔屏方案
     */
    public static void applyNotchMode(Activity activity) {
        // The API 28 check comes first, so the vendor path runs only on older releases.
        if (Build.VERSION.SDK_INT >= 28) {
            setShortEdgeCutoutMode(activity.getWindow());
        } else if (Build.VERSION.SDK_INT >= 26 && isHuawei()) {
            addHuaweiNotchFlag(activity.getWindow());
        }
    }

    public static boolean isHuawei() {
        // Matches any manufacturer string that contains the exact uppercase text.
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    private static void addHuaweiNotchFlag(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            // The class is looked up by name because it exists only on vendor builds; any failure
            // in these reflection steps is logged and ignored.
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // Wraps the window's own attributes object, so the added flag targets those params.
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }

    private static void setShortEdgeCutoutMode(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Short edges mode lets content extend into a cutout on the short screen edges in either
        // orientation.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The changed params take effect only once they are set back on the window.
        window.setAttributes(layoutParams);
    }



}
