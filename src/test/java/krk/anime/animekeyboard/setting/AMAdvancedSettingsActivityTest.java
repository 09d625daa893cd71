/*
 * Robolectric tests of the advanced settings screen and of how its rows change the keyboard. One
 * test flips every row, sets both delay dialogs and a swipe colour, then opens a second instance
 * to check that each box shows the opposite of its first state and that the dialog texts were
 * kept. The keyboard tests open the activity and build a KeyboardSession driving the input method.
 * Each uses a feature, clicks the matching row, then repeats the input to see the change. Helpers
 * find the colour presets strip and detect any non-empty path drawn by the key view; a shadow
 * counts keyboard-tap haptics.
 */
package krk.anime.animekeyboard.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.android.inputmethod.dictionarypack.DictionarySettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import app.prefs.DictionaryPaths;
import config.AppConfig;
import core.ThemeManager;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.Device;
import com.android.inputmethod.latin.LatinIME;

/** Advanced settings: every row, the delay dialogs and the swipe colour stored and shown again; the dictionary row. */
@RunWith(RobolectricTestRunner.class)
public class AMAdvancedSettingsActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * Each call builds a new activity through setup(), so a second open() reads the stored values
     * afresh rather than the first screen's state.
     */
    private static AMAdvancedSettingsActivity open() {
        return Robolectric.buildActivity(AMAdvancedSettingsActivity.class).setup().get();
    }

    /**
     * The order of these 16 boxes must stay the same across calls, because the final loop pairs
     * index i here with was[i] taken from the first screen.
     */
    private static CheckBox[] boxes(AMAdvancedSettingsActivity a) {
        return new CheckBox[]{a.contactsBox, a.emojiBox, a.spaceBox, a.vibrateBox, a.soundBox, a.rememberBox, a.autoCorrectBox,
                a.gestureBox, a.numberRowBox, a.suggestBox, a.hapticBox, a.shiftBox, a.pinBox, a.swipeBox, a.adsBox, a.tipsBox};
    }

    @Test
    public void everyRowAndDialogValueIsStoredAndShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first because, as the contacts test below shows, the contacts row does not
        // change without this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AMAdvancedSettingsActivity a = open();
        CheckBox[] before = boxes(a);
        boolean[] was = new boolean[before.length];
        for (int i = 0; i < before.length; i++) was[i] = before[i].isChecked();
        // The swipe row is left out of these 15 and clicked only after the colour picker.
        // Switching swipe controls off disables the ads row and the colour picker button, as the
        // last test shows. Each of the 16 boxes is still toggled once.
        View[] rows = {a.contactsLayout, a.emojiLayout, a.spaceLayout, a.vibrateLayout, a.soundLayout, a.rememberLayout,
                a.autoCorrectLayout, a.gestureLayout, a.numberRowLayout, a.suggestLayout, a.hapticLayout, a.shiftLayout,
                a.pinLayout, a.adsLayout, a.tipsLayout};
        for (View row : rows) row.performClick();

        a.delayChoiceLayout.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.am_delay_choice_no_delay_relative_layout)).performClick();
        a.delayBarLayout.performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.am_delay_seek_bar)).setProgress(25);

        a.colorPickerButton.performClick();
        // Idling lets the picker dialog show before it is taken as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The presets strip is found as the first HorizontalScrollView in the dialog's tree. Child
        // 1 of its first child is the second preset, expected to be R.color.am_color_2.
        HorizontalScrollView presets = findPresets(picker.getWindow().getDecorView());
        ((ViewGroup) presets.getChildAt(0)).getChildAt(1).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after confirming runs the posted work, so the colour is stored before the prefs
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        a.swipeLayout.performClick();
        int picked = ContextCompat.getColor(app, R.color.am_color_2);
        // Choosing a preset marks the swipe colour as external and stores it; 0 is only the
        // default for a missing value.
        assertTrue(PrefsHelper.getBoolean(app, "isSwipeColorExternal", false));
        assertEquals(picked, PrefsHelper.getInt(app, "swipeColor", 0));

        AMAdvancedSettingsActivity again = open();
        CheckBox[] after = boxes(again);
        // The index in the message names the box that failed to flip or to keep its flipped value
        // across reopening.
        for (int i = 0; i < after.length; i++) assertNotEquals("box " + i, was[i], after[i].isChecked());
        assertEquals("No Delay", again.delayChoiceText.getText().toString());
        assertEquals("250ms", again.delayBarText.getText().toString());
    }

    /**
     * Depth-first in child order: returns the first HorizontalScrollView found, or null if the
     * tree has none.
     */
    private static HorizontalScrollView findPresets(View v) {
        if (v instanceof HorizontalScrollView) return (HorizontalScrollView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                HorizontalScrollView found = findPresets(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void contactsSuggestionChangesOnlyWithThePermissionAndTheDictionaryRowOpensItsSettings() {
        AMAdvancedSettingsActivity a = open();
        boolean was = a.contactsBox.isChecked();
        a.contactsLayout.performClick();
        // Without the READ_CONTACTS grant, clicking the row must leave the box as it was.
        assertEquals(was, a.contactsBox.isChecked());

        a.findViewById(R.id.open_dictionary_relative_layout).performClick();
        // The dictionary row's intent must target DictionarySettingsActivity with ACTION_MAIN and
        // pass the screen's client id string.
        Intent dict = shadowOf(a).getNextStartedActivity();
        assertEquals(DictionarySettingsActivity.class.getName(), dict.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, dict.getAction());
        assertEquals(a.getString(R.string.am_dictionary_settings_client_id), dict.getStringExtra("clientId"));
    }

    @Test
    public void theSearchIconOpensAFieldToTestTheKeyboardIn() throws Exception {
        Device.keyboard(LatinIME.class, true, true);
        AMAdvancedSettingsActivity a = open();
        // Both labels must be visible before the search icon is pressed.
        for (String word : new String[]{"Back", "Try keyboard"}) TestSupport.assertSeen(a.getWindow().getDecorView(), word);
        a.searchButton.performClick();
        TestSupport.assertSeen(a.searchField);
        // The field must also take focus, so keys typed on the keyboard go into it.
        assertTrue(a.searchField.isFocused());
    }

    @Test
    public void theNumberRowStandsAboveTheLettersUntilItIsSwitchedOff() throws Exception {
        AMAdvancedSettingsActivity a = open();
        KeyboardSession kb = new KeyboardSession();
        // A smaller y is higher on screen, so the "1" key must sit above the letter row.
        assertTrue(kb.keyAt("1").y < kb.keyAt("q").y);
        kb.tap("1");
        assertEquals("1", kb.editor.getText().toString());

        a.numberRowLayout.performClick();
        kb.ime.onStartInputView(kb.ime.getCurrentInputEditorInfo(), true); // the user is back in the field
        // After the input view restarts, the number row is gone and keyAt returns null for "1".
        assertNull(kb.keyAt("1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the field's text laid out as on a device (the cursor steps one letter)
    public void slidingAlongSpaceMovesTheCursorUntilSpaceSwipeIsSwitchedOff() throws Exception {
        AMAdvancedSettingsActivity a = open();
        KeyboardSession kb = new KeyboardSession();
        kb.tap("a");
        kb.tap("b");
        // The space key is located by its "English" label.
        PointF space = kb.keyAt("English");
        PointF left = new PointF(space.x - kb.inputView.keyboardView.getWidth() / 8f, space.y); // a bit more than a key
        kb.touch(MotionEvent.ACTION_DOWN, space);
        kb.touch(MotionEvent.ACTION_MOVE, left);
        kb.touch(MotionEvent.ACTION_UP, left);
        KeyboardSession.idle(50);
        kb.tap("c");
        // The slide moved the cursor one letter left, between "a" and "b", so "c" lands there:
        // "acb".
        assertEquals("acb", kb.editor.getText().toString());

        a.spaceLayout.performClick();
        kb.touch(MotionEvent.ACTION_DOWN, space);
        kb.touch(MotionEvent.ACTION_MOVE, left);
        kb.touch(MotionEvent.ACTION_UP, left);
        KeyboardSession.idle(50);
        // With space swipe off, the same gesture is only a space tap, inserted at the cursor after
        // "c": "ac b".
        assertEquals("ac b", kb.editor.getText().toString());
    }

    @Test
    public void aPressedKeysPopupShowsOnceHeldForTheKeyDelayWhileKeyPopupIsOn() throws Exception {
        // a downloaded theme whose popup shows the letter in red
        BackgroundUtils.unzip("stubs/server/content/Themes/Neon.zip", AppConfig.getThemesDir() + "Neon");
        File json = new File(AppConfig.getThemesDir() + "Neon/resources.json");
        // The preview colour is changed to red so the popup's drawn label can be told apart from
        // the key's own white label. The replace matches that exact text, with one space after the
        // colon.
        FileUtils.writeStringToFile(json, FileUtils.readFileToString(json, "UTF-8").replace("\"keyPreviewTextColor\": \"#FFFFFF\"", "\"keyPreviewTextColor\": \"#FF0000\""), "UTF-8");
        MyKeyboardApplication.getKeyboardThemeFactory(RuntimeEnvironment.getApplication()).AddDownloadedTheme("Neon");
        // The edited theme is registered and selected before the session starts, so the keyboard
        // is drawn with it.
        ThemeManager.getInstance().selectTheme("Neon");
        KeyboardSession kb = new KeyboardSession();
        PointF q = kb.keyAt("q");
        kb.touch(MotionEvent.ACTION_DOWN, q);
        // drawnLabels maps each drawn label to its paint; white means only the key itself is
        // drawn, with no popup yet.
        assertEquals(Color.WHITE, kb.drawnLabels().get("q").getColor()); // held for less than the default 300 ms
        // Advancing the main looper by the 300 ms delay lets the popup show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Color.RED, kb.drawnLabels().get("q").getColor());
        kb.touch(MotionEvent.ACTION_UP, q);

        AMAdvancedSettingsActivity a = open();
        a.delayChoiceLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.am_delay_choice_no_delay_relative_layout).performClick();
        kb.touch(MotionEvent.ACTION_DOWN, q);
        // With "No Delay" chosen, the popup's red label is drawn at once, without any waiting.
        assertEquals(Color.RED, kb.drawnLabels().get("q").getColor());
        kb.touch(MotionEvent.ACTION_UP, q);

        // the setting grid's Key Popup cell switches it off
        kb.ime.onCodeInput(LatinIME.CODE_SETTINGS, -1, -1, false);
        // Uses the package-visible tap helper of the setting panel tests to press the grid cell by
        // label.
        AMSettingPageViewContainerTest.tap(kb.inputView.settingContainer, "Key Popup");
        kb.touch(MotionEvent.ACTION_DOWN, q);
        // With Key Popup off, a press shows no popup, so the label stays white.
        assertEquals(Color.WHITE, kb.drawnLabels().get("q").getColor());
    }

    @Test
    public void slidingAcrossLettersTypesTheLongestDictionaryWordTheyFitOnceHeldForTheGestureDelay() throws Exception {
        // what the language screen's download leaves for English
        FileUtils.writeStringToFile(new File(DictionaryPaths.getDictionaryDir(RuntimeEnvironment.getApplication()), "en/en/en.dict"), "the\nthese\nthere\n", "UTF-8");
        AMAdvancedSettingsActivity a = open();
        a.delayBarLayout.performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.am_delay_seek_bar)).setProgress(10);
        KeyboardSession kb = new KeyboardSession();
        kb.slide(100, "t", "g", "h", "e", "r", "e");
        // The path t-g-h-e-r-e fits "the" and "there" but not "these"; the longer "there" is typed
        // and offered as the only suggestion.
        assertEquals("there", kb.editor.getText().toString());
        assertEquals(Collections.singletonList("there"), kb.offered());

        kb.type(" ");
        kb.slide(50, "t", "h", "e"); // quicker than the 100 ms gesture delay: a tap
        a.gestureLayout.performClick();
        kb.slide(100, "t", "h", "e");
        // A slide that is not taken as a gesture types only its first key, "t". The quick slide
        // gives one, and the slide after gesture typing is switched off gives another, so the text
        // is "there tt".
        assertEquals("there tt", kb.editor.getText().toString());
    }

    @Test
    public void slidingFromShiftToALetterTypesItCapitalisedUntilTheShiftGestureIsSwitchedOff() throws Exception {
        AMAdvancedSettingsActivity a = open();
        KeyboardSession kb = new KeyboardSession();
        // A hold of 0 ms: sliding from shift onto "h" types "H", and "i" afterwards stays lower
        // case.
        kb.slide(0, "\u21E7", "h");
        kb.tap("i");
        a.shiftLayout.performClick();
        kb.slide(0, "\u21E7", "h"); // a tap of shift
        kb.tap("I");
        // With the shift gesture off the slide only taps shift, so the shifted "I" key is typed,
        // giving "HiI".
        assertEquals("HiI", kb.editor.getText().toString());
    }

    /** Counts the keys' haptic feedback (Robolectric's view records only the one-argument call). */
    @Implements(View.class)
    public static class CountedHaptics extends ShadowView {
        /**
         * Static, so the test body can read what the shadow counted; the test resets it before
         * use.
         */
        static int keyTaps;

        /**
         * Counts only KEYBOARD_TAP feedback through the two-argument overload and reports it as
         * performed.
         */
        @Implementation
        protected boolean performHapticFeedback(int feedbackConstant, int flags) {
            if (feedbackConstant == HapticFeedbackConstants.KEYBOARD_TAP) keyTaps++;
            return true;
        }
    }

    @Test
    @Config(shadows = CountedHaptics.class)
    public void keyPressesVibrateWhileVibrateOnKeypressAndHapticFeedbackAreOn() throws Exception {
        AMAdvancedSettingsActivity a = open();
        KeyboardSession kb = new KeyboardSession();
        // Reset after the screen and session are set up, so that feedback from setup is not
        // counted.
        CountedHaptics.keyTaps = 0;
        kb.tap("a");
        assertEquals(1, CountedHaptics.keyTaps);
        a.vibrateLayout.performClick();
        kb.tap("a");
        a.vibrateLayout.performClick();
        a.hapticLayout.performClick();
        kb.tap("a");
        // The count stays at 1 from the first tap: a tap with vibrate off, and one with vibrate on
        // but haptic feedback off, both give no feedback.
        assertEquals(1, CountedHaptics.keyTaps);
    }

    @Test
    public void aSlideDrawsItsTrailUntilSwipeControlsAreSwitchedOff() throws Exception {
        AMAdvancedSettingsActivity a = open();
        KeyboardSession kb = new KeyboardSession();
        kb.touch(MotionEvent.ACTION_DOWN, kb.keyAt("q"));
        kb.touch(MotionEvent.ACTION_MOVE, kb.keyAt("w"));
        // Pressing on "q" and moving onto "w" must draw a non-empty path while swipe controls are
        // on.
        assertTrue(drawsTrail(kb.inputView.keyboardView));
        a.swipeLayout.performClick();
        assertFalse(drawsTrail(kb.inputView.keyboardView));
    }

    private static boolean drawsTrail(View keys) {
        boolean[] drawn = {false};
        // The canvas override records whether any non-empty path is drawn and does not call super,
        // so nothing is painted. A one-element array holds the flag because the anonymous class
        // can only capture effectively final locals.
        keys.draw(new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn[0] |= !path.isEmpty();
            }
        });
        return drawn[0];
    }

    @Test
    public void swipeControlsOffDisablesTheirDependentRows() {
        AMAdvancedSettingsActivity a = open();
        // Swipe controls must start switched on, or the click below would turn them on instead.
        assertTrue(a.swipeBox.isChecked());
        a.swipeLayout.performClick();
        assertFalse(a.adsLayout.isEnabled());
        assertFalse(a.colorPickerButton.isEnabled());
        // The tips row is read on a fresh screen, so its disabled state must come from the stored
        // setting, not only from the click.
        assertFalse(open().tipsLayout.isEnabled());
    }
}
