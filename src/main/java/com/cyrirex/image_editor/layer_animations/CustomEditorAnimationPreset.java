/*
 * Runs the animation each user picked for each layer. Layers keep the editor's own order by
 * default, and each one gets a start delay built from the durations before it.
 * beginLayerAnimations first sets each animation's entry or exit timing factor, then resets each
 * layer to its starting look, then starts the animations one by one. calculateTotalDuration adds
 * up durations over the same layers. Layers with no selected animation are passed over at every
 * step.
 */
package com.cyrirex.image_editor.layer_animations;

import com.cyrirex.image_editor.editor.Editor;
import com.cyrirex.image_editor.editor.Layer;

import java.util.ArrayList;

public class CustomEditorAnimationPreset extends EditorAnimationPreset {

    public CustomEditorAnimationPreset(Editor editor) {
        super(editor, "Custom");
    }

    @Override
    public void beginLayerAnimations(boolean isEntry) {
        log("beginLayerAnimations : " + isEntry);
        // The timing factor has to be set before anything begins, because durations scale with it;
        // for the scale animations, NORMAL is 600 ms times the factor, so 600 ms on entry (factor
        // 1) and 3600 ms on exit (factor 6).
        applyAnimationMode(isEntry);
        resetLayerStates();
        int layerCounter = -1;
        int calculatedStartOffset = 0;
        final ArrayList<Layer> layers = this.getOrderType().getAnimatableLayersInOrder(editor);
        for (Layer l : layers) {
            layerCounter = layerCounter + 1;
            Layer nextAnimatableLayer = null;
            if (layerCounter + 1 < layers.size()) {
                nextAnimatableLayer = layers.get(layerCounter + 1);
            }
            // A layer with no animation neither starts nor moves the offset, and when it is the
            // next layer it also stops the layer before it from moving the offset.
            if (l.getSelectedAnimation() != null) {
                l.getSelectedAnimation().beginAnimation(calculatedStartOffset);

                // the offset only grows when a following animated layer is not in timing mode 1
                boolean shouldSkipFrameDurationIncrement = true;
                // Example with A, B and C all animated and B in mode 1: A starts at 0 and the
                // offset stays 0; B also starts at 0, and because C is not in mode 1 the offset
                // grows by B's duration, so C starts when B ends.
                if (nextAnimatableLayer != null && nextAnimatableLayer.getSelectedAnimation() != null) {
                    if (nextAnimatableLayer.getAnimationTimingMode() != 1) {
                        shouldSkipFrameDurationIncrement = false;
                    }
                }

                if (!shouldSkipFrameDurationIncrement) {
                    calculatedStartOffset = (int) (calculatedStartOffset + l.getSelectedAnimation().getAnimationDuration());
                }
                log("animation (" + layerCounter + ") : " + calculatedStartOffset);
            }
        }
    }

    /**
     * Sums the durations of animated layers whose timing mode is not 1, with each duration added
     * into an int.
     */
    @Override
    public long calculateTotalDuration() {
        int totalDuration = 0;
        for (Layer l : this.getOrderType().getAnimatableLayersInOrder(editor)) {
            final LayerAnimation animation = l.getSelectedAnimation();
            if (animation != null) {
                if (l.getAnimationTimingMode() != 1) {
                    log("Animation calc : (" + totalDuration + ") : " + animation.getAnimationDuration());
                    totalDuration = (int) (totalDuration + animation.getAnimationDuration());
                }
            }
        }
        return totalDuration;
    }

    @Override
    public EditorAnimationOrderType getDefaultOrderType() {
        return EditorAnimationOrderType.CUSTOM;
    }

    /**
     * Keeps each layer's chosen animation and only sets its timing factor, using the start factor
     * on entry and the end factor on exit.
     */
    @Override
    public void applyAnimationMode(boolean isEntry) {
        for (final Layer thisLayer : getOrderType().getAnimatableLayersInOrder(editor)) {
            final LayerAnimation tempAnimation = thisLayer.getSelectedAnimation();
            if (tempAnimation != null) {
                tempAnimation.setTimingFactor(isEntry ? tempAnimation.getStartTimingFactor() : tempAnimation.getEndTimingFactor());
            }
        }
    }

    /**
     * Each animated layer is stopped through its own stopAnimation, which puts its view in its
     * final resting state.
     */
    @Override
    public void finishLayerAnimations() {
        stopAllAnimations();
    }
}
