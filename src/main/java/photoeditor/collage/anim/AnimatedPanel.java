/*
 * Slides the shared bottom panel container in and out by animating its bottom margin: show runs
 * from the current margin to 0 and hide from the current margin to minus the panel height, each
 * frame writing the value back into the layout params. The panel becomes visible when showing
 * starts and gone when hiding ends, and the activity's top panel is hidden or shown in step. Each
 * direction cancels the other first. show must run before hide or onAnimationUpdate, since it
 * captures the layout params they use.
 */
package photoeditor.collage.anim;

import app.photo.editor.R;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;


import com.prisario.photoeditor.activity.GridCollageActivity;
import android.animation.AnimatorListenerAdapter;

public class AnimatedPanel implements ValueAnimator.AnimatorUpdateListener {

    protected final GridCollageActivity activity;

    protected final FrameLayout panel;

    protected ValueAnimator showAnimator, hideAnimator;

    private FrameLayout.LayoutParams layoutParams;

    public AnimatedPanel(final GridCollageActivity activity) {
        super();
        this.activity = activity;
        this.panel = (FrameLayout) activity.findViewById(R.id.bottom_panel_container);

        // Created with no target or values, these act as plain int animators; show and hide set
        // the range on each call.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                panel.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                panel.setVisibility(View.GONE);
            }
        });
    }

    protected void show() {
        layoutParams = (FrameLayout.LayoutParams) panel.getLayoutParams();
        hideAnimator.cancel();
        showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        showAnimator.start();
        activity.hideTopPanel();
    }

    public void hide() {
        // Starts from the current margin, so a hide that interrupts a show continues from the same
        // spot.
        showAnimator.cancel();
        hideAnimator.setIntValues(layoutParams.bottomMargin, -panel.getHeight());
        hideAnimator.start();
        activity.showTopPanel();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        layoutParams.bottomMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        panel.setLayoutParams(layoutParams);
    }

    public boolean isHidden() {
        FrameLayout.LayoutParams layoutParams = this.layoutParams;
        // Hidden before any show, or when the margin equals minus the height; with a 300 px panel,
        // -300 counts as hidden, 0 as shown, and -150 mid-slide as neither.
        return layoutParams == null || layoutParams.bottomMargin == (-panel.getHeight());
    }

    public boolean isShown() {
        FrameLayout.LayoutParams layoutParams = this.layoutParams;
        return layoutParams != null && layoutParams.bottomMargin == 0;
    }

    public boolean hideIfVisible() {
        if (panel.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Returns true whenever the panel is visible, even mid-hide, but starts a hide only if one
        // is not already under way.
        if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
            hide();
        }
        return true;
    }
}
