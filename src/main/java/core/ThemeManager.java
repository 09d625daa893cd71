package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.theme.local.ThemeAdapter;
import config.AppConfig;
import app.theme.local.ThemeGroup;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeFactory;
import krk.anime.animekeyboard.diy.models.AMInstalledThemeDescription;
import krk.anime.animekeyboard.diy_simple.CustomThemeManager;

/**
 * The installed keyboard themes: the theme add-on factory, its add-ons, the enabled ids, and the
 * simple DIY themes listed so far (pref "simple_diy_list"), which are registered in the factory.
 */
public class ThemeManager {
    public interface ThemeChangeListener {
        void onThemeChanged();
    }

    public static AMKeyboardThemeFactory themeFactory;
    public static ThemeManager instance, database;
    public final List<AMKeyboardThemeAddOn> addOns = new ArrayList<>();
    public final Set<CharSequence> enabledIds = new HashSet<>();
    public final List<String> themeList = new ArrayList<>();
    public final List<ThemeChangeListener> listeners = new ArrayList<>();
    public SharedPreferences prefs;

    /** Creates the singleton once, then re-reads the add-ons and the enabled ids on every call. */
    public static void init(Context context) {
        if (instance == null) {
            instance = database = new ThemeManager();
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String list = instance.prefs.getString("simple_diy_list", "");
            if (!list.isEmpty()) instance.themeList.addAll(Arrays.asList(list.split(",")));
        }
        themeFactory = MyKeyboardApplication.getKeyboardThemeFactory(context);
        for (String id : instance.themeList) registerSimpleDiy(id);
        instance.addOns.clear();
        instance.addOns.addAll(themeFactory.getAllAddOns());
        instance.enabledIds.clear();
        instance.enabledIds.addAll(themeFactory.getEnabledIds());
        // the enabled SD card theme's description, which the keyboard and its setting pages read, as its appliers set it
        AMKeyboardThemeAddOn enabled = themeFactory.getEnabledAddOn();
        if (enabled != null && "sdcard".equals(enabled.from)) {
            try {
                AppConfig.sdCardTheme = new Gson().fromJson(FileUtils.readFileToString(new File(enabled.themePath + AppConfig.themeFileName), "UTF-8"), AThemeSdCard.class);
            } catch (Exception e) {
                AppConfig.sdCardTheme = new AThemeSdCard();
            }
        }
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    /** Adds a simple DIY add-on ("simple_N") to the factory, with the slot's description for its preview. */
    public static void registerSimpleDiy(String id) {
        if (themeFactory.getAddOnById(id) != null) return;
        AMKeyboardThemeAddOn addOn = themeFactory.getAddOnById(themeFactory.AddDiyTheme(id));
        addOn.from = addOn.themeType = "simple_diy";
        for (AMInstalledThemeDescription description : CustomThemeManager.getInstance().getInstalledDescriptions())
            if (id.equals(description.simple_id)) addOn.itd = description;
    }

    public void addSimpleDiyInList(String id) {
        if (!themeList.contains(id)) {
            themeList.add(id);
            prefs.edit().putString("simple_diy_list", TextUtils.join(",", themeList)).apply();
        }
        registerSimpleDiy(id);
        addOns.clear();
        addOns.addAll(themeFactory.getAllAddOns());
    }

    /** Makes the theme the only enabled one. */
    public void selectTheme(CharSequence id) {
        enabledIds.clear();
        enabledIds.add(id);
        themeFactory.setAddOnEnabled(id, true);
    }

    public void addListener(ThemeChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ThemeChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyThemesChanged() {
        for (ThemeChangeListener listener : new ArrayList<>(listeners)) listener.onThemeChanged();
    }

    /**
     * Called once a theme's files are deleted: drops it from the factory and the list shown, and if
     * it was the enabled theme, the fallback theme is enabled instead.
     */
    public void applyTheme(AMKeyboardThemeAddOn theme, ThemeAdapter adapter, ThemeGroup group) {
        themeFactory.removeThemeById(theme.getId());
        addOns.remove(theme);
        group.items.remove(theme);
        if (group.items.isEmpty()) adapter.groups.remove(group);
        if (enabledIds.remove(theme.getId())) selectTheme(themeFactory.getFallbackTheme().getId());
        adapter.setSelectedIds(enabledIds);
        notifyThemesChanged();
    }
}
