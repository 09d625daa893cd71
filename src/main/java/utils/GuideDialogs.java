package utils;

import android.app.Activity;
import android.app.AlertDialog;

import krk.anime.animekeyboard.R;

/**
 * One-time hints. The sort guide explains how to reorder sticker packs in edit mode.
 */
public class GuideDialogs {
    public static void showSortGuide(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ams_sort_guide_title)
                .setMessage(R.string.ams_sort_guide_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
