package krk.anime.animekeyboard;

import org.junit.rules.ExternalResource;

import krk.anime.animekeyboard.diy_simple.CustomThemeManager;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;

/**
 * Robolectric creates a new Application for every test in one JVM, while Android gives each process one: the
 * singletons that MyKeyboardApplication.onCreate sets up once are cleared after each test, as a new process has
 * them. Before each test, the manifest's content providers are created, as at a process start.
 */
public class NewProcessRule extends ExternalResource {
    /** As Android does at a process start: every content provider that the app's manifest declares is created. */
    @Override
    protected void before() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (android.content.pm.ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            org.robolectric.Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create();
        }
    }

    @Override
    protected void after() {
        CustomThemeManager.instance = null;
        DiySimpleThemeManager.instance = null;
        app.prefs.SettingsPrefs.prefs = null;
        app.prefs.SettingsPrefs.prefsEditor = null;
        core.ThemeManager.instance = core.ThemeManager.database = null;
        config.AppConfig.sdCardTheme = null;
        com.android.inputmethod.latin.LatinIME.lIme = null; // the keyboard service a test set up
        MyKeyboardApplication.isInSearchMode = MyKeyboardApplication.isInTranslatorMode = false; // a panel it left open
        krk.anime.animekeyboard.diy.AMDiyActivity.hintColorSet = krk.anime.animekeyboard.diy.AMDiyActivity.popupColorSet = false;
        com.bumptech.glide.Glide.tearDown(); // Glide's engine, caches and threads, made for this Application
        com.android.inputmethod.keyboard.KeyboardSwitcher.instance = null;
        // the editor's font, transliteration and downloaded-content managers (they keep what they found on disk)
        app.transliteration.TransliterationManager.INSTANCE = null;
        app.transliteration.TransliterationManager.cachedUrl = null;
        app.transliteration.CustomFontsManager.instances = null;
        app.transliteration.DownloadedFontsManager.instances = null;
        com.cyrirex.image_editor.fragments.AMAddOrEditTextFragment.fontDialog = null;
        app.sticker.content.ClipArtManager.instance = null;
        app.sticker.content.PatternsManager.instance = null;
        com.cyrirex.image_editor.editor.TextLayer.LATEST_CUSTOM_FONT_ENGLISH = null;
        com.cyrirex.image_editor.editor.TextLayer.LATEST_CUSTOM_FONT_LOCALE = null;
        // the older flow's static state (AppConstants and the photo files its screens share)
        AppConstants.english.clear();
        AppConstants.userWords.clear();
        AppConstants.languageList.clear();
        AppConstants.english_dict_loaded = AppConstants.isPermissionGranted = AppConstants.isPhotoSet = AppConstants.isLandscapePhotoSet = false;
        AppConstants.selectedLanguageIndex = AppConstants.currentFontStyle = AppConstants.screenWidth = AppConstants.screenHeight = 0;
        AnimeStartHomeActivity.photoFile = AnimeChooseKeypadImageActivity.tempPhotoFile = null;
        try { // FileProvider keeps the folders of the first app it served (a new process reads them again)
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new process in the middle of a test: the singletons cleared and the Application created again. */
    public void restart() {
        after();
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
    }
}
