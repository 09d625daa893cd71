/*
 * Robolectric tests of transliteration in the image editor's add-text screen. hindiTextEditor adds
 * a text layer, selects HINDI in the language spinner and waits for the fragment to take it. type
 * inserts at the cursor as a keyboard would, and chip reads the text of a suggestion view by
 * index. The tests then watch TransliterationManager's pendingRequests and wordsCache, and the
 * edit text, to see which words are sent, what replaces them and what stays after a failure.
 */
package app.transliteration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;
import com.cyrirex.image_editor.editor.TextLayer;
import com.cyrirex.image_editor.fragments.AMAddOrEditTextFragment;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.Logger;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Transliteration in the editor's text screen: finished words are sent to the server of its setting. */
@RunWith(RobolectricTestRunner.class)
public class TransliterationManagerTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    public static AMAddOrEditTextFragment hindiTextEditor(AMEditorActivity a) throws InterruptedException {
        AMEditorActivityTest.addLayer(a, 0);
        AMAddOrEditTextFragment text = a.textFragment;
        // The enum's index in getValuesAsList is used as the spinner position; the wait confirms
        // the fragment read it as HINDI.
        text.languageSpinner.setSelection(AMCustomFontLanguage.getValuesAsList().indexOf(AMCustomFontLanguage.HINDI));
        TestSupport.idleUntil(() -> text.language == AMCustomFontLanguage.HINDI, 5000);
        return text;
    }

    /** As the keyboard types: at the cursor, which moves past the text. */
    public static void type(EditText e, String s) {
        // Inserting into the Editable at the selection start leaves the cursor after the new text,
        // so repeated calls type in sequence.
        e.getText().insert(e.getSelectionStart(), s);
    }

    static String chip(AMAddOrEditTextFragment text, int i) {
        // Each chip is a child of suggestionContainer holding a transliteration_suggestion_text
        // view.
        return ((TextView) text.suggestionContainer.getChildAt(i).findViewById(R.id.transliteration_suggestion_text)).getText().toString();
    }

    @Test
    public void aFinishedWordIsReplacedByTheServersFirstSuggestionAndAnotherIsPicked() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMAddOrEditTextFragment text = hindiTextEditor(a);
        type(text.editText, "namaste ");
        // Four chips: index 0 is the suggestion put into the text, 1 is a different one, and 3 is
        // the typed word.
        TestSupport.idleUntil(() -> text.suggestionContainer.getChildCount() == 4, 10000);
        assertEquals(chip(text, 0) + " ", text.editText.getText().toString());
        assertEquals("namaste", chip(text, 3)); // the typed word, to go back to
        assertFalse(chip(text, 1).equals(chip(text, 0)));

        // Picking chip 1 swaps it into the text in place of chip 0, keeping the trailing space.
        text.suggestionContainer.getChildAt(1).performClick();
        assertEquals(chip(text, 1) + " ", text.editText.getText().toString());
        text.confirmButton.performClick();
        // Confirm adds one layer whose Unicode content is the picked suggestion.
        TestSupport.idleUntil(() -> a.editor.layers.size() == 1, 5000);
        assertEquals(chip(text, 1), ((TextLayer) a.editor.layers.get(0)).getTextContentInUnicode());
        // Cached under a language-prefixed key, HINDI_namaste, and the cache is persisted through
        // Logger's string store.
        TestSupport.idleUntil(() -> Logger.getString(a, TransliterationManager.WORDS_CACHE_KEY, "").contains("HINDI_namaste"), 5000);
    }

    @Test
    public void onlyFinishedPlainWordsAreSentAndAServerErrorLeavesTheWord() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMAddOrEditTextFragment text = hindiTextEditor(a);
        TransliterationManager manager = TransliterationManager.getInstance(a);
        type(text.editText, "abc1 hello");
        assertTrue(manager.pendingRequests.isEmpty()); // a word with a digit, and the word still being typed

        // With the box unchecked, the space that finishes hello sends nothing.
        text.transliterateCheckBox.setChecked(false);
        type(text.editText, " ");
        assertTrue(manager.pendingRequests.isEmpty());

        text.transliterateCheckBox.setChecked(true); // sends "hello", now finished
        // pendingRequests is keyed by word, so its key set shows exactly which words are in
        // flight.
        assertEquals("[hello]", manager.pendingRequests.keySet().toString());
        TestSupport.idleUntil(() -> manager.pendingRequests.isEmpty(), 10000);

        // Points the URL at a path the server lacks, so the next request fails.
        TransliterationManager.setTransliterationUrl(a, RuntimeEnvironment.getApplication().getString(R.string.base_url) + "missing");
        type(text.editText, "bye ");
        assertEquals("[bye]", manager.pendingRequests.keySet().toString());
        TestSupport.idleUntil(() -> manager.pendingRequests.isEmpty(), 10000);
        // On failure the word stays as typed, with its space, and no cache entry is made.
        assertTrue(text.editText.getText().toString().endsWith(" bye "));
        assertFalse(manager.wordsCache.containsKey("HINDI_bye"));
    }

    @Test
    public void theWordErrorIsTransliteratedLikeAnyOther() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMAddOrEditTextFragment text = hindiTextEditor(a);
        TransliterationManager manager = TransliterationManager.getInstance(a);
        type(text.editText, "error "); // the server's reply names the word in quotes: "error"
        TestSupport.idleUntil(() -> manager.pendingRequests.isEmpty(), 10000);
        // error is cached and replaced like any other word, so the quoted word in the reply is not
        // taken as a failure.
        assertTrue(manager.wordsCache.containsKey("HINDI_error"));
        assertFalse(text.editText.getText().toString().startsWith("error"));
    }
}
