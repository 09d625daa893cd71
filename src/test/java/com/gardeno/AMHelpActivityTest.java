/*
 * Checks that the help screen pages through its three tutorial pages by itself and that its close
 * button finishes the activity. The helper pageText reads the text of the current page from the
 * pager's laid-out children. The test reads page one, advances the main looper's clock by four
 * seconds, then expects page two.
 */
package com.gardeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.R;

/** The help screen pages through its tutorial pages by itself and closes with its button. */
@RunWith(RobolectricTestRunner.class)
public class AMHelpActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** The text of the page at the pager's current item. */
    private static String pageText(AMHelpActivity help) {
        // The pager's children are not kept in page order, so the current page is taken to be the
        // child whose left edge is currentItem times the pager's width. This holds when pages fill
        // the pager's width with no margin between them. If no child sits there, the method
        // returns null.
        for (int i = 0; i < help.vp.getChildCount(); i++) {
            if (help.vp.getChildAt(i).getLeft() == help.vp.getCurrentItem() * help.vp.getWidth()) {
                return ((TextView) help.vp.getChildAt(i).findViewById(R.id.help_text)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void thePagesTurnAndTheCloseButtonCloses() throws Exception {
        AMHelpActivity help = Robolectric.buildActivity(AMHelpActivity.class).setup().get();
        TestSupport.assertSeen(help.getWindow().getDecorView(), "Close");
        assertEquals(3, help.vp.getAdapter().getCount());
        assertEquals(help.getString(R.string.help_page_one), pageText(help));
        // Letting the clock run for four seconds must turn the pager to page two with no touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(help.getString(R.string.help_page_two), pageText(help));
        help.btnClose.performClick();
        assertTrue(help.isFinishing());
    }
}
