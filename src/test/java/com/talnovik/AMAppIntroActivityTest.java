/*
 * Checks the app intro. There are four slides, each shown in turn as the next button is pressed,
 * and after the last one the intro opens the copy-data screen. When the copied data is already in
 * place, the intro opens the splash screen instead. Once the keyboard is set up, it opens the
 * keyboard's main screen. AMWelcomeActivityTest.next reads the name of the activity the intro
 * started next.
 */
package com.talnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import config.AppConfig;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import krk.anime.animekeyboard.Device;
import com.android.inputmethod.latin.LatinIME;

/** The intro: four slides, then the copy-data screen, or past it when the data is already there. */
@RunWith(RobolectricTestRunner.class)
public class AMAppIntroActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void theSlidesShowAndTheLastLeadsToCopyingTheData() {
        AMAppIntroActivity intro = Robolectric.buildActivity(AMAppIntroActivity.class).setup().get();
        // The first child of the content view holds the pager at index 0 and the next button at
        // index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) root.getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        for (int slide = 0; slide < 4; slide++) {
            // Idling lets the page change from the previous click settle before the current item
            // is checked. Each slide's fragment must be resumed and its view shown.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(slide, pager.getCurrentItem());
            Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(slide);
            assertTrue(shown.isResumed() && shown.getView().isShown());
            root.getChildAt(1).performClick();
        }
        assertEquals(AMCopyDataActivity.class.getName(), AMWelcomeActivityTest.next(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void withTheDataCopiedItLeadsToTheSetUpUntilTheKeyboardIsTheDefaultThenToTheHub() throws Exception {
        AMAppIntroActivity intro = Robolectric.buildActivity(AMAppIntroActivity.class).setup().get();
        // The copied data is faked with one empty font file named after the first bundled font and
        // an empty stickers folder. The & is not short-circuit, so createNewFile runs even when
        // mkdirs returns false.
        String font = intro.getAssets().list("TextStickerFonts")[0];
        assertTrue(new File(AppConfig.getTextStickerFontsDir()).mkdirs() & new File(AppConfig.getTextStickerFontsDir(), font).createNewFile());
        assertTrue(new File(AppConfig.getStickersDir()).mkdirs());

        // With the data in place, the intro skips the copy screen and starts SplashActivity.
        // getBooleanExtra defaults to true here, so the extra must be present and set to false.
        intro.onLastSlidePassed();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isComeFresh", true));

        // After Device.keyboard sets LatinIME up, the same call must go straight to
        // KeyboardMainActivity.
        Device.keyboard(LatinIME.class, true, true);
        intro.onLastSlidePassed();
        assertEquals(KeyboardMainActivity.class.getName(), AMWelcomeActivityTest.next(intro));
    }
}
