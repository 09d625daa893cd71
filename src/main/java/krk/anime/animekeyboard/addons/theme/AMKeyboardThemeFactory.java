package krk.anime.animekeyboard.addons.theme;

import android.content.Context;
import android.util.AttributeSet;

import java.io.File;

import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.AMAddOnsFactory;

/**
 * Keyboard themes: the built-in ones (res/xml/keyboard_themes.xml), those of installed theme packages,
 * and the theme folders on the SD card (downloaded, or made in the DIY editor: those hold DiyBg.jpg).
 */
public class AMKeyboardThemeFactory extends AMAddOnsFactory.SingleAddOnsFactory<AMKeyboardThemeAddOn> {

    public AMKeyboardThemeFactory(Context context) {
        super(context, "ASK_KT", "com.sticker.keyboard.plugin.new.KEYBOARD_THEME", "com.sticker.melons.keyboard.theme.KEYBOARD_THEME",
                "KeyboardThemes", "KeyboardTheme", "theme_", R.xml.keyboard_themes, R.string.default_theme_id, true);
    }

    @Override
    public AMKeyboardThemeAddOn createConcreteAddOn(Context askContext, Context packContext, CharSequence id, CharSequence name,
                                                   CharSequence description, boolean isHidden, int sortIndex, AttributeSet attrs) {
        return new AMKeyboardThemeAddOn(askContext, packContext, id, name, attrs.getAttributeResourceValue(null, "themeRes", 0),
                attrs.getAttributeResourceValue(null, "soundRes", 0), attrs.getAttributeResourceValue(null, "dynamicBackgroundRes", 0),
                attrs.getAttributeValue(null, "fontPath"), isHidden, description, sortIndex);
    }

    @Override
    public void loadAddOns() {
        super.loadAddOns();
        final File[] folders = new File(AppConfig.getThemesDir()).listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) addSdCardTheme(folder.getName());
        }
    }

    /** The built-in default theme, whose palette fills in what another theme leaves out. */
    public AMKeyboardThemeAddOn getFallbackTheme() {
        return getAddOnById(mDefaultAddOnId);
    }

    public CharSequence AddDiyTheme(String themeName) {
        return addSdCardTheme(themeName).getId();
    }

    public CharSequence AddDownloadedTheme(String themeName) {
        return addSdCardTheme(themeName).getId();
    }

    private AMKeyboardThemeAddOn addSdCardTheme(String themeName) {
        final File folder = new File(AppConfig.getThemesDir(), themeName);
        final AMKeyboardThemeAddOn addOn = new AMKeyboardThemeAddOn(mContext, mContext, themeName, themeName, R.style.KeyboardTheme_Default,
                0, 0, "", false, "", 100);
        addOn.from = "sdcard";
        addOn.themePath = folder.getPath();
        addOn.themeType = new File(folder, "DiyBg.jpg").exists() ? "diy" : "";
        // a downloaded theme belongs to no package: My themes lists it with the SD card themes
        if (addOn.themeType.isEmpty() && folder.isDirectory()) addOn.mPackageName = "";
        final File[] previews = folder.listFiles((dir, name) -> name.startsWith("preview."));
        addOn.previewThumb = previews != null && previews.length > 0 ? previews[0].getPath() : "";
        mAddOns.put(themeName, addOn);
        return addOn;
    }
}
