/*
 * Starts text-pattern cycling for a text layer. The handler runs this starter after the start
 * delay, and it spawns a background thread so the sleeps don't block the handler's thread. Each
 * loop step advances the animation's shared index and posts a frame update to the text view.
 */
package com.cyrirex.image_editor.layer_animations;

import com.cyrirex.image_editor.editor.TextLayer;

public class TextPatternStarter implements Runnable {

    public final LayerAnimation animation;
    public final int sleepTimeout;
    public final int speedFactor;
    public final TextLayer layer;

    public TextPatternStarter(LayerAnimation animation, int sleepTimeout, int speedFactor, TextLayer layer) {
        this.animation = animation;
        this.sleepTimeout = sleepTimeout;
        this.speedFactor = speedFactor;
        this.layer = layer;
    }

    /**
     * Called on the handler's thread; each call starts a new loop thread.
     */
    @Override
    public void run() {
        new Thread(new TextPatternLoop()).start();
    }

    public class TextPatternLoop implements Runnable {

        @Override
        public void run() {
            animation.log(" ``` beginTextPatternAnimations inside thread sleepTimeout : (" + sleepTimeout + " : " + speedFactor + ") : " + animation.textPatternRunning);
            // cycles through the rotated pattern drawables until stopped, at most 1000 steps
            for (int i = 0; i < 1000; i++) {
                if (!animation.textPatternRunning) {
                    break;
                }
                try {
                    Thread.sleep(sleepTimeout);
                } catch (InterruptedException ignore) {}
                if (!animation.textPatternRunning) {
                    break;
                }
                animation.log("beginTextPatternAnimations inside thread : " + animation.textPatternIndex);
                // The index wraps at the number of rotations, which equals the drawables array
                // length; with 3 rotations, the loop shows 1, 2, 0, 1 and so on, starting from
                // index 0.
                animation.textPatternIndex = animation.textPatternIndex + 1;
                if (animation.textPatternIndex >= animation.textPatternRotations.size()) {
                    animation.textPatternIndex = 0;
                }
                final int tempCurrentTextPatternDrawablesIndex = animation.textPatternIndex;
                layer.getElementView().post(new TextPatternFrameUpdater(animation, layer, tempCurrentTextPatternDrawablesIndex));
            }
        }
    }
}
