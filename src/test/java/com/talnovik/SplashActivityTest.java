/*
 * Follows the launcher's routes from the splash activity. A plain start goes to the
 * KeyboardMainActivity hub and stores the base_url string under BASE_URL in the default
 * preferences; the hub then opens the welcome screen. Started with isComeFresh false, the splash
 * opens the setup wizard until the keyboard is both enabled and the default.
 */
package com.talnovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.setup.SimpleSetupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import krk.anime.animekeyboard.Device;
import com.android.inputmethod.latin.LatinIME;

/** The start: the launcher's routes and the content server address it writes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * Builds a new splash activity on each call, so one intent can be replayed after the device
     * state changes, and reads the start it queued.
     */
    private static String next(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallReachesTheWelcomeScreenThroughTheHub() {
        Context app = RuntimeEnvironment.getApplication();
        Intent toHub = new Intent(app, SplashActivity.class);
        assertEquals(KeyboardMainActivity.class.getName(), next(toHub));
        // The address is already in the default preferences by the time the splash has been set
        // up.
        assertEquals(app.getString(krk.anime.animekeyboard.R.string.base_url),
                PreferenceManager.getDefaultSharedPreferences(app).getString("BASE_URL", ""));

        // The hub is built separately, without the splash's intent, to see its own next step.
        KeyboardMainActivity hub = Robolectric.buildActivity(KeyboardMainActivity.class).setup().get();
        assertEquals(AMWelcomeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromTheIntroTheWizardRunsUntilTheKeyboardIsEnabledAndTheDefault() {
        Context app = RuntimeEnvironment.getApplication();
        Intent back = new Intent(app, SplashActivity.class).putExtra("isComeFresh", false);
        assertEquals(SimpleSetupActivity.class.getName(), next(back));

        // With the second flag false the wizard is still shown. Only when both flags are true does
        // the splash go to the hub.
        Device.keyboard(LatinIME.class, true, false);
        assertEquals(SimpleSetupActivity.class.getName(), next(back));

        Device.keyboard(LatinIME.class, true, true);
        assertEquals(KeyboardMainActivity.class.getName(), next(back));
    }
}
