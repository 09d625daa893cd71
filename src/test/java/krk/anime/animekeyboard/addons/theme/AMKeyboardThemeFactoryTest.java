/*
 * Checks that the theme add-on choice is read back after a simulated process start. Each test
 * unzips the Neon package from stubs/server into the themes folder, registers it with the theme
 * factory and selects it through ThemeManager. It then calls process.restart(), which clears the
 * singletons and runs Application.onCreate again, and inspects the enabled add-on and what a new
 * KeyboardSession draws.
 */
package krk.anime.animekeyboard.addons.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import config.AppConfig;
import core.ThemeManager;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;

/** The theme add-ons: an enabled downloaded theme outlives the process and is what the keyboard shows. */
@RunWith(RobolectricTestRunner.class)
public class AMKeyboardThemeFactoryTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void theEnabledDownloadedThemeSurvivesARestartAndTheKeyboardShowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The folder name and the id later given to AddDownloadedTheme and selectTheme are the
        // same string, Neon.
        BackgroundUtils.unzip("stubs/server/content/Themes/Neon.zip", AppConfig.getThemesDir() + "Neon");
        MyKeyboardApplication.getKeyboardThemeFactory(app).AddDownloadedTheme("Neon");
        ThemeManager.getInstance().selectTheme("Neon");

        // Without the restart, the factory and ThemeManager would still hold in memory what was
        // just set, so the checks below could not tell whether the choice was stored.
        process.restart();
        AMKeyboardThemeFactory factory = MyKeyboardApplication.getKeyboardThemeFactory(app);
        assertEquals("Neon", factory.getEnabledAddOn().getId());
        // from tells where the add-on came from; the downloaded theme reads sdcard.
        assertEquals("sdcard", factory.getEnabledAddOn().from);
        assertEquals("[Neon]", ThemeManager.getInstance().enabledIds.toString());

        KeyboardSession keyboard = new KeyboardSession();
        // keyboardBackground is a private field, read by reflection: a BitmapDrawable means an
        // image background, while the fallback case below expects a ColorDrawable.
        assertTrue(ReflectionHelpers.getField(keyboard.inputView.keyboardView, "keyboardBackground") instanceof BitmapDrawable);
        assertEquals(Color.parseColor("#FF1A1A2E"), keyboard.inputView.settingContainer.paletteParam.backgroundColor);
    }

    @Test
    public void anEnabledThemeWhoseFolderIsGoneGivesWayToTheDefaultAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundUtils.unzip("stubs/server/content/Themes/Neon.zip", AppConfig.getThemesDir() + "Neon");
        MyKeyboardApplication.getKeyboardThemeFactory(app).AddDownloadedTheme("Neon");
        ThemeManager.getInstance().selectTheme("Neon");
        // Deleting the folder after selecting leaves the stored choice naming Neon with no files
        // behind it, the case where the restart has to fall back to default_theme_id.
        NetworkUtils.deleteDirectory(AppConfig.getThemesDir() + "Neon");

        process.restart();
        assertEquals(app.getString(krk.anime.animekeyboard.R.string.default_theme_id),
                MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId());
        KeyboardSession keyboard = new KeyboardSession();
        assertTrue(ReflectionHelpers.getField(keyboard.inputView.keyboardView, "keyboardBackground") instanceof ColorDrawable);
        assertEquals(Color.parseColor("#FF262B33"), keyboard.inputView.settingContainer.paletteParam.backgroundColor);
    }
}
