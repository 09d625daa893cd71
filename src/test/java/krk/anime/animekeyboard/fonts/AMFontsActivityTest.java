package krk.anime.animekeyboard.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.prefs.SettingsPrefs;
import config.AppConfig;
import font.FontListAdapter;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Keyboard fonts: a tap downloads and applies the font file, row 0 goes back to the default font. */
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
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(1) != null, 10000);

        ((FontListAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(1)).itemContainer.performClick();
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        TestSupport.idleUntil(() -> !AMFontsActivity.isDownloading && !SettingsPrefs.getClickFontId(app, theme).isEmpty(), 10000);
        File font = new File(SettingsPrefs.getClickFontId(app, theme));
        assertEquals(new File(AppConfig.getFontDirectory(), "Arvo.ttf"), font);
        assertTrue(font.length() > 0);
        assertEquals("cool_font_default", SettingsPrefs.getCoolFontStyle(app, ""));

        ((FontListAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(0)).itemContainer.performClick();
        assertEquals("Default", SettingsPrefs.getClickFontId(app, theme));
    }
}
