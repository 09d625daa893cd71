/*
 * Holds the alpha levels and colours for a settings palette view; the alphas start at 1.0, 0.7 and
 * 0.3, and every colour starts at zero.
 */
package krk.anime.animekeyboard.addons.theme;

public class AMSettingPalettesViewParam {
    public float normalAlpha = 1.0f;
    public float disabledAlpha = 0.7F;
    public float tabDisableAlpha = 0.3f;

    public int lightNormalBackgroundColor;
    public int backgroundColor;
    public int darkNormalBackgroundColor;
    public int contentColor;
    public int contentPressedColor;
    public int contentDisabledColor;
    public int contentBackgroundColor;
}
