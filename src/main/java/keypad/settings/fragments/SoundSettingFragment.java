/*
 * Builds a one-switch screen in code that stores sound_on in the default preferences, on by
 * default, using the general screen's switch builder.
 */
package keypad.settings.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

/** Sound settings: the click on key presses. */
public class SoundSettingFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
        screen.addPreference(GeneralSettingFragment.toggle(this, "sound_on", "Sound on keypress", true));
        setPreferenceScreen(screen);
    }
}
