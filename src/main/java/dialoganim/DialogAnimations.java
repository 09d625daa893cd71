/*
 * Builds paired scale-and-fade animations about the view's centre: the entrance grows from 80%
 * while fading in, the exit shrinks to 80% while fading out, with a new AnimationSet on each call.
 */
package dialoganim;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Entrance and exit animations of the set-up dialogs: a short scale and fade from and to the centre.
 */
public class DialogAnimations {

    public static AnimationSet createInAnimation(Context context) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        // The duration set on the AnimationSet applies to both children, so scale and fade run
        // together for 250 ms.
        set.setDuration(250);
        return set;
    }

    public static AnimationSet createOutAnimation(Context context) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        set.setDuration(200);
        // Keeps the end state of the 200 ms exit, so the view stays shrunk and transparent instead
        // of snapping back.
        set.setFillAfter(true);
        return set;
    }
}
