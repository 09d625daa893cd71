/*
 * Checks that tapping a font row stores its position as CurrFontStyle, and that back from the
 * home-started list returns RESULT_OK without starting anything. The second test taps the last
 * font, builds a KeyboardSession, and reads by reflection the Paint the keyboard view draws key
 * labels with.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The font list: a tap makes that font the keyboard's; the old keyboard draws its keys in it. */
@RunWith(RobolectricTestRunner.class)
public class AnimeFontLoadActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void aTappedFontBecomesTheKeyFont() throws Exception {
        // fontflg false is the from-home case; the assertions after back depend on it.
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), AnimeFontLoadActivity.class).putExtra("fontflg", false);
        AnimeFontLoadActivity fonts = Robolectric.buildActivity(AnimeFontLoadActivity.class, fromHome).setup().get();
        ListView list = fonts.findViewById(R.id.fontlist);
        // The row view comes from the adapter and is clicked itself, so the row's own click
        // listener stores the choice.
        list.getAdapter().getView(4, null, list).performClick();
        assertEquals(4, fonts.getSharedPreferences(AppConstants.PREFS_NAME, 0).getInt("CurrFontStyle", 0));
        TestSupport.assertSeen(fonts.getWindow().getDecorView(), fonts.getString(R.string.back));
        fonts.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(fonts).getResultCode());
        // With fontflg false, back only sets the result and starts nothing.
        assertNull(shadowOf(fonts).getNextStartedActivity()); // opened from home: back returns there
    }

    @Test
    public void theLastFontReachesTheOldKeyboard() throws InterruptedException {
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), AnimeFontLoadActivity.class).putExtra("fontflg", false);
        AnimeFontLoadActivity fonts = Robolectric.buildActivity(AnimeFontLoadActivity.class, fromHome).setup().get();
        ListView list = fonts.findViewById(R.id.fontlist);
        // Uses position count minus one, so the test follows the list's length.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        KeyboardSession keyboard = new KeyboardSession(AnimeSimpleIME.class);
        // textPaint is a private field of the keyboard view, read through ReflectionHelpers. A
        // typeface other than the default shows the stored font reached it.
        Paint keys = ReflectionHelpers.getField(keyboard.inputView.keyboardView, "textPaint");
        assertNotEquals(Typeface.DEFAULT, keys.getTypeface());
    }
}
