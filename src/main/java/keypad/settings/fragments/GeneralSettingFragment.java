/*
 * Builds two switches in code on the default preferences, vibrate_on and pref_anim_emoji_share,
 * both on until the user turns them off.
 */
package keypad.settings.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

/** General keyboard settings: vibration on key presses, and sharing emoji as animated pictures. */
public class GeneralSettingFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
        screen.addPreference(toggle(this, "vibrate_on", "Vibrate on keypress", true));
        screen.addPreference(toggle(this, "pref_anim_emoji_share", "Share big emoji as animations", true));
        setPreferenceScreen(screen);
    }

    /**
     * Also used by SoundSettingFragment. The default value applies only while the key has nothing
     * stored, and giving up the icon space keeps the titles aligned to the left edge.
     */
    static SwitchPreferenceCompat toggle(PreferenceFragmentCompat fragment, String key, String title, boolean defaultValue) {
        final SwitchPreferenceCompat toggle = new SwitchPreferenceCompat(fragment.requireContext());
        toggle.setKey(key);
        toggle.setTitle(title);
        toggle.setDefaultValue(defaultValue);
        toggle.setIconSpaceReserved(false);
        return toggle;
    }
}
