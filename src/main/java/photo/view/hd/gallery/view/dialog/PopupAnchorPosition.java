/*
 * Places the activity's footer menu so that it opens upward from its anchor, flush with the left
 * screen edge.
 */
package photo.view.hd.gallery.view.dialog;

import android.view.View;

import com.lb.library.DensityUtil;

import java.util.List;

import photo.view.hd.gallery.activity.base.BaseActivity;
import app.popupmenu.ListPopup;
import app.popupmenu.MenuItem2;

/**
 * Using for footer
 * 
 *
 */
public class PopupAnchorPosition extends ListPopup {

    public PopupAnchorPosition(BaseActivity activity, ListPopup.ItemClickListener itemClickListener) {
        super(activity, itemClickListener);
    }

    @Override
    protected int[] computeOffset(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        location[0] = 0;
        // Assumes every row is 48dp tall: with 4 footer items and 48dp converting to 144 px, the
        // menu is 576 px tall and the popup's y is 576 px above the anchor's top.
        int itemHeight = DensityUtil.dp2px(activity, 48.0F);
        int menuHeight = getItems().size() * itemHeight;
        location[1] -= menuHeight;
        return location;
    }

    @Override
    protected List<MenuItem2> getItems() {
        return activity.getFooterMenuItems();
    }
}
