/*
 * Checks that AMCopyDataActivity copies the bundled data to where its readers look for it, then
 * lets the user go on. The test waits for the text-sticker colour setting to be stored and checks
 * that the back button, labelled "Next", appears only after four more seconds. It then reads the
 * default theme, the sticker packs and the fonts back through their own loaders. Last, it checks
 * that the button opens SplashActivity with isComeFresh set to false and finishes the copy screen.
 */
package com.talnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.inputmethod.keyboard.KeyThemeResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.sticker.StickerLoader;
import app.textsticker.fonts.FontSettings;
import config.AppConfig;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.ui.sticker.StickerAddOn;

/** Copying the bundled data: theme, sticker pack and fonts land where their readers look. */
@RunWith(RobolectricTestRunner.class)
public class AMCopyDataActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void copiesAndUnpacksTheBundledDataSetsTheFontDefaultsThenGoesOn() throws Exception {
        AMCopyDataActivity copy = Robolectric.buildActivity(AMCopyDataActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(copy);
        // Waiting until the colour key exists bounds the whole copy and font setup at ten seconds.
        TestSupport.idleUntil(() -> prefs.contains(FontSettings.colorKey), 10000);
        // The button stays hidden until four more seconds of looper time have passed.
        assertEquals(View.GONE, copy.backButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, copy.backButton.getVisibility());
        TestSupport.assertSeen(copy.getWindow().getDecorView(), "Next");

        // the default theme, as the keyboard reads an SD card theme, and its zip is gone
        KeyThemeResources.BackgroundParams theme = new KeyThemeResources.BackgroundParams(new File(AppConfig.getThemesDir(), "Default").getPath());
        // BackgroundParams loads the theme from its folder path, so non-null key background and
        // background images show that the theme was unpacked where the keyboard reads it.
        assertNotNull(theme.keyBackground);
        assertNotNull(theme.background);
        assertTrue(new File(AppConfig.getDefaultBackground()).isFile());
        assertFalse(new File(AppConfig.getThemesDir(), "Default.zip").exists());
        // the sticker pack, as the sticker panel reads it
        List<StickerAddOn> packs = StickerLoader.loadStickers(copy);
        assertEquals("smileys", packs.get(0).getName());
        assertEquals(3, packs.get(0).getInfo().getStickers().size());
        // the fonts and the text-sticker defaults: the first bundled font is chosen
        String font = copy.getAssets().list("TextStickerFonts")[0];
        assertTrue(new File(AppConfig.getTextStickerFontsDir(), font).isFile());
        // The stored font list must hold just the first bundled font, and the stored colour list
        // must not be empty.
        assertEquals(Collections.singletonList(font), FontSettings.loadList(FontSettings.fontsKey, prefs));
        assertFalse(FontSettings.loadList(FontSettings.colorKey, prefs).isEmpty());

        // getBooleanExtra defaults to true here, so the extra must be present and false, and the
        // copy screen must finish.
        copy.backButton.performClick();
        Intent next = shadowOf(copy).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isComeFresh", true));
        assertTrue(copy.isFinishing());
    }
}
