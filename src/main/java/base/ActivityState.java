package base;

import android.app.Activity;

/** Tells whether an activity can still show something. */
public class ActivityState {

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
