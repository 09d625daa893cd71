/*
 * Serializable holder for one function-key label colour, with a copy constructor.
 */
package krk.anime.animekeyboard.diy_simple;

import java.io.Serializable;

public class AMCustomFuncKeyLabelColors implements Serializable {
    public int baseColor;

    public AMCustomFuncKeyLabelColors(int baseColor) {
        this.baseColor = baseColor;
    }

    public AMCustomFuncKeyLabelColors(AMCustomFuncKeyLabelColors labelColors) {
        this.baseColor = labelColors.baseColor;
    }
}
