/*
 * Sets up a BaseEffectView for the given view with ZoomEffect, BlurEffect and RotateEffect, the
 * same combination as FlashEffectView.
 */
package app.effectview;

import app.effectbase.BaseEffectView;

import app.effectparts.BlurEffect;
import app.effectparts.RotateEffect;
import app.effectparts.ZoomEffect;

import android.view.View;

public class ZoomEffectView extends BaseEffectView {

    public ZoomEffectView(View v) {
        super(v);
        addZoomEffect(new ZoomEffect()).addVisualEffect(new BlurEffect()).addMotionEffect(new RotateEffect());
    }


}
