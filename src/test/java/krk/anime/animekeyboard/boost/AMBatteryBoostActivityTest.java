/*
 * Runs the battery boost screen with the helpers of AMRamBoostActivityTest: it installs other
 * apps, shows the screen, waits for the content to appear and for the counter's animator to stop,
 * then reads the number the counter ended on.
 */
package krk.anime.animekeyboard.boost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import krk.anime.animekeyboard.NewProcessRule;

/** Battery boost: other apps are stopped, then the saving is counted up. */
@RunWith(RobolectricTestRunner.class)
public class AMBatteryBoostActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void killsOtherAppsThenCountsUpTheSaving() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        AMRamBoostActivityTest.installOtherApps();
        AMBatteryBoostActivity battery = AMRamBoostActivityTest.shown(AMBatteryBoostActivity.class);
        AMRamBoostActivityTest.runUntil(() -> battery.contentLayout.getVisibility() == View.VISIBLE, 10000);
        AMRamBoostActivityTest.runUntil(() -> battery.counterText.animator != null && !battery.counterText.animator.isRunning(), 5000);
        int saved = Integer.parseInt(battery.counterText.getText().toString());
        // The saving is checked against a range, 3 to 12, rather than an exact number.
        assertTrue(saved >= 3 && saved <= 12);
        // The last wait ends once the ActivityManager shadow reports the installed game package as
        // the one sent to the background, that is, stopped.
        AMRamBoostActivityTest.runUntil(() -> "com.example.game".equals(shadowOf(am).getBackgroundPackage()), 5000);
    }
}
