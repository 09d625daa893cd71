/*
 * Tests the keyboard's translator bar inside a KeyboardSession. Sending LatinIME.CODE_TRANSLATOR
 * to the service switches key input from the app's editor to the bar's own field. The translate
 * button sends that text to the content server, puts the result into the app's editor and clears
 * the field. The other tests check that a character outside the 16-bit range arrives whole, and
 * that the field and both language labels are drawn above the keys and can be read.
 */
package krk.anime.animekeyboard.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.LatinIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The keyboard's translator bar: typed text is translated by the translation server and typed into the app. */
@RunWith(RobolectricTestRunner.class)
public class AMTranslatorViewTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void translatesTheTypedTextAndCommitsTheResult() throws Exception {
        // the language the user picked to translate into
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("transOutLang", "Spanish").commit();
        KeyboardSession kb = new KeyboardSession();
        // From here on, typed codes go to the translator field rather than the app.
        kb.ime.onCodeInput(LatinIME.CODE_TRANSLATOR, -1, -1, false);
        for (char c : "Hello big world".toCharArray()) kb.ime.onCodeInput(c, -1, -1, false);
        // Nothing is sent to the app's editor until the text is translated.
        assertEquals("", kb.editor.getText().toString());

        kb.inputView.translatorView.findViewById(R.id.translator_translate).performClick();
        // The translation comes back asynchronously, so the test waits up to 10 s for any text to
        // reach the editor.
        TestSupport.idleUntil(() -> kb.editor.getText().length() > 0, 10000);
        // word by word from the served Spanish table (stubs/server/content/translate_a/es.txt), which lacks "big"
        assertEquals("Hola big mundo", kb.editor.getText().toString());
        // After the result is committed, the translator field is cleared for the next phrase.
        assertEquals("", kb.inputView.translatorView.inputEditText.getText().toString());
    }

    @Test
    public void anEmojiTypedIntoTheFieldShowsWhole() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        kb.ime.onCodeInput(LatinIME.CODE_TRANSLATOR, -1, -1, false);
        // A code point above U+FFFF takes two UTF-16 chars, so the field must hold the full
        // surrogate pair and not a cut-off half.
        kb.ime.onCodeInput(0x1F431, -1, -1, false);
        assertEquals("\uD83D\uDC31", kb.inputView.translatorView.inputEditText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTypedTextAndTheLanguagesShowAboveTheKeys() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        kb.ime.onCodeInput(LatinIME.CODE_TRANSLATOR, -1, -1, false);
        for (char c : "Hello".toCharArray()) kb.ime.onCodeInput(c, -1, -1, false);
        // Lets pending layout work finish before positions and pixels are read.
        KeyboardSession.idle(50);

        AMTranslatorView panel = kb.inputView.translatorView;
        EditText field = panel.inputEditText;
        assertEquals("Hello", field.getText().toString());
        assertTrue(TestSupport.liesAbove(field, kb.inputView.keyboardView));
        // drawn over a background that its text colour stands out from
        int behind = TestSupport.drawnColor(field, field.getWidth() - 10, field.getHeight() / 2);
        // Luminance ranges from 0 to 1, so a difference over 0.5 means the text and its background
        // are far apart in brightness.
        assertTrue(Math.abs(Color.luminance(behind) - Color.luminance(field.getCurrentTextColor())) > 0.5);
        // the languages lie above the keys (clear of ?123)
        assertTrue(TestSupport.liesAbove(panel.inLangView, kb.inputView.keyboardView));
        assertTrue(TestSupport.liesAbove(panel.outLangView, kb.inputView.keyboardView));
        // Each of the bar's four controls must show its word as text.
        for (String word : new String[]{"Back", "Clear", "Swap", "Translate"}) TestSupport.assertSeen(panel, word);
    }
}
