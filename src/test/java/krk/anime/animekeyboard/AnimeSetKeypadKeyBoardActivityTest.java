/*
 * Walks the two-button setup in order, changing the device state through Device.keyboard between
 * clicks, because Robolectric does not act on the system screens those buttons open. The screen
 * re-reads the keyboard state when its window gains focus, so each device change is followed by
 * windowFocusChanged(true) before the buttons are checked.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The keyboard set-up of the older flow: enable it in the system settings, choose it, done with OK. */
@RunWith(RobolectricTestRunner.class)
public class AnimeSetKeypadKeyBoardActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void enablingThenChoosingTheKeyboardEndsTheSetupWithOk() throws Exception {
        // Starting state: the service is neither enabled nor the default, so only the enable
        // button is usable.
        Device.keyboard(AnimeSimpleIME.class, false, false);
        ActivityController<AnimeSetKeypadKeyBoardActivity> controller = Robolectric.buildActivity(AnimeSetKeypadKeyBoardActivity.class).setup();
        AnimeSetKeypadKeyBoardActivity setup = controller.get();
        View enable = setup.findViewById(R.id.btnEnableKeyboard);
        View choose = setup.findViewById(R.id.btnSetKeyboard);
        assertTrue(enable.isEnabled());
        assertFalse(choose.isEnabled());
        TestSupport.assertSeen(setup.getWindow().getDecorView(), setup.getString(R.string.setup_step_enable));
        TestSupport.assertSeen(setup.getWindow().getDecorView(), setup.getString(R.string.setup_step_activate));

        enable.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
        Device.keyboard(AnimeSimpleIME.class, true, false); // the user ticks it in the system settings and comes back
        // Plays the return from the system settings; the enable and choose states are only
        // expected to flip after this call.
        controller.windowFocusChanged(true);
        assertFalse(enable.isEnabled());
        assertTrue(choose.isEnabled());
        assertFalse(setup.isFinishing());

        choose.performClick();
        Device.keyboard(AnimeSimpleIME.class, true, true); // chosen in the system's picker
        controller.windowFocusChanged(true);
        // RESULT_OK comes only once the keyboard is both enabled and the default; after the first
        // step alone the screen stayed open, as asserted above.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());
        // Completing the lifecycle after the checks makes the screen's teardown run inside the
        // test as well.
        controller.pause().stop().destroy();
    }
}
