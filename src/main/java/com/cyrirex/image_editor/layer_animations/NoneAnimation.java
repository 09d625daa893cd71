/*
 * Leaves the layer's view untouched and only starts or stops its text pattern animations, while
 * still reporting a speed-based duration and a default interpolator.
 */
package com.cyrirex.image_editor.layer_animations;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.cyrirex.image_editor.editor.Layer;

/**
 * None Animation.
 */
public class NoneAnimation extends OverallTimedLayerAnimation {

    public NoneAnimation(Layer layer) {
        super(layer, "None");
    }

    @Override
    public int getAnimationTimingMode() {
        return 1;
    }

    @Override
    public long getAnimationDuration() {
        // The reported duration still follows the speed setting even though no view property is
        // animated here.
        return getSpeed().getIntValue() * getTimingFactor();
    }

    @Override
    public void applyInitialState() {
        // Do nothing.
    }

    @Override
    public void beginAnimation(int totalDelay) {
        // No layer animation, only text pattern animations.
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
        // Nothing on the view was animated, so stopping only ends the text pattern animations and
        // leaves alpha and translation as they are.
        stopTextPatternAnimations();
    }
}
