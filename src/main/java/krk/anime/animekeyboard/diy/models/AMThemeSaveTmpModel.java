/*
 * Keeps every value of the theme being edited as a public mutable field. Editor code reads and
 * assigns these fields directly; getPackName is the only accessor. The no-argument constructor
 * leaves each field at its Java default for a fresh theme. The long constructor fills nearly all
 * fields in one step from a loaded theme. Nothing here validates or clamps a value, so any range a
 * field must keep is up to the code that sets it.
 */
package krk.anime.animekeyboard.diy.models;

import android.content.Context;

import java.util.ArrayList;

/**
 * The working copy of the theme open in the DIY editor: every setter of the editor writes its
 * choice here, and the JSON written on save is read from it. A new theme starts empty; an edited
 * one starts from the values of the loaded theme.
 */
public class AMThemeSaveTmpModel {
    public String name;
    public String itemPath;
    public String packName;
    public String bgPath;
    public int textColor;
    public int hintColor;
    public int popTextColor;
    public String fontPath;
    public boolean isPreviewColorChange;
    public boolean menu_color_check_save;
    public boolean text_shadow;
    public boolean effect_on;
    public boolean prevEnable;
    public int preview_color;
    public int menu_color_final;
    public int KeyTrans;
    public int TopTrans;
    public int SparkleTrans;
    public int AnimationTrans;
    public int FallingTrans;
    public String selectedSountID;
    public int effect_pos;
    public int suggestiontextsize;
    public float text_shadow_value;
    public String keyboard_gif_bigPreview;
    public String keyboard_gif_smallPreview;
    public String gif_bg_image;
    public String effect_path;
    public String effect_new_path;
    public int keyboardHeight;
    public String sparkle;
    public String animation;
    public String falling;
    public boolean isRgbEditable;
    public int led_type;
    public int led_mode;
    public int led_speed;
    public int led_color_range;
    public int led_angle;
    public ArrayList<Integer> al_rgb_colors;

    /**
     * Every field starts at its Java default: strings and al_rgb_colors are null, numbers are 0
     * and flags are false. Code reading a new model must therefore cope with null paths and a null
     * colour list.
     */
    public AMThemeSaveTmpModel() {
    }

    /**
     * Copies each argument into the field of the same name. The arguments come in a different
     * order from the field declarations, so callers must match them by position. The Context
     * argument is not stored, and bgPath and effect_new_path have no parameter, so they stay null
     * here.
     */
    public AMThemeSaveTmpModel(Context context, String name, String itemPath, String packName, int textColor,
                               int hintColor, String fontPath, boolean isPreviewColorChange,
                               boolean menu_color_check_save, boolean text_shadow, boolean effect_on,
                               boolean prevEnable, int popTextColor, int menu_color_final, int KeyTrans,
                               String selectedSountID, int effect_pos, int suggestiontextsize, float text_shadow_value,
                               String keyboard_gif_bigPreview, String keyboard_gif_smallPreview, String gif_bg_image,
                               String effect_path, int keyboardHeight, String sparkle, String animation, String falling,
                               int SparkleTrans, int AnimationTrans, int FallingTrans, int TopTrans, int preview_color,
                               boolean isRgbEditable, int led_type, int led_mode, int led_speed, int led_color_range,
                               int led_angle, ArrayList<Integer> al_rgb_colors) {
        this.name = name;
        this.itemPath = itemPath;
        this.packName = packName;
        this.textColor = textColor;
        this.hintColor = hintColor;
        this.fontPath = fontPath;
        this.isPreviewColorChange = isPreviewColorChange;
        this.menu_color_check_save = menu_color_check_save;
        this.text_shadow = text_shadow;
        this.effect_on = effect_on;
        this.prevEnable = prevEnable;
        this.popTextColor = popTextColor;
        this.menu_color_final = menu_color_final;
        this.KeyTrans = KeyTrans;
        this.selectedSountID = selectedSountID;
        this.effect_pos = effect_pos;
        this.suggestiontextsize = suggestiontextsize;
        this.text_shadow_value = text_shadow_value;
        this.keyboard_gif_bigPreview = keyboard_gif_bigPreview;
        this.keyboard_gif_smallPreview = keyboard_gif_smallPreview;
        this.gif_bg_image = gif_bg_image;
        this.effect_path = effect_path;
        this.keyboardHeight = keyboardHeight;
        this.sparkle = sparkle;
        this.animation = animation;
        this.falling = falling;
        this.SparkleTrans = SparkleTrans;
        this.AnimationTrans = AnimationTrans;
        this.FallingTrans = FallingTrans;
        this.TopTrans = TopTrans;
        this.preview_color = preview_color;
        this.isRgbEditable = isRgbEditable;
        this.led_type = led_type;
        this.led_mode = led_mode;
        this.led_speed = led_speed;
        this.led_color_range = led_color_range;
        this.led_angle = led_angle;
        // Stores the caller's list reference itself, so a later change to that list is seen
        // through this field as well, and the other way round.
        this.al_rgb_colors = al_rgb_colors;
    }

    public String getPackName() {
        return packName;
    }
}
