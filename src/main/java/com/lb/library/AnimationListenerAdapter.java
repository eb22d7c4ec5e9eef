package com.lb.library;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener with empty methods; override only the ones needed.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
