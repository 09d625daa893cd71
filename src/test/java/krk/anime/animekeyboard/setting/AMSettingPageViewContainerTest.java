package krk.anime.animekeyboard.setting;

import static org.junit.Assert.assertEquals;

import com.android.inputmethod.latin.LatinIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AMSettingPageViewContainerTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void smoke() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        System.out.println("IV " + kb.inputView + " attached=" + (kb.inputView != null && kb.inputView.isAttachedToWindow()) + " ic=" + kb.ime.getCurrentInputConnection());
        TestSupport.idleUntil(() -> true, 100);
        System.out.println("size " + kb.inputView.getWidth() + "x" + kb.inputView.getHeight());
        kb.ime.onCodeInput('a', -1, -1, false);
        kb.ime.onCodeInput(LatinIME.CODE_SETTINGS, -1, -1, false);
        TestSupport.idleUntil(() -> true, 100);
        System.out.println("settings children " + kb.inputView.settingContainer.getChildCount() + " rv " + kb.inputView.settingContainer.settingPageView.recyclerView.getChildCount());
        assertEquals("a", kb.editor.getText().toString());
    }
}
