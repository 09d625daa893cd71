/*
 * Sets up a BaseEffectView for the given view with a FlashEffect as visual effect and a
 * ShakeEffect as motion effect.
 */
package app.effectview;

import app.effectbase.BaseEffectView;

import app.effectparts.FlashEffect;
import app.effectparts.ShakeEffect;

import android.view.View;

public class RotateEffectView extends BaseEffectView {


    public RotateEffectView(View itemView) {
        super(itemView);
        addVisualEffect(new FlashEffect()).addMotionEffect(new ShakeEffect());
    }

}
