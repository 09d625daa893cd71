package krk.anime.animekeyboard.quicktext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.LatinIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

import app.britenix.BritenixHistory;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;

/** The keyboard's quick-text panel: emoji and kaomoji pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AMQuickTextPagerViewTest.EmojiFont.class)
public class AMQuickTextPagerViewTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** The device's fonts draw emoji (the test JVM's fonts have none). */
    @Implements(Paint.class)
    public static class EmojiFont extends ShadowPaint {
        @Implementation
        protected boolean hasGlyph(String text) {
            return true;
        }
    }

    private static View openPage(KeyboardSession kb, int page) throws InterruptedException {
        kb.ime.onCodeInput(LatinIME.CODE_EMOJI, -1, -1, false);
        AMQuickTextPagerView panel = (AMQuickTextPagerView) kb.inputView.quickTextFrame.getChildAt(0);
        ViewPager pages = panel.findViewById(R.id.quick_text_view_pager);
        pages.setCurrentItem(page, false);
        KeyboardSession.idle(100);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) return pages.getChildAt(i);
        }
        throw new AssertionError("page " + page + " not shown");
    }

    @Test
    public void kaomojiPageCommitsTheTappedTextAndKeepsItInHistory() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        TextView kaomoji = KeyboardSession.find(openPage(kb, 4), v -> v.getId() == R.id.britenix_content);
        String text = kaomoji.getText().toString();
        kaomoji.performClick();
        assertEquals(text, kb.editor.getText().toString());
        assertTrue(new BritenixHistory(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).getRecords().contains(text));
    }
}
