/*
 * Drives the main settings screen under Robolectric and checks what its controls do. Row clicks
 * and seek-bar drags are read back from a second, fresh instance of the screen. The chosen size
 * and transparency are measured on a live keyboard, each row is checked by the intent it starts,
 * clear cache is checked on disk, and back is checked by where it leads. Screens open through
 * open, which sets the isFromKb extra, and seek bars move through drag, which also fires the
 * listener's end-of-touch callback.
 */
package krk.anime.animekeyboard.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.about.AMAboutUsActivity;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import krk.anime.animekeyboard.ui.setting.AMLanguageManageActivity;
import krk.anime.animekeyboard.Device;
import com.android.inputmethod.latin.LatinIME;

/** Main settings: toggles and values stored and shown again, rows, clear cache, back to the hub. */
@RunWith(RobolectricTestRunner.class)
public class AMSettingsMainActivityTest {
    /**
     * JUnit applies this rule around each test in the class.
     */
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are bound
     * and listeners are attached before the test touches them.
     */
    private static AMSettingsMainActivity open(boolean fromKb) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMSettingsMainActivity.class).putExtra("isFromKb", fromKb);
        return Robolectric.buildActivity(AMSettingsMainActivity.class, intent).setup().get();
    }

    /**
     * setProgress alone does not end a touch, so the listener's onStopTrackingTouch is called by
     * hand, as it would be when a finger lifts; without it, a setting that is applied on stop
     * would never be stored.
     */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void togglesAndValuesAreStoredAndShownAgain() {
        AMSettingsMainActivity s = open(false);
        // Records each control's starting state so the test does not depend on the defaults; each
        // later assertion expects the opposite of the recorded value.
        boolean show = s.toggleCheckBox.isChecked(), size = s.fontSizeCheckBox.isChecked(),
                opacity = s.opacityCheckBox.isChecked(), start = s.checkBoxAutoStart.isChecked();
        s.toggleLayout.performClick();
        s.fontSizeLayout.performClick();
        s.opacityLayout.performClick();
        s.checkBoxLayout.performClick();
        drag(s.fontSizeSeekBar, 42);
        drag(s.opacitySeekBar, 72);

        // A second instance has only stored values to read from, so matching values prove the
        // clicks and drags were persisted rather than just kept in the first instance's views.
        AMSettingsMainActivity again = open(false);
        assertEquals(!show, again.toggleCheckBox.isChecked());
        assertEquals(!size, again.fontSizeCheckBox.isChecked());
        // The font size bar's enabled state follows its checkbox, and the opacity bar below
        // follows its own checkbox in the same way.
        assertEquals(!size, again.fontSizeSeekBar.isEnabled());
        assertEquals(!opacity, again.opacityCheckBox.isChecked());
        assertEquals(!opacity, again.opacitySeekBar.isEnabled());
        assertEquals(!start, again.checkBoxAutoStart.isChecked());
        assertEquals(42, again.fontSizeSeekBar.getProgress());
        assertEquals(72, again.opacitySeekBar.getProgress());
    }

    @Test
    public void theKeyboardDrawsItsLabelsAtTheChosenSizeReadableAtTheBarsLeftEndAndItsKeysAtTheChosenTransparency() throws Exception {
        AMSettingsMainActivity s = open(false);
        // Clicking a row flips it from its default state; the assertions below depend on both rows
        // ending up switched on.
        s.fontSizeLayout.performClick(); // both rows switched on
        s.opacityLayout.performClick();
        drag(s.fontSizeSeekBar, 0); // the bar's left end
        drag(s.opacitySeekBar, 75);

        KeyboardSession kb = new KeyboardSession();
        View keys = kb.inputView.keyboardView;
        // Integer division happens before the float multiply: for example, a 600 px keyboard gives
        // 600 / 6 = 100 px per row and 100 × 0.2 = 20 px for the "q" label, checked to within
        // 0.01.
        assertEquals(keys.getHeight() / 6 * 0.2f, kb.drawnLabels().get("q").getTextSize(), 0.01f); // a fifth of a row (tools, digits, 3 letter rows, space)
        // A bar value of 75 leaves 25% opacity: 255 × 0.25 = 63.75, and the expected alpha is 64.
        assertEquals(64, ((Drawable) ReflectionHelpers.getField(keys, "keyBackground")).getAlpha()); // 25% opaque
    }

    @Test
    public void rowsOpenTheirScreensAndKeyboardRowsNeedTheKeyboardEnabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AMSettingsMainActivity s = open(false);
        s.findViewById(R.id.am_language_manage).performClick();
        s.findViewById(R.id.am_dict_manage).performClick();
        // With the keyboard not yet enabled, clicks on the language and dictionary rows start
        // nothing.
        assertNull(shadowOf(s).getNextStartedActivity());

        // Enables the keyboard, after which every row in the table must start its screen.
        Device.keyboard(LatinIME.class, true, true);
        int[] rows = {R.id.am_advanced_layout, R.id.am_language_manage, R.id.am_about_us, R.id.am_dict_manage, R.id.am_rate_us};
        String[] next = {AMAdvancedSettingsActivity.class.getName(), AMLanguageManageActivity.class.getName(),
                AMAboutUsActivity.class.getName(), Settings.ACTION_USER_DICTIONARY_SETTINGS, Intent.ACTION_VIEW};
        for (int i = 0; i < rows.length; i++) {
            s.findViewById(rows[i]).performClick();
            Intent started = shadowOf(s).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click. Screens inside the app are matched by class name; the
            // system dictionary settings and the rate row are matched by intent action.
            assertEquals(next[i], started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
        }
        for (String word : new String[]{"Back", "Try keyboard"}) TestSupport.assertSeen(s.getWindow().getDecorView(), word);
        s.searchButton.performClick(); // the field to test the keyboard in
        TestSupport.assertSeen(s.inputField);
        assertTrue(s.inputField.isFocused());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        AMSettingsMainActivity s = open(false);
        File cached = new File(s.getCacheDir(), "img/a.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        // The 4096-byte file sits in a subdirectory, so the empty listing afterwards shows that
        // directories are removed too, not just top-level files.
        s.findViewById(R.id.am_clear_cash).performClick();
        assertEquals(0, s.getCacheDir().list().length);
        // The toast reports what was freed, so a nonzero amount must be shown for the 4 KB written
        // above.
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("0 Kb"));
    }

    @Test
    public void backFromTheKeyboardReturnsToTheHub() {
        AMSettingsMainActivity s = open(true);
        // When opened from the keyboard, back must start the hub with CLEAR_TOP set and also
        // finish this screen.
        s.onBackPressed();
        Intent hub = shadowOf(s).getNextStartedActivity();
        assertEquals(KeyboardMainActivity.class.getName(), hub.getComponent().getClassName());
        assertTrue((hub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(s.isFinishing());
        // When opened from the hub, back only finishes the screen and starts nothing.
        AMSettingsMainActivity fromHub = open(false);
        fromHub.onBackPressed();
        assertNull(shadowOf(fromHub).getNextStartedActivity());
        assertTrue(fromHub.isFinishing());
    }
}
