/*
 * Tests the fonts screen against the local server. A tap on a row downloads the font into the font
 * directory and stores its path as the enabled theme's click font, and row 0 stores Default. One
 * test uses native graphics to check that a running keyboard draws its key labels in the
 * downloaded typeface, by comparing text widths. Another points BASE_URL at a folder with no list
 * and expects only the default row plus the empty text. The activity's static isDownloading flag
 * tells the tests when a download has finished.
 */
package krk.anime.animekeyboard.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.prefs.SettingsPrefs;
import config.AppConfig;
import font.FontListAdapter;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Keyboard fonts: a tap downloads and applies the font file, row 0 goes back to the default font; a failed list. */
@RunWith(RobolectricTestRunner.class)
public class AMFontsActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aTapDownloadsAndAppliesTheFontRowZeroGoesBackToTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMFontsActivity list = Robolectric.buildActivity(AMFontsActivity.class, new Intent(app, AMFontsActivity.class)).setup().get();
        RecyclerView grid = list.findViewById(R.id.fonts_list);
        TestSupport.assertSeen(list.getWindow().getDecorView(), "Back");
        // Four rows: row 0 is the default font, followed by three served fonts, with Arvo at row
        // 1.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(1) != null, 30000);

        ((FontListAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(1)).itemContainer.performClick();
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        // The test waits on both the static download flag and the stored path, so the file is
        // complete before its length is checked.
        TestSupport.idleUntil(() -> !AMFontsActivity.isDownloading && !SettingsPrefs.getClickFontId(app, theme).isEmpty(), 30000);
        File font = new File(SettingsPrefs.getClickFontId(app, theme));
        // The stored id is the full path of the downloaded file, named Arvo.ttf in the font
        // directory.
        assertEquals(new File(AppConfig.getFontDirectory(), "Arvo.ttf"), font);
        assertTrue(font.length() > 0);
        // Choosing a downloaded font leaves the cool-font style at cool_font_default.
        assertEquals("cool_font_default", SettingsPrefs.getCoolFontStyle(app, ""));

        ((FontListAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(0)).itemContainer.performClick();
        // Going back to the default is synchronous, since no wait comes before this check.
        assertEquals("Default", SettingsPrefs.getClickFontId(app, theme));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // glyphs measured as drawn
    public void aFontChosenWhileTheKeyboardRunsIsWhatItsLabelsAreDrawnIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The keyboard session starts before the font is chosen, so the check covers a change
        // picked up by a keyboard that is already running.
        KeyboardSession kb = new KeyboardSession();
        AMFontsActivity list = Robolectric.buildActivity(AMFontsActivity.class, new Intent(app, AMFontsActivity.class)).setup().get();
        RecyclerView grid = list.findViewById(R.id.fonts_list);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null, 30000);
        ((FontListAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(1)).itemContainer.performClick(); // Arvo
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        TestSupport.idleUntil(() -> SettingsPrefs.getClickFontId(app, theme).endsWith("Arvo.ttf"), 30000);

        // This is the Paint the keyboard used when it drew the q label.
        Paint label = kb.drawnLabels().get("q");
        // Copies of the label's paint keep its size and other settings, so only the typeface
        // differs between the three measurements.
        Paint arvo = new Paint(label);
        arvo.setTypeface(Typeface.createFromFile(new File(AppConfig.getFontDirectory(), "Arvo.ttf")));
        Paint plain = new Paint(label);
        plain.setTypeface(Typeface.DEFAULT);
        assertEquals(arvo.measureText("qwerty"), label.measureText("qwerty"), 0.01f);
        // The gap of more than 1 from the default typeface stops the test passing when both
        // typefaces happen to measure the same width.
        assertTrue(Math.abs(plain.measureText("qwerty") - label.measureText("qwerty")) > 1);
    }

    @Test
    public void whenTheListFailsOnlyTheDefaultFontIsOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The missing/ folder is appended to the current BASE_URL, so the list request fails.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "missing/").commit();
        AMFontsActivity list = Robolectric.buildActivity(AMFontsActivity.class, new Intent(app, AMFontsActivity.class)).setup().get();
        TestSupport.idleUntil(() -> list.fontList.getAdapter() != null, 30000);
        // After the failure the adapter still holds one row, the default font.
        assertEquals(1, list.fontList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.emptyText.getVisibility());
    }
}
