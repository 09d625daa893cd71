/*
 * Carries every setting of a DIY theme in public mutable fields, so the saving code can read and
 * overwrite them freely; the constructor copies each argument into the field of the same name, and
 * the Context it takes is not kept.
 */
package krk.anime.animekeyboard.diy.models;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The DIY theme about to be written to disk, built from the pending "_tmp" preferences when the
 * user saves. saveTheme points the sound, sparkle, animation, falling and effect paths at the
 * copies it makes inside the new theme folder.
 */
public class AMThemeSaveModel {
    public String name;
    public String bgPath;
    public boolean fromDiy;
    public String type;
    public String packName;
    public int textColor;
    public int hintColor;
    public String fontPath;
    public boolean isPreviewColorChange;
    public boolean menu_color_check_save;
    public boolean text_shadow;
    public boolean effect_on;
    public int preview_color;
    public int menu_color_final;
    /**
     * An in-memory bitmap, unlike the other images here, which are given as path strings.
     */
    public Bitmap menuIcon;
    public String selectedSountID;
    public int effect_pos;
    public int suggestiontextsize;
    /**
     * The only float setting; every other numeric setting is an int.
     */
    public float text_shadow_value;
    public String keyboard_gif_bigPreview;
    public String keyboard_gif_smallPreview;
    public String gif_bg_image;
    public String effect_path;
    public String sparkle;
    public String animation;
    public String falling;
    /**
     * The four Trans values are stored as given; nothing here checks their range.
     */
    public int SparkleTrans;
    public int AnimationTrans;
    public int KeyTrans;
    public int TopTrans;
    public int popTextColor;
    public String effect_new_path;

    /**
     * Parameters follow the field order, and many neighbours share a type (int, boolean, String),
     * so swapped arguments still compile and land in the wrong field; every call site must keep
     * this order.
     */
    public AMThemeSaveModel(Context context, String name, String bgPath, boolean fromDiy, String type, String packName,
                            int textColor, int hintColor, String fontPath, boolean isPreviewColorChange,
                            boolean menu_color_check_save, boolean text_shadow, boolean effect_on, int preview_color,
                            int menu_color_final, Bitmap menuIcon, String selectedSountID, int effect_pos,
                            int suggestiontextsize, float text_shadow_value, String keyboard_gif_bigPreview,
                            String keyboard_gif_smallPreview, String gif_bg_image, String effect_path, String sparkle,
                            String animation, String falling, int SparkleTrans, int AnimationTrans, int KeyTrans,
                            int TopTrans, int popTextColor, String effect_new_path) {
        // No argument is checked: null strings are stored as they are.
        this.name = name;
        this.bgPath = bgPath;
        this.fromDiy = fromDiy;
        this.type = type;
        this.packName = packName;
        this.textColor = textColor;
        this.hintColor = hintColor;
        this.fontPath = fontPath;
        this.isPreviewColorChange = isPreviewColorChange;
        this.menu_color_check_save = menu_color_check_save;
        this.text_shadow = text_shadow;
        this.effect_on = effect_on;
        this.preview_color = preview_color;
        this.menu_color_final = menu_color_final;
        // Only the reference is kept, so the caller's bitmap is shared, not copied.
        this.menuIcon = menuIcon;
        this.selectedSountID = selectedSountID;
        this.effect_pos = effect_pos;
        this.suggestiontextsize = suggestiontextsize;
        this.text_shadow_value = text_shadow_value;
        this.keyboard_gif_bigPreview = keyboard_gif_bigPreview;
        this.keyboard_gif_smallPreview = keyboard_gif_smallPreview;
        this.gif_bg_image = gif_bg_image;
        this.effect_path = effect_path;
        this.sparkle = sparkle;
        this.animation = animation;
        this.falling = falling;
        this.SparkleTrans = SparkleTrans;
        this.AnimationTrans = AnimationTrans;
        this.KeyTrans = KeyTrans;
        this.TopTrans = TopTrans;
        this.popTextColor = popTextColor;
        this.effect_new_path = effect_new_path;
    }
}
