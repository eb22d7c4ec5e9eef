/*
 * Detects the soft keyboard by reading the decor view's visible display frame on every global
 * layout pass and reporting jumps larger than 200 pixels. Only one static instance exists at a
 * time. register removes the previous instance's listener before creating a new one, and
 * unregister detaches it from the given Activity's decor view and clears the instance.
 */
package app.photoeditor.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 键盘弹出/隐藏检测 - 通过监听全局布局变化判断软键盘高度。
 */
public class KeyboardVisibilityHelper {
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private KeyboardListener callback;
    private int lastHeight;
    private static KeyboardVisibilityHelper instance;

    private KeyboardVisibilityHelper(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect outRect = new Rect();

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(outRect);
                int visibleHeight = outRect.height();
                // The first layout pass only records the baseline height and reports nothing.
                if (lastHeight == 0) {
                    lastHeight = visibleHeight;
                    return;
                }

                if (lastHeight == visibleHeight) return;

                // Only changes over 200 px count. Smaller ones leave lastHeight untouched, so
                // later frames are still measured against the old baseline. Example: going from
                // 1800 to 1000 reports onKeyboardShown(800) and makes 1000 the new baseline.
                if (lastHeight - visibleHeight > 200) {
                    if (callback != null) {
                        callback.onKeyboardShown(lastHeight - visibleHeight);
                    }
                    lastHeight = visibleHeight;
                } else if (visibleHeight - lastHeight > 200) {
                    if (callback != null) {
                        callback.onKeyboardHidden(visibleHeight - lastHeight);
                    }
                    lastHeight = visibleHeight;
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void unregister(Activity activity) {
        if (instance != null) {
            ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(instance.layoutListener);
            instance = null;
        }
    }

    public static void register(Activity activity, KeyboardListener listener) {
        unregister(activity);
        instance = new KeyboardVisibilityHelper(activity);
        instance.setCallback(listener);
    }

    private void setCallback(KeyboardListener cb) {
        callback = cb;
    }

    public interface KeyboardListener {
        void onKeyboardHidden(int height);
        void onKeyboardShown(int height);
    }
}
