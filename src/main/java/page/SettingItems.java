/*
 * Builds a fresh list of 29 grid cells on each call, pairing a title and icon resource with a
 * distinct negative command code; the list order is the grid order.
 */
package page;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.R;

/**
 * The cells of the in-keyboard setting grid, in order. Codes the grid toggles itself (sound,
 * vibrate, effects ...) carry their "on" icon; the others are commands for the setting container.
 */
public final class SettingItems {
    /**
     * Holds only the static factory, so it is never instantiated.
     */
    private SettingItems() {
    }

    /**
     * A new mutable list is returned each time, so a caller may reorder or drop cells without
     * touching another grid's list.
     */
    public static List<SettingItem> create(Context context) {
        List<SettingItem> items = new ArrayList<>();
        // The list is not sorted by code, so a cell's position says nothing about the code it
        // holds.
        items.add(new SettingItem("Themes", R.drawable.nav_themes, -10001));
        items.add(new SettingItem("Fonts", R.drawable.nav_fonts, -10041));
        items.add(new SettingItem("Cool Font", R.drawable.nav_emoji_art, -10002));
        items.add(new SettingItem("Clipboard", R.drawable.nav_share, -10017));
        items.add(new SettingItem("Selector", R.drawable.nav_help, -10007));
        items.add(new SettingItem("Sound", R.drawable.ic_setting_sound_on, -10008));
        items.add(new SettingItem("Vibrate", R.drawable.ic_setting_vibrate_on, -10009));
        items.add(new SettingItem("Suggest", R.drawable.ic_setting_suggest_on, -10006));
        items.add(new SettingItem("Correct", R.drawable.ic_setting_autocorrect_on, -10010));
        // Key Popup reuses the nav_settings icon, as do CPU Cool, RAM Boost, Battery Boost and
        // Settings, so the icon alone does not identify a cell.
        items.add(new SettingItem("Key Popup", R.drawable.nav_settings, -10005));
        items.add(new SettingItem("Number Row", R.drawable.ic_setting_number_row_on, -10045));
        // Effect, New Effect, Sparkle, Animation and Falling use the odd codes -10031 to -10039;
        // the matching plural cells below use the next even code, -10032 to -10040, with a nav
        // icon instead.
        items.add(new SettingItem("Effect", R.drawable.ic_setting_effect_on, -10031));
        items.add(new SettingItem("New Effect", R.drawable.ic_setting_new_effect_on, -10033));
        items.add(new SettingItem("Sparkle", R.drawable.ic_setting_sparkle_on, -10035));
        items.add(new SettingItem("Animation", R.drawable.ic_setting_anim_on, -10037));
        items.add(new SettingItem("Falling", R.drawable.ic_setting_falling_on, -10039));
        items.add(new SettingItem("Effects", R.drawable.nav_effects, -10032));
        items.add(new SettingItem("New Effects", R.drawable.nav_new_effects, -10034));
        items.add(new SettingItem("Sparkles", R.drawable.nav_bigmoji, -10036));
        items.add(new SettingItem("Animations", R.drawable.nav_animations, -10038));
        items.add(new SettingItem("Fallings", R.drawable.nav_falling, -10040));
        items.add(new SettingItem("Sounds", R.drawable.nav_sounds, -10004));
        items.add(new SettingItem("Languages", R.drawable.nav_language, -10011));
        items.add(new SettingItem("Voice", R.drawable.nav_update, -10015));
        items.add(new SettingItem("CPU Cool", R.drawable.nav_settings, -10042));
        items.add(new SettingItem("RAM Boost", R.drawable.nav_settings, -10043));
        items.add(new SettingItem("Battery Boost", R.drawable.nav_settings, -10044));
        items.add(new SettingItem("Settings", R.drawable.nav_settings, -10012));
        items.add(new SettingItem("Rate", R.drawable.nav_rate, -10013));
        return items;
    }
}
