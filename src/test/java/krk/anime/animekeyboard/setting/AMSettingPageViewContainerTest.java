/*
 * Tests the keyboard's setting panel on a 360x640 dp xhdpi screen. openSettings starts a
 * KeyboardSession and sends CODE_SETTINGS to show the input view's settings container. It keeps
 * the session in kb so tests can read the editor and input views. The tap helpers find a grid cell
 * by code or title, scroll to it and click its view holder. Tests then check what the cell did:
 * flipped a setting, started an activity, opened a page in currentPage, or swapped in another
 * keyboard view. The theme, clipboard and selector pages are then driven through their own views.
 */
package krk.anime.animekeyboard.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.meldevan.AMRecordAudio_Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Predicate;

import app.prefs.SettingsPrefs;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.boost.AMBatteryBoostActivity;
import krk.anime.animekeyboard.boost.AMCpuCoolActivity;
import krk.anime.animekeyboard.boost.AMRamBoostActivity;
import krk.anime.animekeyboard.fonts.AMFontsActivity;
import krk.anime.animekeyboard.voice.AMVoiceTypingLListActivity;
import page.SettingItem;

/** The keyboard's setting panel: the grid, and the theme, clipboard and selector pages it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AMSettingPageViewContainerTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * JUnit builds a new instance for each test, so these fields are set up again every time; kb
     * is assigned only by openSettings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private KeyboardSession kb;

    private AMSettingPageViewContainer openSettings() throws InterruptedException {
        kb = new KeyboardSession();
        kb.ime.onCodeInput(LatinIME.CODE_SETTINGS, -1, -1, false);
        // The 50 ms idle lets the container show before it is returned.
        KeyboardSession.idle(50);
        return kb.inputView.settingContainer;
    }

    private static void tap(AMSettingPageViewContainer container, int code) throws InterruptedException {
        tap(container, item -> item.getCode() == code);
    }

    /** Taps the grid's cell with that label. */
    static void tap(AMSettingPageViewContainer container, String label) throws InterruptedException {
        tap(container, item -> item.getTitle().equals(label));
    }

    /**
     * Walks the items in order and taps the first match; the loop stops only on a match, so the
     * code or label must be in the grid.
     */
    private static void tap(AMSettingPageViewContainer container, Predicate<SettingItem> cell) throws InterruptedException {
        AMSettingPageView grid = container.settingPageView;
        int pos = 0;
        while (!cell.test(grid.items.get(pos))) pos++;
        // A RecyclerView binds holders only for laid-out positions, so the cell is scrolled to and
        // idled first; otherwise findViewHolderForAdapterPosition would return null.
        grid.recyclerView.scrollToPosition(pos);
        KeyboardSession.idle(50);
        grid.recyclerView.findViewHolderForAdapterPosition(pos).itemView.performClick();
        KeyboardSession.idle(50);
    }

    @Test
    public void gridStoresTogglesOpensScreensFromTheKeyboardAndSendsKeyCodes() throws Exception {
        AMSettingPageViewContainer container = openSettings();
        boolean vibrates = Settings.getInstance().getCurrent().isVibrateOn();
        // The cell with this code must flip the current vibrate setting.
        tap(container, -10009);
        assertEquals(!vibrates, Settings.getInstance().getCurrent().isVibrateOn());

        tap(container, -10041);
        // The keyboard starts screens from the application context, so the intent is read from the
        // application's shadow; it must carry isFromKb as true.
        Intent fonts = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AMFontsActivity.class.getName(), fonts.getComponent().getClassName());
        assertTrue(fonts.getBooleanExtra("isFromKb", false));

        tap(container, "GIF Search");
        assertEquals(View.GONE, container.getVisibility());
        // GIF Search hides the settings container and shows the GIF search view in its place.
        assertEquals(View.VISIBLE, kb.inputView.gifSearchView.getVisibility());
    }

    @Test
    public void boostCellsOpenTheirScreens() throws Exception {
        AMSettingPageViewContainer container = openSettings();
        // Each pair is a cell label and the activity class its tap must start.
        for (Object[] cell : new Object[][]{{"CPU Cool", AMCpuCoolActivity.class}, {"RAM Boost", AMRamBoostActivity.class},
                {"Battery Boost", AMBatteryBoostActivity.class}}) {
            tap(container, (String) cell[0]);
            assertEquals(((Class<?>) cell[1]).getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void voiceCellAsksForTheMicrophoneTypesWhatIsSaidInTheChosenLanguageAndOpensTheLanguageScreen() throws Exception {
        prefs.edit().putString("lang_pos", "fr-FR").commit(); // what the voice-language screen stores
        tap(openSettings(), "Voice");
        // the keyboard asks for the microphone first
        assertEquals(AMRecordAudio_Permission.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Once the permission screen has been asked for, the microphone is granted and CODE_VOICE
        // is sent again to start recognition.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        kb.ime.onCodeInput(LatinIME.CODE_VOICE, -1, -1, false);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recogniser's language is the stored lang_pos value, and the voice bar names that
        // language.
        assertEquals("fr-FR", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(kb.inputView.voiceBar.getText().toString().contains("French"));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("bonjour")));
        // The simulated result "bonjour" must be typed into the field.
        recognizer.triggerOnResults(results);
        assertEquals("bonjour", kb.editor.getText().toString());

        kb.ime.onCodeInput(LatinIME.CODE_VOICE, -1, -1, false);
        kb.inputView.voiceBar.performClick();
        // A further CODE_VOICE and a click on the voice bar open the voice language list.
        assertEquals(AMVoiceTypingLListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clipboardPageListsWhatTheUserCopies() throws Exception {
        AMSettingPageViewContainer container = openSettings();
        kb.editor.setText("meet at six");
        kb.editor.selectAll();
        // Copying through the field's context menu puts the text on the clipboard; the clipboard
        // page must then list it in its first row.
        kb.editor.onTextContextMenuItem(android.R.id.copy);
        tap(container, -10017);
        RecyclerView list = container.currentPage.findViewById(R.id.clipboard_list);
        assertEquals("meet at six", ((TextView) list.getChildAt(0).findViewById(R.id.item_input)).getText().toString());
    }

    @Test
    public void effectToggleWithNoEffectChosenStoresNothing() throws Exception {
        AMSettingPageViewContainer container = openSettings();
        // The effect flag is stored per theme, so it is read with the enabled theme's id.
        String themeId = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        tap(container, -10031);
        assertFalse(SettingsPrefs.isOldEffectOn(app, themeId));
    }

    @Test
    public void themePageAppliesTheTappedThemeAndReloadsTheKeyboard() throws Exception {
        // The theme zip is fetched from the content server into the themes dir and registered
        // before the panel opens.
        KeyboardSession.fetch("Themes/Neon.zip", new File(AppConfig.getThemesDir()));
        MyKeyboardApplication.getKeyboardThemeFactory(app).AddDownloadedTheme("Neon");
        AMSettingPageViewContainer container = openSettings();
        tap(container, -10001);
        AMSettingPageThemeView page = (AMSettingPageThemeView) container.currentPage;
        // The theme list needs idling before its rows appear; the wait ends at more than one row
        // or after 5000 ms.
        TestSupport.idleUntil(() -> page.themeRecycler.getChildCount() > 1, 5000);
        for (String word : new String[]{"Themes", "DIY", "Simple DIY"}) TestSupport.assertSeen(page, word);

        // Searches the page's theme list for Neon's position; the loop assumes it is there.
        int pos = 0;
        while (!page.themeAddOns.get(pos).getId().toString().equals("Neon")) pos++;
        page.themeRecycler.scrollToPosition(pos);
        KeyboardSession.idle(50);
        RecyclerView.ViewHolder row = page.themeRecycler.findViewHolderForAdapterPosition(pos);
        // The tap goes to the preview inside the row, not to the row itself.
        row.itemView.findViewById(R.id.theme_preview).performClick();
        KeyboardSession.idle(50);

        assertEquals("Neon", MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString());
        // Applying the theme also closes the settings container.
        assertEquals(View.GONE, container.getVisibility());
        // the keys are drawn over the theme's background image (the default theme has a plain colour)
        assertTrue(ReflectionHelpers.getField(kb.inputView.keyboardView, "keyboardBackground") instanceof BitmapDrawable);
    }

    @Test
    public void clipboardPageInsertsSharesAndDeletesSavedClips() throws Exception {
        AMSettingPageViewContainer container = openSettings();
        tap(container, -10017);
        RecyclerView list = container.currentPage.findViewById(R.id.clipboard_list);
        // No copy happens in this test, so the saved list must already hold at least one clip;
        // entry 0 is the one shown in the first row.
        String first = SettingsPrefs.getClipboardEncryption(app).get(0);

        // Clicking the row's container shows its Insert, Share and Delete buttons; it is clicked
        // again before each later action.
        list.getChildAt(0).findViewById(R.id.item_container).performClick();
        KeyboardSession.idle(50);
        for (String word : new String[]{"Insert", "Share", "Delete"}) TestSupport.assertSeen(list.getChildAt(0), word);
        list.getChildAt(0).findViewById(R.id.textpin_insert_button).performClick();
        assertEquals(first, kb.editor.getText().toString());

        list.getChildAt(0).findViewById(R.id.item_container).performClick();
        KeyboardSession.idle(50);
        list.getChildAt(0).findViewById(R.id.textpin_share_button).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share intent wraps the send intent in EXTRA_INTENT, and the clip's text is read from
        // that inner intent.
        assertEquals(first, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        int saved = SettingsPrefs.getClipboardEncryption(app).size();
        list.getChildAt(0).findViewById(R.id.item_container).performClick();
        KeyboardSession.idle(50);
        list.getChildAt(0).findViewById(R.id.textpin_delete_button).performClick();
        assertEquals(saved - 1, SettingsPrefs.getClipboardEncryption(app).size());
        // Delete removes exactly one saved clip, the first one.
        assertFalse(SettingsPrefs.getClipboardEncryption(app).contains(first));
    }

    @Test
    public void selectorPageMovesTheCursorSelectsCutsCopiesAndPastes() throws Exception {
        AMSettingPageViewContainer container = openSettings();
        kb.editor.setText("hello world");
        // 11 is the length of "hello world", so the cursor starts at its end.
        kb.editor.setSelection(11);
        tap(container, -10007);
        AMSettingPageSelectorView page = (AMSettingPageSelectorView) container.currentPage;
        for (String word : new String[]{"Select all", "Cut", "Copy", "Paste", "Delete"}) TestSupport.assertSeen(page, word);

        page.sendKeyAndRefresh(android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        KeyboardSession.idle(150);
        // Only checks that DPAD_LEFT moved the cursor left, not by how much; the 150 ms idle lets
        // the key event take effect.
        assertTrue(kb.editor.getSelectionStart() < 11);

        page.findViewById(R.id.select_all_layout).performClick();
        assertEquals(0, kb.editor.getSelectionStart());
        // Select all spans the whole text, offsets 0 to 11.
        assertEquals(11, kb.editor.getSelectionEnd());
        page.findViewById(R.id.copy_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page.findViewById(R.id.cut_layout).performClick();
        KeyboardSession.idle(50);
        // Cut empties the field; the paste then puts back the text the cut left on the clipboard.
        assertEquals("", kb.editor.getText().toString());
        page.findViewById(R.id.paste_layout).performClick();
        assertEquals("hello world", kb.editor.getText().toString());
    }
}
