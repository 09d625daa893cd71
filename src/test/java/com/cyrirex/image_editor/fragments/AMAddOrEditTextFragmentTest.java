/*
 * Checks that reopening a Hindi text layer in the editor's text screen keeps transliterating words
 * and saves them. The test types "namaste", confirms to add the layer, then reopens the layer
 * through the edit button. Reopening must put the fragment into UPDATE mode with the language
 * still HINDI. It then appends "dost", confirms, and waits for the transliteration manager to
 * cache each word and finally to save the cache.
 */
package com.cyrirex.image_editor.fragments;

import static org.junit.Assert.assertEquals;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.transliteration.TransliterationManager;
import app.transliteration.TransliterationManagerTest;
import common.Logger;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The editor's text screen in its update mode. */
@RunWith(RobolectricTestRunner.class)
public class AMAddOrEditTextFragmentTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void updatingAHindiTextKeepsTheWordsTransliteratedMeanwhile() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMAddOrEditTextFragment text = TransliterationManagerTest.hindiTextEditor(a);
        // The screen from hindiTextEditor must show the font button and both cursor-move controls.
        for (String word : new String[]{"Font", "Move the cursor left", "Move the cursor right"}) TestSupport.assertSeen(text.getView(), word);
        TransliterationManager manager = TransliterationManager.getInstance(a);
        TransliterationManagerTest.type(text.editText, "namaste ");
        // Cache keys are the language name, an underscore and the typed word, as in
        // "HINDI_namaste"; typing the trailing space is what finishes the word.
        TestSupport.idleUntil(() -> manager.wordsCache.containsKey("HINDI_namaste"), 10000);
        text.confirmButton.performClick();
        TestSupport.idleUntil(() -> a.editor.layers.size() == 1, 5000);

        a.findViewById(R.id.imgButtonPanelEditTextButton).performClick();
        assertEquals(AMAddOrEditTextFragment.Mode.UPDATE, text.mode);
        assertEquals(AMCustomFontLanguage.HINDI, text.language);
        // The cursor is moved to the end so the second word is typed after the existing text.
        text.editText.setSelection(text.editText.length());
        TransliterationManagerTest.type(text.editText, "dost ");
        TestSupport.idleUntil(() -> manager.wordsCache.containsKey("HINDI_dost"), 10000);
        text.confirmButton.performClick();
        // Confirming an update puts the fragment back into NONE mode.
        assertEquals(AMAddOrEditTextFragment.Mode.NONE, text.mode);
        // The stored cache is read with an empty default, and it must contain the second word's
        // key, so words typed while updating are saved as well.
        TestSupport.idleUntil(() -> Logger.getString(a, TransliterationManager.WORDS_CACHE_KEY, "").contains("HINDI_dost"), 5000);
    }
}
