package krk.anime.animekeyboard.quicktext;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.LatinIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AMQuickTextPagerViewTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() == View.VISIBLE ? "" : " hidden") + t);
        if (v instanceof ViewGroup && ind.length() < 30) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void smoke() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        kb.ime.onCodeInput(LatinIME.CODE_EMOJI, -1, -1, false);
        TestSupport.idleUntil(() -> true, 100);
        AMQuickTextPagerView qt = (AMQuickTextPagerView) kb.inputView.quickTextFrame.getChildAt(0);
        ViewPager vp = qt.findViewById(R.id.quick_text_view_pager);
        for (int p = 0; p < 5; p++) {
            vp.setCurrentItem(p);
            long until = System.currentTimeMillis() + 1500;
            TestSupport.idleUntil(() -> System.currentTimeMillis() > until, 3000);
            System.out.println("=== page " + p);
            for (int c = 0; c < vp.getChildCount(); c++) if (vp.getChildAt(c).getLeft() - vp.getScrollX() == 0) dump(vp.getChildAt(c), "");
        }
        kb.ime.onCodeInput(LatinIME.CODE_TRANSLATOR, -1, -1, false);
        kb.ime.onCodeInput('h', -1, -1, false);
        kb.ime.onCodeInput('i', -1, -1, false);
        kb.inputView.translatorView.findViewById(R.id.translator_translate).performClick();
        long until = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > until, 3000);
        System.out.println("EDITOR '" + kb.editor.getText() + "'");
    }
}
