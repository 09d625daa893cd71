/*
 * Checks the text-sticker colour screen: two colours are saved under colorKey before it opens. It
 * shows 22 entries, and a tap on position 1 followed by the stick_bt_opencolorpicker button leaves
 * only "#123456" in the stored list and finishes the screen.
 */
package krk.anime.animekeyboard.text_sticker.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.textsticker.fonts.FontSettings;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Text-sticker colours: the stored colours are shown, a tap takes one out, and the screen stores the choice. */
@RunWith(RobolectricTestRunner.class)
public class AMTextStkColorActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void aTapTakesAStoredColourOutAndTheChoiceIsStored() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The list is saved before the activity is built, because the screen reads it while it is
        // created.
        FontSettings.saveList(new ArrayList<>(Arrays.asList("#000000", "#123456")), FontSettings.colorKey, prefs.edit());
        AMTextStkColorActivity screen = Robolectric.buildActivity(AMTextStkColorActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.stk_rv_colors);
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null, 5000);
        // The grid holds 22 entries while two colours are stored.
        assertEquals(22, grid.getAdapter().getItemCount());

        // After this tap and the button, only "#123456" is left, so the tap took "#000000" out of
        // the selection.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        screen.findViewById(R.id.stick_bt_opencolorpicker).performClick();
        assertEquals(Collections.singletonList("#123456"), FontSettings.loadList(FontSettings.colorKey, prefs));
        // The same button that stores the choice also closes the screen.
        assertTrue(screen.isFinishing());
    }
}
