/*
 * Mutable holder for a resolved keyboard theme: drawables, color state lists, plain colors,
 * transparency ints, effect and font paths, and LED gradient settings. Nested static classes group
 * the top bar, shift and action symbols, key backgrounds, key labels, key preview, more-keys popup
 * and color palette. Unlike AMGoThemeResourceIds, it holds Drawable and ColorStateList objects
 * instead of ints, and it is not Serializable. Only isRgbEditable, led_mode and colorPalette get
 * non-default initial values; every other object field starts null, so the nested theme objects
 * must be assigned before they are read.
 */
package krk.anime.animekeyboard.diy.models;

import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class AMKeyboardThemeResources {
    public int bg_color;
    public String effect_path;
    public int effect_pos;
    public Drawable icon_boost, icon_cool, icon_battery;
    public Drawable icon_emoji;
    public Drawable icon_voice;
    public Drawable icon_trans;
    public Drawable icon_menu;
    public Drawable icon_menu_right;
    public Drawable icon_menu_right_clean;
    /**
     * Boxed Boolean, so it can be null while unset; using it directly in a condition then throws
     * NullPointerException. The same holds for prevEnable, isBgColorApply, isMenuColorApply and
     * is_text_shadow.
     */
    public Boolean is_effect_on;
    /**
     * Starts true; it stays true unless a caller clears it.
     */
    public boolean isRgbEditable = true;

    public static class TopbarTheme {
        public Drawable background;
        public int topbarTextColor;
        public int topbarFunctionsColor;
    }

    public static class ShiftSymbolTheme {
        public Drawable def;
        public Drawable locked;
        public Drawable pressed;
    }

    public static class MoreKeysTheme {
        public Drawable background;
        public Drawable keyBackground;
        public ColorStateList keyLabelColor;
    }

    public static class KeyPreviewTheme {
        public int labelColor;
        public Drawable background;
    }

    public static class KeyLabelTheme {
        public ColorStateList noPreview;
        public ColorStateList normal;
        public ColorStateList bigNoPreview;
        public ColorStateList bigNormal;
        public ColorStateList space;
    }

    public static class KeyBackgroundTheme {
        public Drawable bigNormal;
        public Drawable bigNoPreview;
        public Drawable normal;
        public Drawable space;
        public Drawable bigSpace;
        public Drawable noPreview;
    }

    public static class ActionSymbolTheme {
        public Drawable search;
        public Drawable enter;
        public Drawable go;
        public Drawable next;
        public Drawable send;
        public Drawable done;
    }

    /**
     * Default colors in effect until a theme assigns others; each AMKeyboardThemeResources creates
     * its own instance, so editing one palette does not affect another.
     */
    public static class ColorPalette {
        public int primary = 0xFF222A38;
        public int accent = 0xFFF69322;
        public int card = 0xFFFFFFFF;
        public int textPrimary = 0xFFFFFFFF;
        public int textAccent = 0xFFFFFFFF;
        public int textCard = 0xFF222222;
        public int menuBackground = 0xFFEEEEEE;
        public int textBackground = 0xFF222222;
    }

    public int SparkleTrans;
    public int AnimationTrans;
    public Boolean prevEnable;
    public String selectedSountID;
    public String sparkle_path;
    public String animation_path;
    public String falling_path;
    public int KeyTrans;
    public int TopTrans;
    public int FallingTrans;
    public String font_file;
    public Drawable keyboardBackground;
    public KeyBackgroundTheme keyBackground;
    public KeyLabelTheme keyLabel;
    public ShiftSymbolTheme shiftSymbol;
    public ActionSymbolTheme actionSymbol;
    public Drawable deleteSymbol;
    public Drawable spaceSymbol;
    public KeyPreviewTheme keyPreview;
    public MoreKeysTheme moreKeys;
    public TopbarTheme topbar;
    public int swipeTrailColor;
    public int opt_bg_color;
    public Drawable opt_bg_img,opt_ram;
    public Drawable opt_cancel;
    public int opt_full_color;
    public Drawable opt_fix;
    public int opt_status_color;
    public int opt_fill_color;
    public int opt_unfill_color;
    public int opt_percent_color;
    public String pkg_name;
    public boolean isEdited;
    /**
     * Starts null and must be assigned a list before any element is read or added.
     */
    public ArrayList<Integer> al_rgb_colors;
    public int led_type = 0;
    public int led_speed = 0;
    public int led_angle = 0;
    public int led_color_range = 0;
    /**
     * MIRROR is the initial shader tile mode; led_type, led_speed, led_angle and led_color_range
     * start at 0.
     */
    public Shader.TileMode led_mode = Shader.TileMode.MIRROR;
    public int keyboardHeight;
    public Boolean isBgColorApply;
    public Boolean isMenuColorApply;
    public ColorPalette colorPalette = new ColorPalette();
    public float text_shadow_value;
    public int suggestiontextsize;
    public Boolean is_text_shadow;

    /**
     * Empty, so only the field initializers above run.
     */
    public AMKeyboardThemeResources() {
    }
}
