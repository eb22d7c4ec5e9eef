/*
 * Computes where a popup shows relative to an anchor view: the popup is measured at its natural
 * size and right-aligned to the screen width. calcPopupOffset gives the anchor height as y, while
 * the status bar variant gives a screen y just below the anchor.
 */
package photo.view.hd.gallery.tool;

import android.view.View;

import com.lb.library.ScreenUtil;

public class PopupPositions {
    public static int[] calcPopupOffset(View anchor, View popup) {
        int[] point = new int[2];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int anchorHeight = anchor.getHeight();

        int height = ScreenUtil.getScreenHeight(anchor.getContext());
        int width = ScreenUtil.getScreenWidth(anchor.getContext());

        // Unspecified specs measure the popup at its natural size, even before it is attached to a
        // window.
        popup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                .UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        int menuHeight = popup.getMeasuredHeight();
        int menuWidth = popup.getMeasuredWidth();

        // For example a screen 1080 wide and a popup 400 wide gives x = 680, so the popup touches
        // the right edge.
        int left = width - menuWidth;

        point[0] = left;
        point[1] = anchorHeight;
        return point;
    }

    public static int[] calcPopupOffsetWithStatusBar(View anchor, View popup) {
        int[] point = new int[2];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int anchorHeight = anchor.getHeight();

        int height = ScreenUtil.getScreenHeight(anchor.getContext());
        int width = ScreenUtil.getScreenWidth(anchor.getContext());

        popup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                .UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        int menuHeight = popup.getMeasuredHeight();
        int menuWidth = popup.getMeasuredWidth();

        int left = width - menuWidth;

        point[0] = left;
        // 高度超过50时向上偏移其三分之二
        if (ScreenUtil.getStatusBarHeight(anchor.getContext()) > 50){
            // With a 90 px status bar, an anchor at screen y 200 and 100 tall gives 200 + 100 - 60
            // = 240.
            point[1] =location[1]+ anchorHeight - ScreenUtil.getStatusBarHeight(anchor.getContext())*2/3;

        }else {
            // Status bars of 50 px or less give the plain bottom edge of the anchor on screen.
            point[1] =location[1]+ anchorHeight ;

        }
        return point;
    }
}
