/*
 * Base for popups anchored to a view. The constructor sets up a focusable, outside-touchable
 * PopupWindow sized to its content. show() takes the content view from createContentView(),
 * computes an offset with PopupPositions relative to the anchor, and places the popup from the
 * top-right corner of the anchor's window. Subclasses override createContentView and can use the
 * inherited onClick hook, the activity and anchorView fields, and dismiss().
 */
package photo.view.hd.gallery.view.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lb.library.ScreenUtil;

import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.tool.PopupPositions;

public class BasePopup implements View.OnClickListener {
    public PopupWindow popupWindow;
    public BaseGalleryPrivateActivity activity;
    public View anchorView;

    public BasePopup(BaseGalleryPrivateActivity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {

    }

    public void show(View v) {
        View contentView = createContentView();
        this.anchorView = v;
        popupWindow.setContentView(contentView);
        int[] location = PopupPositions.calcPopupOffsetWithStatusBar(anchorView, contentView);
        // The horizontal offset is negated before use with right gravity.
        location[0] = -location[0];

        // In landscape, the computed x offset is ignored and half the anchor's width is used as
        // the distance from the right edge; y comes from the computed offset in both cases.
        if(!ScreenUtil.isLandscape(activity)) {
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, location[0], location[1]);
        }else {
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, anchorView.getWidth()/2, location[1] );
        }
    }

    // Subclasses supply the popup content
    public View createContentView(){
        // throw null raises a NullPointerException, so calling show() without overriding this
        // fails immediately.
        throw null;
    }
}
