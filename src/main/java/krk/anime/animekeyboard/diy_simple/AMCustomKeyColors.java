/*
 * Serializable set of key colours: base, light and dark fill colours with matching font colours.
 * AMCustomThemeScheme reads the light and dark font colours here to pick key text colours.
 */
package krk.anime.animekeyboard.diy_simple;

import java.io.Serializable;

public class AMCustomKeyColors implements Serializable {
    public int baseColor;
    public int lightColor;
    public int darkColor;
    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;

    public AMCustomKeyColors(int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
        this.baseColor = baseColor;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    /**
     * Field-by-field copy, so later edits to the copy do not affect the source.
     */
    public AMCustomKeyColors(AMCustomKeyColors keyColors) {
        this.baseColor = keyColors.baseColor;
        this.lightColor = keyColors.lightColor;
        this.darkColor = keyColors.darkColor;
        this.baseFontColor = keyColors.baseFontColor;
        this.lightFontColor = keyColors.lightFontColor;
        this.darkFontColor = keyColors.darkFontColor;
    }
}
