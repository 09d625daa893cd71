/*
 * Fades a layer's root view from fully transparent to opaque, with an accelerate-decelerate curve
 * by default. beginAnimation first forces the hidden start, then queues the alpha change on the
 * view's property animator with the given start delay and a duration taken from the speed setting.
 * stopAnimation cancels that and leaves the layer opaque with zero translation.
 */
package com.cyrirex.image_editor.layer_animations;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.cyrirex.image_editor.editor.Layer;

/**
 * Fade In Animation.
 */
public class FadeInAnimation extends OverallTimedLayerAnimation {

    public FadeInAnimation(Layer layer) {
        super(layer, "Fade In");
    }

    @Override
    public int getAnimationTimingMode() {
        return 1;
    }

    @Override
    public long getAnimationDuration() {
        // Speed value times timing factor, used by setDuration as milliseconds; for example a
        // speed of 5 and a factor of 100 give 500 ms.
        return getSpeed().getIntValue() * getTimingFactor();
    }

    @Override
    public void applyInitialState() {
        View layerView = layer.getRootView();
        layerView.setAlpha(0);
    }

    @Override
    public void beginAnimation(int totalDelay) {
        // Setting alpha to 0 before the delay keeps the layer hidden while it waits, and a replay
        // starts from transparent instead of wherever an earlier run stopped.
        applyInitialState();

        Interpolator interpolator = getInterpolator();
        View layerView = layer.getRootView();
        // The start delay here only affects the view's alpha; the text pattern animations are
        // handed the same delay separately below.
        ViewPropertyAnimator animator = layerView.animate().setInterpolator(interpolator).setStartDelay(totalDelay);

        // Apply Animation Values.
        animator.alpha(1);

        // Set Duration.
        animator.setDuration(getAnimationDuration());

        // Text pattern animations.
        beginTextPatternAnimations(totalDelay);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Interpolator createDefaultInterpolator() {
        return new AccelerateDecelerateInterpolator();
    }

    @Override
    public void stopAnimation() {
        View layerView = layer.getRootView();
        layerView.clearAnimation();
        // clearAnimation drops any view Animation and cancel stops the property animator, so the
        // rest values written next are not overwritten by a running animation.
        layerView.animate().cancel();

        layerView.setAlpha(1f);
        layerView.setTranslationX(0f);
        layerView.setTranslationY(0f);
        stopTextPatternAnimations();
    }
}
