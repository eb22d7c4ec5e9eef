/*
 * A vertical LinearLayout that inflates a status-bar spacer and a Toolbar and installs the Toolbar
 * as an activity's support action bar. setupToolbar sizes the spacer, sets the title and installs
 * the Toolbar, and setTitle and setSubTitle then go through the cached ActionBar, or straight to
 * the Toolbar if setupToolbar has not run. onFinishInflate must have found the two children before
 * any other method is used.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.lb.library.ScreenUtil;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;

public class CustomToolbarLayout extends LinearLayout {

    private Space spacer;
    private Toolbar toolbar;

    private ActionBar actionBar;

    public CustomToolbarLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Width -1 is MATCH_PARENT; on API 19 and above the height becomes the status bar height when
     * z is true, or 0 otherwise, and on older releases the view is left unchanged.
     */
    public static void applyStatusBarHeight(View view, boolean z) {
        LayoutParams layoutParams;
        if (Build.VERSION.SDK_INT >= 19) {
            if (z) {
                layoutParams = new LayoutParams(-1, ScreenUtil.getStatusBarHeight(view.getContext()));
            } else {
                layoutParams = new LayoutParams(-1, 0);
            }
            if (view != null) {
                view.setLayoutParams(layoutParams);
            }
        }
    }

    public void setupToolbar(BaseActivity baseActivity, String str, int i, OnClickListener onClickListener) {
        applyStatusBarHeight(this.spacer, true);
        this.toolbar.setTitle(str);
        // The title is set before the Toolbar becomes the support action bar, and the ActionBar is
        // cached afterwards so later title changes go through it.
        baseActivity.setSupportActionBar(this.toolbar);
        this.actionBar = baseActivity.getSupportActionBar();
        // A navigation icon of 0 means no icon, and the click listener is then not attached
        // either.
        if (i != 0) {
            this.toolbar.setNavigationIcon(i);
            this.toolbar.setNavigationOnClickListener(onClickListener);
        }
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Casts child 0 to Space and child 1 to Toolbar, so the inflated layout must put them
        // first in that order or this throws ClassCastException.
        this.spacer = (Space) getChildAt(0);
        this.toolbar = (Toolbar) getChildAt(1);
        this.toolbar.setTitleTextAppearance(getContext(), R.style.AppToolbar_Title);
    }

    public void setSubTitle(String str) {
        ActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setSubtitle(str);
        } else {
            this.toolbar.setSubtitle(str);
        }
    }

    public void setTitle(String str) {
        ActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setTitle(str);
        } else {
            this.toolbar.setTitle(str);
        }
    }

    public CustomToolbarLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Orientation 1 is LinearLayout.VERTICAL, which stacks the spacer above the Toolbar.
        setOrientation(1);
        LinearLayout.inflate(getContext(), R.layout.layout_custom_toolbar, this);
    }
}
