package com.android.inputmethod.latin.utils;

/**
 * A theme stored as a folder on the SD card, read with Gson from the folder's JSON config file:
 * colours as "#RRGGBB" strings, image names relative to the folder, effect paths and transparencies.
 */
public class AThemeSdCard {
    public String background = "";
    public String keyTextColor = "#FFFFFF";
    public String keyPreviewTextColor = "#FFFFFF";
    public String colorSuggested = "#FFFFFF";
    /** The finger trail's colour (the DIY editor writes its hint colour); none when empty. */
    public String gestureTrailColor = "";
    public String keyTextInactivatedColor = "#FFFFFF";
    public String shiftedLetterHintActivatedColor = "#FFFFFF";
    public String shiftedLetterHintInactivatedColor = "#FFFFFF";
    public String textShadowColor = "#000000";
    public float textShadowRadius;
    public String topMenuColor = "#FFFFFF";
    /** Whether the DIY editor's menu colour was chosen (topMenuColor is written either way). */
    public boolean isMenuColorApply;
    public String paletteBgColor = "";
    public String paletteContentColor = "";
    public String setting_indicator_color = "";
    public String normalKeyUp = "", normalKeyPress = "", sideKeyUp = "", sideKeyPress = "";
    public String spaceKeyUp = "", spaceKeyPress = "", keyPopup = "";
    public String longPressDataBg = "", longPressDataKeyUp = "", longPressDataKeyPress = "";
    public String topEmojiUp = "", topEmojiPress = "", topMenuUp = "", topMenuPress = "";
    public String topVoiceUp = "", topVoicePress = "", topTransUp = "", topTransPress = "";
    public String topHideUp = "", topHidePress = "";
    public String sugg_bg = "", sugg_divider = "", clear_hint_up = "", clear_hint_press = "";
    public String keyTextSize = "", moreHintKeyTextSize = "", keyTopTextRightPadding = "", keyPadding = "";
    public int KeyTrans = 255, TopTrans = 255, SparkleTrans = 255, AnimationTrans = 255, FallingTrans = 255;
    public String effect_path = "", effect_new_path = "", animation_path = "", falling_path = "", sparkle_path = "";
    public String fontStyle = "", soundPath = "";
    public float SoundVolume = 1f;
}
