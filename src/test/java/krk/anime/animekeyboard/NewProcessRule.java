package krk.anime.animekeyboard;

import org.junit.rules.ExternalResource;

import krk.anime.animekeyboard.diy_simple.CustomThemeManager;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;

/**
 * Robolectric creates a new Application for every test in one JVM, while Android gives each process one: the
 * singletons that MyKeyboardApplication.onCreate sets up once are cleared after each test, as a new process has
 * them.
 */
public class NewProcessRule extends ExternalResource {
    @Override
    protected void after() {
        CustomThemeManager.instance = null;
        DiySimpleThemeManager.instance = null;
        app.prefs.SettingsPrefs.prefs = null;
        app.prefs.SettingsPrefs.prefsEditor = null;
    }
}
