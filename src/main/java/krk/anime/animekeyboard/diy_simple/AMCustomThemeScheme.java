/*
 * Combines background, key colours, label colours, function-label colours and key shape into one
 * scheme and derives text colours from them. When the shape draws a key background and
 * transparency is below 70, key text uses the key colour set; otherwise it uses the background's
 * font colours. Each getter dereferences its component without a null check, so all of them must
 * be set before any getter is called.
 */
package krk.anime.animekeyboard.diy_simple;

import android.graphics.Shader;

import java.io.Serializable;
import java.util.ArrayList;

import krk.anime.animekeyboard.diy_simple.shape.AMCustomKeyShape;

public class AMCustomThemeScheme implements Serializable {
    /**
     * Threshold on transparency: with 69 the keys count as visible, with 70 or more the text falls
     * back to background font colours.
     */
    private static final int TRANSPARENCY_VISIBLE = 70;
    public AMCustomBackground background;
    public AMCustomKeyColors keyColor;
    public AMCustomKeyLabelColors keyLabelColor;
    public AMCustomFuncKeyLabelColors keyFuncLabelColor;
    public AMCustomKeyShape keyShape;
    public int transparency;
    public int top_transparency;
    public int topColor;
    public int topMenuColor;

    public int led_effect_type;
    public int led_effect_speed;
    public int led_effect_color_range;
    public int led_effect_angle;
    public Shader.TileMode led_effect_mode;
    public ArrayList<Integer> al_rbg_colors;

    public int getFunctionalFont() {
        if (this.keyShape.backgroundVisible && this.transparency < TRANSPARENCY_VISIBLE)
            return (this.keyColor.baseFontColor);
        return (this.background.baseFontColor);
    }

    /**
     * For a visible key with a light background the light font colour is used, and for a dark one
     * the dark font colour.
     */
    public int getNormalFont() {
        if (!this.keyShape.backgroundVisible || this.transparency >= TRANSPARENCY_VISIBLE) {
            return (this.background.baseFontColor);
        } else {
            if (this.keyShape.backgroundLight)
                return (this.keyColor.lightFontColor);
            else
                return (this.keyColor.darkFontColor);
        }
    }

    /**
     * Same choice as getNormalFont, but transparency is ignored and the background's light font
     * colour is used when no key background is drawn.
     */
    public int getMoreNormalFont() {
        if (!this.keyShape.backgroundVisible) {
            return (this.background.lightFontColor);
        } else {
            if (this.keyShape.backgroundLight)
                return (this.keyColor.lightFontColor);
            else
                return (this.keyColor.darkFontColor);
        }
    }

    /**
     * Reverses the light/dark choice of getNormalFont, so a light key gives darkFontColor when
     * pressed; it ignores transparency.
     */
    public int getPressedFont() {
        if (!this.keyShape.backgroundVisible)
            return (this.background.baseFontColor);
        else {
            if (this.keyShape.backgroundLight)
                return (this.keyColor.darkFontColor);
            else
                return (this.keyColor.lightFontColor);
        }
    }

    /**
     * Like getPressedFont, but it falls back to the background's light font colour.
     */
    public int getMorePressedFont() {
        if (!this.keyShape.backgroundVisible)
            return (this.background.lightFontColor);
        else {
            if (this.keyShape.backgroundLight)
                return (this.keyColor.darkFontColor);
            else
                return (this.keyColor.lightFontColor);
        }
    }

    public int getLabelColor() {
        return (this.keyLabelColor.baseColor);
    }

    public int getFuncLabelColor() {
        return (this.keyFuncLabelColor.baseColor);
    }

    public int getPopupFont() {
        return (this.background.lightFontColor);
    }
}
