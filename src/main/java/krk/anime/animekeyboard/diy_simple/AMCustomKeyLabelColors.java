/*
 * Serializable set of key label colours laid out like the key colour set.
 * AMCustomThemeScheme.getLabelColor reads only baseColor from this set.
 */
package krk.anime.animekeyboard.diy_simple;

import java.io.Serializable;

public class AMCustomKeyLabelColors implements Serializable {
    public int baseColor;
    public int lightColor;
    public int darkColor;
    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;

    public AMCustomKeyLabelColors(int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
        this.baseColor = baseColor;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    /**
     * Field-by-field copy of all six colours, so later edits to the copy do not affect the source.
     */
    public AMCustomKeyLabelColors(AMCustomKeyLabelColors keyColors) {
        this.baseColor = keyColors.baseColor;
        this.lightColor = keyColors.lightColor;
        this.darkColor = keyColors.darkColor;
        this.baseFontColor = keyColors.baseFontColor;
        this.lightFontColor = keyColors.lightFontColor;
        this.darkFontColor = keyColors.darkFontColor;
    }
}
