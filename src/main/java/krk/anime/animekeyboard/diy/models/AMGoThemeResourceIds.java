/*
 * Serializable record of a keyboard theme's settings. It holds one int per background, popup, key
 * label, key background (normal and pressed), key symbol, top-bar icon and opt_ field, plus the
 * font path, sound path, package name and an edited flag. It has no methods and is
 * package-private, so only classes in this package can fill or read it, through direct field
 * access.
 */
package krk.anime.animekeyboard.diy.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * renaming a field changes it, and data written earlier then fails to deserialize.
 */
class AMGoThemeResourceIds
implements Serializable {
    public String font_path;
    public int backgroundDrawable;
    public int popupBgDrawable;
    public int normalKeyLabelColor;
    public int functionalKeyLabelColor;
    public int spaceKeyLabelColor;
    public int previewTextColor;
    public int topMenuCenterButtonTextColor;
    public int keyBackgroundNormalDrawable;
    public int keyBackgroundNormalPressedDrawable;
    public int keyBackgroundFunctionalDrawable;
    public int keyBackgroundFunctionalPressedDrawable;
    public int keyBackgroundSpaceDrawable;
    public int keyBackgroundSpacePressedDrawable;
    public int symbolShiftDrawable;
    public int symbolShiftPressedDrawable;
    public int symbolShiftLockedDrawable;
    public int symbolDeleteDrawable;
    public int symbolSpaceDrawable;
    public int symbolReturnDrawable;
    public int symbolSearchDrawable;
    public int symbolGoDrawable;
    public int symbolNextDrawable;
    public int symbolDoneDrawable;
    public int symbolSendDrawable;
    public int top_bg;
    public int top_voice;
    public int top_emoji;
    public int top_menu;
    public int top_menu_right;
    public int top_menu_right_clean;
    public int bigNormalKeyLabelColor;
    public int bigNoPreviewKeyLabelColor;
    public int spaceLongPressBgDrawable;
    public int candidateNormalColor;
    public int swipeColor;
    public int top_boost;
    public int top_cool;
    public int top_battery;
    public int opt_bg_color;
    public int opt_bg_img;
    public int opt_cancel_press;
    public int opt_cancel_up;
    public int opt_fix_press;
    public int opt_fix_up;
    public int opt_ram;
    public int opt_full_color;
    public int opt_status_color;
    public int opt_fill_color;
    public int opt_unfill_color;
    public int opt_percent_color;
    public int landscapeBackgroundDrawable;
    public boolean isEdited;
    public String packageName;
    public String sound_path;
}
