package torneza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.inputmethod.latin.LatinIME;

import krk.anime.animekeyboard.AppConstants;

/**
 * KEYBOARD_THEME_CHANGED: a downloaded theme was applied. Stores which one and its text colour, and
 * redraws the running keyboard with it.
 */
public class AnimeMyThemeSelectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("onlineThemeSelected", intent.getBooleanExtra("isOnline", false))
                .putString("packName", intent.getStringExtra("packName"))
                .putInt("textColorCode", intent.getIntExtra("textColorCode", -1))
                .apply();
        if (LatinIME.lIme != null) LatinIME.lIme.loadKB();
    }
}
