/*
 * Drives the keyboard set-up wizard under Robolectric. It opens the enable dialog and goes to the
 * system's input-method settings. Once the keyboard is enabled it comes back to SetupActivity,
 * then goes through the picker step in GuideActivity, and ends at KeyboardMainActivity.
 * PickerShadow stands in for InputMethodManager, so enabling can be faked with
 * setEnabledInputMethodInfoList and each picker request is counted in a static field. Started
 * activities are read with next, which pops Robolectric's queue of started intents, so assertions
 * must take them in the order they were started.
 */
package com.android.inputmethod.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.time.Duration;
import java.util.Collections;

import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import krk.anime.animekeyboard.Device;
import com.android.inputmethod.latin.LatinIME;

/** The set-up wizard: enable the keyboard in the system settings, choose it, then the hub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimpleSetupActivityTest.PickerShadow.class)
public class SimpleSetupActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** The system's input-method picker, which the test JVM lacks: records that it was asked for. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static because Robolectric creates the shadow instance itself, so the count is read
         * through the class. Its value outlives a single test, so a test that counts picker calls
         * must reset it first.
         */
        static int shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown++;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Its getId() is the value userEnablesTheKeyboard writes into ENABLED_INPUT_METHODS, so the
     * enabled list and the secure setting name the same input method.
     */
    private final InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Keyboard", null);

    /**
     * Each call consumes one queued intent and returns null once none remain, so two calls in a
     * row return two different intents.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then, including ones
     * posted with a delay.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the system does when the user switches the keyboard on in its settings. */
    private void userEnablesTheKeyboard() {
        ((PickerShadow) shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)))
                .setEnabledInputMethodInfoList(Collections.singletonList(ime));
        // Both the InputMethodManager shadow and the secure setting are updated, so the keyboard
        // reads as enabled by either check.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime.getId());
        // Notifying the setting's URI reaches any observer registered on ENABLED_INPUT_METHODS.
        // The return to SetupActivity that the test expects follows from this.
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), null);
    }

    @Test
    public void enableThenChooseReachesDoneAndOpensTheHub() {
        // Reset because the static count may carry over from an earlier test in the same JVM.
        PickerShadow.shown = 0;
        SimpleSetupActivity wizard = Robolectric.buildActivity(SimpleSetupActivity.class).setup().get();
        wizard.findViewById(R.id.ic_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rdialog_btn_enable).performClick();
        // Lets the tasks the enable click posted, with delays of up to a second, run before the
        // started intents are read.
        idle(1000);
        // The guide is started before the settings screen, so the first pop gives the guide with
        // guide_type 100 and the second gives the system's input-method settings.
        assertEquals(100, next(wizard).getIntExtra("guide_type", 0));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, next(wizard).getAction());

        userEnablesTheKeyboard();
        Intent back = next(wizard);
        assertEquals(SetupActivity.class.getName(), back.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, back).setup().get();
        // Calls the focus handling by hand, so SetupActivity re-checks the keyboard's state at a
        // known point.
        setup.onWindowFocusChanged(true);
        setup.findViewById(R.id.ic_lang).performClick();
        Intent choose = next(setup);
        assertEquals(200, choose.getIntExtra("guide_type", 0));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, choose).setup().get();
        // Five seconds lets the guide's posted work run. By then it must have finished and asked
        // for the picker exactly once.
        idle(5000);
        assertTrue(guide.isFinishing());
        assertEquals(1, PickerShadow.shown);

        // After Device.keyboard(LatinIME.class, true, true), the next focus change must open the
        // hub with SHOW_LOADING_EXTRA set and finish SetupActivity.
        Device.keyboard(LatinIME.class, true, true);
        setup.onWindowFocusChanged(true);
        Intent hub = next(setup);
        assertEquals(KeyboardMainActivity.class.getName(), hub.getComponent().getClassName());
        assertTrue(hub.getBooleanExtra(KeyboardMainActivity.SHOW_LOADING_EXTRA, false));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void backIsRefusedUntilDoneAndAFinishedSetUpGoesStraightToTheHub() {
        SimpleSetupActivity wizard = Robolectric.buildActivity(SimpleSetupActivity.class).setup().get();
        // The first back press comes before anything is done. The second comes after enabling but
        // before choosing, and neither may finish the wizard.
        wizard.onBackPressed();
        userEnablesTheKeyboard();
        wizard.onWindowFocusChanged(true);
        wizard.onBackPressed();
        assertFalse(wizard.isFinishing());

        Device.keyboard(LatinIME.class, true, true);
        // A fresh wizard built after the keyboard state is set skips every step: its first started
        // intent is the hub, and it finishes itself at once.
        SimpleSetupActivity again = Robolectric.buildActivity(SimpleSetupActivity.class).setup().get();
        assertEquals(KeyboardMainActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
