/*
 * Tests run the keyboard IME in a KeyboardSession and feed it codes through onCodeInput.
 * CODE_GIF_SEARCH opens the GIF search view, character codes go into its search field, and
 * CODE_ENTER runs the search against the content server. Results fill the rv_search_list recycler.
 * Tapping one commits share text to the session's editor, and one test also checks the field's
 * colours and layout from drawn pixels.
 */
package krk.anime.animekeyboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The keyboard's GIF search bar: the typed words are searched by the GIF service and a tapped GIF is sent. */
@RunWith(RobolectricTestRunner.class)
public class AMMelonsGifSearchViewTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void showsTheGifsTaggedWithTheTypedWords() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        kb.ime.onCodeInput(LatinIME.CODE_GIF_SEARCH, -1, -1, false);
        // The typed characters go into the search field, not the editor, which stays empty until a
        // GIF is tapped.
        for (char c : "thank you".toCharArray()) kb.ime.onCodeInput(c, -1, -1, false);
        kb.ime.onCodeInput(LatinIME.CODE_ENTER, -1, -1, false);

        RecyclerView results = kb.inputView.gifSearchView.findViewById(R.id.rv_search_list);
        TestSupport.idleUntil(() -> KeyboardSession.find(results, v -> v.getId() == R.id.gif_image_view) != null, 10000);
        // the one served GIF tagged both "thank" and "you" (stubs/server/content/giphy/gifs/tags.txt); the field takes no GIFs
        assertEquals(1, results.getAdapter().getItemCount());
        TestSupport.assertSeen(kb.inputView.gifSearchView, "Close");
        KeyboardSession.find(results, v -> v.getId() == R.id.gif_image_view).performClick();
        TestSupport.idleUntil(() -> kb.editor.length() > 0, 5000);
        // The committed text is "Share Gif: " followed by the GIF's URL on the local content
        // server.
        assertEquals("Share Gif: http://127.0.0.1:8431/giphy/gifs/heart.gif", kb.editor.getText().toString());
    }

    @Test
    public void anEmojiTypedIntoTheFieldShowsWhole() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        kb.ime.onCodeInput(LatinIME.CODE_GIF_SEARCH, -1, -1, false);
        // 0x1F431 lies outside the basic plane, so the field must hold both chars of its UTF-16
        // surrogate pair.
        kb.ime.onCodeInput(0x1F431, -1, -1, false);
        assertEquals("\uD83D\uDC31", kb.inputView.gifSearchView.searchField.getText().toString());
    }

    /**
     * Native graphics mode makes views draw real pixels, which drawnColor samples.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTypedQueryShowsInTheFieldAboveTheKeys() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        kb.ime.onCodeInput(LatinIME.CODE_GIF_SEARCH, -1, -1, false);
        for (char c : "cat".toCharArray()) kb.ime.onCodeInput(c, -1, -1, false);
        // A short idle lets layout settle before positions and pixels are read.
        KeyboardSession.idle(50);

        EditText field = kb.inputView.gifSearchView.searchField;
        assertEquals("cat", field.getText().toString());
        assertTrue(TestSupport.liesAbove(field, kb.inputView.keyboardView));
        // drawn over a background that its text colour stands out from
        int behind = TestSupport.drawnColor(field, field.getWidth() - 10, field.getHeight() / 2);
        assertTrue(Math.abs(Color.luminance(behind) - Color.luminance(field.getCurrentTextColor())) > 0.5);
        TestSupport.assertSeen(kb.inputView.gifSearchView, "Back");
        TestSupport.assertSeen(kb.inputView.gifSearchView, "Clear");
        // until the search, the results, retry and "powered by" leave the keys free
        assertFalse(kb.inputView.gifSearchView.findViewById(R.id.btn_retry).isShown());
        assertFalse(kb.inputView.gifSearchView.findViewById(R.id.tv_powered_by_giphy).isShown());
    }
}
