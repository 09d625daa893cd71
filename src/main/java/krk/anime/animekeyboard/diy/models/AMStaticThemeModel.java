/*
 * Carries one keyboard theme's settings as public fields: background, item, key and preview paths;
 * text, hint, preview and menu colors; font and sound choices; effect, sparkle and animation
 * settings with their transparency ints; GIF preview references; text sizes; and keyboard height.
 * Three constructors fill different amounts. The no-argument one leaves every default, and the
 * four-argument one sets only packName, name, fromAsset and from. The long one sets every field
 * except keyPath, Path, bgPreviewPath, resizebgPath and themePreview, which only setters or direct
 * assignment reach. Fields such as folderName, menu_color_check_save, prevEnable,
 * menu_color_final, keyboardHeight, fromAsset, SparkleTrans and AnimationTrans have no accessors.
 */
package krk.anime.animekeyboard.diy.models;

import android.content.Context;

public class AMStaticThemeModel {
    /**
     * Of the three transparency ints, only KeyTrans has a getter and setter; the other two are
     * read and written directly.
     */
    public int AnimationTrans;
    public int SparkleTrans;
    public int KeyTrans;
    /**
     * Set only by the long constructor; no method in this class reads it.
     */
    Context context;
    public String name;
    /**
     * Two separate strings: bgPath is set by the long constructor and setBgPath, while Path is
     * reached only through getPath and setPath.
     */
    public String bgPath,Path;
    public String folderName;
    public String itemPath;
    public String keyPath;
    public String packName;
    public int textColor;
    public int hintColor;
    public String fontPath;
    public boolean isPreviewColorChange;
    public boolean menu_color_check_save;
    public boolean text_shadow;
    public boolean effect_on;
    public boolean prevEnable;
    /**
     * preview_color is exposed as getLive_preview_color and setLive_preview_color;
     * menu_color_final has no accessor.
     */
    public int preview_color,menu_color_final;
    public String selectedSountID;
    public String gif_bg_image;
    public String effect_path;
    public int effect_pos;
    public int keyboardHeight;
    public boolean fromAsset;
    public String from;

    public String sparkle;
    public String animation;
    public String bgPreviewPath;
    public String resizebgPath;
    public String keyboard_gif_bigPreview;
    public String keyboard_gif_smallPreview;
    public String themePreview;
    public float text_shadow_value;
    /**
     * Public, with no accessors; only the long constructor or direct assignment sets them.
     */
    public int suggestiontextsize, textsize;

    public AMStaticThemeModel() {
    }

    /**
     * Arguments are positional and many share a type, such as preview_color, menu_color_final and
     * keyTrans, or effect_pos, suggestiontextsize and textsize. The four Strings from
     * keyboard_gif_bigPreview to effect_path also sit in a row, so swapping two of them compiles
     * and silently fills the wrong fields. SparkleTrans and AnimationTrans come last, while
     * keyTrans sits among the colors.
     */
    public AMStaticThemeModel(Context context, String name, String folderName,String itemPath, String bgPath, String packName, int textColor,
                              int hintColor, String fontPath, boolean isPreviewColorChange, boolean menu_color_check_save, boolean text_shadow,
                              boolean effect_on, boolean prevEnable, int preview_color, int menu_color_final, int keyTrans, String selectedSountID,
                              int effect_pos, int suggestiontextsize, int textsize, float text_shadow_value, String keyboard_gif_bigPreview, String keyboard_gif_smallPreview,
                              String gif_bg_image, String effect_path, int keyboardHeight, boolean fromAsset, String from, String sparkle,
                              String animation,int SparkleTrans,int AnimationTrans) {
        this.context = context;
        this.name = name;
        this.folderName = folderName;
        this.itemPath = itemPath;
        this.bgPath = bgPath;
        this.packName = packName;
        this.textColor = textColor;
        this.hintColor = hintColor;
        this.fontPath = fontPath;
        this.isPreviewColorChange = isPreviewColorChange;
        this.menu_color_check_save = menu_color_check_save;
        this.text_shadow = text_shadow;
        this.effect_on = effect_on;
        this.prevEnable = prevEnable;
        this.preview_color = preview_color;
        this.menu_color_final = menu_color_final;
        // Written without this. because the field KeyTrans differs in case from the parameter
        // keyTrans, so there is no shadowing.
        KeyTrans = keyTrans;
        this.selectedSountID = selectedSountID;
        this.effect_pos = effect_pos;
        this.suggestiontextsize = suggestiontextsize;
        this.textsize = textsize;
        this.text_shadow_value = text_shadow_value;
        this.keyboard_gif_bigPreview = keyboard_gif_bigPreview;
        this.keyboard_gif_smallPreview = keyboard_gif_smallPreview;
        this.gif_bg_image = gif_bg_image;
        this.effect_path = effect_path;
        this.keyboardHeight = keyboardHeight;
        this.fromAsset = fromAsset;
        this.from = from;
        this.sparkle = sparkle;
        this.animation = animation;
        this.SparkleTrans = SparkleTrans;
        this.AnimationTrans = AnimationTrans;
    }

    /**
     * Everything else keeps Java defaults: null strings and context, 0 ints, 0f shadow value and
     * false flags. Paths, colors and sizes must be set afterwards before use.
     */
    public AMStaticThemeModel(String packName,String name,boolean fromAsset, String from){
        this.packName = packName;
        this.fromAsset = fromAsset;
        this.name = name;
        this.from =from;
    }

    public String getAnimation() {
        return this.animation;
    }

    public String getBgPath() {
        return this.bgPath;
    }

    public String getBgPreviewPath() {
        return this.bgPreviewPath;
    }

    public String getEffect_path() {
        return this.effect_path;
    }

    public int getEffect_pos() {
        return this.effect_pos;
    }

    public String getFontPath() {
        return this.fontPath;
    }

    public String getFrom() {
        return this.from;
    }

    public String getGif_bg_image() {
        return this.gif_bg_image;
    }

    public int getHintColor() {
        return this.hintColor;
    }

    public boolean getIsPreviewColorChange() {
        return this.isPreviewColorChange;
    }

    public String getItemPath() {
        return this.itemPath;
    }

    public String getKeyPath() {
        return this.keyPath;
    }

    public int getKeyTrans() {
        return this.KeyTrans;
    }

    public String getKeyboard_gif_smallPreview() {
        return this.keyboard_gif_smallPreview;
    }

    /**
     * Reads preview_color; the getter's name differs from the field's, and setLive_preview_color
     * writes the same field.
     */
    public int getLive_preview_color() {
        return this.preview_color;
    }

    public String getName() {
        return this.name;
    }

    public String getPackName() {
        return this.packName;
    }

    /**
     * Returns the Path field, which is separate from bgPath.
     */
    public String getPath() {
        return this.Path;
    }

    public String getResizebgPath() {
        return this.resizebgPath;
    }

    public String getSelectedSountID() {
        return this.selectedSountID;
    }

    public String getSparkle() {
        return this.sparkle;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public float getText_shadow_value() {
        return this.text_shadow_value;
    }

    public String getThemePreview() {
        return this.themePreview;
    }

    /**
     * Starts with a lowercase k, unlike getKeyboard_gif_smallPreview; setkeyboard_gif_bigPreview
     * follows the same spelling.
     */
    public String getkeyboard_gif_bigPreview() {
        return this.keyboard_gif_bigPreview;
    }

    public boolean isEffect_on() {
        return this.effect_on;
    }

    public boolean isText_shadow() {
        return this.text_shadow;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setBgPreviewPath(String bgPreviewPath) {
        this.bgPreviewPath = bgPreviewPath;
    }

    public void setEffect_on(boolean effect_on) {
        this.effect_on = effect_on;
    }

    public void setEffect_path(String effect_path) {
        this.effect_path = effect_path;
    }

    public void setEffect_pos(int effect_pos) {
        this.effect_pos = effect_pos;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGif_bg_image(String gif_bg_image) {
        this.gif_bg_image = gif_bg_image;
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

    public void setIsPreviewColorChange(boolean isPreviewColorChange) {
        this.isPreviewColorChange = isPreviewColorChange;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    public void setKeyTrans(int keyTrans) {
        this.KeyTrans = keyTrans;
    }

    public void setKeyboard_gif_smallPreview(String keyboard_gif_smallPreview) {
        this.keyboard_gif_smallPreview = keyboard_gif_smallPreview;
    }

    public void setLive_preview_color(int preview_color) {
        this.preview_color = preview_color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.Path = path;
    }

    public void setResizebgPath(String resizebgPath) {
        this.resizebgPath = resizebgPath;
    }

    public void setSelectedSountID(String selectedSountID) {
        this.selectedSountID = selectedSountID;
    }

    public void setSparkle(String sparkle) {
        this.sparkle = sparkle;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setText_shadow(boolean text_shadow) {
        this.text_shadow = text_shadow;
    }

    /**
     * Takes an int that widens into the float field, so 3 stores 3.0f; a fractional value can only
     * be assigned to the field directly.
     */
    public void setText_shadow_value(int text_shadow_value) {
        this.text_shadow_value = text_shadow_value;
    }

    public void setThemePreview(String themePreview) {
        this.themePreview = themePreview;
    }

    public void setkeyboard_gif_bigPreview(String keyboard_gif_bigPreview) {
        this.keyboard_gif_bigPreview = keyboard_gif_bigPreview;
    }
}
