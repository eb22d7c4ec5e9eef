/*
 * Base for popup menus anchored at the top right. A subclass supplies the view through
 * createContentView; showAt builds that view, sets it into a focusable PopupWindow that closes on
 * outside touches, and places it with top-right gravity. The offsets come from
 * PopupPositions.calcPopupOffsetWithStatusBar, whereas BottomRightPopup uses calcPopupOffset.
 */
package photo.view.hd.gallery.activity.base;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lb.library.ScreenUtil;

import photo.view.hd.gallery.tool.PopupPositions;

@SuppressWarnings("unused")
public class TopRightPopup implements View.OnClickListener {

    public PopupWindow popupWindow;
    public BaseActivity activity;

    public View anchorView;

    public TopRightPopup(BaseActivity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAt(View anchorView) {
        View view = createContentView();

        this.anchorView = anchorView;
        popupWindow.setContentView(view);

        int[] offsets = PopupPositions.calcPopupOffsetWithStatusBar(this.anchorView, view);
        // With RIGHT gravity the x offset counts from the right edge, so the computed x is negated
        // before use.
        offsets[0] = -offsets[0];

        if (!ScreenUtil.isLandscape(activity)) {
            popupWindow.showAtLocation(this.anchorView, Gravity.TOP | Gravity.RIGHT, offsets[0], offsets[1]);
        } else {
            // In landscape the x offset is half the anchor's width instead; a 120px-wide anchor
            // gives 60px from the right edge. y still comes from offsets.
            popupWindow.showAtLocation(this.anchorView, Gravity.TOP | Gravity.RIGHT, this.anchorView.getWidth() / 2, offsets[1]);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public View createContentView() {
        // 由子类提供内容视图
        throw null;
    }



    @Override
    public void onClick(View v) {

    }
}
