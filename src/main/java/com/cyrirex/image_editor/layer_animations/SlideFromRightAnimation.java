/*
 * Slides a layer's root view in from 100 pixels to the right while fading it in, with an overshoot
 * interpolator by default so it passes its place slightly before settling. beginAnimation forces
 * the hidden, offset start, then animates alpha and horizontal translation with the given start
 * delay and a duration of speed times timing factor. stopAnimation cancels that and restores full
 * alpha and zero translation.
 */
package com.cyrirex.image_editor.layer_animations;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.cyrirex.image_editor.editor.Layer;

/**
 * Slide From Right Animation.
 */
public class SlideFromRightAnimation extends OverallTimedLayerAnimation {

    public SlideFromRightAnimation(Layer layer) {
        super(layer, "Slide From Right");
    }

    @Override
    public int getAnimationTimingMode() {
        return 1;
    }

    @Override
    public long getAnimationDuration() {
        return getSpeed().getIntValue() * getTimingFactor();
    }

    @Override
    public void applyInitialState() {
        View layerView = layer.getRootView();
        layerView.setAlpha(0);
        // Positive X translation moves the view right, so the layer starts 100 pixels right of
        // where it rests.
        layerView.setTranslationX(100);
    }

    @Override
    public void beginAnimation(int totalDelay) {
        // Setting the start state before the delay keeps the layer hidden and offset while it
        // waits, instead of showing at rest.
        applyInitialState();

        Interpolator interpolator = getInterpolator();
        View layerView = layer.getRootView();
        ViewPropertyAnimator animator = layerView.animate().setInterpolator(interpolator).setStartDelay(totalDelay);

        // Apply Animation Values.
        animator.alpha(1).translationX(0);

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
        return new OvershootInterpolator();
    }

    @Override
    public void stopAnimation() {
        View layerView = layer.getRootView();
        layerView.clearAnimation();
        // Clearing and cancelling first prevents a running animation from overriding the rest
        // values written next.
        layerView.animate().cancel();

        layerView.setAlpha(1f);
        layerView.setTranslationX(0f);
        layerView.setTranslationY(0f);
        stopTextPatternAnimations();
    }
}
