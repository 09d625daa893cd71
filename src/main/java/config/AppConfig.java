package config;

import android.content.Context;

import com.android.inputmethod.latin.utils.AThemeSdCard;

import java.io.File;

/**
 * Where the app keeps its content, and the editor's shared flags. Every folder lies under the
 * app's external files dir (or its files dir when there is no external storage); the paths end
 * with "/", so callers may append a name directly. The Application creates it once at start.
 */
public class AppConfig {

    private static String root = "";

    /** The theme JSON inside each sdcard theme folder, under the name the DIY editor's save writes it. */
    public static String themeFileName = "/resources.json";
    /** Description of the sdcard theme now in use. */
    public static AThemeSdCard sdCardTheme;

    public static boolean backgroundRefresh, showBottomBar, panelHidden, previewLocked, panelShown, soundTabActive,
            menuSeekReady, menuRowVisible, menuColorSelected, textColorSelected, updateFile, lorroViaChanged,
            tabChanged, gifTabSelected, keyThemeSelected, isFallingMode, gifMode, menuRefresh,
            themeChanged, keyboardReady, blurDisabled;

    public AppConfig(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        root = dir.getPath() + "/";
    }

    /** The app's own folder; downloaded backgrounds, fonts and shared files go here. */
    public static String getStoragePath() {
        return root;
    }

    /** Installed sdcard and DIY themes, one folder each. */
    public static String getThemesDir() {
        return root + "Themes/";
    }

    /** The bundled default theme, unpacked from assets/DiyDefaultTheme/Default.zip. */
    public static String getThemePath() {
        return getThemesDir() + "Default/";
    }

    public static String getDefaultBackground() {
        return getThemePath() + "bg.png";
    }

    /** The keyboard background when the DIY editor's user chose none: the default theme's picture. */
    public static String getImagePath() {
        return getDefaultBackground();
    }

    /** The theme the DIY editor starts from (its images, and opt_img with the user's own pictures): the bundled default. */
    public static String getCustomPath() {
        return getThemePath();
    }

    public static String getSoundsPath() {
        return root + "Sounds/";
    }

    public static String getSparklePath() {
        return root + "Sparkles/";
    }

    public static String getEffectsPath() {
        return root + "Effects/";
    }

    public static String getAnimationFolder() {
        return root + "Animations/";
    }

    /** Falling effect packs. */
    public static String getDownloadDir() {
        return root + "Fallings/";
    }

    public static String getFontDirectory() {
        return root + "Fonts/";
    }

    /** Text sticker fonts copied from assets/TextStickerFonts. */
    public static String getTextStickerFontsDir() {
        return root + "TextStickerFonts/";
    }

    /** Sticker packs, one folder each. */
    public static String getStickersDir() {
        return root + "Stickers/";
    }

    /** The user's own sticker pack (contents.json plus one folder per sticker). */
    public static String getStickerPackDir() {
        return root + "StickerPack/";
    }

    public static String getBigmojiDir() {
        return root + "Bigmoji/";
    }

    public static String getArtDir() {
        return root + "Arts/";
    }

    public static String getPatternsDirPath() {
        return root + "Patterns/";
    }

    /** The theme lists use the plain preview images, not the "_ad" ones. */
    public static boolean isAdsEnabled() {
        return false;
    }
}
