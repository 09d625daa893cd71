/*
 * Opens the settings from home, taps the fourth tab, waits for the sound page's fragment to
 * resume, and clicks its sound_on preference. It checks that the pager moved to page 3 and that
 * the default shared preferences then hold sound_on false.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import keypad.settings.fragments.SoundSettingFragment;

/** The keyboard settings: a tab shows its page, whose setting is stored where the keyboard reads it. */
@RunWith(RobolectricTestRunner.class)
public class AnimeKeyboardSettingActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void theSoundTabTurnsTheKeyClickOff() throws InterruptedException {
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), AnimeKeyboardSettingActivity.class).putExtra("backflg", false);
        AnimeKeyboardSettingActivity settings = Robolectric.buildActivity(AnimeKeyboardSettingActivity.class, fromHome).setup().get();
        TestSupport.assertSeen(settings.getWindow().getDecorView(), settings.getString(R.string.back));
        ((ViewGroup) settings.findViewById(R.id.tabHost)).getChildAt(3).performClick();
        // Clicking tab child 3 moves the pager to page 3, so tab and page indexes line up.
        assertEquals(3, ((ViewPager) settings.findViewById(R.id.pager)).getCurrentItem());

        // A one-element array lets the lambda hand out the found fragment, since captured locals
        // must be effectively final.
        SoundSettingFragment[] sound = new SoundSettingFragment[1];
        // Pager pages are created and resumed later, so the fragments are polled for up to five
        // seconds until a resumed SoundSettingFragment appears.
        TestSupport.idleUntil(() -> {
            for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
                if (f instanceof SoundSettingFragment && f.isResumed()) sound[0] = (SoundSettingFragment) f;
            }
            return sound[0] != null;
        }, 5000);
        sound[0].findPreference("sound_on").performClick();
        // One click on the preference leaves false stored; the default true makes an unstored
        // value fail.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("sound_on", true));
    }
}
