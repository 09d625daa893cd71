package krk.anime.animekeyboard.diy_simple;

/**
 * The key brightness chosen on the brightness bar of the simple DIY editor (0-100).
 */
public class ColorBrightness {
    public static int brightness;

    public static void setBrightness(int value) {
        brightness = value;
    }
}
