package prefs;

import android.app.Activity;
import android.content.Intent;

import krk.anime.animekeyboard.setting.AMSettingsMainActivity;

/**
 * Opens the app's options (its settings screen).
 */
public class AppPrefs {
    public static void showOptions(Activity activity) {
        activity.startActivity(new Intent(activity, AMSettingsMainActivity.class));
    }
}
