/*
 * Fades a layer's root view in from alpha 0 while growing it from 0.25× to normal size. It uses an
 * anticipate-overshoot curve by default and starts text-pattern cycling with the same delay as the
 * view animation.
 */
package com.cyrirex.image_editor.layer_animations;

import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import com.cyrirex.image_editor.editor.Layer;

public class FadeInAndScaleOutOverallLayerAnimation extends OverallTimedLayerAnimation {

    public FadeInAndScaleOutOverallLayerAnimation(Layer layer) {
        super(layer, "Scale Out");
    }

    /**
     * Returns 1, the timing-mode value the presets check before moving start offsets or counting
     * durations.
     */
    @Override
    public int getAnimationTimingMode() {
        return 1;
    }

    @Override
    public long getAnimationDuration() {
        return this.getSpeed().getIntValue() * getTimingFactor();
    }

    /**
     * Starting state is invisible at a quarter of full size; beginAnimation animates back to alpha
     * 1 and scale 1.
     */
    @Override
    public void applyInitialState() {
        final View element = layer.getRootView();
        element.setAlpha(0f);
        element.setScaleX(.25f);
        element.setScaleY(.25f);
    }

    @Override
    public Interpolator createDefaultInterpolator() {
        return new AnticipateOvershootInterpolator();
    }

    /**
     * Cancels both kinds of view animation before forcing the resting values, so nothing still
     * running can overwrite them afterwards.
     */
    @Override
    public void stopAnimation() {
        final View view = layer.getRootView();
        view.clearAnimation();
        view.animate().cancel();
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        stopTextPatternAnimations();
    }

    /**
     * Resets to the starting state and then animates after startDelay ms, for a duration of speed
     * × timing factor, for example 900 × 6 = 5400 ms when SLOW on exit.
     */
    @Override
    public void beginAnimation(int startDelay) {
        applyInitialState();
        final View element = layer.getRootView();
        element.animate().setInterpolator(getInterpolator())
                .setStartDelay(startDelay)
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(calculateDuration());
        beginTextPatternAnimations(startDelay);
    }
}
