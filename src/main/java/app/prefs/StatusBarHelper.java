/*
 * Sets or clears an activity window's status bar colour: a colour of -1 is skipped as no change,
 * and reset makes the bar transparent. Window.setStatusBarColor exists from API 21 on.
 */
package app.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

public class StatusBarHelper {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int color){
        if (color != -1) activity.getWindow().setStatusBarColor(color);
    }

    public static void resetStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
