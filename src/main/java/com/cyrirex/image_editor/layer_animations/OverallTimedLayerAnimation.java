/*
 * Base for animations timed over the layer as a whole: it reports the overall-based timing type
 * and thins timing steps, processing only elapsed values that are exact multiples of 30 times the
 * timing factor.
 */
package com.cyrirex.image_editor.layer_animations;

import com.cyrirex.image_editor.editor.Layer;

public abstract class OverallTimedLayerAnimation extends LayerAnimation {

    public OverallTimedLayerAnimation(Layer layer, String displayName) {
        super(layer, displayName);
    }

    @Override
    public LayerAnimationTimingType getTimingType() {
        return LayerAnimationTimingType.OVERALL_BASED;
    }

    // Only every 30th timing step is processed.
    @Override
    public boolean shouldSkipFrame(long currentElapsed) {
        // With a factor of 10 the interval is 300, so an elapsed value of 600 is processed and 610
        // is skipped.
        long interval = 30 * getTimingFactor();
        return currentElapsed % interval != 0;
    }
}
