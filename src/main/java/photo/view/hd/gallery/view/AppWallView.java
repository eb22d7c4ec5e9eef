/*
 * A clickable gift badge view that inflates its own layout and shows the app wall gift count. It
 * subscribes to AppWallManager while attached to a window and refreshes the count on each change,
 * and a click opens the app wall. A scale animation is loaded once and played on request.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.model.gift.GiftCountListener;

import photo.view.hd.gallery.R;

public class AppWallView extends RelativeLayout implements View.OnClickListener, GiftCountListener {
    private final TextView giftCountView;
    private RelativeLayout giftCountLayout;
    /**
     * Starts at 8, the value of View.GONE; this class only stores and returns it and never applies
     * it to the view.
     */
    private int visibilityState = 8;

    private final Animation scaleAnimation;

    public AppWallView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        RelativeLayout.inflate(context, R.layout.layout_main_gift, this);
        this.giftCountView = (TextView) findViewById(R.id.main_gift_count);
        this.giftCountLayout = (RelativeLayout) findViewById(R.id.rl_gif_count);
        setOnClickListener(this);
        this.scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
    }

    public void playAnimation() {
        startAnimation(this.scaleAnimation);
    }

    @Override
    public void onGiftCountChanged() {
        if (!isInEditMode()) {
            if (AppWallManager.getInstance().getGiftCount() == 0) {
                // INVISIBLE rather than GONE keeps the badge's space in the layout, so
                // neighbouring views do not shift when the count reaches zero.
                this.giftCountLayout.setVisibility(View.INVISIBLE);
            } else {
                this.giftCountLayout.setVisibility(View.VISIBLE);
            }
            this.giftCountView.setText(String.valueOf(AppWallManager.getInstance().getGiftCount()));
        }
    }

    public int getVisiblityState() {
        return this.visibilityState;
    }

    @Override
    protected void onAttachedToWindow() {
        if (!isInEditMode()) {
            // Refreshing before registering makes the badge correct at once, without waiting for
            // the first change event; in the layout editor nothing runs, not even the super call.
            onGiftCountChanged();
            AppWallManager.getInstance().addListener(this);
            super.onAttachedToWindow();
        }
    }

    @Override
    public void onClick(View view) {
        AppWallManager.getInstance().openAppWall(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with addListener in onAttachedToWindow so a detached view stops receiving count
        // callbacks.
        AppWallManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    public void setVisiblityState(int i) {
        this.visibilityState = i;
    }
}
