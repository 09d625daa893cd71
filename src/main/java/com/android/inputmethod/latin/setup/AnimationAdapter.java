package com.android.inputmethod.latin.setup;

import android.view.animation.Animation;

/**
 * Animation listener with empty callbacks, so a caller overrides only the one it needs.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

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
