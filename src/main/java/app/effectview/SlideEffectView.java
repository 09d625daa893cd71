/*
 * Sets up a BaseEffectView for the given view with RotateEffect motion and BlurEffect visual, and
 * marks its effect type as SLIDE.
 */
package app.effectview;

import app.effectbase.BaseEffectView;

import app.effecttypes.EffectIds;

import app.effectparts.BlurEffect;
import app.effectparts.RotateEffect;

import android.view.View;

public class SlideEffectView extends BaseEffectView{
public SlideEffectView(View v){
super(v);
addMotionEffect(new RotateEffect()).addVisualEffect(new BlurEffect()).setEffectType(EffectIds.EffectType.SLIDE);
}

}
