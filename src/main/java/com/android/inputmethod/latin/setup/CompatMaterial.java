/*
 * Colours a window's status bar and adds the new-task flag to an intent; both helpers change their
 * argument in place.
 */
package com.android.inputmethod.latin.setup;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Small window and intent helpers of the set-up wizard.
 */
public class CompatMaterial {

    public static void setStatusBarColor(Window window, int color) {
        // The window has to draw the system bar backgrounds, or the colour set next does not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setIntentNewTaskFlag(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
