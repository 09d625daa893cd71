/*
 * Builds the display settings screen in code on the app's named preferences file, with one seek
 * bar stored as KeyTrans. Each change is also copied at once into the static
 * AppConstants.keyTransparency, so the keyboard sees the new value without reading preferences
 * again.
 */
package keypad.settings.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import krk.anime.animekeyboard.AppConstants;

/** Display settings: how opaque the keys are drawn over the keyboard picture (KeyTrans, 0 to 255). */
public class DisplaySettingFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before the screen is built, so the seek bar reads and writes
        // AppConstants.PREFS_NAME rather than the default preferences.
        getPreferenceManager().setSharedPreferencesName(AppConstants.PREFS_NAME);
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
        final SeekBarPreference keyTrans = new SeekBarPreference(requireContext());
        keyTrans.setKey("KeyTrans");
        keyTrans.setTitle("Key transparency");
        keyTrans.setMax(255);
        keyTrans.setDefaultValue(255);
        keyTrans.setIconSpaceReserved(false);
        // The seek bar passes its value as an Integer. Returning true lets the preference store it
        // as well.
        keyTrans.setOnPreferenceChangeListener((preference, value) -> {
            AppConstants.keyTransparency = (Integer) value;
            return true;
        });
        screen.addPreference(keyTrans);
        setPreferenceScreen(screen);
    }
}
