/*
 * Shows one of the animation's rotated pattern drawables as the text view's foreground; instances
 * are posted to the view's thread by the cycling loop.
 */
package com.cyrirex.image_editor.layer_animations;

import com.cyrirex.boilerplate.widgets.textview.AMMagicTextView;
import com.cyrirex.image_editor.editor.TextLayer;

public class TextPatternFrameUpdater implements Runnable {

    public final LayerAnimation animation;
    public final TextLayer layer;
    public final int index;

    public TextPatternFrameUpdater(LayerAnimation animation, TextLayer layer, int index) {
        this.animation = animation;
        this.layer = layer;
        this.index = index;
    }

    @Override
    public void run() {
        // The index was fixed when this runnable was posted, so later loop steps don't change
        // which drawable it shows; any exception is dropped.
        try {
            animation.log("tempCurrentTextPatternDrawablesIndex : " + index + " || " + animation.textPatternDrawables[index]);
            ((AMMagicTextView) layer.getElementView()).setForegroundDrawable(animation.textPatternDrawables[index]);
        } catch (Exception ignore) {
        }
    }
}
