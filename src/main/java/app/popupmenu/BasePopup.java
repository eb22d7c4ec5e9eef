/*
 * Wraps a focusable, outside-touchable PopupWindow tied to an activity, and records every
 * constructed popup in a shared static list until that popup's dismiss callback drops it.
 * Subclasses fill and show the window.
 */
package app.popupmenu;

import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

import com.lb.library.CollectionUtil;
import com.lb.library.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;

public class BasePopup implements PopupWindow.OnDismissListener {

  protected BaseActivity activity;

  protected PopupWindow popupWindow;


  public BasePopup(BaseActivity activity) {
    this.activity = activity;
    popupWindow = new PopupWindow(this.activity);
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setOnDismissListener(this);

    register(this);
  }

  /**
   * Bounds are set to 5dp wide by 10dp tall (half of 10dp, integer-divided), because
   * setCompoundDrawables draws only with bounds already set.
   */
  protected Drawable getArrowDrawable() {
    Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_right_2);
    int i = DensityUtil.dp2px(activity, 10f);
    drawable.setBounds(0, 0, i / 2, i);
    return drawable;
  }

  private static final List<BasePopup> instances = new ArrayList<>();

  /**
   * Synchronized, and an instance already in the list is skipped, so each popup appears at most
   * once.
   */
  public synchronized static void register(BasePopup basePopup) {
    if (!instances.contains(basePopup)) {
      instances.add(basePopup);
    }
  }

  @Override
  public void onDismiss() {
    // The matcher compares by reference, so only this exact instance is targeted.
    CollectionUtil.removeIf(instances, new CollectionUtil.Matcher<BasePopup>() {
      @Override
      public boolean matches(BasePopup p) {
        return p == BasePopup.this;
      }
    });
  }
}
