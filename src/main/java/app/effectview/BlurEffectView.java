/*
 * Sets up a BaseEffectView for the given view with a BlurEffect as visual effect and a
 * RotateEffect as motion effect.
 */
package app.effectview;

import app.effectbase.BaseEffectView;

import app.effectparts.BlurEffect;
import app.effectparts.RotateEffect;

import android.view.View;

public class BlurEffectView extends BaseEffectView {
    public BlurEffectView(View v) {
        super(v);
        addVisualEffect(new BlurEffect()).addMotionEffect(new RotateEffect());

    }
}
