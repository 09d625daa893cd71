package state;

/**
 * DIY editor flags set by the title carousel: whether the option rows and the effect preview are
 * shown for the current title.
 */
public class DiyState {
    public static boolean showOptions = true;
    public static boolean showEffects = true;
}
