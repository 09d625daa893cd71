package krk.anime.animekeyboard.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.background.PrefsHelper;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Advanced settings: every row, the delay dialogs and the swipe colour stored and shown again; the dictionary row. */
@RunWith(RobolectricTestRunner.class)
public class AMAdvancedSettingsActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    private static AMAdvancedSettingsActivity open() {
        return Robolectric.buildActivity(AMAdvancedSettingsActivity.class).setup().get();
    }

    private static CheckBox[] boxes(AMAdvancedSettingsActivity a) {
        return new CheckBox[]{a.contactsBox, a.emojiBox, a.spaceBox, a.vibrateBox, a.soundBox, a.rememberBox, a.autoCorrectBox,
                a.gestureBox, a.numberRowBox, a.suggestBox, a.hapticBox, a.shiftBox, a.pinBox, a.swipeBox, a.adsBox, a.tipsBox};
    }

    @Test
    public void everyRowAndDialogValueIsStoredAndShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AMAdvancedSettingsActivity a = open();
        CheckBox[] before = boxes(a);
        boolean[] was = new boolean[before.length];
        for (int i = 0; i < before.length; i++) was[i] = before[i].isChecked();
        View[] rows = {a.contactsLayout, a.emojiLayout, a.spaceLayout, a.vibrateLayout, a.soundLayout, a.rememberLayout,
                a.autoCorrectLayout, a.gestureLayout, a.numberRowLayout, a.suggestLayout, a.hapticLayout, a.shiftLayout,
                a.pinLayout, a.adsLayout, a.tipsLayout};
        for (View row : rows) row.performClick();

        a.delayChoiceLayout.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.am_delay_choice_no_delay_relative_layout)).performClick();
        a.delayBarLayout.performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.am_delay_seek_bar)).setProgress(25);

        a.colorPickerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        HorizontalScrollView presets = findPresets(picker.getWindow().getDecorView());
        ((ViewGroup) presets.getChildAt(0)).getChildAt(1).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.swipeLayout.performClick();
        int picked = ContextCompat.getColor(app, R.color.am_color_2);
        assertTrue(PrefsHelper.getBoolean(app, "isSwipeColorExternal", false));
        assertEquals(picked, PrefsHelper.getInt(app, "swipeColor", 0));

        AMAdvancedSettingsActivity again = open();
        CheckBox[] after = boxes(again);
        for (int i = 0; i < after.length; i++) assertNotEquals("box " + i, was[i], after[i].isChecked());
        assertEquals("No Delay", again.delayChoiceText.getText().toString());
        assertEquals("250ms", again.delayBarText.getText().toString());
    }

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
        assertEquals(was, a.contactsBox.isChecked());

        a.findViewById(R.id.open_dictionary_relative_layout).performClick();
        Intent dict = shadowOf(a).getNextStartedActivity();
        assertEquals(DictionarySettingsActivity.class.getName(), dict.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, dict.getAction());
        assertEquals(a.getString(R.string.am_dictionary_settings_client_id), dict.getStringExtra("clientId"));
    }

    @Test
    public void theSearchIconOpensAFieldToTestTheKeyboardIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Keyboard", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        AMAdvancedSettingsActivity a = open();
        for (String word : new String[]{"Back", "Try keyboard"}) TestSupport.assertSeen(a.getWindow().getDecorView(), word);
        a.searchButton.performClick();
        TestSupport.assertSeen(a.searchField);
        assertTrue(a.searchField.isFocused());
    }

    @Test
    public void swipeControlsOffDisablesTheirDependentRows() {
        AMAdvancedSettingsActivity a = open();
        assertTrue(a.swipeBox.isChecked());
        a.swipeLayout.performClick();
        assertFalse(a.adsLayout.isEnabled());
        assertFalse(a.colorPickerButton.isEnabled());
        assertFalse(open().tipsLayout.isEnabled());
    }
}
