/*
 * Checks that choosing a language and pressing Done records it and loads its dictionary words into
 * AppConstants.english. It also checks that the keyboard then suggests those words. Each test puts
 * a dictionary file in filesDir/dictionaries before opening the screen, then polls
 * AppConstants.english because loading finishes after the click.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Choosing a keyboard language: it joins the keyboard's languages and Done loads its dictionary, whose words the old keyboard offers. */
@RunWith(RobolectricTestRunner.class)
public class AnimeLangLoadActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void theChosenLanguagesDictionaryIsLoaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Loads the stored settings so the AppConstants lists are filled before the screen reads
        // them.
        AppConstants.loadPreferences(app);
        // the French dictionary, downloaded on the dictionaries screen
        FileUtils.writeStringToFile(new File(app.getFilesDir(), "dictionaries/French.txt"), "bonjour\nmerci\n", StandardCharsets.UTF_8);
        AnimeLangLoadActivity lang = Robolectric.buildActivity(AnimeLangLoadActivity.class).setup().get();
        ListView list = lang.findViewById(R.id.listlang);
        // The row index of French in the screen's list also forms the stored entry; for example,
        // index 5 gives French.5.
        int french = lang.languages.indexOf("French");
        list.getAdapter().getView(french, null, list).performClick();
        TestSupport.assertSeen(lang.getWindow().getDecorView(), lang.getString(R.string.done));
        lang.findViewById(R.id.button1).performClick();

        TestSupport.idleUntil(() -> AppConstants.english.contains("bonjour"), 5000);
        // The chosen entry becomes the selected language in AppConstants.languageList and is
        // written into the languages preference.
        assertEquals("French." + french, AppConstants.languageList.get(AppConstants.selectedLanguageIndex));
        assertTrue(app.getSharedPreferences(AppConstants.PREFS_NAME, 0).getString("languages", "").contains("French." + french));
        // Done also finishes the screen.
        assertTrue(lang.isFinishing());
    }

    @Test
    public void theOldKeyboardOffersTheChosenLanguagesWords() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppConstants.loadPreferences(app);
        // Fetches the German dictionary from the content server rule into filesDir/dictionaries
        // before the screen opens.
        KeyboardSession.fetch("apps/krk.anime.animekeyboard/dictionary/German.txt", new File(app.getFilesDir(), "dictionaries"));
        AnimeLangLoadActivity lang = Robolectric.buildActivity(AnimeLangLoadActivity.class).setup().get();
        ListView list = lang.findViewById(R.id.listlang);
        list.getAdapter().getView(lang.languages.indexOf("German"), null, list).performClick();
        lang.findViewById(R.id.button1).performClick();
        TestSupport.idleUntil(() -> AppConstants.english.contains("hallo"), 5000);

        KeyboardSession kb = new KeyboardSession(AnimeSimpleIME.class);
        kb.type("ha");
        // Typing ha must offer exactly hallo and haus, in that order, from the German words.
        assertEquals(Arrays.asList("hallo", "haus"), kb.offered());
        // The strip's child 1 is haus. Clicking it leaves the editor holding haus in place of the
        // typed ha.
        kb.inputView.suggestionStrip.getChildAt(1).performClick();
        assertEquals("haus", kb.editor.getText().toString());
    }
}
