package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

/** The keyboard's settings, read from the default preferences. */
public final class Settings {
    public static final String PREF_CUSTOM_INPUT_STYLES = "custom_input_styles";
    private static final Settings sInstance = new Settings();
    private SharedPreferences mPrefs;

    public static Settings getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance.mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public SettingsValues getCurrent() {
        return new SettingsValues(mPrefs);
    }

    /** The languages and layouts the user picked, "locale:layout" joined by ';'. */
    public static String readCurrentSubtypes(SharedPreferences prefs, Resources res) {
        return prefs.getString(PREF_CUSTOM_INPUT_STYLES, "en_US:qwerty");
    }

    public static void writeCurrentSubtypes(SharedPreferences prefs, String prefSubtypes) {
        prefs.edit().putString(PREF_CUSTOM_INPUT_STYLES, prefSubtypes).apply();
    }

    /** The stored vibrate choice (the setting grid's Vibrate, the advanced and older settings' Vibrate on keypress), on by default. */
    public static boolean readVibrationEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("vibrate_on", true);
    }

    public static class SettingsValues {
        private final SharedPreferences mPrefs;

        SettingsValues(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        /** Shared big emoji carry the watermark unless the watermark removal was bought. */
        public boolean isShowBigmojiWatermark() {
            return mPrefs == null || !mPrefs.getBoolean("pref_remove_bigmoji_watermark", false);
        }

        public boolean isAnimEmojiShare() {
            return mPrefs == null || mPrefs.getBoolean("pref_anim_emoji_share", true);
        }

        /** The advanced settings' suggestion strip, auto-correction and contact names in the strip: on, on, off at first. */
        public boolean isShowSuggestions() {
            return mPrefs == null || mPrefs.getBoolean("show_suggestions", true);
        }

        public boolean isAutoCorrect() {
            return mPrefs == null || mPrefs.getBoolean("auto_correction", true);
        }

        public boolean isSuggestContacts() {
            return mPrefs != null && mPrefs.getBoolean("am_contacts_suggestion", false);
        }

        public boolean isSoundOn() {
            return mPrefs != null && mPrefs.getBoolean("sound_on", false);
        }

        /** Key presses vibrate (the keys' haptic feedback) while both Vibrate on keypress and Haptic feedback are on. */
        public boolean isVibrateOn() {
            return mPrefs != null && mPrefs.getBoolean("vibrate_on", true) && mPrefs.getBoolean("am_general_haptic_feedback", true);
        }

        public float getKeypressSoundVolume() {
            return mPrefs == null ? 1f : mPrefs.getFloat("pref_keypress_sound_volume", 1f);
        }
    }
}
